/*
 * Exercises billing through the radar screen's own views. startAndQuery waits until the inventory
 * answer is saved in the "Inapp" preferences, and buy opens the translation dialog and taps its
 * second choice. Each test judges the outcome by the title of the dialog that answers and by the
 * premium state, which is held both in InappManager.isPremiumActive and in the SKU flag of those
 * preferences.
 */
package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.d.InappManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying translation as the user does it: the radar screen's translate button opens the dialog that
 * the inventory query filled, and buy asks the Play billing stand-in, which answers unpaid.
 */
public class BillingTest extends RadarTestSupport
{
	private static final String SKU = TestMyApplication.SKU;

	@Test
	public void startShowsTheProductAndAnUnpaidOrUnsignedPurchaseFails()
	{
		GhostObserver observer = startAndQuery();
		// With a default of true, this check passes only if the query wrote false, not if the key
		// is missing.
		assertFalse(inapp().getBoolean(SKU, true));
		Dialog dialog = openTranslation(observer);
		// The title is checked in the preferences and in the dialog, so both the saved copy and
		// the view must come from the queried details.
		assertEquals("Spirit translation", inapp().getString(SKU + "_title", null));
		assertEquals("Spirit translation", text(dialog, R.id.textview_inapp_title));
		assertEquals("Read the words that the ghosts say", text(dialog, R.id.textview_inapp_choix_1));
		assertEquals("Buy for $0.99", text(dialog, R.id.textview_inapp_choix_2));

		assertEquals(string(R.string.inapp_errorBuyTitle), buy(observer));
		assertNotPremium();

		// The extras carry response 0 and the SKU's product data, but the signature does not
		// verify against the app's key, so the purchase must be rejected.
		Dialog before = ShadowDialog.getLatestDialog();
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
			.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\",\"purchaseState\":0}")
			.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IG5vYm9keQ==");
		shadowOf(observer).callOnActivityResult(10001, Activity.RESULT_OK, data);
		idle();
		// assertNotSame proves that this result opened a new dialog and that the earlier error
		// dialog is no longer the latest.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertEquals(string(R.string.inapp_errorBuyTitle), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title));
		assertNotPremium();
	}

	@Test
	public void buyingAnOwnedProductRestoresIt()
	{
		TestMyApplication.billing.setOwned(SKU);
		GhostObserver observer = startAndQuery();
		// The stand-in lists the purchase unsigned, so the inventory does not count it.
		assertNotPremium();
		// The restore comes from the buy answer, not from the inventory, and it sets both the
		// static flag and the saved one.
		assertEquals(string(R.string.inapp_DejaBuyTitle), buy(observer));
		assertTrue(InappManager.isPremiumActive);
		assertTrue(inapp().getBoolean(SKU, false));
	}

	@Test
	public void buyWithoutBillingServiceWarns()
	{
		// bindService now fails for the billing bind action, so setup gets no connection.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(TestMyApplication.BILLING_BIND.getAction());
		// Replaces the manager built at application start, whose bind had already gone through.
		MyApplication.radar = new InappManager();
		GhostObserver observer = startObserver();
		assertEquals(string(R.string.inapp_warnPurchasesDisTitle), buy(observer));
		assertFalse(InappManager.isPremiumActive);
	}

	/** The radar screen once the inventory answer, posted from the query's thread, has been handled. */
	private GhostObserver startAndQuery()
	{
		GhostObserver observer = startObserver();
		// The answer is posted from another thread, so a single idle may come too early; up to 50
		// rounds are tried, stopping once the price key is saved.
		for (int round = 0; round < 50 && !inapp().contains(SKU + "_price"); round++)
			idle();
		return observer;
	}

	private static Dialog openTranslation(GhostObserver observer)
	{
		observer.frameBody.findViewWithTag("Traduction").performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps buy in the translation dialog; returns the title of the dialog that answers. */
	private static String buy(GhostObserver observer)
	{
		// The dialog is opened again on every call, so buy can run more than once in a test.
		openTranslation(observer).findViewById(R.id.textview_inapp_choix_2).performClick();
		idle();
		return text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title);
	}

	private static void assertNotPremium()
	{
		assertFalse(InappManager.isPremiumActive);
		// As above, the true default makes a missing key fail the check.
		assertFalse(inapp().getBoolean(SKU, true));
	}

	private static SharedPreferences inapp()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("Inapp", 0);
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
