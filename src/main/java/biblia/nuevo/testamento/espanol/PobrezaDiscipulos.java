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

    // Set when the ad SDKs have started; the stand-in SDKs need no start-up, so both are set in
    // onCreate and the chapter screen's ad chain runs through them to the web banner.
    public static boolean admobEnabled, facebookEnabled;
    /**
     * Static, so it outlives each screen but not the process.
     */
    public static Location location;
    /**
     * Chapter openings in this process; the chapter screen offers its shortcut from the second
     * one.
     */
    public static int openCount;
    /**
     * pendingStep is 0 until the intro sets one.
     */
    private int count, pendingStep;

    @Override
    public void onCreate() {
        super.onCreate();
        admobEnabled = facebookEnabled = true;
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
        // Only ever rises; a screen recreated after a rotation counts again.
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
