/*
 * Wraps the Play in-app billing service (API version 3, "inapp" items) behind callbacks.
 * startSetup binds to the service and must connect before any other call, since queries and
 * purchases use the bound interface held in service. queryInventoryAsync reads owned purchases,
 * and optionally product details, on a worker thread and reports back on the main thread.
 * launchPurchaseFlow opens the store's buy screen, and the host activity has to pass that screen's
 * answer to handleActivityResult. A busy flag allows one query or purchase at a time, and
 * purchases from both paths are checked against the app's public key before they are reported.
 */
package com.selnedor.radar.d.a;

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
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class BillingHelper
{
	public interface SetupListener
	{
		void onSetupFinished(BillingResult result);
	}
	public interface QueryInventoryListener
	{
		void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
	}
	public interface PurchaseListener
	{
		void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
	}
	public interface ConsumeFinishedListener
	{
	}

	private static final String TAG = "BillingHelper";
	/**
	 * Codes as read from RESPONSE_CODE; BillingResult counts only 0 as success, so USER_CANCELED
	 * and every other code report as failures.
	 */
	private static final int OK = 0;	// Play billing response codes
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ERROR = 6;

	private final Context context;
	/**
	 * Base64 text of the app's X.509-encoded RSA public key, decoded again on every verification.
	 */
	private final String publicKey;
	/**
	 * Bound to the main looper, so query results reach the listener on the main thread whichever
	 * thread ran the query.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging = false;
	/**
	 * Set by flagStartAsync and cleared when a query's answer is delivered, when a purchase result
	 * arrives, or when a purchase fails before its screen opens.
	 */
	private boolean asyncInProgress = false;
	/**
	 * Set when the bind completes and cleared on disconnect; queries and purchases call it without
	 * a null check, so setup must have connected first.
	 */
	private IInAppBillingService service;
	/**
	 * Request code and listener from the last launchPurchaseFlow, which handleActivityResult
	 * matches against.
	 */
	private int requestCode;
	private PurchaseListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey)
	{
		this.context = context;
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		debugLogging = enable;
	}

	public void startSetup(final SetupListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				try
				{
					// A null interface counts as unavailable; any code but OK, for example 3, is
					// passed on unchanged with the unavailable message.
					int response = service == null ? BILLING_UNAVAILABLE : service.isBillingSupported(3, context.getPackageName(), "inapp");
					listener.onSetupFinished(new BillingResult(response, response == OK ? "Setup successful" : "Billing unavailable"));
				}
				catch (RemoteException e)
				{
					listener.onSetupFinished(new BillingResult(ERROR, "Setup failed: " + e));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When bindService returns false, no connection callback will follow, so the listener is
		// answered here at once.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryListener listener)
	{
		// Throws IllegalStateException before any thread starts if a query or purchase is still
		// running.
		flagStartAsync();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final BillingInventory inventory = new BillingInventory();
				final BillingResult result = queryInventory(querySkuDetails, skus, inventory);
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The flag is cleared before the listener runs, so the listener may start
						// the next operation itself.
						flagEndAsync();
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private BillingResult queryInventory(boolean querySkuDetails, List<String> skus, BillingInventory inventory)
	{
		try
		{
			Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
			// A failed getPurchases passes on its own code and leaves the inventory empty.
			if (owned.getInt("RESPONSE_CODE") != OK)
				return new BillingResult(owned.getInt("RESPONSE_CODE"), "getPurchases failed");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures pair by index; purchases that fail verification are dropped, and
			// a later purchase with the same product id replaces an earlier one.
			for (int i = 0; i < data.size(); i++)
			{
				BillingPurchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
				if (purchase != null)
					inventory.purchases.put(purchase.getSku(), purchase);
			}
			if (!querySkuDetails)
				return new BillingResult(OK, "Inventory refreshed");
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
			Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
			// On a details failure, the purchases already placed in the inventory stay there even
			// though the result is a failure.
			if (details.getInt("RESPONSE_CODE") != OK)
				return new BillingResult(details.getInt("RESPONSE_CODE"), "getSkuDetails failed");
			for (String json : details.getStringArrayList("DETAILS_LIST"))
			{
				JSONObject sku = new JSONObject(json);
				// productId is required: a detail without it throws JSONException, and the whole
				// query ends as ERROR, while the other fields are optional.
				inventory.skuDetails.put(sku.getString("productId"), new BillingSkuDetails(sku.optString("price"), sku.optString("title"), sku.optString("description")));
			}
			return new BillingResult(OK, "Inventory refreshed");
		}
		catch (RemoteException | JSONException e)
		{
			return new BillingResult(ERROR, "Inventory query failed: " + e);
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, PurchaseListener listener, String payload)
	{
		flagStartAsync();
		// Stored before the call so the answer can be matched; on success the method returns with
		// the busy flag still set, and handleActivityResult clears it.
		this.requestCode = requestCode;
		purchaseListener = listener;
		BillingResult failure;
		try
		{
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response == OK)
			{
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new BillingResult(response, "Unable to buy item");
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			failure = new BillingResult(ERROR, "Purchase flow failed: " + e);
		}
		// Failures before the buy screen opens clear the flag and are reported synchronously with
		// a null purchase.
		flagEndAsync();
		listener.onPurchaseFinished(failure, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// false tells the caller that this result belongs to some other request.
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		flagEndAsync();
		BillingPurchase purchase = null;
		BillingResult result;
		// A missing RESPONSE_CODE extra counts as OK here. Example: RESULT_OK with RESPONSE_CODE 5
		// fails this test and the cancel test, so the last branch reports code 5.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", OK) == OK)
		{
			purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			result = purchase != null ? new BillingResult(OK, "Purchase successful") : new BillingResult(ERROR, "Purchase not verified");
		}
		else if (resultCode == Activity.RESULT_CANCELED)
			result = new BillingResult(USER_CANCELED, "User canceled");
		else
			result = new BillingResult(data != null ? data.getIntExtra("RESPONSE_CODE", ERROR) : ERROR, "Purchase failed");
		purchaseListener.onPurchaseFinished(result, purchase);
		return true;
	}

	// A purchase counts only when its data is signed with the app's key; any bad key, data or signature gives null.
	private BillingPurchase verifiedPurchase(String data, String signature)
	{
		try
		{
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The signature covers the UTF-8 bytes of the data string exactly as received, so
			// reformatting the JSON before this check would make it fail.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(data.getBytes("UTF-8"));
			// The JSON is parsed only after the signature holds; a missing productId throws, and
			// that also yields null.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new BillingPurchase(new JSONObject(data).getString("productId")) : null;
		}
		catch (Exception e)
		{
			log("Verification failed: " + e);
			return null;
		}
	}

	private void flagStartAsync()
	{
		// Each start must be paired with flagEndAsync, because a second start before that throws.
		if (asyncInProgress)
			throw new IllegalStateException("Another billing operation is in progress");
		asyncInProgress = true;
	}

	/**
	 * Public so outside code can clear the flag as well.
	 */
	public void flagEndAsync()
	{
		asyncInProgress = false;
	}

	private void log(String message)
	{
		if (debugLogging)
			Log.d(TAG, message);
	}
}
