package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.selnedor.radar.activity.GhostObserver;

import org.junit.Test;

public class CameraPreviewTest extends RadarTestSupport
{
	@Test
	public void surfaceOpensCameraAndFramesReachTheScreen()
	{
		GhostObserver observer = startObserver();
		Camera camera = openPreview(observer);
		assertNotNull(camera);
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		shadowOf(camera).invokePreviewCallback(frame(camera, 100));
		idle();
		ImageView view = observer.findViewById(R.id.imageview_camera);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		System.out.println("bitmap " + shown.getWidth() + "x" + shown.getHeight() + " px " + Integer.toHexString(shown.getPixel(10, 10)));
	}
}
