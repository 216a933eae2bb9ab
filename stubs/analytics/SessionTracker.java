package analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the session-tracking service: one tracker for the process, and nothing is recorded
 * or sent.
 */
public final class SessionTracker {

    private static SessionTracker instance;

    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null) instance = new SessionTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
