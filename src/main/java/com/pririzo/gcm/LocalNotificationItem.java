/*
 * Immutable value for one local notification: its category, its fire time in epoch milliseconds,
 * and its text; toString shows the time as a Date for logging.
 */
package com.pririzo.gcm;

import java.util.Date;

public final class LocalNotificationItem {

	public final int categoryId;
	public final long when; // Java Date (UTC milli-sec)
	public final String message;

	LocalNotificationItem(int categoryId, long when, String message) {
		this.categoryId = categoryId;
		this.when = when;
		this.message = message;
	}

	@Override
	public String toString() {
		return "categoryId=" + categoryId
				+ ", when='" + (new Date(when)) + '\''
				+ ", message=" + message;
	}
}
