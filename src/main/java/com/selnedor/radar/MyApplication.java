/*
 * Holds app-wide state: onCreate reads the saved premium flag, loads two native libraries,
 * initialises the image loader, creates an InappManager and two looping music players, and starts
 * OneSignal notifications. The static methods then read these fields, so they rely on onCreate
 * having run first.
 */
package com.selnedor.radar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnedor.radar.activity.BaseActivity;
import com.selnedor.radar.activity.LoadingActivity;
import com.selnedor.radar.activity.ShareActivity;
import com.selnedor.radar.d.InappManager;
import com.onesignal.OneSignal;

public class MyApplication extends Application {

	/**
	 * Created in onCreate; setCurrentActivity dereferences it, so calling that earlier would throw
	 * a NullPointerException.
	 */
	public static InappManager radar;

	private static MediaPlayer melodyPlayer;

	private static MediaPlayer menuAmbiancePlayer;

	private static Context appContext;

	public static boolean translationEnabled = false;

	private static BaseActivity currentActivity;
	
	public static MyApplication instance;
	
	public static Context getAppContext()
	{
		return appContext;
	}
	
	/**
	 * Passes the activity to the InappManager first, then keeps it in the static field.
	 */
	public static  void setCurrentActivity(BaseActivity currentActivity)
	{
		radar.setActivity(currentActivity);
		MyApplication.currentActivity = currentActivity;
	}

	/**
	 * Uses pause rather than stop, so a later start resumes each track where it left off.
	 */
	public static void pauseMusic()
	{
		if(melodyPlayer.isPlaying())
			melodyPlayer.pause();

		if(menuAmbiancePlayer.isPlaying())
			menuAmbiancePlayer.pause();

	}
	
	public static void playMusicForActivity(BaseActivity activity)
	{

		MediaPlayer mediaPlayer;
		
		// Loading and share screens get the menu ambiance, and every other activity gets the
		// melody. Only the chosen player is started; the other is left in whatever state it was
		// in.
		if(activity instanceof  LoadingActivity || activity instanceof ShareActivity)
			mediaPlayer = menuAmbiancePlayer;
		else
			mediaPlayer = melodyPlayer;

		mediaPlayer.start();
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("Inapp", 0);
		// Reads the premium flag from the "Inapp" preferences, which is false when the key was
		// never written.
		InappManager.isPremiumActive = preferences.getBoolean("ghost_oracle_traduction_ghost", false);

		// System.loadLibrary throws UnsatisfiedLinkError if a library cannot be found, which would
		// end onCreate here.
		System.loadLibrary("opencv_java3");
		System.loadLibrary("GhostObserver");

		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration img = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.build();
		ImageLoader.getInstance().init(img);
		
		appContext = getApplicationContext();
		
		radar = new InappManager();
		
    	// The melody loops at half volume on both channels, while the ambiance below loops at full
    	// volume.
    	melodyPlayer = MediaPlayer.create(appContext, R.raw.ghost_melody);
		melodyPlayer.setLooping(true);
		melodyPlayer.setVolume(0.5f, 0.5f);
		
		
		menuAmbiancePlayer = MediaPlayer.create(appContext, R.raw.ambiance_menu);
		menuAmbiancePlayer.setLooping(true);
		menuAmbiancePlayer.setVolume(1f, 1f);

		OneSignal.startInit(this)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.unsubscribeWhenNotificationsAreDisabled(true)
				.init();
		instance = this;


	}
	

}
