/*
 * Renders the sound's current text to a WAV on a background thread. Once rendering returns, the
 * same ManagerSound loads it on the main thread.
 */
package com.selnedor.radar.b;

import android.os.AsyncTask;

import com.selnedor.radar.manager.ManagerSound;

public class SpeechTask extends AsyncTask<Object, Object, Object>
{
	private ManagerSound sound;
	public boolean finished = false;

	public SpeechTask(ManagerSound sound)
	{
		this.sound = sound;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		sound.createWavWithTextSpeak(sound.text);
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		sound.loadSound();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
