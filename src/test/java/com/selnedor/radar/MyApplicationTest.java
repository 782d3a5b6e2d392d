/*
 * After start, the application must have set its static instance, initialised the image loader and
 * finished billing setup, with premium off. onCreate reads the premium flag from the "Inapp"
 * preferences, so a saved true key turns premium on.
 */
package com.selnedor.radar;

import static org.junit.Assert.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedor.radar.d.InappManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyApplicationTest extends RadarTestSupport
{
	@Test
	public void startReadsTheSavedPremiumFlagAndSetsUpImagesAndBilling()
	{
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		idle();
		assertSame(app, MyApplication.instance);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(MyApplication.radar.setupDone);
		assertFalse(InappManager.isPremiumActive);

		// commit writes at once, so the repeated onCreate reads the new value.
		app.getSharedPreferences("Inapp", 0).edit().putBoolean("ghost_oracle_traduction_ghost", true).commit();
		app.onCreate();
		assertTrue(InappManager.isPremiumActive);
		idle();
	}
}
