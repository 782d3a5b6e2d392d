package com.selnedor.radar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.manager.ManagerCamera;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the host's part (grants, the preview surface, waiting for the app's
 * threads) and the radar screens they started, whose timers are stopped and whose ghost, kept by
 * the native library for the whole run, ends after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadarTestSupport
{
	protected final List<GhostObserver> observers = new ArrayList<GhostObserver>();

	@After
	public void stopTimersAndGhosts()
	{
		for (GhostObserver observer : observers)
		{
			observer.timer.cancel();
			observer.ghostIsDead();
		}
	}

	/** Runs what the app's own threads and the main looper have queued, until all is quiet. */
	protected static void idle()
	{
		for (int round = 0; round < 5; round++)
		{
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper())
					shadowOf(looper).idle();
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void grant(String... permissions)
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	/** The radar screen as the user opens it with both permissions granted, laid out. */
	protected GhostObserver startObserver()
	{
		grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return track(Robolectric.buildActivity(GhostObserver.class));
	}

	protected GhostObserver track(ActivityController<GhostObserver> controller)
	{
		GhostObserver observer = controller.setup().get();
		observers.add(observer);
		idle();
		return observer;
	}

	/** The device's part: the preview surface is created and sized; returns the opened camera. */
	protected static Camera openPreview(GhostObserver observer)
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SurfaceView preview = find(observer.frameBody, SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		idle();
		holder.emitSurfaceChanged(0, 1, 1);
		idle();
		return (Camera) field(observer.cameraManager, "camera");
	}

	/** An NV21 frame of the chosen preview size whose grey plane is all one value. */
	protected static byte[] frame(Camera camera, int grey)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) grey);
		return nv21;
	}

	protected static <T extends View> T find(View root, Class<T> type)
	{
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A private field of the app's object, or a static one where owner is a class. */
	protected static Object field(Object owner, String name)
	{
		try
		{
			Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
