package com.pa.caller.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.database.CallerDatabase;
import com.pa.caller.ui.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAdsTest {
    private final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void closeDb() {
        CallerDatabase.getInstance(a).close();
    }

    @Test
    public void screenViewAndEventReachTracker() {
        a.navigate(2);
        shadowOf(Looper.getMainLooper()).idle();
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        for (String part : new String[]{"hitType=screenview", "screenName=Other Alerts", "category=Other Alerts", "action=Custom Apps"})
            assertTrue(hits, hits.contains(part));
        assertTrue(hits, ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(l -> l.msg.contains("hitType=event") && l.msg.contains("screenName=Other Alerts")));
    }

    @Test
    public void interstitialAdServesNothing() {
        shadowOf(a).clearNextStartedActivities();
        LanguageUtis.showInterstitialAd(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
