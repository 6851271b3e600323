package biblia.nuevo.testamento.espanol;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not here: every event and screen is written to
 * Logcat (tag "Analytics") instead of being sent.
 */
public class Analytics {

    public static final Analytics INSTANCE = new Analytics();
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /**
     * Context is not used for logging; string concatenation prints a null category, action or
     * label as "null" instead of failing.
     */
    public void sendEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void sendScreen(Activity activity, String name) {
        // The activity must not be null, because its class's simple name is logged beside the
        // screen name.
        Log.i(TAG, "screen " + name + " (" + activity.getClass().getSimpleName() + ")");
    }
}
