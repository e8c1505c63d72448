/*
 * Holds two maps that IabHelper.queryInventory fills, both keyed by product id; the getters give
 * null for an id with no entry.
 */
package com.belrelix.store;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the products' details and the purchases owned, by product id.
 */
public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}
}
