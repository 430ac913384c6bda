/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: the checked exception
 * AdvertisingIdClient.getAdvertisingIdInfo declares. The stand-in never throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	private static final long serialVersionUID = 1L;
}
