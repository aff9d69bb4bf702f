/*
 * Tests for the home screen fragment: permission requests at start and from the talker switch,
 * tiles that wait for a permission, rationale prompts, navigation to each section and back, and
 * the store tile. Requests are caught as started-for-result intents on the activity and answered
 * by answer(), which checks the request code and permission names and then delivers grant or deny
 * results. Preferences and granted permissions last for the whole test, so several start() calls
 * in one test see what earlier runs stored. After each test the static instance fields of
 * TtsManager and CallerDatabase are set to null.
 */
package app.settings;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ToggleButton;

import app.util.Prefs;

import com.pa.caller.R;
import com.pa.caller.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Prefs.getPreferences(app);
    private MainActivity activity;
    private HomeMenuFragment home;

    @After
    public void resetSingletons() throws Exception {
        // Setting the fields to null makes the next test build new instances instead of reusing
        // ones from this test's application.
        for (Class<?> c : new Class<?>[]{app.ads.TtsManager.class, app.database.CallerDatabase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Permissions are granted before the activity is built so that startup checks see them.
     * Calling start again within a test builds a new activity.
     */
    private void start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeMenuFragment) shown();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frameFragContainer);
    }

    /** The last permission request the fragment started (through its activity), or null. */
    private IntentForResult lastRequest() {
        IntentForResult last = null, next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) last = next;
        return last;
    }

    /** Checks the last request and answers it the way the platform does, through the activity. */
    private void answer(int code, boolean grant, String... perms) {
        IntentForResult request = lastRequest();
        assertEquals(code, request.requestCode);
        assertArrayEquals(perms, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Granting on the shadow application before delivering the result means code that checks
        // the permission again finds it granted.
        if (grant) shadowOf(app).grantPermissions(perms);
        int[] results = new int[perms.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void tapTile(int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridViewMenu);
        // A fresh view from the adapter is passed, so the click does not depend on the grid's
        // laid-out children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private boolean widgetToldOfChange() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // "action_talker" is the broadcast that tells the widget the talker state changed.
            if ("action_talker".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void talkerSwitchOffAtOnceOnAfterBothPermissions() {
        // At startup, contacts is requested first with code 5, and phone state is requested with
        // code 6 only after that answer.
        start();
        answer(5, true, READ_CONTACTS);
        answer(6, false, READ_PHONE_STATE);
        // These flags are preset to check that switching the talker on restores SMS mode.
        prefs.edit().putBoolean("sms_off_by_perm", true).putBoolean("chkSMSModeEnabled", false).commit();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleTalkerStatus);

        // Switching off needs no permission, takes effect at once and sends the widget broadcast.
        toggle.performClick();
        assertFalse(Prefs.isTalkerEnabled(app));
        assertTrue(widgetToldOfChange());

        toggle.performClick();
        // Switching on asks for both permissions with code 4; a denial leaves the talker off and
        // the toggle unchecked.
        answer(4, false, READ_CONTACTS, READ_PHONE_STATE);
        assertFalse(Prefs.isTalkerEnabled(app));
        assertFalse(toggle.isChecked());

        toggle.performClick();
        // A grant turns the talker on, brings back call alerts and SMS mode, and clears
        // "call_off_by_perm".
        answer(4, true, READ_CONTACTS, READ_PHONE_STATE);
        assertTrue(Prefs.isTalkerEnabled(app));
        assertTrue(toggle.isChecked());
        assertTrue(Prefs.isCallAlertEnabled(app));
        assertTrue(Prefs.isSmsModeEnabled(app));
        assertFalse(prefs.getBoolean("call_off_by_perm", true));
    }

    @Test
    public void startAsksContactsThenPhoneDenialsMarkLaterGrantsRestore() {
        start();
        // Denying contacts at start turns the talker off and records "app_off_by_perm".
        answer(5, false, READ_CONTACTS);
        assertFalse(Prefs.isTalkerEnabled(app));
        assertTrue(prefs.getBoolean("app_off_by_perm", false));

        // A second start asks again, and a grant now clears the mark and turns the talker back on.
        start();
        answer(5, true, READ_CONTACTS);
        assertTrue(Prefs.isTalkerEnabled(app));
        assertFalse(prefs.getBoolean("app_off_by_perm", true));
        answer(6, false, READ_PHONE_STATE);
        assertFalse(Prefs.isCallAlertEnabled(app));
        assertTrue(prefs.getBoolean("call_off_by_perm", false));

        // With phone state already granted, start asks nothing and restores call alerts.
        start(READ_PHONE_STATE);
        assertNull(lastRequest());
        assertTrue(Prefs.isCallAlertEnabled(app));
        assertFalse(prefs.getBoolean("call_off_by_perm", true));
    }

    @Test
    public void talkerSwitchedOffAfterRestoreStaysOffAtNextStart() {
        start();
        answer(5, false, READ_CONTACTS);
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleTalkerStatus);
        toggle.performClick();
        answer(4, true, READ_CONTACTS, READ_PHONE_STATE);
        assertTrue(Prefs.isTalkerEnabled(app));
        // The user switches off after the restore, and the next start must not turn the talker
        // back on.
        toggle.performClick();

        start();
        assertFalse(Prefs.isTalkerEnabled(app));
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleTalkerStatus)).isChecked());
    }

    @Test
    public void rationalePromptsDoNotStackAndRetryTheRequest() {
        // With a rationale due, start shows an explanation dialog instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        start();
        assertNull(lastRequest());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.perm_req_contacts), shadowOf(dialog).getMessage().toString());

        // Tile 5 also needs contacts, but tapping it while the prompt is showing must not open a
        // second one.
        tapTile(5);
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // Accepting the prompt makes the request with code 5.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, lastRequest().requestCode);
    }

    @Test
    public void eachTileOpensItsSectionAndUpReturnsHome() {
        start(READ_CONTACTS, READ_PHONE_STATE);
        // Parallel arrays indexed by tile position: tile i must set titles[i] and show
        // sections[i].
        int[] titles = {R.string.general_settings, R.string.call_alert_settings, R.string.other_alerts,
                R.string.tts_settings, R.string.contacts_settings, R.string.title_activity_diagnostics};
        Class<?>[] sections = {GeneralPrefsFragment.class, CallSettingsFragment.class, OtherAlertsFragment.class,
                VoiceSettingsFragment.class, ContactsFragment.class, DiagnoseFragment.class};
        for (int i = 0; i < titles.length; i++) {
            tapTile(i);
            assertEquals(app.getString(titles[i]), title());
            assertSame(sections[i], shown().getClass());
            shadowOf(activity).clickMenuItem(android.R.id.home);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.app_name), title());
            assertSame(home, shown());
        }
        tapTile(6);
        // Tile 6 opens the store page for the app's package with a view intent.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pa.caller", store.getDataString());
    }

    @Test
    public void gatedTilesWaitForTheirPermission() {
        start();
        answer(5, false, READ_CONTACTS);
        prefs.edit().clear().commit();
        // Tile 1 asks for phone state with code 7. A denial turns call alerts off and keeps home
        // shown.
        tapTile(1);
        answer(7, false, READ_PHONE_STATE);
        assertFalse(Prefs.isCallAlertEnabled(app));
        assertSame(home, shown());
        tapTile(1);
        answer(7, true, READ_PHONE_STATE);
        // After a grant the section opens once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.call_alert_settings), title());
        assertTrue(shown() instanceof CallSettingsFragment);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        tapTile(5);
        // Tile 5 asks for contacts with code 8. A denial turns the talker off.
        answer(8, false, READ_CONTACTS);
        assertFalse(Prefs.isTalkerEnabled(app));
        tapTile(5);
        answer(8, true, READ_CONTACTS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_activity_diagnostics), title());
        assertTrue(shown() instanceof DiagnoseFragment);
    }
}
