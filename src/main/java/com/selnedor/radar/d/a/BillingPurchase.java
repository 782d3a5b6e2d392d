/*
 * A verified purchase, carrying only the product id read from its signed data.
 */
package com.selnedor.radar.d.a;

public class BillingPurchase
{
	private final String sku;

	BillingPurchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
