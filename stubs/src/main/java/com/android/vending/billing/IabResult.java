/*
 * Stand-in for Google Play billing's IabResult: the outcome of a billing operation, a response
 * code (0 is success) and a message. Only the members the app calls.
 */
package com.android.vending.billing;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
