/*
 * Tests for the diagnostics section: the start button's checks and the dialogs they show, status
 * rows that flag problems and open related settings sections, and the bug-report dialog that
 * builds a mail intent. idle, openTile and pressOk come from OtherAlertsFragmentTest by static
 * import, so idle here advances the main looper by five seconds. Preferences are written before
 * the activity opens so that the section reads them when it is created. The database singleton is
 * closed after each test.
 */
package app.settings;

import static app.settings.OtherAlertsFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import app.database.CallerDatabase;
import app.util.Prefs;
import com.pa.caller.R;
import com.pa.caller.ui.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;

    @After
    public void closeDb() {
        CallerDatabase.getInstance(app).close();
    }

    /**
     * Navigates straight to index 5 instead of tapping a home tile, which skips the home grid's
     * handling.
     */
    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.navigate(5);
        idle();
    }

    /**
     * Returns the shadow of the latest alert dialog, which is an earlier dialog if this click
     * showed none.
     */
    private ShadowAlertDialog tap(int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private boolean marked(int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; a non-null value there is
        // how a row is shown as flagged.
        return ((TextView) a.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void tileStartCompletesThenClearsAndCloses() {
        // Contacts permission is granted up front so that opening tile 5 goes straight to the
        // section without waiting on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Prefs.setBatteryAlertsEnabled(app, false);
        a = openTile(5);
        assertEquals("Complete!", tap(R.id.btnStartDiagnose).getTitle());
        // The two OK presses must come in this order: the success message, then the clear-data
        // warning. Confirming the second wipes every preference and finishes the activity.
        pressOk(R.string.diag_success_msg);
        pressOk(R.string.clear_data_warning);
        assertTrue(Prefs.getPreferences(app).getAll().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startWarnsOrCompletesAndRowsOpenSettings() {
        Prefs.getPreferences(app).edit().putBoolean("chkEnableTalker", false).putString("lang_sel", "Deutsch").commit();
        open();
        // With the talker switched off, start warns with a message containing "disabled" instead
        // of completing.
        assertTrue(tap(R.id.btnStartDiagnose).getMessage().toString().contains("disabled"));
        assertTrue(marked(R.id.txtTTSStatusDiag));
        assertFalse(marked(R.id.txtTalkerStatusDiag) || marked(R.id.txtCallStatusDiag));
        // The language row shows the stored "lang_sel" value as it is.
        assertEquals("Deutsch", ((TextView) a.findViewById(R.id.txtLanguageDiag)).getText().toString());
        // Preferences change without reopening the section, so each tap on start reads the current
        // state.
        Prefs.setTalkerEnabled(app, true);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent and "chkSilentMode" unset, start warns about silent mode; setting
        // the key lets the next run complete.
        assertTrue(tap(R.id.btnStartDiagnose).getMessage().toString().contains("Silent mode"));
        Prefs.getPreferences(app).edit().putBoolean("chkSilentMode", true).commit();
        assertEquals("Complete!", tap(R.id.btnStartDiagnose).getTitle());
        assertTrue(marked(R.id.txtCallStatusDiag));
        tap(R.id.txtCallStatusDiag);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.frameFragContainer) instanceof CallSettingsFragment);
        // Popping back returns to diagnostics so the next row tap acts on it.
        a.getFragmentManager().popBackStackImmediate();
        tap(R.id.txtLanguageDiag);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.frameFragContainer) instanceof VoiceSettingsFragment);
    }

    @Test
    public void mailNeedsMessageAndSendsReport() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        // Chosen so that report lines can be checked. For example, 22, 0, 6 and 30 give "Sleep
        // Time : 22:0 - 6:30", with minutes not zero-padded.
        Prefs.getPreferences(app).edit().putInt("start_hour", 22).putInt("start_min", 0).putInt("end_hour", 6)
                .putInt("end_min", 30).putString("lang_sel", "Deutsch").putBoolean("chkLowerRingtone", true)
                .putString("tts_engine_name", "eng.x").putBoolean("chkOtherAppsAlerts", true).commit();
        open();
        a.findViewById(R.id.btnMail).performClick();
        idle();
        View v = a.getFragmentManager().findFragmentByTag("Bug Report").getView();
        EditText text = v.findViewById(R.id.editBugReport);
        // Sending with empty text sets an error on the field and starts no activity.
        v.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.enter_message), text.getError().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The text holds '&', '%' and '#' to check that it is encoded in the mail URI and decodes
        // back unchanged.
        text.setText("It is quiet & 100% #1");
        v.findViewById(R.id.btnSend).performClick();
        String[] mail = sentMail();
        // Address, subject and body.
        assertEquals(3, mail.length);
        assertEquals("support@app.example|subject=Caller Name Talker", Uri.decode(mail[0] + "|" + mail[1]));
        String body = Uri.decode(mail[2]);
        assertTrue(body.startsWith("body=It is quiet & 100% #1\n"));
        for (String line : new String[]{"Build : 35", "Talker Status : true", "Talker Silent Settings : false",
                "SMS Talk Enabled : true", "Language : Deutsch",
                "Sleep Time : 22:0 - 6:30", "Lower Ringtone : true", "Engine : eng.x", "Other Alerts : true",
                "Contact Perm : Allowed", "Phone Perm : Allowed", "Version :\t1.0"}) {
            assertTrue(line, body.contains(line));
        }
    }

    /** Address, subject and body of the mail, split as a mail app reads them. */
    private String[] sentMail() {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The encoded part keeps any '?' or '&' typed by the user percent-encoded, so splitting on
        // "[?&]" separates only the real fields; decoding comes after the split.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getEncodedSchemeSpecificPart().split("[?&]");
    }

    @Test
    public void recreatedBugReportDialogStillSends() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().navigate(5);
        idle();
        c.get().findViewById(R.id.btnMail).performClick();
        idle();
        // After recreation the bug-report fragment is found again by its tag and must still build
        // and send the mail.
        a = c.recreate().get();
        idle();
        View v = a.getFragmentManager().findFragmentByTag("Bug Report").getView();
        ((EditText) v.findViewById(R.id.editBugReport)).setText("No voice");
        v.findViewById(R.id.btnSend).performClick();
        assertTrue(Uri.decode(sentMail()[2]).startsWith("body=No voice\n"));
    }
}
