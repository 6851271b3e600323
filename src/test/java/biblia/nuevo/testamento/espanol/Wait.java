package biblia.nuevo.testamento.espanol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until the loaders' background work has reached the screen. */
final class Wait {

    static void until(Callable<Boolean> done) throws Exception {
        // Polls for up to ten seconds: each round idles the main looper, checks, then sleeps 10
        // ms.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling first runs tasks already posted, so they have reached the screen before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
