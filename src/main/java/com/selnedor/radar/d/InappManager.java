/*
 * Manages in-app billing for the single product "ghost_oracle_traduction_ghost" through a
 * BillingHelper. The constructor starts setup, and on success with a network connection it queries
 * the inventory. The inventory callback caches the product's price, title, description and owned
 * state in the "Inapp" preferences, sets the static isPremiumActive flag and calls the activity's
 * onReady. purchase launches the purchase flow, and its callback updates the same flag and
 * preference, then reports to the activity through onVisibilityChanged. onActivityResult2 passes
 * the host's activity results to the helper.
 */
package com.selnedor.radar.d;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.activity.BaseActivity;
import com.selnedor.radar.d.a.BillingHelper;
import com.selnedor.radar.d.a.BillingInventory;
import com.selnedor.radar.d.a.BillingPurchase;
import com.selnedor.radar.d.a.BillingResult;
import com.selnedor.radar.d.a.BillingSkuDetails;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InappManager {

	private final String logTag = "nativeC";
	/**
	 * This becomes true only after a successful setup, and purchase does nothing until then.
	 */
	public boolean setupDone = false;
	public static boolean premiumChecked = false;
	public static boolean isPremiumActive = false;
	private BaseActivity activity;
	private BillingHelper billingHelper;
	private String pendingSku = "";

	public static boolean isNetworkAvailable(Context context) {
		// This uses the application context and ignores the argument. It returns false when there
		// is no active network or when that network is not connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (billingHelper == null) return;
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public InappManager() {

		billingHelper = new BillingHelper(MyApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.enableDebugLogging(true);

		Log.d(logTag, "Starting setup.");
		billingHelper.startSetup(new BillingHelper.SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				Log.d(logTag, "Setup finished.");
				if (!result.isSuccess()) {
					Log.d("Inapp", "Failure_Start " + result.getMessage());
				} else {
					if (billingHelper == null) return;
					setupDone = true;
					if (isNetworkAvailable(activity))
					{	
						Log.d(logTag, "Setup successful. Querying inventory.");
						
						// Only this one product is requested from the inventory.
						String[] test = {"ghost_oracle_traduction_ghost"};
						
					    List<String> premiumList = Arrays.asList(test);
					    
						billingHelper.queryInventoryAsync(true, premiumList, inventoryListener);
					}
					else
					{
						Log.d("Inapp", "Erreur : Connexion internet");
					}
				}
			}
		});
	}
	
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
			Log.d(logTag, "Query inventory finished.");

			if (billingHelper == null) return;
			
			if (result.isFailure()) {
				Log.d("Inapp", "Failure");
			}
			else
			{
				Log.d(logTag, "Query inventory was successful.");
				
				Date date = new Date();
				// Stores the time of the last successful query in epoch milliseconds under
				// "CheckSouscription" in the "Souscription" preferences.
				MyApplication.getAppContext().getSharedPreferences("Souscription", 0).edit().putLong("CheckSouscription", date.getTime()).apply();
				
				BillingSkuDetails skuDetailsTraduction = inventory.getSkuDetails("ghost_oracle_traduction_ghost");
				
				// InappDialog reads these cached values for its title, its description and the
				// price in its buy label.
				MyApplication.getAppContext().getSharedPreferences("Inapp", 0).edit().putString("ghost_oracle_traduction_ghost_price", skuDetailsTraduction.getPrice()).apply();
				MyApplication.getAppContext().getSharedPreferences("Inapp", 0).edit().putString("ghost_oracle_traduction_ghost_title", skuDetailsTraduction.getTitle()).apply();
				MyApplication.getAppContext().getSharedPreferences("Inapp", 0).edit().putString("ghost_oracle_traduction_ghost_description", skuDetailsTraduction.getDescription()).apply();
				
				// A non-null purchase for the SKU means it is owned. Both branches write the flag
				// and the stored boolean, so a stored true is overwritten with false when no
				// purchase is found.
				if (inventory.getPurchase("ghost_oracle_traduction_ghost") != null) {
					isPremiumActive = true;
					MyApplication.getAppContext().getSharedPreferences("Inapp", 0).edit().putBoolean("ghost_oracle_traduction_ghost", true).apply();
					Log.d("Inapp", "premiumTraduction Actif");
				}
				else {
					isPremiumActive = false;
					MyApplication.getAppContext().getSharedPreferences("Inapp", 0).edit().putBoolean("ghost_oracle_traduction_ghost", false).apply();
					Log.d("Inapp", "premiumTraduction No Actif");
				}
				
				// onReady fires only after a successful query. It does not fire on a setup
				// failure, when there is no network, or when the query fails.
				if (activity != null)
				{
					activity.onReady();
				}
			}
		}
	};

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public void purchase(String sku) {
		if (setupDone) {
			// The failure path below reads pendingSku rather than the purchase to decide which
			// product was restored.
			pendingSku = sku;
			billingHelper.flagEndAsync();
			// 10001 is the request code that the purchase result carries back through
			// onActivityResult2 into the helper.
			billingHelper.launchPurchaseFlow(activity, sku, "inapp", 10001, purchaseListener, "");
		}
	}
	
	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
			Log.d("Inapp", "Purchase finished: " + result + ", purchase: " + purchase);

			if (billingHelper == null) return;

			if (result.isFailure()) {
				
				boolean did_transaction = false;
				
				// Response 7: the item is already owned, so the purchase is restored
				if (result.getResponse() == 7)
				{
					Log.d("Inapp", "Purchase Restore.");
					
					if (pendingSku.equals("ghost_oracle_traduction_ghost")) {
						isPremiumActive = true;
						activity.getSharedPreferences("Inapp", 0).edit().putBoolean("ghost_oracle_traduction_ghost", true).apply();
					}
					
					did_transaction = true;
				}
				else
				{
					did_transaction = false;
					Log.d("Inapp", "Failure");
				}
				
				if (activity != null)
				{
					// The activity receives (true, false) for a restored item and (false, false)
					// for any other failure, while success below passes (false, true).
					activity.onVisibilityChanged(did_transaction, false);
				}
			}
			else
			{
				Log.d("Inapp", "Purchase successful.");
				
				// A purchase of any other SKU still reports success to the activity but leaves the
				// premium flag unchanged.
				if (purchase.getSku().equals("ghost_oracle_traduction_ghost")) {
					isPremiumActive = true;
					activity.getSharedPreferences("Inapp", 0).edit().putBoolean("ghost_oracle_traduction_ghost", true).apply();
				}
				
				if (activity != null)
				{
					activity.onVisibilityChanged(false, true);
				}
			}
		}
	};

	BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
	};
}
