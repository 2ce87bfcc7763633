package app.device;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared "device_thread" is started when the class loads and is never quit. Delayed runs are
 * serialized on it.
 */
class TaskScheduler {
    private static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("device_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    // Runs the task at once for non-positive delays, otherwise posts it to the background thread.
    static void runWithDelays(DelayedTask task, long... delays) {
        // Each delay counts from this call, not from the previous run. For example, (0, 30_000)
        // runs now and again 30 s later.
        for (long delay : delays) {
            if (delay <= 0) {
                task.invoke();
            } else {
                handler.postDelayed(task::invoke, delay);
            }
        }
    }
}
