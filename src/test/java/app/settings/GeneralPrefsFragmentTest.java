/*
 * Tests for the general preferences section: checkbox keys saved through Prefs, the unchecking of
 * audio options when the audio permission is denied, the quiet-hours TimeRangeDialog and its
 * stored hours, the spoken-name list and unknown-name text, confirmation before reset, and the
 * privacy policy screen. The static helpers openTile, click and press act the way a user would:
 * tap a home grid tile, tap a preference's row in the fragment's ListView, or press a button on
 * the latest alert dialog. Each helper idles the main looper so that the resulting transaction,
 * dialog or stored value is in place before a test checks it.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.ContactUtil;
import app.util.Prefs;
import com.pa.caller.R;
import com.pa.caller.custom.TimeRangeDialog;
import com.pa.caller.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralPrefsFragmentTest {

    /** Starts the launcher activity and taps home tile n; returns the section it opened. */
    static PreferenceFragment openTile(int tile) {
        // A new activity is built on every call, so a second openTile in one test shows a fresh
        // fragment that reads the stored values.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridViewMenu);
        grid.performItemClick(grid.getChildAt(tile), tile, 0);
        // Advancing the looper three seconds also runs delayed work posted by the tile click, not
        // only immediate messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The cast assumes the tile opens a PreferenceFragment.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frameFragContainer);
    }

    static void click(PreferenceFragment f, String key) {
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row is matched by identity with the preference for that key. Every matching row
            // is clicked, and nothing is clicked if the key is absent.
            if (list.getAdapter().getItem(i) == f.findPreference(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(int button) {
        // Works on the latest alert dialog only, so it must follow the click that showed that
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(PreferenceFragment f, String key) {
        return ((CheckBoxPreference) f.findPreference(key)).isChecked();
    }

    @Test
    public void optionsStoreKeysAndAudioDenialUnchecksAll() {
        PreferenceFragment f = openTile(0);
        Activity activity = f.getActivity();
        String[] audio = {"chkUseCustomVolume", "chkLowerRingtone", "chkSilentMode"};
        for (String key : new String[]{"chkOnlyHeadphone", "chkOnlyContacts", audio[0], audio[1], audio[2]}) {
            click(f, key);
            assertTrue(key, Prefs.getPreferences(activity).getBoolean(key, false));
        }
        IntentForResult request, audioRequest = null;
        int audioRequests = 0;
        // Drains every started-for-result intent. Each of the three audio keys asks for
        // MODIFY_AUDIO_SETTINGS with request code 3, and the last such request is kept to be
        // answered.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (request.requestCode == 3 && Manifest.permission.MODIFY_AUDIO_SETTINGS.equals(names[0])) {
                audioRequest = request;
                audioRequests++;
            }
        }
        assertEquals(3, audioRequests);

        // A denial is delivered the way the platform reports it: a result carrying the names and
        // result-code extras.
        shadowOf(activity).receiveResult(audioRequest.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        for (String key : audio) {
            assertFalse(key, checked(f, key));
            // A default of true in getBoolean shows that false was actually stored, not merely
            // missing.
            assertFalse(key, Prefs.getPreferences(activity).getBoolean(key, true));
        }
        // The headphone option is not tied to the audio permission and stays checked.
        assertTrue(checked(f, "chkOnlyHeadphone"));
    }

    @Test
    public void quietHoursAreChosenShownKeptAndCleared() {
        PreferenceFragment f = openTile(0);
        click(f, "chkCallerSchedule");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof TimeRangeDialog);
        TimePicker start = (TimePicker) dialog.findViewById(R.id.timePickerStart);
        TimePicker end = (TimePicker) dialog.findViewById(R.id.timePickerEnd);
        // The chosen range runs from 22:00 to 06:30, across midnight.
        start.setHour(22);
        start.setMinute(0);
        end.setHour(6);
        end.setMinute(30);
        press(AlertDialog.BUTTON_POSITIVE);

        SharedPreferences prefs = Prefs.getPreferences(f.getActivity());
        // Joined into one string; -1 would show a missing key.
        assertEquals("22 0 6 30", prefs.getInt("start_hour", -1) + " " + prefs.getInt("start_min", -1)
                + " " + prefs.getInt("end_hour", -1) + " " + prefs.getInt("end_min", -1));
        assertEquals("22:0 - 6:30", f.findPreference("chkCallerSchedule").getSummary());

        // Reopening builds a new fragment, which restores both the checked state and the summary
        // from storage.
        f = openTile(0);
        assertTrue(checked(f, "chkCallerSchedule"));
        assertEquals("22:0 - 6:30", f.findPreference("chkCallerSchedule").getSummary());

        // Unchecking clears all four hour keys and empties the summary.
        click(f, "chkCallerSchedule");
        assertFalse(prefs.getBoolean("chkCallerSchedule", true));
        assertFalse(prefs.contains("start_hour") || prefs.contains("start_min")
                || prefs.contains("end_hour") || prefs.contains("end_min"));
        assertEquals("", f.findPreference("chkCallerSchedule").getSummary());
    }

    @Test
    public void spokenNameShowsChosenEntryAndUnknownNameIsSet() {
        PreferenceFragment f = openTile(0);
        String[] names = f.getResources().getStringArray(R.array.name_pref_array);
        assertEquals(names[0], f.findPreference("namePreference").getSummary());

        click(f, "namePreference");
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Choosing index 2 stores that entry's text and shows it as the summary.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(names[2], f.findPreference("namePreference").getSummary());
        assertEquals(names[2], Prefs.getStringPreference(f.getActivity(), "namePreference"));

        click(f, "editUnknownName");
        ((EditTextPreference) f.findPreference("editUnknownName")).getEditText().setText("Unknown caller");
        press(AlertDialog.BUTTON_POSITIVE);
        // An empty name resolves to the stored unknown-caller text.
        assertEquals("Unknown caller", ContactUtil.resolveDisplayName(f.getActivity(), ""));
    }

    @Test
    public void resetAsksFirstThenResetsAndCloses() {
        PreferenceFragment f = openTile(0);
        click(f, "chkSilentMode");
        click(f, "prefDefaultsGeneral");
        // The negative button changes nothing and leaves the activity running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Prefs.isSilentMode(f.getActivity()));
        assertFalse(f.getActivity().isFinishing());

        click(f, "prefDefaultsGeneral");
        // Confirming resets the values and closes the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Prefs.isSilentMode(f.getActivity()));
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void privacyPolicyOpensAndUpReturns() {
        PreferenceFragment f = openTile(0);
        Activity activity = f.getActivity();
        click(f, "prefPrivacyPolicy");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frameFragContainer);
        assertTrue(shown instanceof PrivacyPolicyFragment);
        assertEquals(activity.getString(R.string.privacy_policy),
                ((TextView) ((android.view.ViewGroup) shown.getView()).getChildAt(0)).getText().toString());

        // The home (up) item pops back to the general preferences.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frameFragContainer) instanceof GeneralPrefsFragment);
    }
}
