// Stand-in for the Localytics analytics SDK: logs each call.
package com.localytics.android;

import android.util.Log;

public final class Localytics {
	public static void openSession() {
		Log.i("Localytics", "openSession");
	}

	public static void closeSession() {
		Log.i("Localytics", "closeSession");
	}

	/**
	 * Nothing is sent, unlike the real SDK.
	 */
	public static void upload() {
		Log.i("Localytics", "upload");
	}
}
