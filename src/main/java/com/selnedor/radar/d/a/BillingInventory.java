/*
 * Holds one inventory query's result, product details and verified purchases keyed by product id;
 * the billing helper fills both maps, and unknown ids give null.
 */
package com.selnedor.radar.d.a;

import java.util.HashMap;
import java.util.Map;

public class BillingInventory
{
	final Map<String, BillingSkuDetails> skuDetails = new HashMap<String, BillingSkuDetails>();
	final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();

	public BillingSkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}

	public BillingPurchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
