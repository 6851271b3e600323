package biblia.nuevo.testamento.espanol;

import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashMap;

/**
 * The speech engine as a device has it: a null text (the chapter screen's closing flush) is
 * refused with ERROR, where Robolectric's own shadow throws. Named in robolectric.properties, so
 * every run, the start command's included, speaks as a device does.
 */
@Implements(TextToSpeech.class)
public class DeviceSpeech extends ShadowTextToSpeech {
    @Implementation
    @Override
    protected int speak(String text, int queueMode, HashMap<String, String> params) {
        // Only null is refused; any other text goes through Robolectric's shadow.
        return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params);
    }
}
