/*
 * Hosts the settings screen in a preference fragment. The fragment loads R.xml.pref and checks a
 * new daily verse time before it is stored. If the daily alarm is already set, it moves the alarm
 * to that time. It also fills the voice list once a text-to-speech engine has started.
 */
package biblia.nuevo.testamento.espanol;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.TreeMap;

/**
 * Settings over R.xml.pref: daily verse time, speech language, voice, speed and pitch, and the
 * permission states the home screen stores.
 */
public class JovenJesucristo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.INSTANCE.setupWindow(this, getWindow());
        Analytics.INSTANCE.sendScreen(this, "Settings");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_title);
        }

        // On recreation the fragment manager restores SettingsFragment itself; replacing it again
        // would add a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Created in onCreatePreferences only to list the voices, and shut down in onDestroy.
         */
        private TextToSpeech tts;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);

            findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String time = (String) newValue;
                    // The home screen parses it as hour:minute
                    if (!time.matches("([01]?\\d|2[0-3]):[0-5]\\d")) {
                        AppHelper.INSTANCE.showMessage(getContext(), getView(), getString(R.string.settings_time_error), "LONG");
                        // Returning false keeps the old value. For example "24:00" and "7:5" fail
                        // the pattern, while "7:05" and "23:59" pass.
                        return false;
                    }
                    // Once the daily alarm is set, move it to the new time
                    Context context = requireContext();
                    if (AppHelper.INSTANCE.getPreferences(context).getInt("isAlarm", 0) == 1) {
                        // Parsing each part drops a leading zero, so "07:05" is scheduled as
                        // "7:5".
                        String[] parts = time.split(":");
                        AppHelper.INSTANCE.scheduleAlarm(1, Integer.parseInt(parts[0]) + ":" + Integer.parseInt(parts[1]),
                                context, "day", "CualquieraTestificado", 1, "verTime");
                    }
                    return true;
                }
            });

            // The device's voices, each saved as ViejoServir parses it:
            // name;locale;quality;latency;requiresNetwork;[features]
            final ListPreference voices = findPreference("pref_audio_voices");
            // The listener runs later, once the engine named by the last argument has started.
            // Until then this code sets no entries on the list.
            tts = new TextToSpeech(requireContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // If the engine fails to start, the list is left as it was and setEnabled is
                    // not reached.
                    if (status != TextToSpeech.SUCCESS) return;
                    // A TreeMap sorts the entries by voice name and keeps a single entry for a
                    // repeated name.
                    TreeMap<String, String> entries = new TreeMap<>();
                    for (Voice voice : tts.getVoices()) {
                        // ViejoServir rebuilds the locale from language_country
                        if (voice.getLocale().getCountry().isEmpty()) continue;
                        entries.put(voice.getName(), voice.getName() + ";" + voice.getLocale() + ";"
                                + voice.getQuality() + ";" + voice.getLatency() + ";"
                                + voice.isNetworkConnectionRequired() + ";["
                                + TextUtils.join(",", voice.getFeatures()) + "]");
                    }
                    // Keys and values come from the same map, so each shown name lines up with its
                    // saved string.
                    voices.setEntries(entries.keySet().toArray(new String[0]));
                    voices.setEntryValues(entries.values().toArray(new String[0]));
                    voices.setEnabled(true);
                }
            }, "com.google.android.tts");
        }

        @Override
        public void onDestroy() {
            // Releases the engine started in onCreatePreferences.
            tts.shutdown();
            super.onDestroy();
        }
    }
}
