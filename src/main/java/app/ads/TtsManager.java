/*
 * Queues spoken announcements and plays them one at a time through one TextToSpeech engine, which
 * is started on demand and shut down when the queue drains. Each enqueue method wraps its text in
 * an Utterance tagged with one of three ids. The first item added to an idle manager calls
 * processQueue, which either loads the engine (whose callback then calls speakNext) or calls
 * speakNext directly. speakNext attaches a listener for that item, and its completion goes to
 * onUtteranceDone, which may read the title with a stop notification before it returns to
 * processQueue.
 */
package app.ads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.util.DebugLog;
import app.util.NotificationHelper;
import app.util.Prefs;
import app.util.VoicePrefs;
import app.util.VolumeUtil;

import com.pa.caller.R;
import com.pa.caller.receiver.TTSIntentService;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

public class TtsManager {

    /**
     * Single shared manager; getInstance replaces it whenever it is called with a different
     * Context.
     */
    private static TtsManager instance;
    protected boolean ready;
    /**
     * Holds at most 50 pending utterances in FIFO order; add() throws IllegalStateException once
     * it is full.
     */
    private ArrayBlockingQueue<Utterance> queue = new ArrayBlockingQueue<Utterance>(50, true);
    /**
     * Null while no engine is loaded; it is set only by EngineInitCallback.onEngineReady and
     * cleared by processQueue on an empty queue or by interruptAll.
     */
    private TextToSpeech tts;
    /**
     * getInstance returns null while this is 1; it starts at -1.
     */
    protected int state = -1;
    private Context context;
    private app.util.TtsManager engineLoader;
    private IdleListener idleListener;

    private TtsManager(Context context, IdleListener idleListener) {
        this.context = context;
        this.idleListener = idleListener;
    }

    /**
     * Passing the same Context keeps the existing instance along with its original IdleListener,
     * so a new listener passed later is ignored. A different Context builds a fresh instance with
     * an empty queue and no engine reference.
     */
    public static synchronized TtsManager getInstance(Context context, IdleListener idleListener) {
        if (instance == null || instance.context != context) {
            instance = new TtsManager(context, idleListener);
        }
        if (instance.state == 1) {
            return null;
        }
        return instance;
    }

