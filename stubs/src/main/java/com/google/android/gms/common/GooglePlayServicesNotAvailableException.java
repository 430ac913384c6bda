/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: the checked exception
 * AdvertisingIdClient.getAdvertisingIdInfo declares. The stand-in never throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;
}
