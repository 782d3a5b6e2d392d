/*
 * Repeating timer task that runs during a sighting, ticking every 333 ms as scheduled by
 * GhostFoundTask. Each tick either ends the sighting once the ghost's expireTime has passed, or
 * updates the on-screen hints. Those hints are direction arrows when the ghost is out of view, and
 * the info panel with a drifting frequency reading when it is in view. The lost flag makes the end
 * happen once, and ending it queues a fresh GhostFoundTask after a random pause, so found and lost
 * tasks alternate.
 */
package com.selnedor.radar.f;

import android.view.View;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.b.Ghost;
import com.selnedor.radar.c.StringResolver;
import com.selnedor.radar.d.InappManager;

import java.util.TimerTask;

public class GhostLostTask extends TimerTask
{
    private GhostObserver observer;

    private final String tag;

    /**
     * Becomes true on the tick that ends the sighting and stays true; both blocks in run check it.
     */
    private boolean lost;

    public GhostLostTask(GhostObserver observer)
    {
        lost = false;

        this.observer = observer;
        tag = getClass().getSimpleName();
    }

    @Override
    public void run()
    {
        observer.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // On expiry this hides every ghost view and queues the next GhostFoundTask unless
                // restarting. It then cancels itself so the repeat stops; a tick posted before that
                // finds lost set and does nothing.
                if (!lost && System.currentTimeMillis() >= observer.ghost.expireTime)
                {
                    // Pause before the next ghost, from 2 × minDelay up to 2 × minDelay +
                    // maxDelay; for example minDelay 1000 and maxDelay 5000 give between 2000 and
                    // 7000 ms.
                    long timing = (long) ((Math.random() * observer.maxDelay) + observer.minDelay * 2.0);

                    observer.rightArrow.setVisibility(View.GONE);
                    observer.leftArrow.setVisibility(View.GONE);
                    observer.infoLayout.setVisibility(View.GONE);
                    observer.ghostPoint.setVisibility(View.GONE);
                    observer.translateButton.setVisibility(View.GONE);

                    if (!observer.restarting)
                    {
                        observer.timer.schedule(observer.appearTask = new GhostFoundTask(observer), timing);
                    }

                    observer.ghostIsDead();

                    observer.isReady = false;

                    cancel();

                    lost = true;

                    if(!MyApplication.translationEnabled)
                    {
                        observer.soundManager.configureVoice(70.0, 50.0, 1.0, "cmu_us_slt");
                        observer.soundManager.speak(StringResolver.resolveString("ghostobserver_voice_signal_lost"));
                    }
                }

                // Skipped on the tick that just ended the sighting, since lost was set above.
                if (!lost)
                {
                    if (observer.ghostVisible)
                    {
                        observer.rightArrow.setVisibility(View.GONE);
                        observer.leftArrow.setVisibility(View.GONE);

                        observer.infoLayout.setVisibility(View.VISIBLE);

                        // The translate button appears only while InappManager.isPremiumActive is
                        // false.
                        if (!InappManager.isPremiumActive)
                        {
                            observer.translateButton.setVisibility(View.VISIBLE);
                        }

                        int freq = MyApplication.getAppContext().getSharedPreferences("Settings",0).getInt("frequency", 45);

                        // Same cap as in GhostFoundTask: a frequency setting of 45 gives 0.55.
                        float maxFrequency = ((float)(freq + 10)) / 100;

                        // Random walk of ±0.005 per tick, clamped to [0, maxFrequency] and stored
                        // back so it carries over to the next tick.
                        observer.ghost.frequency = Math.max(0.0, Math.min(maxFrequency, observer.ghost.frequency + Ghost.randomBetween(-0.005, 0.005)));

                        observer.infoLineThree.setText(StringResolver.resolveString("ghostobserver_frequency") + " " + String.format("%.4f",observer.ghost.frequency));
                    }
                    else
                    {
                        // Out of view, one arrow points the way: facingLeft shows the right arrow,
                        // otherwise the left one.
                        if (observer.facingLeft)
                        {
                            observer.rightArrow.setVisibility(View.VISIBLE);
                            observer.leftArrow.setVisibility(View.GONE);
                        }
                        else
                        {
                            observer.rightArrow.setVisibility(View.GONE);
                            observer.leftArrow.setVisibility(View.VISIBLE);
                        }

                        observer.infoLayout.setVisibility(View.GONE);
                        observer.translateButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
