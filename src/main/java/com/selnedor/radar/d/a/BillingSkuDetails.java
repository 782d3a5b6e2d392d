/*
 * Price, title and description of one product from a details query; only code in its package can
 * create one, and the values never change.
 */
package com.selnedor.radar.d.a;

public class BillingSkuDetails
{
	private final String price;
	private final String title;
	private final String description;

	BillingSkuDetails(String price, String title, String description)
	{
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getPrice()
	{
		return price;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}
}
