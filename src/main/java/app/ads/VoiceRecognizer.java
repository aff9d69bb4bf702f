/*
 * Listens once for a spoken yes and reports the outcome through a RecognitionCallback. start
 * creates an Android SpeechRecognizer with this object as its listener, requests US English and
 * begins listening. The recognizer then calls onResults or onError, and each of them makes one
 * callback call and then destroys the recognizer. The other listener methods only log.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import app.util.DebugLog;

import com.pa.caller.R;

import java.util.List;
import java.util.Locale;

public class VoiceRecognizer implements RecognitionListener {
    private SpeechRecognizer recognizer;
    private Intent intent;
    private RecognitionCallback callback;
    /**
     * Localized word for yes, loaded in start and compared against the whole top result, ignoring
     * case.
     */
    private String yesWord = null;

    public interface RecognitionCallback {
        void onNoMatch();

        void onFailure(String error);

        void onMatch();
    }

    /**
     * Releases the recognizer. It runs after every result or error, so start must be called again
     * for another attempt.
     */
    public void destroyRecognizer() {
        if (recognizer != null) {
            recognizer.destroy();
        }
    }

    /**
     * Sets the callback that onResults and onError report to, so it has to run before any
     * recognition event.
     */
    public void start(Context context, RecognitionCallback callback) {
        DebugLog.log(SpeechRecognizer.isRecognitionAvailable(context) ? "Speech Recognizer available" : "Speech Recognizer not available");
        this.callback = callback;
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        recognizer.startListening(intent);
        yesWord = context.getResources().getString(R.string.yes);
    }

    @Override
    public void onBeginningOfSpeech() {
        DebugLog.log("onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        DebugLog.log("onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        DebugLog.log("onEndOfSpeech");
    }

    @Override
    public void onError(int error) {
        // Codes not listed, such as client or permission errors, leave this message empty, yet
        // onFailure is still called with it.
        String errorMessage = "";
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = "Audio recording error.";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = "Other network related errors.";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "Network operation timed out.";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = "No recognition result matched.";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = "RecognitionService busy.";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "Server sends error status.";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = "No speech input.";
                break;
        }
        DebugLog.log("Error - " + errorMessage);
        callback.onFailure(errorMessage);
        destroyRecognizer();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        DebugLog.log("onEvent");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        DebugLog.log("onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        DebugLog.log("onReadyForSpeech");
    }

    @Override
    public void onResults(Bundle results) {
        // Only the top candidate is checked. It matches if it contains "yes" or "yeah" in any
        // case, or equals the localized yes word ignoring case. So "Yeah sure" gives onMatch and
        // "no" gives onNoMatch, and a missing result list also counts as no match.
        List<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (data != null) {
            DebugLog.log("onResults - " + data.get(0));
            if (data.get(0).toLowerCase(
                    Locale.ENGLISH).contains("yes") || data.get(0).toLowerCase(
                    Locale.ENGLISH).contains("yeah") || data.get(0).equalsIgnoreCase(yesWord)) {
                callback.onMatch();
            } else {
                callback.onNoMatch();
            }
        } else {
            callback.onNoMatch();
        }
        destroyRecognizer();
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

}
