/*
 * Drives the TtsManager singleton through Robolectric's shadow speech engine and main looper. Each
 * test either runs the whole looper or one task at a time to see each utterance. It also completes
 * engine init by hand and checks what was spoken, whether the engine shut down and how often the
 * idle callback fired. The singleton is cleared around each test, so every test gets a new manager
 * with its own callback.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.util.Prefs;

import com.pa.caller.receiver.TTSIntentService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the idle callbacks passed to getInstance.
     */
    private int idle;
    private TtsManager q;

    @Before
    public void setUp() {
        // Clears any manager left by an earlier test, so getInstance builds one that reports to
        // this test's counter.
        tearDown();
        q = TtsManager.getInstance(app, () -> idle++);
    }

    @After
    public void tearDown() {
        // The singleton lives in a static field and would otherwise carry state into the next
        // test.
        ReflectionHelpers.setStaticField(TtsManager.class, "instance", null);
    }

    /**
     * Completes init with SUCCESS on the most recently created engine. Tests call this again after
     * a shutdown because a later item creates a new engine.
     */
    private TextToSpeech ready() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    @Test
    public void flaggedItemsAreSpokenInOrderThenEngineShutsDown() {
        q.enqueueFlagged("one", false);
        q.enqueueFlagged("two", false);
        TextToSpeech tts = ready();
        main().idle();
        assertEquals(Arrays.asList("one", "two"), shadowOf(tts).getSpokenTextList());
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(1, idle);
    }

    @Test
    public void textThenTitleWithNotificationWhoseTapStopsReading() throws Exception {
        // The service is created first, so the intent started from the notification can be
        // delivered to it.
        var stopper = Robolectric.buildService(TTSIntentService.class).create();
        q.enqueueText("body", "title");
        TextToSpeech tts = ready();
        // Each task speaks one utterance: the body, then the title.
        main().runOneTask();
        main().runOneTask();
        assertEquals(Arrays.asList("body", "title"), shadowOf(tts).getSpokenTextList());
        // Tapping notification 0 starts TTSIntentService.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0).contentIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TTSIntentService.class.getName(), started.getComponent().getClassName());
        // Delivering the stop intent halts the current reading. With nothing left in the queue,
        // the engine also shuts down.
        stopper.withIntent(started).startCommand(0, 1);
        assertTrue(shadowOf(tts).isStopped());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void interruptibleFollowsItsModeProvider() {
        // A one-element array lets the lambda see later changes to the mode.
        int[] mode = {-1};
        TtsManager.PlaybackModeProvider m = () -> mode[0];
        // With mode -1, t1 and alt1 are spoken but not title1, and the engine stays open.
        q.enqueueInterruptible("t1", "title1", "alt1", m);
        TextToSpeech tts = ready();
        main().idle();
        assertFalse(shadowOf(tts).isShutdown());
        mode[0] = 1;
        // With mode 1, t2, alt2 and title2 are all spoken. The engine then shuts down and idle
        // reaches 1.
        q.enqueueInterruptible("t2", "title2", "alt2", m);
        main().idle();
        assertEquals(Arrays.asList("t1", "alt1", "t2", "alt2", "title2"), shadowOf(tts).getSpokenTextList());
        assertEquals(1, idle);
        mode[0] = 0;
        q.enqueueInterruptible("t3", "title3", "alt3", m);
        // A new engine is used after that shutdown, so its spoken list starts empty. With mode 0,
        // only t3 and alt3 are spoken, and idle reaches 2.
        tts = ready();
        main().idle();
        assertEquals(Arrays.asList("t3", "alt3"), shadowOf(tts).getSpokenTextList());
        assertEquals(2, idle);
    }

    /**
     * Clears the preferences, sets the given keys to true, queues one item and returns the stream
     * from the latest speak parameters. The engine readied at the start of the test is never given
     * looper time to finish its queue.
     */
    private int stream(String... on) {
        var e = Prefs.getPreferences(app).edit().clear();
        for (String k : on) e.putBoolean(k, true);
        e.commit();
        q.enqueueFlagged("x", false);
        return ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM);
    }

    @Test
    public void streamFollowsBuildParamsRule() {
        q.enqueueFlagged("x", false);
        ready();
        int ring = AudioManager.STREAM_RING, music = AudioManager.STREAM_MUSIC, call = AudioManager.STREAM_VOICE_CALL;
        // Worked cases. With no keys the stream is ring, and with only in_call it is still ring.
        // Silent mode alone at normal ringer gives ring. Lower-ringtone or custom volume gives
        // music. Call-wait alert together with in_call gives voice call.
        assertEquals(ring, stream());
        assertEquals(ring, stream("in_call"));
        assertEquals(ring, stream("chkSilentMode"));
        assertEquals(music, stream("chkLowerRingtone"));
        assertEquals(music, stream("chkUseCustomVolume"));
        assertEquals(call, stream("chkCallWaitAlert", "in_call"));
        AudioManager am = app.getSystemService(AudioManager.class);
        // In vibrate mode, silent mode switches the stream to music. Once a wired headset is on,
        // the stream is voice call even with no keys set.
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(music, stream("chkSilentMode"));
        am.setWiredHeadsetOn(true);
        assertEquals(call, stream());
    }

    @Test
    public void routedItemLowersRingUntilDoneOrError() {
        AudioManager am = app.getSystemService(AudioManager.class);
        // Ring volume starts at 6.
        am.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        Prefs.getPreferences(app).edit().putBoolean("chkLowerRingtone", true).commit();
        q.enqueueFlagged("x", true);
        ready();
        main().runOneTask();
        // While a routed item is speaking with lower-ringtone on, the ring volume is halved to 3.
        // The next task restores it to 6.
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_RING));
        main().runOneTask();
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_RING));
        q.enqueueFlagged("y", true);
        TextToSpeech tts = ready();
        main().runOneTask();
        // An error for that utterance restores the ring volume to 6 and also shuts the engine
        // down.
        shadowOf(tts).getUtteranceProgressListener().onError("com.pa.caller.normal");
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void failedEngineDropsQueueSoLaterItemsAreSpoken() {
        q.enqueueFlagged("a", false);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        q.enqueueFlagged("b", false);
        assertEquals(Arrays.asList("b"), shadowOf(ready()).getSpokenTextList());
    }

    @Test
    public void interruptSkipsToNextAndInterruptAllDropsQueue() {
        // interrupt stops "a" and starts "b"; "c" waits because the looper is not run.
        // interruptAll shuts the engine without firing the idle callback, and a later "d" gets a
        // new engine.
        for (String s : new String[] {"a", "b", "c"}) q.enqueueFlagged(s, false);
        TextToSpeech tts = ready();
        q.interrupt();
        assertEquals(Arrays.asList("a", "b"), shadowOf(tts).getSpokenTextList());
        q.interruptAll();
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(0, idle);
        q.enqueueFlagged("d", false);
        assertEquals(Arrays.asList("d"), shadowOf(ready()).getSpokenTextList());
    }
}
