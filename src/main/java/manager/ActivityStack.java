/*
 * Keeps one shared stack of activities. push puts an activity on top; remove drops it wherever it
 * sits, not only from the top.
 */
package manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The open BaseDxActivity screens, the newest on top.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }
}
