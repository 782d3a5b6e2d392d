/*
 * Lets any number of activities close together. Each one registers a receiver for one shared
 * action, and sending that action makes every registered activity call finish.
 */
package com.selnedor.radar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

public abstract class FinishAllActivity extends FragmentActivity
{
	public static final IntentFilter finishFilter = createFinishFilter();
	private FinishReceiver finishReceiver = new FinishReceiver();

	private static IntentFilter createFinishFilter()
	{
		IntentFilter ret = new IntentFilter();
		ret.addAction("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
		return ret;
	}

	protected void registerFinishReceiver()
	{
		// Must be paired with unregisterFinishReceiver, as BaseActivity does in onCreate and
		// onDestroy. Unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(finishReceiver, finishFilter);
	}

	protected void unregisterFinishReceiver()
	{
		unregisterReceiver(finishReceiver);
	}
	protected void sendFinishAllBroadcast()
	{
		sendBroadcast(new Intent("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"));
	}
	
	public class FinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Because the receiver is an inner class, finish() here closes the enclosing activity.
			if(action.equals("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"))
				finish();
		}
	}
}
