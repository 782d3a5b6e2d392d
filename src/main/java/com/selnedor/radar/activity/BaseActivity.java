/*
 * Base screen for the app's activities. It joins the finish-all broadcast for its whole lifetime,
 * pauses the shared music on pause and restarts it for this screen on resume, and routes Back
 * through two flags. Subclasses override the empty hooks and onClick, since every instance is its
 * own click listener.
 */
package com.selnedor.radar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.R;

public class BaseActivity extends FinishAllActivity implements View.OnClickListener
{
	public boolean backPressEnabled = true;
	public boolean loaded = false;
	public boolean started = false;
	public boolean resumed = false;
	public boolean visible = false;
	public boolean finished = false;
	public boolean locked = false;
	public boolean animating = false;
	public boolean dialogShown = false;
	public boolean configured = false;
	public String message = "";
	public boolean finishRequested = false;
	public boolean interactive = true;
	public Handler handler;

	public BaseActivity()
	{
		super();
		// Created in the constructor, so the Handler binds to the looper of the thread that builds
		// the activity.
		handler = new Handler();
	}
	public void onVisibilityChanged(boolean displayed, boolean forced)
	{

	}
	public void onPrepare()
	{

	}
	public void onReady()
	{

	}
	public void onBuyClicked()
	{

	}
	@Override
	public void onBackPressed()
	{
		// When a finish is requested, Back closes every registered activity through the broadcast
		// instead of only this one. Otherwise a false backPressEnabled makes Back do nothing at
		// all.
		if(finishRequested)
		{
			sendFinishAllBroadcast();
		}
		else
		{
			if(backPressEnabled)
			{
				super.onBackPressed();
				overridePendingTransition(R.anim.animation_leave_enter, R.anim.animation_leave_leave);
			}
		}
	}
	@Override
	public void onClick(View view)
	{

	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerFinishReceiver();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterFinishReceiver();
	}
	@Override
	protected void onPause()
	{
		MyApplication.pauseMusic();
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		// The current activity is recorded before music starts, so playback is chosen for the
		// screen now in front.
		MyApplication.setCurrentActivity(this);
		MyApplication.playMusicForActivity(this);
		super.onResume();
	}
}
