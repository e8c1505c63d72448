/*
 * Parses the JSON once, throwing JSONException if it is malformed; the getters read leniently, so
 * a missing productId gives an empty string and a missing purchaseState gives 0.
 */
package com.belrelix.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, from the billing service's purchase JSON.
 */
public class Purchase {
	final JSONObject mJson;

	Purchase(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	/** 0 purchased, 1 cancelled, 2 refunded. */
	public int getPurchaseState() {
		return mJson.optInt("purchaseState");
	}
}
