/*
 * Bridges the native game code to Google Play in-app billing and to the analytics SDKs. onCreate
 * builds the billing helper and, once its asynchronous setup succeeds, queries the inventory. The
 * inventory and purchase listeners record ownership in the static isPurchased map and report back
 * through the native callSuccess, callError and callInfo methods. Static entry points, reached
 * through the singleton instance, first overwrite the shared SKU_PREMIUM, so every later callback
 * works on whichever SKU was set last.
 */
package com.belrelix.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belrelix.store.IabHelper;
import com.belrelix.store.IabResult;
import com.belrelix.store.Inventory;
import com.belrelix.store.Purchase;
import com.belrelix.store.SkuDetails;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity 
{
	static final String TAG = "AppActivity";
	/**
	 * Singleton used by the static entry points; most of them do nothing or return false while it
	 * is null.
	 */
	static AppActivity instance = null;
	
	/**
	 * Current SKU shared by all requests; each static entry point overwrites it, and the listeners
	 * read it when they run, not when the request was made.
	 */
	static String SKU_PREMIUM = "pairs_fullgame";
	/**
	 * Ownership per SKU; a SKU with no entry counts as not purchased in isProductPurchased.
	 */
	static Map<String, Boolean> isPurchased = new HashMap<String, Boolean>();
	/**
	 * Google in-app billing helper
	 */
	IabHelper helper_;
	/**
	 * Request code given to launchPurchaseFlow so the helper can recognise the purchase result in
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Initialize facebook SDK and app event logging
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		
		instance=this;
		
		// Google pay
		Log.d(TAG, "Creating IAB helper.");
		helper_ = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		            
    			
		// enable debug logging
		helper_.enableDebugLogging(true);
		            
		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous, so onCreate returns before billing is ready and the listener runs
		// later.
		helper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
	    			Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					// A null helper makes canPurchase return false and turns requestPro and
					// purchasePro into no-ops.
					helper_ = null;
					return;
				}
		            
		            // Have we been disposed of in the meantime? If so, quit.
		            if (helper_ == null) {
		            		return;
		            }
		            
		            // IAB is fully set up. Now, let's get an inventory of stuff we own.
		            Log.d(TAG, "Setup successful. Querying inventory.");
		            // The first query asks for details of the default SKU so its price can be sent
		            // to native code through callInfo.
		            List <String> moreSkus = new ArrayList<String>();
		            moreSkus.add("pairs_fullgame");
					helper_.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
				}
		    });
	}

	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
	        Log.d(TAG, "Query inventory finished.");
	        
	        // Have we been disposed of in the meantime? If so, quit.
	        if (helper_ == null) return;
	        
	        // 7: item already owned
	        if (result.getResponse() == 7)
	        {
	        	isPurchased.put(SKU_PREMIUM, true);
    				runOnGLThread(new Runnable() {
    					public void run() {
    						callSuccess(SKU_PREMIUM);
    				    }
    				});
	        	return;
	        }
	        else
	        	// Is it a failure?
	        if (result.isFailure()) {
	            complain("Failed to query inventory: " + result);
	            return;
	        }

	        Log.d(TAG, "Query inventory was successful.");
	        
	        // Do we have the premium upgrade?
	        Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
	        boolean priceAvail = inventory.hasDetails(SKU_PREMIUM);
	        if (priceAvail) {
	        	SkuDetails detail = inventory.getSkuDetails(SKU_PREMIUM);
        		// Kept in the det field so the Runnable posted below can read it; native code
        		// reads it by index: type, title, description, price, price without currency.
        		det = new String[5];
	        	Log.d(TAG, "Query inventory has details.");
	        	Log.d(TAG, detail.getPrice());
	        	
	        	det[0] = detail.getType();
	        	det[1] = detail.getTitle();
	        	det[2] = detail.getDescription();
	        	det[3] = detail.getPrice();
	        	det[4] = detail.getPriceWithoutCurr();
	        	
    			runOnGLThread(new Runnable() {
    				
    				public void run() {
    					callInfo(det);
    			    }
    			});
	        	
	        }
	        else
	        {
	        	Log.d(TAG, "Query inventory no details.");
	        	// With no details, native code receives an array of length 0.
	        	String[] det = {
	        	};
	        	callInfo(det);
	        }
	        // Ownership is recomputed on each successful query, so a SKU with no purchase in the
	        // inventory is stored as false even if it was true before.
	        boolean bought = (premiumPurchase != null && premiumPurchase.getPurchaseState() == 0);
	        isPurchased.put(SKU_PREMIUM, bought);
	        Log.d(TAG, "Initial inventory query finished; state: " + bought);
	    }
	};	
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	        // if we were disposed of in the meantime, quit.
	        if (helper_ == null) return;

	        // 7: item already owned
	        if (result.getResponse() == 7)
	        {
	        	isPurchased.put(SKU_PREMIUM, true);
	        	runOnGLThread(new Runnable() {
	        		public void run() {
	        			callSuccess(SKU_PREMIUM);
	        		}
	        	});
	        	return;
	        }
	        else
	        	if (result.isFailure()) {
	            complain("Error purchasing: " + result);
	            runOnGLThread(new Runnable() {
	            	
	            	public void run() {
	            		callError(SKU_PREMIUM);
	            	}
	            });
	            
	            return;
	        }

	        Log.d(TAG, "Purchase successful.");

	        // Only a purchase whose SKU matches the current SKU_PREMIUM is reported; any other SKU
	        // gets no callback.
	        if (purchase.getSku().equals(SKU_PREMIUM))
	        {
	            // bought the premium upgrade!
	            Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
	            isPurchased.put(SKU_PREMIUM, true);
	            runOnGLThread(new Runnable() {
	            	
	            	public void run() {
	            		callSuccess(SKU_PREMIUM);
	            	}
	            });
	        }

		    }
	};
    String[] det;
	/**
	 * Implemented in native code; the listeners post these calls through runOnGLThread, so they
	 * run on the GL thread.
	 */
	native void callSuccess(String sku);
	
	native void callError(String sku);
	
	native void callInfo(String[] det);
	
	@Override
	public void onResume() {
		super.onResume();
		
	    // An analytics session spans resume to pause, and data is uploaded at both ends.
	    Localytics.openSession();
	    Localytics.upload();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    
	    Localytics.closeSession();
	    Localytics.upload();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a helper, such as after a failed setup, every result goes to the default
        // handling.
        if (helper_ == null) super.onActivityResult(requestCode, resultCode, data);
        
    		// Pass on the activity result to the helper for handling
    		else if (!helper_.handleActivityResult(requestCode, resultCode, data)) {
    			// not handled, so handle it ourselves (here's where you'd
    			// perform any handling of activity results not related to in-app
    			// billing...
    			super.onActivityResult(requestCode, resultCode, data);
    		} else { Log.d(TAG, "onActivityResult handled by IABUtil."); }
     }
	
	void complain(String message) {
		Log.e(TAG, "**** AppActivity Error: " + message);
	}
	
	/**
	 * Returns true once the activity exists and the helper has not been cleared by a failed setup.
	 */
	public static boolean canPurchase()
	{
		boolean can = false;
	
		
		if(instance!=null)
		{
			Log.d(TAG, "canPurchase ");
			
			if(instance.helper_!=null)
			{
				can = true;
			}
		}
		
		return can;
	}
	
	public static boolean isProductPurchased(String sku)
	{
		Log.d(TAG, "isProductPurchased "+sku);
		boolean is = false;
		if (instance!=null)
		{
			// Besides the lookup, this changes the SKU that later listener callbacks use.
			SKU_PREMIUM = sku;
			// Checked before unboxing, so an unknown SKU returns false rather than throwing.
			if (isPurchased.get(SKU_PREMIUM) != null)
				is = isPurchased.get(SKU_PREMIUM);
			}
		
		return is;
	}
	
	public static void purchaseProduct(String sku)
	{
		if (instance!=null)
		{
			Log.d(TAG, "purchaseProduct "+sku);
			SKU_PREMIUM = sku;
			instance.purchasePro(sku);
		}
	}
	
	public static void requestProductInfo(String sku)
	{
		Log.d(TAG, "requestProductInfo "+sku);
		// Sets the SKU that the query started by requestPro will ask about.
		SKU_PREMIUM = sku;
		instance.requestPro(sku);
	}
	
	public void requestPro(String sku) //Another threadquery
	{
		if(helper_!=null)
		{
		runOnUiThread(new Runnable() {
		        public void run() {
		        	List <String> moreSkus = new ArrayList<String>();
		        	moreSkus.add(SKU_PREMIUM);
			    	// Clears the helper's in-progress flag so the new query is not refused while
			    	// an earlier asynchronous operation is still marked as running.
			    	helper_.flagEndAsync();
					helper_.queryInventoryAsync(true, moreSkus, mGotInventoryListener);		
		        }
		 });
		}
	}
	
	public void purchasePro(String sku) //Another thread
	{
		if(helper_!=null)
		{
		runOnGLThread(new Runnable() {
			
			public void run() {
				// The SKU is read when the Runnable runs, so a later static call that changes
				// SKU_PREMIUM first changes what is bought; the developer payload is an empty
				// string.
				helper_.launchPurchaseFlow(AppActivity.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, "");
		    }
		});
		}
	}
}
