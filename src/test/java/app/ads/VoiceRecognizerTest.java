/*
 * Feeds Robolectric shadow speech-recognizer results and errors into VoiceRecognizer. Each outcome
 * is recorded as a token in got, so one string shows the order of calls.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {
    /**
     * Collects "yes;", "no;" or "fail:<text>;" in the order the callbacks fire.
     */
    private final StringBuilder got = new StringBuilder();

    /**
     * Starts a new VoiceRecognizer and runs the main looper so its recognizer exists. It then
     * returns the shadow of the recognizer created most recently.
     */
    private ShadowSpeechRecognizer listen() {
        new VoiceRecognizer().start(RuntimeEnvironment.getApplication(), new VoiceRecognizer.RecognitionCallback() {
            public void onNoMatch() { got.append("no;"); }
            public void onFailure(String error) { got.append("fail:").append(error).append(';'); }
            public void onMatch() { got.append("yes;"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle results(String... heard) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        return b;
    }

    @Test
    public void spokenYesMatchesAndRecognizerIsDestroyed() {
        ShadowSpeechRecognizer r = listen();
        // The top result "Oh yes please" gives a match. The recognizer is destroyed afterwards.
        r.triggerOnResults(results("Oh yes please", "no"));
        assertEquals("yes;", got.toString());
        assertTrue(r.isDestroyed());
    }

    @Test
    public void otherTopResultNoResultAndErrorsReportTheirOutcome() {
        // "Yeah" alone reports a match.
        listen().triggerOnResults(results("Yeah"));
        // With "no thanks" on top, a "yes" in second place is ignored, so only the top result
        // decides.
        listen().triggerOnResults(results("no thanks", "yes"));
        ShadowSpeechRecognizer none = listen();
        // A bundle with no result list reports no match and still destroys the recognizer.
        none.triggerOnResults(new Bundle());
        // A network error reports a failure carrying the text "Other network related errors.".
        listen().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals("yes;no;no;fail:Other network related errors.;", got.toString());
        assertTrue(none.isDestroyed());
    }
}
