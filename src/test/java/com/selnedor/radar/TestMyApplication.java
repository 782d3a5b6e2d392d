package com.selnedor.radar;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric puts this in MyApplication's place in every run: it plays the host's part before the
 * app starts. The media player learns how to play the two raw files, and the Play billing
 * stand-in, with the translation product listed, answers the billing service's bind intent.
 */
public class TestMyApplication extends MyApplication
{
	public static final String SKU = "ghost_oracle_traduction_ghost";
	public static final Intent BILLING_BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	public static PlayBillingStandIn billing;

	@Override
	public void onCreate()
	{
		for (int raw : new int[] { R.raw.ghost_melody, R.raw.ambiance_menu })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(2000, 0));
		billing = new PlayBillingStandIn();
		billing.addProduct(SKU, "Spirit translation", "Read the words that the ghosts say", "$0.99");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(BILLING_BIND, new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		super.onCreate();
	}
}
