/*
 * Tests the radar screen's lifecycle. A refused camera request is explained and asked again, and a
 * later grant restarts the screen with a marker extra. Back also closes the loading screen and
 * stops the timer. The rating dialog, found by the "rating_dialog" tag that StartupDialog.show
 * uses, honours its shown flag and opens the store page.
 */
package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.animation.RotateAnimation;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimerTask;

public class GhostObserverTest extends RadarTestSupport
{
	@Test
	public void cameraRefusedIsExplainedAndAGrantOnTheRetryRestartsTheScreen()
	{
		GhostObserver first = track(Robolectric.buildActivity(GhostObserver.class));
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		// The first start asks with code 1 and builds no radar until the answer comes.
		assertEquals(1, request.requestCode);
		assertNull(first.radarLayout);

		// Two denials match the two permissions in the first request.
		first.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getString(R.string.explanation_permission_camera), shadowOf(explanation).getMessage());
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		request = shadowOf(first).getLastRequestedPermission();
		// The retry asks for the camera alone, with code 100.
		assertEquals(100, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);

		grant(Manifest.permission.CAMERA);
		first.onRequestPermissionsResult(100, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant does not build the radar in place: the screen starts itself again with
		// permissionAsked set and then finishes.
		Intent restart = shadowOf(first).getNextStartedActivity();
		assertTrue(restart.getBooleanExtra("permissionAsked", false));
		assertTrue(first.isFinishing());

		GhostObserver second = track(Robolectric.buildActivity(GhostObserver.class, restart));
		// The restarted screen asks for nothing and builds the radar with a rotating needle.
		assertNull(shadowOf(second).getLastRequestedPermission());
		assertNotNull(second.radarLayout);
		assertTrue(second.radarNeedle.getAnimation() instanceof RotateAnimation);
	}

	@Test
	public void backOnTheRadarClosesEveryScreen()
	{
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Granting both permissions before the radar starts keeps permission dialogs out of the
		// back test.
		grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<GhostObserver> controller = Robolectric.buildActivity(GhostObserver.class);
		GhostObserver observer = track(controller);
		observer.onBackPressed();
		idle();
		assertTrue(observer.isFinishing());
		// Back on the radar also finishes the loading screen that was started before it.
		assertTrue(loading.isFinishing());

		// Once the screen is gone, its timer and the tasks on it are stopped.
		controller.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException for a new task once the timer is cancelled,
		// so the throw proves that destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> observer.timer.schedule(new TimerTask() { public void run() {} }, 0));
	}

	@Test
	public void ratingDialogShowsAtStartUntilCancelledOnce()
	{
		DialogFragment rating = (DialogFragment) startObserver().getFragmentManager().findFragmentByTag("rating_dialog");
		assertTrue(rating.getDialog().isShowing());
		((android.support.v7.app.AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// After the negative button the fragment is gone, and a second start finding no fragment
		// shows the shown flag was saved.
		assertFalse(rating.isAdded());
		assertNull(startObserver().getFragmentManager().findFragmentByTag("rating_dialog"));
	}

	@Test
	public void rateOpensTheStorePage()
	{
		GhostObserver observer = startObserver();
		DialogFragment rating = (DialogFragment) observer.getFragmentManager().findFragmentByTag("rating_dialog");
		((android.support.v7.app.AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(observer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the package name, as StartupDialog.rateApp does.
		assertEquals("market://details?id=com.selnedor.radar", store.getDataString());
	}
}
