package mz.co.bci.utils;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

import mz.co.bci.widget.InfiniteViewPager;

/**
 * Advances an InfiniteViewPager by one page every given number of seconds, on the UI thread, until
 * terminateTask is called. The first step comes one period after construction.
 */
public class SlideShowTimer {

    private final Timer timer;

    public SlideShowTimer(int seconds, final InfiniteViewPager pager, final Activity activity) {
        long period = seconds * 1000L;
        // A daemon timer, so a forgotten slideshow does not keep the process alive.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    cancel();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                            pager.nextItem();
                        }
                    }
                });
            }
        }, period, period);
    }

    public void terminateTask() {
        timer.cancel();
        timer.purge();
    }
}
