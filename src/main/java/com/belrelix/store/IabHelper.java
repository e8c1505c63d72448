/*
 * Binds to Google Play's billing service and wraps its in-app product calls for one caller.
 * startSetup binds and reports whether billing is supported, and mService stays null until the
 * connection is up, so queryInventoryAsync and launchPurchaseFlow need setup to have connected
 * first. mAsyncOperation is the state shared by both: flagStartAsync claims it before any work.
 * flagEndAsync releases it when the query answers on the main thread, when the purchase flow fails
 * to open, or when handleActivityResult takes the purchase screen's answer.
 */
package com.belrelix.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing v3 for in-app products; one asynchronous operation (inventory query or purchase flow)
 * at a time. No key is checked.
 */
public class IabHelper {
	// Response codes of the billing service
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6;
	/**
	 * Key of the response code in every Bundle the service returns and in the purchase screen's
	 * result Intent.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	final Context mContext;
	final String mPackage;
	/**
	 * Set in onServiceConnected and set back to null in onServiceDisconnected; every query and
	 * purchase call goes through it.
	 */
	IInAppBillingService mService;
	boolean mDebugLog;
	/**
	 * Name of the running asynchronous operation, or null when none runs; only flagStartAsync sets
	 * it and only flagEndAsync clears it.
	 */
	String mAsyncOperation;
	/**
	 * Request code of the pending purchase; handleActivityResult answers only results carrying
	 * this code.
	 */
	int mRequestCode;
	/**
	 * Listener of the pending purchase; null means no purchase screen is awaited, which
	 * handleActivityResult checks first.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The binding uses the application context rather than the one passed in, so it is not
		// tied to an activity's lifetime.
		mContext = ctx.getApplicationContext();
		mPackage = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Asks about API version 3 and in-app products; 0 means supported, and any
					// other code reaches the listener unchanged.
					response = mService.isBillingSupported(3, mPackage, "inapp");
				} catch (RemoteException e) {
					response = ERROR;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// False means nothing answered the bind intent: the listener is called at once with 3 and
		// onServiceConnected never runs.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE));
		}
	}

	/** Queries off the UI thread, answers on it. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Throws IllegalStateException before any thread starts if another operation is still
		// flagged.
		flagStartAsync("refresh inventory");
		final Handler handler = new Handler(Looper.getMainLooper());
		// The service calls block, so they run on a new thread; inv and the result are built there
		// and handed to the main thread through the handler.
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result;
			try {
				result = queryInventory(inv, querySkuDetails, moreSkus);
			} catch (RemoteException | JSONException e) {
				result = new IabResult(ERROR);
			}
			IabResult finished = result;
			handler.post(() -> {
				// The flag is cleared before the listener runs, so the listener may start the next
				// operation itself.
				flagEndAsync();
				listener.onQueryInventoryFinished(finished, inv);
			});
		}).start();
	}

	IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus)
			throws RemoteException, JSONException {
		Bundle owned = mService.getPurchases(3, mPackage, "inapp", null);
		// A non-zero code returns at once with inv still empty.
		if (owned.getInt(RESPONSE_CODE) != OK) return new IabResult(owned.getInt(RESPONSE_CODE));
		for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
			Purchase purchase = new Purchase(json);
			// Keyed by product id, so a second purchase with the same id replaces the first.
			inv.mPurchaseMap.put(purchase.getSku(), purchase);
		}
		if (querySkuDetails) {
			Bundle skus = new Bundle();
			skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
			Bundle details = mService.getSkuDetails(3, mPackage, "inapp", skus);
			// On a details failure the purchases read above stay in inv.
			if (details.getInt(RESPONSE_CODE) != OK) return new IabResult(details.getInt(RESPONSE_CODE));
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				SkuDetails sku = new SkuDetails(json);
				inv.mSkuMap.put(sku.mJson.optString("productId"), sku);
			}
		}
		return new IabResult(OK);
	}

	/** Opens Google Play's purchase screen; its answer comes to handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		int response;
		try {
			Bundle buy = mService.getBuyIntent(3, mPackage, sku, "inapp", extraData);
			response = buy.getInt(RESPONSE_CODE);
			if (response == OK) {
				PendingIntent screen = buy.getParcelable("BUY_INTENT");
				// This runs before the request code and listener are stored, so if it throws they
				// stay unset and the failure path below ends the operation.
				act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// Returns with the operation still flagged; handleActivityResult ends it.
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			response = ERROR;
		}
		// Reached on a non-zero code from getBuyIntent or on an exception: the flag is cleared and
		// the listener hears at once, with no purchase.
		flagEndAsync();
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	/** Takes the purchase screen's answer; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// A result with another request code, or any result when no purchase is pending, is left
		// to the caller, and the flag stays set.
		if (listener == null || requestCode != mRequestCode) return false;
		// Clearing the listener first makes a repeated result for the same request return false.
		mPurchaseListener = null;
		flagEndAsync();
		// RESULT_CANCELED gives 1 whatever data holds; RESULT_OK with no data gives 6; otherwise
		// the Intent's own code, or 0 when it carries none.
		int response = resultCode != Activity.RESULT_OK ? USER_CANCELED
				: data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, OK);
		Purchase purchase = null;
		if (response == OK) {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (JSONException e) {
				response = ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	void flagStartAsync(String operation) {
		if (mAsyncOperation != null) {
			throw new IllegalStateException("Can't start " + operation + ": " + mAsyncOperation + " is in progress.");
		}
		mAsyncOperation = operation;
		logDebug("Starting " + operation);
	}

	/**
	 * Also public, so a caller can release the flag itself; it never checks that an operation was
	 * running.
	 */
	public void flagEndAsync() {
		logDebug("Ending " + mAsyncOperation);
		mAsyncOperation = null;
	}
}
