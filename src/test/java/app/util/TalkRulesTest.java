package app.util;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.AudioManager;

import com.pa.caller.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TalkRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);

    private void put(String key, Object v) {
        SharedPreferences.Editor e = Prefs.getPreferences(app).edit();
        if (v instanceof Boolean) e.putBoolean(key, (Boolean) v);
        else e.putString(key, (String) v);
        e.commit();
    }

    private void talks(boolean call, boolean sms) {
        assertEquals(call, Prefs.shouldAlertCall(app));
        assertEquals(call, Utils.isSettoPlayCallAlert(app));
        assertEquals(sms, Prefs.shouldTalkForSms(app));
        assertEquals(sms, Utils.isSetToPlaySMSSenderName(app));
    }

    private void talks(String key, boolean v, boolean call, boolean sms) {
        put(key, v);
        talks(call, sms);
    }

    private boolean talksInWindow(int fromHours) {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24 + fromHours;
        Prefs.getPreferences(app).edit().putInt("start_hour", h % 24).putInt("end_hour", (h + 2) % 24)
                .putInt("start_min", 0).putInt("end_min", 0).commit();
        return Prefs.shouldTalk(app);
    }

    @Test
    public void talkGates() {
        talks("chkSMSModeEnabled", false, true, false);
        talks("chkEnableCallAlert", false, false, false);
        put("chkSMSModeEnabled", true);
        talks("chkEnableCallAlert", true, true, true);
        am.setRingerMode(RINGER_MODE_VIBRATE);
        talks(false, false);
        talks("chkSilentMode", true, true, true);
        talks("chkOnlyHeadphone", true, false, false);
        am.setWiredHeadsetOn(true);
        talks(true, true);
        am.setWiredHeadsetOn(false);
        shadowOf(am).setIsBluetoothScoAvailableOffCall(true);
        am.setBluetoothA2dpOn(true);
        talks(true, true);
        put("chkCallerSchedule", true);
        assertTrue(talksInWindow(1));
        assertFalse(talksInWindow(-1));
        put("chkCallerSchedule", false);
        talks("chkEnableTalker", false, false, false);
        assertFalse(Prefs.isInCall(app));
        put(Prefs.IN_CALL, true);
        assertTrue(Prefs.isInCall(app));
        put("chkCallWaitAlert", true);
        assertFalse(Prefs.isInCall(app));
    }

    @Test
    public void speedPitchAndNumbers() {
        float[] rate = {0.5f, 0.75f, 1f, 1.5f, 2f, 2f, 1f};
        for (int i = 6; i >= 0; i--) {
            int index = i == 5 ? -1 : i;
            if (i < 6) Prefs.getPreferences(app).edit().putInt("speed", index).putInt("pitch", index).commit();
            for (float f : new float[]{Prefs.getSpeed(app), Prefs.getPitch(app), Utils.getSpeedValue(app), Utils.getPitchValue(app)})
                assertEquals(rate[i], f, 0);
        }
        String[] stored = {null, "7", "abc", "-3"};
        for (int i = 0; i < 4; i++) {
            if (i > 0) put("editStartDelay", stored[i]);
            assertEquals(i == 1 ? 7 : 9, Prefs.getIntPreference(app, "editStartDelay", 9));
            assertEquals(i == 1 ? 7 : 9, Utils.getValues(app, "editStartDelay", 9));
        }
    }

    private void vol(int ring, int music) {
        am.setStreamVolume(STREAM_RING, ring, 0);
        am.setStreamVolume(STREAM_MUSIC, music, 0);
    }

    @Test
    public void volumesSaveAndRestoreOnce() {
        Runnable[][] impls = {{() -> VolumeUtil.saveVolumes(app), () -> VolumeUtil.restoreVolumes(app)},
                {() -> Utils.saveVolume(app), () -> Utils.restoreVolumeLevels(app)}};
        for (Runnable[] op : impls) {
            vol(4, 5);
            op[0].run();
            vol(2, 9);
            op[0].run();
            op[1].run();
            assertEquals(4, am.getStreamVolume(STREAM_RING));
            assertEquals(5, am.getStreamVolume(STREAM_MUSIC));
            vol(2, 9);
            op[1].run();
            assertEquals(2, am.getStreamVolume(STREAM_RING));
        }
    }

    @Test
    public void languagesMapToLocales() {
        List<String> langs = LanguageUtis.getLanguages(app);
        assertEquals(Locale.US, LanguageUtis.getLanguageSelected(app));
        assertEquals(Locale.KOREA, LanguageUtis.getLocale(langs.get(11)));
        assertEquals("rus", LanguageUtis.getLocale(langs.get(9)).getISO3Language());
        put("lang_sel", langs.get(4));
        assertEquals(Locale.FRENCH, LanguageUtis.getLanguageSelected(app));
        put("lang_sel", "Klingon");
        assertNull(LanguageUtis.getLanguageSelected(app));
    }
}
