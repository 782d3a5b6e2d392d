/*
 * Checks the loading screen: its body holds seven text views placed from the measured body height,
 * and menu music plays while the screen is up and stops on pause. A tap on the start view opens
 * the radar with the enter animation, and back leaves with the leave animation.
 */
package com.selnedor.radar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivityTest extends RadarTestSupport
{
	@Test
	public void screenIsBuiltFromTheMeasuredHeightAndATapOpensTheRadar()
	{
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity activity = controller.get();
		idle();
		RelativeLayout body = activity.findViewById(R.id.loading_layout_body);
		List<CharSequence> texts = new ArrayList<CharSequence>();
		for (int i = 0; i < body.getChildCount(); i++)
			if (body.getChildAt(i) instanceof TextView)
				texts.add(((TextView) body.getChildAt(i)).getText());
		// Seven texts: the title at index 0, the fifth loading text at 5 and the start button at
		// 6.
		assertEquals(7, texts.size());
		assertEquals(activity.getString(R.string.loading_title), texts.get(0));
		assertEquals(activity.getString(R.string.loading_text_5), texts.get(5));
		assertEquals(activity.getString(R.string.loading_start_button_text), texts.get(6));
		// The child at index 1 sits at 46.5 % of the body height within 1 px, for example near y
		// 465 in a 1000 px body.
		assertEquals(0.465f * body.getHeight(), body.getChildAt(1).getY(), 1f);
		// The player is read from MyApplication's static field by reflection, and it must be
		// playing while the screen is shown.
		MediaPlayer menuMusic = (MediaPlayer) field(MyApplication.class, "menuAmbiancePlayer");
		assertTrue(menuMusic.isPlaying());

		body.findViewWithTag("START_ACTIVITY").performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GhostObserver.class.getName(), next.getComponent().getClassName());
		assertEquals(R.anim.animation_enter_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		controller.pause();
		assertFalse(menuMusic.isPlaying());
	}

	@Test
	public void backLeavesWithTheLeaveAnimation()
	{
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.animation_leave_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}
}
