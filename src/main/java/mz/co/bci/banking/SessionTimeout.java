/*
 * Tracks user inactivity: each setLastEventTime call discards the current Timer and schedules one
 * TimeoutTask eventTimeout ms later, so only the latest event's countdown survives. When the task
 * fires in the foreground it shows the timeout error. In the background it sets pendingTimeouts
 * instead, which hasPendingTimeouts reports once and clears. stopTimer cancels without
 * rescheduling.
 */
package mz.co.bci.banking;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;

public class SessionTimeout {

    private final String    TAG = "SessionTimeout";

    private int             eventTimeout = 300000;
    private Timer           timer;
    private volatile boolean pendingTimeouts = false;

    public SessionTimeout() {
        timer =  new Timer("SessionTimeout");
        String timeout = ServiceInfoData.getTimeout();
        if (timeout != null) {
            // The stored timeout is in seconds: "600" gives 600000 ms. Without it the default is
            // 300000.
            eventTimeout = Integer.parseInt(timeout) * 1000;
        }
    }

    class TimeoutTask extends TimerTask {

        private Context context;
        public TimeoutTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Log.v(TAG, "checkEventTimeout Event timeout!");
            if (!ApplicationClass.isBackground) {
                ErrorHandler.showTimeoutError(context);
            } else {
                pendingTimeouts = true;
            }
        }
    }

    public void setLastEventTime(Context context) {
        // A cancelled Timer cannot schedule again, hence the new instance.
        this.timer.cancel();
        this.timer.purge();

        timer = new Timer("SessionTimeout");
        timer.schedule(new SessionTimeout.TimeoutTask(context), eventTimeout);
    }

    public void stopTimer() {
        this.timer.cancel();
        this.timer.purge();
    }

    public boolean hasPendingTimeouts () {
        if (pendingTimeouts) {
            pendingTimeouts = false;
            return true;
        }
        return false;
    }
}
