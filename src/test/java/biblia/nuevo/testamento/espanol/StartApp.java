package biblia.nuevo.testamento.espanol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, as its user starts it: the launcher activity (Splash), then each screen it
 * opens. -Dtap=id1,id2 taps those views on the way (e.g. introSkip). The final screen's texts are
 * printed with its options menu, and its picture is written to target/screen.png. Not part of the
 * test suite (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        // With no property, split gives one empty string, which the isEmpty check below treats as
        // no taps.
        String[] taps = System.getProperty("tap", "").split(",");
        int tap = 0;
        while (true) {
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A tap is used only when the screen started nothing on its own. Taps are taken in the
            // order given, one per step.
            if (next == null && tap < taps.length && !taps[tap].isEmpty()) {
                screen.findViewById(screen.getResources().getIdentifier(taps[tap++], "id", screen.getPackageName())).performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The walk ends on the first screen that starts nothing more, even after a tap.
            if (next == null) break;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The app's clock passes the home screen's 7-second delay, so its settings request runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        settle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        Menu menu = new RoboMenu(screen);
        // The menu is built straight from onCreateOptionsMenu. Only its visible items are printed.
        screen.onCreateOptionsMenu(menu);
        System.out.println("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println("  " + menu.getItem(i).getTitle());
        }
        // NATIVE graphics mode makes draw produce real pixels. The root must already be laid out
        // to have a size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must exist before the picture can be written.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms give background threads about a second of real time to post, and
        // each post is run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