    /**
     * The preferred locale is used unless the engine reports missing data or no support, in which
     * case English is set. Any exception here, for instance with no engine loaded, is swallowed so
     * the stream parameter is still returned.
     */
    private HashMap<String, String> buildParams(Context context) {
        try {
            Locale pref = VoicePrefs.getLanguage(context);
            int ret = tts.isLanguageAvailable(pref);
            if (ret == TextToSpeech.LANG_MISSING_DATA || ret == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.ENGLISH);
            } else {
                tts.setLanguage(pref);
            }
            tts.setPitch(Prefs.getPitch(context));
            tts.setSpeechRate(Prefs.getSpeed(context));
        } catch (Exception ignored) {
        }
        HashMap<String, String> ttsParams = new HashMap<String, String>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Voice call stream when call-waiting alert and in_call are both true, or a wired or
        // Bluetooth headset is active. Otherwise music when the silent-mode pref and device
        // silence both hold, or custom volume or lower-ringtone is on; otherwise ring. For
        // example, no headset, no call and lower-ringtone on gives STREAM_MUSIC.
        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                sp.getBoolean("chkCallWaitAlert", false) && sp.getBoolean("in_call", false)
                        || Prefs.isWiredHeadsetOn(context) || Prefs.isBluetoothHeadsetActive(context)
                        ? String.valueOf(AudioManager.STREAM_VOICE_CALL)
                        : String.valueOf(Prefs.isSilentMode(context)
                        && VolumeUtil.isSilentMode(context)
                        || Prefs.isCustomVolumeEnabled(context)
                        || Prefs.isLowerRingtoneEnabled(context)
                        ? AudioManager.STREAM_MUSIC
                        : AudioManager.STREAM_RING));
        return ttsParams;
    }

    /**
     * Speaks title and shows a notification that stops the reading
     *
     * @param title message text
     */
    private void speakMessage(String title) {
        if (tts != null) {
            HashMap<String, String> ttsParams = buildParams(context);
            // The normal id makes this read's completion land in onUtteranceDone's last branch,
            // which cancels notification 0 and resumes the queue.
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                    "com.pa.caller.normal");
            showNotification(context, 0, context.getString(R.string.app_name),
                    "Tap to stop reading SMS");
            tts.speak(title, TextToSpeech.QUEUE_ADD, ttsParams);
        }
    }

    /**
     * Decides what follows a finished step by its id. For an interruptible item the provider's
     * mode decides: -1 stops, 1 reads the title, and any other value moves on. A spec item always
     * reads its title. A title read comes back here with the normal id and takes the last branch.
     */
    private void onUtteranceDone(String utteranceId, final Utterance utterance) {
        if ("com.pa.caller.inter".equals(utteranceId)) {
            int mode = utterance.modeProvider.getPlaybackMode();
            // Remaining items stay queued until something calls processQueue again, such as
            // interrupt().
            if (mode == -1) {
                // stop here without processing the queue
                return;
            } else if (mode == 1) {
                speakMessage(utterance.getTitle());
                return;
            }
        } else if ("com.pa.caller.spec".equals(utteranceId)) {
            speakMessage(utterance.getTitle());
            return;
        } else {
            try {
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 is the notification speakMessage shows; failures are ignored so the queue
                // still advances.
                nm.cancel(0);
            } catch (Exception ignored) {
            }
        }
        processQueue();
    }

    /**
     * On an empty queue this releases the engine and tells the listener the manager is idle.
     * Otherwise the next item is spoken, and when the engine must be started first, speech begins
     * from EngineInitCallback rather than here.
     */
    synchronized private void processQueue() {
        if (queue == null || queue.isEmpty()) {
            try {
                if (tts != null) {
                    tts.shutdown();
                    tts = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (idleListener != null) {
                idleListener.onQueueEmpty();
            }
        } else {
            if (tts == null) {
                engineLoader = new app.util.TtsManager();
                // When voice preferences name an engine package it is passed to the loader;
                // otherwise startEngine is called without one.
                String pkg = VoicePrefs.getTtsEngineName(context);
                if (pkg == null) {
                    engineLoader.startEngine(context, new EngineInitCallback());
                } else {
                    engineLoader.startEngineWithPackage(context, pkg, new EngineInitCallback());
                }
            } else {
                speakNext();
            }
        }
    }

    /**
     * Takes one item and speaks it; an empty queue makes poll return null and nothing happens, so
     * the empty-queue shutdown in processQueue is not reached from here.
     */
    synchronized private void speakNext() {
        HashMap<String, String> ttsParams = buildParams(context);
        Utterance u = queue.poll();
        if (u != null) {
            // Devices below API 18 get the completion-only listener, so for them the alert volume
            // is boosted just after speak below rather than in onStart.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                tts.setOnUtteranceCompletedListener(new LegacyUtteranceListener(u));
            } else {
                tts.setOnUtteranceProgressListener(new ProgressListener(u));
            }
            // With an alternate, the id is put into the params only after the main text is passed
            // to speak, and the alternate that follows is spoken with it.
            if (!u.hasAlternate()) {
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        u.getUtteranceId());
            }
            tts.speak(u.text, TextToSpeech.QUEUE_ADD, ttsParams);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && u.isAudioRouting()
                    && Prefs.isLowerRingtoneEnabled(context)) {
                VolumeUtil.boostAlertVolume(context);
            }
            if (u.hasAlternate()) {
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        u.getUtteranceId());
                tts.speak(u.getAlternateText(), TextToSpeech.QUEUE_ADD, ttsParams);
            }
        }
    }

    /**
     * Stops current speech and advances at once: the next queued item is spoken, or the engine is
     * released and the idle listener notified when none remain.
     */
    public void interrupt() {
        DebugLog.log("Interrupt called");
        if (tts != null) {
            tts.stop();
        }
        processQueue();
    }

    /**
     * Tapping sends the stop_current_tts action to TTSIntentService. Request code 0 with
     * FLAG_UPDATE_CURRENT makes every such notification share and refresh one PendingIntent.
     */
    protected void showNotification(Context context, int id, String title, String text) {
        Intent intent = new Intent(this.context, TTSIntentService.class);
        intent.putExtra("custom_action",
                "stop_current_tts");
        NotificationHelper.showNotification(context, id, title, text,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Queues text whose completion reads the ticker aloud with a stop notification. Processing
     * starts here only when this item is the sole entry and nothing is speaking; otherwise the
     * running completion chain reaches it.
     */
    public void enqueueText(String text, String ticker) {
        Utterance u = new Utterance();
        u.setText(text);
        u.setTitle(ticker);
        u.setUtteranceId("com.pa.caller.spec");
        queue.add(u);
        if (queue.size() == 1 && (tts == null || !tts.isSpeaking())) {
            processQueue();
        }
    }

    /**
     * Queues text followed by the alternate. When the alternate finishes, modeProvider decides
     * whether to stop (-1), read the ticker (1) or continue.
     */
    public void enqueueInterruptible(String text, String ticker, String alternate,
                                     PlaybackModeProvider modeProvider) {
        Utterance u = new Utterance();
        u.setText(text);
        u.setTitle(ticker);
        u.setHasAlternate(true);
        u.setAlternateText(alternate);
        u.setUtteranceId("com.pa.caller.inter");
        u.modeProvider = modeProvider;
        queue.add(u);
        if (queue.size() == 1 && (tts == null || !tts.isSpeaking())) {
            processQueue();
        }
    }

    /**
     * Queues plain text with no title step. When lower-ringtone is enabled, audioRouting makes the
     * listeners boost alert volume during speech and restore it afterwards.
     */
    public void enqueueFlagged(String text, boolean audioRouting) {
        Utterance u = new Utterance();
        u.setText(text);
        u.setAudioRouting(audioRouting);
        u.setUtteranceId("com.pa.caller.normal");
        queue.add(u);
        if (queue.size() == 1 && (tts == null || !tts.isSpeaking())) {
            processQueue();
        }
    }

    /**
     * Drops all pending items and releases the engine without calling the idle listener; the next
     * enqueue starts a fresh engine.
     */
    public void interruptAll() {
        queue.clear();
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception ignored) {
        }
        DebugLog.log("Interrupt All called");
        tts = null;
    }

    /**
     * Called from processQueue when it finds the queue empty, after the engine has been released.
     */
    public interface IdleListener {
        void onQueueEmpty();
    }

    /**
     * Consulted after an interruptible item: -1 stops, 1 reads the title, and other values
     * continue with the queue.
     */
    public interface PlaybackModeProvider {
        int getPlaybackMode();
    }

    /**
     * Bound to one Utterance. A title read spoken by speakMessage reuses this listener, so the
     * utteranceId passed in tells onUtteranceDone which step just finished.
     */
    class ProgressListener extends UtteranceProgressListener {
        Utterance u;

        public ProgressListener(Utterance u) {
            this.u = u;
        }

        @Override
        public void onDone(String utteranceId) {
            // restore alert volume
            if (u.isAudioRouting() && Prefs.isLowerRingtoneEnabled(context)) {
                VolumeUtil.restoreAlertVolume(context);
            }
            onUtteranceDone(utteranceId, u);
        }

        @Override
        public void onError(String utteranceId) {
            // An error ends the utterance as completion does.
            onDone(utteranceId);
        }

        @Override
        public void onStart(String utteranceId) {
            DebugLog.log("TTS speech started - " + utteranceId);
            // boost volume
            if (u.isAudioRouting() && Prefs.isLowerRingtoneEnabled(context)) {
                VolumeUtil.boostAlertVolume(context);
            }
        }

    }

    /**
     * Completion-only listener for API levels below 18; volume is boosted in speakNext, since
     * there is no start callback.
     */
    class LegacyUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
        Utterance u;

        public LegacyUtteranceListener(Utterance u) {
            this.u = u;
        }

        @Override
        public void onUtteranceCompleted(String utteranceId) {
            if (u.isAudioRouting() && Prefs.isLowerRingtoneEnabled(context)) {
                VolumeUtil.restoreAlertVolume(context);
            }
            onUtteranceDone(utteranceId, u);
        }

    }

    /**
     * Queue entry; the outer class reads text and modeProvider directly, and utteranceId selects
     * the branch taken in onUtteranceDone.
     */
    public class Utterance {
        private String title;
        private String text;
        private boolean hasAlternate = false;
        private String alternateText;
        private String utteranceId;
        private boolean audioRouting = false;
        private PlaybackModeProvider modeProvider;

        public String getAlternateText() {
            return alternateText;
        }

        public void setAlternateText(String alternateText) {
            this.alternateText = alternateText;
        }

        public void setAudioRouting(boolean audioRouting) {
            this.audioRouting = audioRouting;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setHasAlternate(boolean hasAlternate) {
            this.hasAlternate = hasAlternate;
        }

        public String getUtteranceId() {
            return utteranceId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUtteranceId(String utteranceId) {
            this.utteranceId = utteranceId;
        }

        public boolean isAudioRouting() {
            return audioRouting;
        }

        public boolean hasAlternate() {
            return hasAlternate;
        }

    }

    /**
     * Both outcomes set ready. After a failure tts stays null and the queued items are dropped, so
     * the next enqueue starts the engine again.
     */
    private class EngineInitCallback implements app.util.TtsManager.InitCallback {
        @Override
        public void onEngineFailed() {
            DebugLog.log("TTS failed");
            ready = true;
            queue.clear();
        }

        @Override
        public void onEngineReady(TextToSpeech textToSpeech) {
            DebugLog.log("TTS Success");
            ready = true;
            tts = textToSpeech;
            // Speaks the first queued item now that tts is set; later items follow through
            // completion callbacks.
            speakNext();
        }

    }

}
