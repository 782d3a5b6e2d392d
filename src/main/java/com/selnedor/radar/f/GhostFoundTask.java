/*
 * Timer task that, when it fires, creates a new Ghost on the observer and switches the screen into
 * tracking mode. It hands its work to observer.handler, then fills the observer's dates, angle,
 * distance, type and info lines from the new ghost and shows the ghost marker. It also starts a
 * repeating GhostLostTask that later ends the sighting. It reads and writes many public fields of
 * GhostObserver, so those views and the timer must exist before it runs.
 */
package com.selnedor.radar.f;

import android.view.View;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.b.Ghost;
import com.selnedor.radar.c.StringResolver;

import java.util.TimerTask;

public class GhostFoundTask extends TimerTask
{
    private GhostObserver observer;

    private final String tag;

    public GhostFoundTask(GhostObserver observer)
    {
        this.observer = observer;
        tag = getClass().getSimpleName();
    }

    @Override
    public void run()
    {
        // TimerTask.run executes on the Timer's own thread, so every view change below is posted
        // to the observer's handler.
        observer.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Nothing happens if the ghost marker view is not yet set, so a tick that comes
                // too early is dropped.
                if (observer.ghostPoint != null)
                {
                    observer.ghost = new Ghost();

                    observer.setBornDate(observer.ghost.spawnTime);
                    observer.setDeathDate(observer.ghost.expireTime);

                    observer.setAngleGhost(observer.ghost.angle);
                    observer.setDistanceGhost(observer.ghost.distance);

                    observer.setTypeGhost(observer.ghost.genderIndex, observer.ghost.soundIndex);

                    observer.ghostIsCreate();

                    observer.isReady = true;

                    observer.ghostPoint.setVisibility(View.VISIBLE);

                    observer.rightArrow.setVisibility(View.GONE);
                    observer.leftArrow.setVisibility(View.GONE);

                    observer.infoLayout.setVisibility(View.GONE);

                    if (!observer.restarting)
                    {
                        // Starts at once with a period of 333 ms, so the lost check runs about
                        // three times a second; the task is kept in lostTask.
                        observer.timer.schedule(observer.lostTask = new GhostLostTask(observer), 0, 333);
                    }

                    observer.infoLineOne.setText(StringResolver.resolveString("ghostobserver_age") + " " + observer.ghost.size);

                    observer.infoLineTwo.setText(StringResolver.resolveString("text_ghost_" + observer.ghost.typeKey));

                    int freq = MyApplication.getAppContext().getSharedPreferences("Settings",0).getInt("frequency", 45);

                    // With the default setting of 45 the cap is (45 + 10) / 100 = 0.55.
                    float maxFrequency = ((float)(freq + 10)) / 100;

                    observer.ghost.frequency = Math.max(0.0, Math.min(maxFrequency, observer.ghost.frequency + Ghost.randomBetween(-0.005, 0.005)));

                    observer.infoLineThree.setText(StringResolver.resolveString("ghostobserver_frequency") + " " + String.format("%.4f",observer.ghost.frequency));

                    if(!MyApplication.translationEnabled)
                    {
                        observer.soundManager.configureVoice(70.0, 50.0, 1.0, "cmu_us_awb");
                        observer.soundManager.speak(StringResolver.resolveString("ghostobserver_voice_signal_acquired"));
                    }
                }
            }
        });
    }
}
