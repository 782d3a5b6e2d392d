/*
 * Calls the ghost tasks' run methods directly on the radar screen, then idles and checks the
 * views. The found task fills the info bar and speaks, and the lost task picks an arrow from the
 * ghost position and ends the ghost once it expires. The speech task sets a word that non-premium
 * users cannot see, and WordBank draws are sampled to check the rules for its lists.
 */
package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.View;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.b.Ghost;
import com.selnedor.radar.b.WordBank;
import com.selnedor.radar.c.StringResolver;
import com.selnedor.radar.d.InappManager;
import com.selnedor.radar.f.GhostFoundTask;
import com.selnedor.radar.f.GhostLostTask;
import com.selnedor.radar.f.GhostRescheduleTask;
import com.selnedor.radar.f.GhostSpeechTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GhostLifeTest extends RadarTestSupport
{
	@Before
	public void speakAtOnce()
	{
		// AsyncTask work then runs inline on the calling thread, so background work a task starts
		// is done when that task returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A new WAV was written at the app's voice file, loaded into the sound pool and played. */
	private static void assertSpoken(GhostObserver observer, String wav)
	{
		// A canonical WAV header is 44 bytes, so a longer file holds audio samples.
		assertTrue(new File(wav).length() > 44);
		SoundPool pool = (SoundPool) field(observer.soundManager, "soundPool");
		// Reporting the load as complete lets the pool play, and the played check proves that
		// playback followed the load.
		shadowOf(pool).notifyPathLoaded(wav, true);
		assertTrue(shadowOf(pool).wasPathPlayed(wav));
	}

	@Test
	public void foundGhostFillsTheInfoBarAndSaysSignalAcquired()
	{
		GhostObserver observer = startObserver();
		String wav = (String) field(observer.soundManager, "filePath");
		// The old file is removed so the length check proves a fresh write.
		new File(wav).delete();
		new GhostFoundTask(observer).run();
		idle();
		Ghost ghost = observer.ghost;
		assertEquals(observer.getString(R.string.ghostobserver_age) + " " + ghost.size, observer.infoLineOne.getText().toString());
		assertEquals(StringResolver.resolveString("text_ghost_" + ghost.typeKey), observer.infoLineTwo.getText().toString());
		// %.4f gives four decimals after the label and a space, for example 0.5 shows as 0.5000.
		assertEquals(observer.getString(R.string.ghostobserver_frequency) + " " + String.format("%.4f", ghost.frequency), observer.infoLineThree.getText().toString());
		assertTrue(ghost.frequency <= 0.55f);
		assertTrue(observer.isReady);
		assertEquals(View.VISIBLE, observer.ghostPoint.getVisibility());
		assertSpoken(observer, wav);
	}

	@Test
	public void lostTaskPointsTheWayShowsTheSeenGhostAndEndsItOnExpiry()
	{
		GhostObserver observer = startObserver();
		new GhostFoundTask(observer).run();
		idle();
		GhostLostTask lost = new GhostLostTask(observer);
		// Worked cases, all with 5 as the first value: -0.5 as the second value shows the right
		// arrow; 0.5 shows the left arrow and hides the info bar; 0 with 1.0 as the third value
		// hides both arrows and shows the info bar and translate.
		observer.updateGhostPosition(5, -0.5, 0);
		lost.run();
		idle();
		assertEquals(View.VISIBLE, observer.rightArrow.getVisibility());
		assertEquals(View.GONE, observer.leftArrow.getVisibility());
		observer.updateGhostPosition(5, 0.5, 0);
		lost.run();
		idle();
		assertEquals(View.VISIBLE, observer.leftArrow.getVisibility());
		assertEquals(View.GONE, observer.infoLayout.getVisibility());

		observer.updateGhostPosition(5, 0, 1.0);
		lost.run();
		idle();
		assertEquals(View.GONE, observer.leftArrow.getVisibility());
		assertEquals(View.VISIBLE, observer.infoLayout.getVisibility());
		assertEquals(View.VISIBLE, observer.translateButton.getVisibility());

		// Kept to show that expiry replaces the appear task with a new one.
		GhostFoundTask appear = observer.appearTask;
		// An expire time of 0 has already passed, so the next lost run ends the ghost.
		observer.ghost.expireTime = 0;
		lost.run();
		idle();
		for (View view : new View[] { observer.infoLayout, observer.translateButton, observer.ghostPoint, observer.leftArrow, observer.rightArrow })
			assertEquals(View.GONE, view.getVisibility());
		assertFalse(observer.isReady);
		assertNotSame(appear, observer.appearTask);
	}

	@Test
	public void seenGhostSpeaksAWordThatOnlyPremiumUsersRead()
	{
		GhostObserver observer = startObserver();
		new GhostFoundTask(observer).run();
		idle();
		observer.animationDuration = 0;
		// Kept to show that a speech run replaces the reschedule task even when it sets no word.
		GhostRescheduleTask next = observer.rescheduleTask;
		new GhostSpeechTask(observer).run();
		idle();
		// With no position update after the found task, the speech run leaves the word text empty.
		assertEquals("", observer.inAppText.getText().toString());
		assertNotSame(next, observer.rescheduleTask);

		String wav = (String) field(observer.soundManager, "filePath");
		new File(wav).delete();
		// The position that showed info and translate in the lost test also lets speech write a
		// word.
		observer.updateGhostPosition(5, 0, 1.0);
		new GhostSpeechTask(observer).run();
		SystemClock.sleep(100);
		idle();
		assertNotEquals("", observer.inAppText.getText().toString());
		// For non-premium users the word is set but hidden.
		assertEquals(View.GONE, observer.inAppText.getVisibility());
		assertSpoken(observer, wav);

		// A static flag: setting it turns on premium for the next speech run without any purchase.
		InappManager.isPremiumActive = true;
		new GhostSpeechTask(observer).run();
		SystemClock.sleep(100);
		idle();
		assertEquals(View.VISIBLE, observer.inAppText.getVisibility());
	}

	@Test
	public void wordsComeWithTheirSpokenFormFriendlyGhostsUseTheirOwnListAndNoListTwiceInARow()
	{
		Map<String, String> lists = new HashMap<String, String>();
		// Every display word and its spoken form, joined by a bar, map to their list: nine lists
		// of three words give 27 keys.
		for (String list : new String[] { "prenom", "places", "month", "weather", "tools", "metier", "emotion", "special", "friendly" })
			for (int i = 1; i <= 3; i++)
				lists.put(StringResolver.resolveString("word_" + list + "_" + i) + "|" + StringResolver.resolveString("speak_word_" + list + "_" + i), list);
		for (boolean friendly : new boolean[] { true, false })
		{
			String previous = null;
			boolean sawOwnList = false;
			for (int i = 0; i < 300; i++)
			{
				String[] word = WordBank.randomWord(friendly);
				String list = lists.get(word[0] + "|" + word[1]);
				assertNotNull(list);
				// Friendly draws never come from special, and the other draws never come from
				// friendly.
				assertNotEquals(friendly ? "special" : "friendly", list);
				// Friendly and special fold into one key, so a weather word after a weather word
				// fails, while any two different lists pass.
				assertNotEquals(previous, list.equals("friendly") ? "special" : list);
				previous = list.equals("friendly") ? "special" : list;
				// Over 300 draws, each kind must hit its own list at least once.
				sawOwnList |= list.equals(friendly ? "friendly" : "special");
			}
			assertTrue(sawOwnList);
		}
	}
}
