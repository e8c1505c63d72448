// Stand-in for the Facebook SDK: logs the call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	/**
	 * Sets nothing up, unlike the real SDK.
	 */
	public static void sdkInitialize(Context context) {
		Log.i("Facebook", "sdkInitialize");
	}
}
