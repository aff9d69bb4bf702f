package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.os.*;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;

import app.util.Prefs;
import app.util.VoicePrefs;

import com.pa.caller.R;
import com.pa.caller.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Opens home tile 3 and completes the engine's start. */
    private View open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridViewMenu);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.frameFragContainer).getView();
    }

    @Test
    public void homeTileListsEnginesAndLanguagesStoresChoicesAndSpeaksTest() {
        for (String pkg : new String[] {"com.a", "com.b"}) { // two installed engines
            ResolveInfo ri = new ResolveInfo();
            ri.serviceInfo = new ServiceInfo();
            ri.serviceInfo.nonLocalizedLabel = ri.serviceInfo.packageName = pkg;
            ri.serviceInfo.applicationInfo = new ApplicationInfo();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), ri);
        }
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "X"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "X"));
        VoicePrefs.saveTtsEngineName(app, "com.b");
        VoicePrefs.saveLanguage(app, Locale.FRANCE);
        View v = open();
        Spinner engines = v.findViewById(R.id.spinnerEngines), langs = v.findViewById(R.id.spinnerLanguage);
        assertEquals(2, engines.getCount());
        assertEquals(1, engines.getSelectedItemPosition());
        assertEquals("French (France)", langs.getSelectedItem());
        langs.setSelection(((ArrayAdapter<String>) langs.getAdapter()).getPosition("English (United States)"));
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        engines.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.US, VoicePrefs.getLanguage(app));
        assertEquals("English (United States)", Prefs.getStringPreference(app, "lang_sel"));
        assertEquals("com.a", VoicePrefs.getTtsEngineName(app));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(before, tts); // restarted

        ((SeekBar) v.findViewById(R.id.seekbarPitch)).setProgress(4);
        ((SeekBar) v.findViewById(R.id.seekbarSpeed)).setProgress(0);
        ((EditText) v.findViewById(R.id.editTestVoice)).setText("hello");
        v.findViewById(R.id.btnTest).performClick();
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        Bundle p = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(200, p.getInt("pitch"));
        assertEquals(50, p.getInt("rate"));
    }

    @Test
    public void noEngineShowsInstallDialogBlankTestWarnsMenuOpensSystemSettings() {
        View v = open();
        assertEquals(app.getString(R.string.install_tts), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) v.findViewById(R.id.editTestVoice)).setText("  ");
        v.findViewById(R.id.btnTest).performClick();
        assertEquals(app.getString(R.string.enter_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(activity).clickMenuItem(R.id.action_tts_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backFromAnotherScreenShutsThePreviousEngine() {
        open();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        activity.navigate(5);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().popBackStackImmediate();
        assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(first).isShutdown());
    }
}
