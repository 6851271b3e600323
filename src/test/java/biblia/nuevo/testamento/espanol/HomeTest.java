/*
 * Drives the home screen, ConcupiscencPrincipal, as a launcher run reaches it. The home helper
 * marks the intro as shown, builds Splash with an ExtraData value, then builds the home screen
 * from the Intent Splash starts. The tests check tab swipes on the book grid and the remembered
 * tab, and the launch count. They also check that the daily alarm is set once, that the third
 * launch asks for a rating, and the menu actions with night mode. The exit dialog and shortcut
 * extras are covered last. Preferences from AppHelper carry state between screens within a test,
 * so the order of steps matters.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The home screen as the launcher opens it (after the intro), with a shortcut's extra. */
    static ActivityController<ConcupiscencPrincipal> home(String extraData) {
        // Set before Splash is built so the run counts as one after the intro.
        prefs().edit().putBoolean("introShown", true).apply();
        Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent().putExtra("ExtraData", extraData)).setup().get();
        // Built from Splash's own Intent, so the home screen sees the referrer a launcher run
        // carries.
        return Robolectric.buildActivity(ConcupiscencPrincipal.class,
                shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** The options menu the screen builds. */
    static Menu menu(Activity activity) {
        // RoboMenu lets the test read items, titles and visibility without a toolbar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static SharedPreferences prefs() {
        return AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // From 300 to 50 is a 250-pixel move to the left in 40 ms; the midpoint move gives the
        // gesture a path between down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipesSwitchTabsTheTabIsKeptAndABookOpensItsChapters() throws Exception {
        ConcupiscencPrincipal main = home("").get();
        GridView grid = main.findViewById(R.id.librosList);
        // 27 books on the default all-books tab.
        Wait.until(() -> grid.getCount() == 27);
        fling(grid, 300, 50); // left: all -> old
        // 4 on the first tab, the size last_nt_book sets.
        Wait.until(() -> grid.getCount() == 4);
        fling(grid, 50, 300); // right: old -> all
        Wait.until(() -> grid.getCount() == 27);
        fling(grid, 50, 300); // right: all -> new
        // 23 on the other tab, so 4 plus 23 gives 27.
        Wait.until(() -> grid.getCount() == 23);
        // The tab is saved as lastTab, which the next launch restores.
        assertEquals("newBooks", prefs().getString("lastTab", ""));

        // The first cell of that tab is Hechos, book 5.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals("Hechos", book.getStringExtra("BookName"));
        // lastBook holds the book number, which the next launch uses to check its cell.
        assertEquals(5, prefs().getInt("lastBook", 0));
        EjercitosCristo chapters = Robolectric.buildActivity(EjercitosCristo.class, book).setup().get();
        assertEquals(28, ((GridView) chapters.findViewById(R.id.chapterGrid)).getCount());

        GridView next = home("").get().findViewById(R.id.librosList);
        Wait.until(() -> next.getCount() == 23);
        // 200 ms of idle lets the posted selection of the remembered book run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, next.getCheckedItemPosition()); // Hechos, the first of the new books
    }

    @Test
    public void runsFromTheLauncherAreCountedTheAlarmIsSetOnceAndTheThirdAsksForARating() throws Exception {
        home("");
        // numRun counts launcher runs only; a build without the Splash referrer leaves it
        // unchanged.
        assertEquals(1, prefs().getInt("numRun", 0));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(CualquieraTestificado.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The alarm fires at hour 8 and repeats daily.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // No rating prompt on the first run.
        assertNull(ShadowDialog.getLatestDialog());

        // A later verTime does not move the alarm: the next launch keeps the first trigger, and
        // only one alarm stays scheduled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("verTime", "21:30").apply();
        Robolectric.buildActivity(ConcupiscencPrincipal.class).setup(); // from a chapter: no run
        home("");
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNull(ShadowDialog.getLatestDialog());

        // The third launch is counted, the prompt shows, and its positive button opens this
        // package's store page.
        ConcupiscencPrincipal third = home("").get();
        assertEquals(3, prefs().getInt("numRun", 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + third.getPackageName(),
                shadowOf(third).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuItemsOpenTheirScreensAndNightModeSwitches() throws Exception {
        ActivityController<ConcupiscencPrincipal> controller = home("");
        ShadowActivity main = shadowOf(controller.get());
        // Each pair is a menu id and the activity class it must start.
        Object[][] screens = {{R.id.menu_fav, MuchaResucitado.class}, {R.id.menu_high, HighlightedActivity.class},
                {R.id.menu_notes, NotesActivity.class}, {R.id.menu_settings, JovenJesucristo.class},
                {R.id.menu_ads, ConformeMiembros.class}};
        for (Object[] s : screens) {
            assertTrue(main.clickMenuItem((Integer) s[0]));
            assertEquals(((Class<?>) s[1]).getName(), main.getNextStartedActivity().getComponent().getClassName());
        }
        main.clickMenuItem(R.id.menu_feedback);
        // Feedback goes through a chooser wrapping a mail Intent; only its first recipient is
        // checked.
        Intent mail = main.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contacto@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.clickMenuItem(R.id.menu_share);
        Intent share = main.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=biblia.nuevo.testamento.espanol"));
        main.clickMenuItem(R.id.menu_more);
        // More apps opens the store's apps page on the web.
        assertEquals(Uri.parse("https://play.google.com/store/apps"), main.getNextStartedActivity().getData());
        main.clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=biblia.nuevo.testamento.espanol", main.getNextStartedActivity().getDataString());
        Menu menu = menu(controller.get());
        // Both items exist in the menu but are hidden.
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());

        main.clickMenuItem(R.id.menu_night);
        // modType 2 is night and 1 is day, as the two switches show.
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The recreate runs on the looper, after which controller.get() returns the new instance.
        shadowOf(Looper.getMainLooper()).idle();
        ConcupiscencPrincipal night = controller.get(); // recreated
        assertNotSame(main, shadowOf(night));
        assertEquals(1, prefs().getInt("numRun", 0)); // a recreate is no launch
        // The recreated menu offers the day title on the same item.
        assertEquals(night.getString(R.string.menu_day), menu(night).findItem(R.id.menu_night).getTitle().toString());
        shadowOf(night).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, prefs().getInt("modType", 0));
        // Lets the switch back finish its recreate before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOpensTheExitDialogToStaySeeMoreAppsOrClose() throws Exception {
        ConcupiscencPrincipal main = home("").get();
        // Back opens the exit dialog instead of leaving.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // no closes the dialog and keeps the screen open.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // more opens the store page and also finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps"), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(main.isFinishing());

        // A new launch is built because main is already finishing.
        ConcupiscencPrincipal again = home("").get();
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        assertEquals(2, prefs().getInt("exits", 0)); // one of R.string.exit_inter's 3 used up
        // isRunning turns false after a confirmed exit.
        assertFalse(prefs().getBoolean("isRunning", true));
    }

    @Test
    public void aShortcutsExtraOpensItsScreenOnce() throws Exception {
        // Each shortcut's ExtraData value and the screen it must start; Random and Daily both open
        // PuedesCiudad.
        Object[][] shortcuts = {{"Favorites", MuchaResucitado.class}, {"Notes", NotesActivity.class},
                {"Random", PuedesCiudad.class}, {"Settings", JovenJesucristo.class}, {"Daily", PuedesCiudad.class}};
        Intent pending = null;
        for (Object[] s : shortcuts) {
            ActivityController<ConcupiscencPrincipal> controller = home((String) s[0]);
            pending = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(((Class<?>) s[1]).getName(), pending.getComponent().getClassName());
            // The saved extra is emptied once used, so a pause and resume starts nothing more.
            assertEquals("", prefs().getString("ExtraData", null));
            controller.pause().resume();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
        // After the loop, pending is the Daily one, tagged from=daily.
        assertEquals("daily", pending.getStringExtra("from"));
        // PuedesCiudad shows the v_text extra in verseText, and that text must not be empty.
        PuedesCiudad image = Robolectric.buildActivity(PuedesCiudad.class, pending).setup().get();
        assertEquals(pending.getStringExtra("v_text"), ((TextView) image.findViewById(R.id.verseText)).getText().toString());
        assertFalse(pending.getStringExtra("v_text").isEmpty());
    }
}
