/*
 * Speaks text through a native speech synthesizer that writes a sound file to a fixed path on
 * external storage, then plays that file with a SoundPool. The constructor sets up the folder,
 * initialises the synthesizer with the file path and applies a default voice. speak records the
 * text and starts a SpeechTask with this manager, and loadSound plus onLoadComplete play whatever
 * file is at the path.
 */
package com.selnedor.radar.manager;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;

import com.selnedor.radar.b.SpeechTask;
import com.selnedor.radar.c.StringResolver;

import java.io.File;

public class ManagerSound implements SoundPool.OnLoadCompleteListener
{
    public SoundPool soundPool;

    private int soundId = 0;

    private boolean initialized = false;

    private String filePath;

    private final String tag;

    /**
     * Last text passed to speak.
     */
    public String text = "";

    public ManagerSound()
    {
        tag = getClass().getSimpleName();

        File mediaStorage = Environment.getExternalStorageDirectory();

        File dir = new File(mediaStorage.getAbsolutePath() + StringResolver.resolveString("ghostobserver_voice_path_directory"));
        dir.mkdirs();

        filePath = dir.getAbsolutePath() + "/" + StringResolver.resolveString("ghostobserver_voice_filename");

        initFliteTTS(filePath);

        setVoice("cmu_us_awb");
        setPitch(0.0);
        setVariance(0.0);
        setSpeed(8.0);

        // Up to 10 streams at once, on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    public void loadSound()
    {
        // Loads from the same path the synthesizer writes to; each call yields a new sample ID, and
        // the sample before it is unloaded.
        soundPool.unload(soundId);
        soundId = soundPool.load(filePath, 1);
    }

    public void configureVoice(double pitch, double variance, double speed, String voice)
    {
        setPitch(pitch);
        setSpeed(speed);
        setVariance(variance);
        setVoice(voice);
    }

    public void speak(String text)
    {
        this.text = text;

        new SpeechTask(this).execute();
    }

    public native void initFliteTTS(String folderPath);

    public native void createWavWithTextSpeak(String text);

    public native void setPitch(double pitch);

    public native void setVariance(double variance);

    public native void setSpeed(double speed);

    public native void setVoice(String voice);

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status)
    {
        // Plays each loaded sample once at full volume and normal rate, without checking status.
        soundPool.play(sampleId, 1, 1, 1, 0, 1f);
    }
}
