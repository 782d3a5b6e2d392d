/*
 * One-shot timer task that queues the next GhostSpeechTask after a random delay from
 * Ghost.randomBetween(initialDelay, longDelay), unless the observer is restarting. Together with
 * GhostSpeechTask it forms the loop that makes the ghost speak at intervals.
 */
package com.selnedor.radar.f;

import com.selnedor.radar.activity.GhostObserver;
import com.selnedor.radar.b.Ghost;

import java.util.TimerTask;

public class GhostRescheduleTask extends TimerTask
{
    private GhostObserver observer;

    private final String tag;

    public GhostRescheduleTask(GhostObserver observer)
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
                if (!observer.restarting)
                {
                    observer.timer.schedule(observer.speechTask = new GhostSpeechTask(observer), (long) Ghost.randomBetween(observer.initialDelay, observer.longDelay));
                }
            }
        });
    }
}
