// A stand-in for the Google Play billing service, which isn't rebuilt here. It answers as an account
// that has paid for nothing: a product is owned only once a test's own call marks it (setOwned), and
// as it cannot sign, the purchases it lists carry an empty signature.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PlayBillingStandIn extends IInAppBillingService.Stub
{
	private final Map<String, String> listing = new LinkedHashMap<String, String>();
	private final Set<String> owned = new LinkedHashSet<String>();

	public synchronized void addProduct(String sku, String title, String description, String price)
	{
		listing.put(sku, json("productId", sku, "type", "inapp", "price", price, "title", title, "description", description));
	}

	public synchronized void setOwned(String sku)
	{
		owned.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (listing.containsKey(sku))
				details.add(listing.get(sku));
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : owned)
		{
			data.add(json("packageName", packageName, "productId", sku, "purchaseState", "0", "purchaseToken", packageName + "." + sku));
			signatures.add("");
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	// 7: already owned; 1: the user cancelled, as an account that cannot pay ends the flow.
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		return answer(owned.contains(sku) ? 7 : 1);
	}

	private static Bundle answer(int response)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", response);
		return answer;
	}

	private static String json(String... pairs)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return new JSONObject(map).toString();
	}
}
