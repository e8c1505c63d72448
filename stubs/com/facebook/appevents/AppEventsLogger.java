// Stand-in for Facebook's app event logging: logs the call.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
	/**
	 * Sends no event, unlike the real logger.
	 */
	public static void activateApp(Context context) {
		Log.i("Facebook", "activateApp");
	}
}
