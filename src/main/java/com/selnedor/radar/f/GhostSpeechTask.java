/*
 * One-shot timer task that makes a visible, ready ghost say a random word, then hands off to
 * GhostRescheduleTask so another speech comes later. The word is spoken through the observer's
 * sound manager unless translation mode is on, and is written to inAppText. Premium users also get
 * that text shown for a short timed window.
 */
package com.selnedor.radar.f;

import android.view.View;

import com.selnedor.radar.MyApplication;
import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.b.WordBank;
import com.selnedor.radar.d.InappManager;

import java.util.TimerTask;

public class GhostSpeechTask extends TimerTask
{
    private GhostObserver observer;

    private final String tag;

    public GhostSpeechTask(GhostObserver observer)
    {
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
                // isReady is set by GhostFoundTask and cleared by GhostLostTask, so a ghost
                // between sightings stays silent.
                if (observer.ghostVisible && observer.isReady)
                {
                    // Index 0 is the text put on screen and index 1 the text spoken; the array is
                    // chosen by the ghost's friendly flag.
                    String[] words = WordBank.randomWord(observer.ghost.friendly);

                    if(!MyApplication.translationEnabled)
                    {
                        observer.soundManager.configureVoice(0.0, 0.0, 7.0, "cmu_us_kal");
                        observer.soundManager.speak(words[1]);
                    }

                    observer.inAppText.setText(words[0]);

                    if (InappManager.isPremiumActive && !observer.restarting)
                    {
                        // The first run, after animationDuration, shows the text; the second, one
                        // scanPeriod later, hides it and cancels, so the text stays up for about
                        // one scanPeriod.
                        observer.timer.schedule(new TimerTask()
                        {
                            int count = 0;

                            @Override
                            public void run()
                            {
                                count++;

                                if (count == 2)
                                {
                                    observer.handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            observer.inAppText.setVisibility(View.GONE);
                                        }
                                    });

                                    cancel();
                                }
                                else if (count == 1)
                                {
                                    observer.handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            observer.inAppText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }, observer.animationDuration, observer.scanPeriod);
                    }
                }

                // Reached whether or not the ghost spoke, so the speech loop keeps going through
                // quiet periods until restarting is set.
                if (!observer.restarting)
                {
                    observer.timer.schedule(observer.rescheduleTask = new GhostRescheduleTask(observer), 0);
                }
            }
        });
    }
}
