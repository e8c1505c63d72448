/*
 * Parses a product's details JSON once and reads its fields with opt getters, so a missing field
 * gives an empty string rather than an exception.
 */
package com.belrelix.store;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, from the billing service's details JSON.
 */
public class SkuDetails {
	final JSONObject mJson;

	SkuDetails(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getType() {
		return mJson.optString("type");
	}

	public String getPrice() {
		return mJson.optString("price");
	}

	/** The price's amount without its currency: 1990000 micros give "1.99". */
	public String getPriceWithoutCurr() {
		// A scale of 6 turns micros into units: 2000000 becomes 2.000000 and stripping zeros gives
		// "2"; a missing amount reads as 0 and gives "0".
		return BigDecimal.valueOf(mJson.optLong("price_amount_micros"), 6).stripTrailingZeros().toPlainString();
	}

	public String getTitle() {
		return mJson.optString("title");
	}

	public String getDescription() {
		return mJson.optString("description");
	}
}
