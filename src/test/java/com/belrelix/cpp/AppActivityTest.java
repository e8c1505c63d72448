package com.belrelix.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.android.vending.billing.PlayBillingService;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	/**
	 * INFO is the game's callInfo for the catalogue entry below: type, title, description and
	 * price, then 1990000 micros shown as 1.99.
	 */
	static final String SKU = "pairs_fullgame", INFO = "callInfo [inapp, Pairs, All levels, $1.99, 1.99]";
	/**
	 * org.json accepts the unquoted keys and single-quoted values used in these JSON strings.
	 */
	static final Intent PAID = new Intent().putExtra("RESPONSE_CODE", 0)
			.putExtra("INAPP_PURCHASE_DATA", "{productId:pairs_fullgame,purchaseState:0}");
	PlayBillingService play = new PlayBillingService(RuntimeEnvironment.getApplication());

	@Before
	public void bindPlay() {
		AppActivity.SKU_PREMIUM = SKU; // statics outlive a test
		AppActivity.isPurchased.clear();
		play.catalogue.put(SKU, "{productId:pairs_fullgame,type:inapp,price:'$1.99',price_amount_micros:1990000,"
				+ "title:Pairs,description:'All levels'}");
		// Makes bindService with IabHelper's exact intent connect to the test service, so
		// asInterface finds its binder locally.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), play);
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}

	/** Runs the UI thread until an inventory query has answered. */
	static void awaitInventory() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; on timeout it returns silently and the
		// asserts that follow fail instead.
		for (int i = 0; i < 500 && !logs("AppActivity").contains("Query inventory finished."); i++) {
			Thread.sleep(10);
			// Idling runs the handler callback that the query thread posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ActivityController<AppActivity> launch() throws InterruptedException {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		awaitInventory();
		return controller;
	}

	@Test
	public void launchGivesProductInfoAndPauseClosesSession() throws Exception {
		launch().pause();
		assertEquals(List.of("sdkInitialize", "activateApp"), logs("Facebook"));
		assertEquals(List.of("openSession", "upload", "closeSession", "upload"), logs("Localytics"));
		assertEquals(List.of(INFO), logs("Game"));
		assertTrue(AppActivity.canPurchase());
		assertFalse(AppActivity.isProductPurchased(SKU));
	}

	@Test
	public void refusedBindLeavesNoPurchase() {
		// The bind fails, so setup reports 3 and no purchase can start.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
		Robolectric.buildActivity(AppActivity.class).setup();
		assertFalse(AppActivity.canPurchase());
	}

	@Test
	public void productMissingFromCatalogueGivesEmptyInfo() throws Exception {
		launch();
		ShadowLog.clear();
		// pairs_extra is not in the catalogue, so the details list comes back empty and the game
		// gets an empty array.
		AppActivity.requestProductInfo("pairs_extra");
		awaitInventory();
		assertEquals(List.of("callInfo []"), logs("Game"));
	}

	@Test
	public void purchaseCancelledThenPaid() throws Exception {
		AppActivity activity = launch().get();
		AppActivity.purchaseProduct(SKU);
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		// The cancelled result ends the pending flow, so the second purchaseProduct passes the
		// one-operation check.
		activity.onActivityResult(AppActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
		AppActivity.purchaseProduct(SKU);
		// PAID carries code 0 and a purchase JSON, so the helper parses a Purchase and the game
		// hears callSuccess.
		activity.onActivityResult(AppActivity.RC_REQUEST, Activity.RESULT_OK, PAID);
		assertEquals(List.of(INFO, "callError " + SKU, "callSuccess " + SKU), logs("Game"));
		assertTrue(AppActivity.isProductPurchased(SKU));
	}

	@Test
	public void ownedProductIsPurchasedAndBuyingAgainSucceeds() throws Exception {
		// With the product already owned, the test service answers getBuyIntent with 7, and the
		// game still hears callSuccess.
		play.owned.put(SKU, PAID.getStringExtra("INAPP_PURCHASE_DATA"));
		launch();
		assertTrue(AppActivity.isProductPurchased(SKU));
		AppActivity.purchaseProduct(SKU);
		assertEquals(List.of(INFO, "callSuccess " + SKU), logs("Game"));
	}

	@Test
	public void otherRequestIsNotTakenByHelper() throws Exception {
		AppActivity activity = launch().get();
		AppActivity.purchaseProduct(SKU);
		// A request code other than RC_REQUEST makes handleActivityResult return false, so the
		// game hears nothing.
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(INFO), logs("Game"));
	}
}
