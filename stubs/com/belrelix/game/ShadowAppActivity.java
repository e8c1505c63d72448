// Stand-in for the game's native (C++) side: a Robolectric shadow of AppActivity that logs what the game receives.
package com.belrelix.game;

import android.util.Log;
import com.belrelix.cpp.AppActivity;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
	@Implementation
	protected void callSuccess(String sku) {
		Log.i("Game", "callSuccess " + sku);
	}

	@Implementation
	protected void callError(String sku) {
		Log.i("Game", "callError " + sku);
	}

	@Implementation
	protected void callInfo(String[] det) {
		Log.i("Game", "callInfo " + Arrays.toString(det));
	}
}
