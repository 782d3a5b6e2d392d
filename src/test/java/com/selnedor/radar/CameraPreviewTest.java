/*
 * Checks the camera path on the radar screen. An opened preview turns each frame into the camera
 * image, and a surface change with no camera gives an error toast. After the storage grant, a
 * frame becomes a saved JPEG that the share screen shows and shares through a content URI.
 */
package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class CameraPreviewTest extends RadarTestSupport
{
	@Test
	public void surfaceOpensTheCameraAndEachFrameReachesTheScreenAndTheRadar()
	{
		GhostObserver observer = startObserver();
		Camera camera = openPreview(observer);
		// openPreview must have set a 320-pixel-wide preview size and started the preview.
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertTrue(shadowOf(camera).isPreviewing());

		shadowOf(camera).invokePreviewCallback(frame(camera, 100));
		idle();
		Bitmap shown = ((BitmapDrawable) ((ImageView) observer.findViewById(R.id.imageview_camera)).getDrawable()).getBitmap();
		// Width and height swap against the 320-wide preview: the shown bitmap is 240 wide and 320
		// tall.
		assertEquals(240, shown.getWidth());
		assertEquals(320, shown.getHeight());
		// 0xff646464 is opaque with each colour channel 0x64, which is 100, the value passed to
		// frame.
		assertEquals(0xff646464, shown.getPixel(10, 10));
		// No ghost yet: the point stands at the radar's centre.
		assertEquals(observer.radarLayout.getWidth() / 2f, observer.ghostPoint.getX() + observer.ghostPoint.getWidth() / 2f, 1f);
		assertFalse(observer.ghostVisible);
	}

	@Test
	public void aCameraThatDidNotOpenGivesTheErrorToast()
	{
		GhostObserver observer = startObserver();
		// The surface changes without openPreview, so no camera is open when the screen reacts.
		shadowOf(find(observer.frameBody, SurfaceView.class)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1, 1);
		idle();
		assertEquals("An error occured", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoAfterTheStorageGrantIsSavedShownAndShared() throws Exception
	{
		grant(Manifest.permission.CAMERA);
		ActivityController<GhostObserver> controller = Robolectric.buildActivity(GhostObserver.class);
		GhostObserver observer = track(controller);
		Camera camera = openPreview(observer);
		// With a rationale wanted, the app shows its own explanation before the system request.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		observer.frameBody.findViewWithTag("TakePicture").performClick();
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(observer.getString(R.string.explanation_permission_storage), shadowOf(explanation).getMessage());
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// 101 is the storage request code, while the camera requests in GhostObserverTest use 1
		// and 100.
		assertEquals(101, shadowOf(observer).getLastRequestedPermission().requestCode);
		// The permission dialog pauses the screen; the grant comes back before it resumes.
		controller.pause();
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		observer.onRequestPermissionsResult(101, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		controller.resume();
		// Runs the main-looper work that is due within 100 ms after the resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// With storage granted, this frame is saved and the share screen is started with the
		// picture's path.
		shadowOf(camera).invokePreviewCallback(frame(camera, 100));
		idle();
		Intent share = shadowOf(observer).getNextStartedActivity();
		File picture = new File(share.getStringExtra("pathPicture"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), observer.getString(R.string.share_path_directory)), picture.getParentFile());
		assertTrue(picture.getName().endsWith(".jpg") && picture.length() > 0);

		ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		ImageView pictureView = shareActivity.findViewById(R.id.activity_share_imageView_picture);
		// The picture view is filled later, so the test idles up to 100 times, sleeping 20 ms
		// before each idle.
		for (int i = 0; i < 100 && pictureView.getDrawable() == null; i++)
		{
			SystemClock.sleep(20);
			idle();
		}
		assertNotNull(pictureView.getDrawable());

		shareActivity.findViewById(R.id.relativelayout_share).performClick();
		Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose stream is a content URI on the app's provider
		// rather than a file path.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.selnedor.radar.provider", uri.getScheme() + "://" + uri.getAuthority());

		// A file that does not decode as a picture still opens the screen.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(picture.getParentFile(), "text.jpg");
		Files.write(text.toPath(), "no picture".getBytes());
		share.putExtra("pathPicture", text.getPath());
		// isFinishing being false means the screen stays open despite the failed decode.
		assertFalse(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());
	}
}
