package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores quiet hours from (now + startOffset h) to (now + endOffset h), at the current minute. */
    private boolean inRange(int startOffset, int endOffset) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), min = now.get(Calendar.MINUTE);
        Prefs.getPreferences(app).edit().putInt("start_hour", (hour + 24 + startOffset) % 24).putInt("start_min", min)
                .putInt("end_hour", (hour + 24 + endOffset) % 24).putInt("end_min", min).commit();
        return Prefs.isInScheduledTime(app);
    }

    @Test
    public void scheduledTimeFollowsStoredRange() {
        assertFalse("option off", inRange(-1, 1));
        Prefs.getPreferences(app).edit().putBoolean("chkCallerSchedule", true).commit();
        assertTrue(inRange(-1, 1));
        // the complement spans midnight except in the first and last hour of the day
        assertFalse(inRange(1, -1));
        // 23 hours from an hour ahead: spans midnight, now before today's end (most hours)
        assertFalse(inRange(2, 3));
        assertTrue(inRange(2, 1));
        Prefs.getPreferences(app).edit().remove("end_min").commit();
        assertFalse("part unset", Prefs.isInScheduledTime(app));
    }
}
