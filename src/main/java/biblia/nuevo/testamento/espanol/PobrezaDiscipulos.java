package biblia.nuevo.testamento.espanol;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

/**
 * The application: counts the screens created in this process and keeps the state shared by
 * the screens (intro step, last location, chapter openings).
 */
public class PobrezaDiscipulos extends Application implements Application.ActivityLifecycleCallbacks {

    // The ad SDKs here are stand-ins, so both stay off and the chapter screen's ad chain runs
    // to the web banner.
    public static boolean admobEnabled, facebookEnabled;
    public static Location location;
    public static int openCount;
    private int count, pendingStep;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    // Screens created in this process
    public int getCount() {
        return count;
    }

    // The intro's permission step waiting to run when the next page shows
    public int getPendingStep() {
        return pendingStep;
    }

    public void setPendingStep(int step) {
        pendingStep = step;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        count++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
