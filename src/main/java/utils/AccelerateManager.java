package utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the activities of a flow entered from outside the app (OutEnterActivity and what it opens).
 * Before a new outside entry opens, the previous flow's activities are closed.
 */
public final class AccelerateManager {
    private static final AccelerateManager INSTANCE = new AccelerateManager();
    private final List<Activity> activityStack = new ArrayList<>();

    private AccelerateManager() {
    }

    public static AccelerateManager getInstance() {
        return INSTANCE;
    }

    public List<Activity> getActivityStack() {
        return activityStack;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) activityStack.add(activity);
    }

    public void removeActivity(Activity activity, boolean finish) {
        if (activity == null) return;
        activityStack.remove(activity);
        if (finish && !activity.isFinishing()) activity.finish();
    }

    /** Closes the activities of the previous outside entry. */
    public void accelerate() {
        for (Activity activity : new ArrayList<>(activityStack)) removeActivity(activity, true);
    }
}
