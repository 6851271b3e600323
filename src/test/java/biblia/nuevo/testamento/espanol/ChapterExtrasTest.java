/*
 * Drives ViejoServir, the chapter screen, through ChapterTest's open, chapter, menu and row
 * helpers and HomeTest's prefs. Each test stores settings or flags, opens a chapter of Juan, then
 * checks the effect through Robolectric shadows. These cover the speech engine's language, voice,
 * parameters and spoken text, the font dialog and stored size, the web banner and logged ad
 * events, and the pinned shortcuts.
 */
package biblia.nuevo.testamento.espanol;

import static biblia.nuevo.testamento.espanol.ChapterTest.*;
import static biblia.nuevo.testamento.espanol.HomeTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** The chapter screen's speech, font size, ads and home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ChapterExtrasTest {

    @Test
    public void speaksAVerseAndTheChapterWithTheSettingsVoice() throws Exception {
        // The voice string has the name;locale;quality;latency;requiresNetwork;[features] form
        // that the settings screen saves.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_audio_lang", "es")
                .putString("pref_audio_voices", "es-es-female-local;es_ES;400;200;false;[]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).commit();
        ViejoServir screen = open(chapter(4, "Juan", 1, 21));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the init listener with SUCCESS itself, which triggers the screen's setup
        // of language, voice and parameters.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());
        assertEquals("es-es-female-local", shadowOf(tts).getCurrentVoice().getName());
        assertFalse(shadowOf(tts).getCurrentVoice().getFeatures().contains("male"));
        Bundle engine = ReflectionHelpers.getField(tts, "mParams");
        // The stored speed 15 becomes a rate of 150 and the stored voice 12 a pitch of 120.
        // TextToSpeech keeps both in hundredths, so this matches setSpeechRate(1.5f) and
        // setPitch(1.2f).
        assertEquals(150, engine.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, engine.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        menu(screen, 1, R.id.listen);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The verse picked from row 1's menu is spoken first as its reference, then as its text.
        assertEquals("Juan 1 1", spoken.get(0));
        assertTrue(spoken.get(1).startsWith("En el principio era el Verbo"));
        screen.findViewById(R.id.sound).performClick();
        spoken = shadowOf(tts).getSpokenTextList();
        // The sound button's entries follow the two verse entries, starting with the book and
        // chapter at index 2.
        assertEquals("Juan 1", spoken.get(2));
        assertTrue(spoken.get(spoken.size() - 1).startsWith("Y la luz en las tinieblas"));
    }

    @Test
    public void fontSizeCancelKeepsTheSizeAndOkStoresItAndReopens() throws Exception {
        ViejoServir screen = open(chapter(4, "Juan", 1, 21).putExtra("Ver", 2));
        screen.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(1);
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel leaves fontSize at its default of 0 even though the seek bar had moved to 1.
        assertEquals(0, prefs().getInt("fontSize", 0));

        screen.findViewById(R.id.text).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(2);
        // The dialog previews the size before OK: progress 2 shows a sample of size 24, the same
        // value OK then stores.
        assertEquals(24f, ((TextView) dialog.findViewById(R.id.ver_texto_font)).getTextSize(), 0);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(24, prefs().getInt("fontSize", 0));
        // OK restarts the chapter with the same "Ver" extra, 2, and the reopened screen applies
        // the stored size to its rows.
        Intent reopen = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, reopen.getIntExtra("Ver", 0));
        ViejoServir again = open(reopen);
        assertEquals(24f, ((TextView) row(again, 1).findViewById(R.id.ver_texto)).getTextSize(), 0);
    }

    @Test
    public void adChainFallsThroughTheStandInsToTheWebBanner() throws Exception {
        prefs().edit().putInt("adProvider", 2).putBoolean("fbAds", true).commit();
        ViejoServir screen = open(chapter(4, "Juan", 1, 21));
        WebView banner = screen.findViewById(R.id.iframe_banner);
        // The banner loads asynchronously, so the test waits until it becomes visible.
        Wait.until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.server_url) + "a/" + screen.getPackageName() + ".banner.html",
                shadowOf(banner).getLastLoadedUrl());
        // The app started both SDKs, so the chain went through their stand-ins' "no fill" first
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).collect(Collectors.toList()).containsAll(List.of(
                "event Admob / Banner / Error: 3: No fill", "event Facebook / Native / Error: 1001: No fill")));
    }

    @Test
    public void noBannerWhenPurchasedOrAdsDisabled() throws Exception {
        prefs().edit().putBoolean("isPurchased", true).commit();
        ViejoServir paid = open(chapter(4, "Juan", 1, 21));
        // A purchase hides the whole footer and loads nothing into the banner.
        assertEquals(View.GONE, paid.findViewById(R.id.footer).getVisibility());
        assertNull(shadowOf((WebView) paid.findViewById(R.id.iframe_banner)).getLastLoadedUrl());

        prefs().edit().putBoolean("isPurchased", false).putBoolean("ads", false).commit();
        ViejoServir off = open(chapter(4, "Juan", 1, 21));
        // With ads turned off, the banner view itself is gone and no URL is loaded.
        assertEquals(View.GONE, off.findViewById(R.id.iframe_banner).getVisibility());
        assertNull(shadowOf((WebView) off.findViewById(R.id.iframe_banner)).getLastLoadedUrl());
    }

    @Test
    public void shortcutIsOfferedFromTheSecondOpeningWhileItsVersionDiffers() throws Exception {
        // openCount is static and lasts as long as the process, so it is reset to make the next
        // opening count as the first.
        PobrezaDiscipulos.openCount = 0;
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        Intent juan = chapter(4, "Juan", 1, 21);
        Robolectric.buildActivity(ViejoServir.class, juan).setup();
        assertEquals(0, shortcuts.getPinnedShortcuts().size());
        Robolectric.buildActivity(ViejoServir.class, juan).setup();
        // The second opening pins the shortcut and stores the current shortcut version under
        // "ShorcutInstalled".
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(AppHelper.INSTANCE.getShortcutVersion(RuntimeEnvironment.getApplication()), prefs().getInt("ShorcutInstalled", 0));

        // After the shadow's pins are cleared, a third opening pins nothing, because the stored
        // version now equals the current one.
        ShadowShortcutManager.reset();
        Robolectric.buildActivity(ViejoServir.class, juan).setup();
        assertEquals(0, shortcuts.getPinnedShortcuts().size());
    }
}
