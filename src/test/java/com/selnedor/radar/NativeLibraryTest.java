package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.manager.ManagerSound;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's native library as the app uses it: sensor events turn the radar, camera frames get
 * the ghost's template blended in while it stands in view, and speech is written as a WAV file.
 */
public class NativeLibraryTest extends RadarTestSupport
{
	private static final int GREY = 100;

	@Test
	public void sensorsTurnTheRadarAndFramesShowTheGhostOnlyInView()
	{
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		GhostObserver observer = startObserver();
		// No random ghost of the app's own timer may replace the one set here.
		observer.timer.cancel();
		Camera camera = openPreview(observer);
		long now = System.currentTimeMillis();
		observer.setBornDate(now - 5000);
		observer.setDeathDate(now + 60000);
		observer.setAngleGhost(0.25);
		observer.setDistanceGhost(8);
		observer.setTypeGhost(0, 0);
		observer.ghostIsCreate();

		// Upright, field north and down, screen to the north: azimuth 0, so the ghost stands at
		// angle -0.25, right of the centre line and inside the 30 degree half field. The 160x160
		// template is centred at x = 120 + 0.25 / (pi / 6) * 120 = 177, y = 160 (cut at 240).
		face(sensors, 0, -40, 20);
		int[] changed = changed(shot(observer, camera), new Rect(97, 80, 240, 240));
		assertEquals(143 * 160, changed[0]);
		assertEquals(0, changed[1]);
		assertTrue(observer.ghostVisible);
		assertTrue(observer.facingLeft);
		assertTrue(observer.ghostPoint.getX() > (observer.radarLayout.getWidth() - observer.ghostPoint.getWidth()) / 2f);

		// Screen to the east: azimuth 90, the ghost at angle pi / 2 - 0.25, out of view to the left.
		face(sensors, 20, -40, 0);
		changed = changed(shot(observer, camera), new Rect());
		assertEquals(0, changed[1]);
		assertFalse(observer.ghostVisible);
		assertFalse(observer.facingLeft);
		assertTrue(observer.ghostPoint.getX() < (observer.radarLayout.getWidth() - observer.ghostPoint.getWidth()) / 2f);
	}

	@Test
	public void speechIsWrittenAsWavGrowingWithTextAndSlowness() throws Exception
	{
		ManagerSound sound = new ManagerSound();
		File wav = new File((String) field(sound, "filePath"));
		sound.configureVoice(0.0, 0.0, 1.0, "cmu_us_awb");
		long words = speak(sound, wav, "boo boo boo");
		long word = speak(sound, wav, "boo");
		sound.setSpeed(3.0);
		long slow = speak(sound, wav, "boo");
		assertTrue(words + " > " + word, words > word);
		assertTrue(slow + " > " + word, slow > word);
		sound.configureVoice(0.0, 0.0, 1.0, "cmu_us_slt");
		assertNotEquals(word, speak(sound, wav, "boo"));
	}

	/** The device's part: gravity straight down the screen, then the given magnetic field. */
	private static void face(SensorManager sensors, float... magnetic)
	{
		for (float[] values : new float[][] { { 0, 9.81f, 0 }, magnetic })
		{
			Sensor sensor = sensors.getDefaultSensor(values == magnetic ? Sensor.TYPE_MAGNETIC_FIELD : Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
		}
	}

	/** Plays one grey frame through the camera and returns the bitmap shown. */
	private static Bitmap shot(GhostObserver observer, Camera camera)
	{
		shadowOf(camera).invokePreviewCallback(frame(camera, GREY));
		idle();
		return ((BitmapDrawable) ((ImageView) observer.findViewById(R.id.imageview_camera)).getDrawable()).getBitmap();
	}

	/** How many pixels differ from the frame's grey inside and outside the area. */
	private static int[] changed(Bitmap shown, Rect area)
	{
		int[] counts = new int[2];
		for (int y = 0; y < shown.getHeight(); y++)
			for (int x = 0; x < shown.getWidth(); x++)
				if ((shown.getPixel(x, y) & 0xff) != GREY)
					counts[area.contains(x, y) ? 0 : 1]++;
		return counts;
	}

	private static long speak(ManagerSound sound, File wav, String text) throws Exception
	{
		sound.createWavWithTextSpeak(text);
		byte[] bytes = Files.readAllBytes(wav.toPath());
		assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
		return bytes.length;
	}
}
