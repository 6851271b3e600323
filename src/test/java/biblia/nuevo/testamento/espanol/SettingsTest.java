/*
 * Exercises the settings screen JovenJesucristo and the purchase screen ConformeMiembros, each
 * reached by clicking a menu item on ConcupiscencPrincipal and building whatever activity that
 * click starts. The settings test checks the permission switches against granted permissions, the
 * default audio speed, the voice list built once the speech engine initialises, and the verse time
 * preference along with the alarm it schedules. The purchase test uses BillingStandIn to decide
 * whether the buy button counts as paid and reads a freshly built chapter's footer. The @After
 * step resets BillingStandIn so a paid state can't carry into other tests.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import billing.stub.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared by the helpers, so granted permissions and services reach the activities they build.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        // Null clears the purchased product, leaving later tests unpaid.
        BillingStandIn.setPurchasedForTest(null);
    }

    @Test
    public void settingsShowPermissionsListVoicesAndMoveTheAlarm() throws Exception {
        // Only location is granted, so its switch is on and the phone-state switch is off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        JovenJesucristo settings = (JovenJesucristo) fromHomeMenu(R.id.menu_settings);
        // The preference fragment is placed in the activity's content view.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((TwoStatePreference) screen.findPreference("pref_perm_location")).isChecked());
        assertFalse(((TwoStatePreference) screen.findPreference("pref_perm_state")).isChecked());
        // 10 is read from storage; the 0 fallback passed to getInt would show if no speed were
        // stored.
        assertEquals(10, screen.getPreferenceManager().getSharedPreferences().getInt("pref_audio_speed", 0));

        // The speech engine answers with one voice of a country and one without
        ShadowTextToSpeech.addVoice(new Voice("es-ES-a", new Locale("es", "ES"), 400, 200, false, Collections.singleton("f")));
        // A voice with a language but no country.
        ShadowTextToSpeech.addVoice(new Voice("es", new Locale("es"), 400, 200, false, Collections.<String>emptySet()));
        // The engine's init callback is called by hand with SUCCESS, the point at which the screen
        // fills the voice list.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = screen.findPreference("pref_audio_voices");
        // Only the voice with a country is offered; its entry value joins name, locale, quality,
        // latency, network flag and feature set with semicolons.
        assertArrayEquals(new String[]{"es-ES-a;es_ES;400;200;false;[f]"}, voices.getEntryValues());

        enterTime(screen, "25:00");
        // 25:00 isn't kept; the stored time reads 08:00 instead.
        assertEquals("08:00", screen.getPreferenceManager().getSharedPreferences().getString("verTime", null));
        enterTime(screen, "7:30");
        // A one-digit hour is accepted and stored just as typed.
        assertEquals("7:30", screen.getPreferenceManager().getSharedPreferences().getString("verTime", null));
        Calendar alarm = Calendar.getInstance();
        // The next scheduled alarm falls at 7:30 local time, the newly entered time.
        alarm.setTimeInMillis(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(7, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarm.get(Calendar.MINUTE));
    }

    @Test
    public void onlyAPaidPurchaseHidesTheChapterBanner() throws Exception {
        // Clicking buy with no purchase set leaves isPurchased false and the banner visible.
        ConformeMiembros purchase = (ConformeMiembros) fromHomeMenu(R.id.menu_ads);
        purchase.findViewById(R.id.buyButton).performClick();
        assertFalse(AppHelper.INSTANCE.getPreferences(app).getBoolean("isPurchased", false));
        assertEquals(View.VISIBLE, chapterFooter());

        // Marks the app's own product_id as purchased, so the next click records isPurchased and
        // the footer hides.
        BillingStandIn.setPurchasedForTest(purchase.getString(R.string.product_id));
        purchase.findViewById(R.id.buyButton).performClick();
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("isPurchased", false));
        assertEquals(View.GONE, chapterFooter());
    }

    // Home opened from the launcher, then one of its menu items
    private Activity fromHomeMenu(int item) throws Exception {
        // Ref "Splash" starts home the way it starts after the launcher.
        ConcupiscencPrincipal home = Robolectric.buildActivity(ConcupiscencPrincipal.class,
                new Intent(app, ConcupiscencPrincipal.class).putExtra("Ref", "Splash")).setup().get();
        shadowOf(home).clickMenuItem(item);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Builds whatever class the menu item started, taken from the intent's component name.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private int chapterFooter() {
        // Extras a chapter screen is opened with: book 1, chapter 1 of 28, named Mateo.
        Intent open = new Intent(app, ViejoServir.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 28).putExtra("BookName", "Mateo");
        // A new activity is built on each call, so it reads the current purchase state.
        return Robolectric.buildActivity(ViejoServir.class, open).setup().get().findViewById(R.id.footer).getVisibility();
    }

    // Types a time into the verse time dialog and presses OK
    private static void enterTime(PreferenceFragmentCompat screen, String time) {
        // Clicking the preference opens its dialog, and idling shows it.
        screen.findPreference("verTime").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(time);
        // OK submits the typed text, and idling afterwards runs any posted work before the caller
        // reads prefs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
