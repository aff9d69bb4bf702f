/*
 * Opens the call settings tile through helpers shared with GeneralPrefsFragmentTest, then acts on
 * its preferences. One test checks that the call alert switch is stored and that a talker widget
 * is redrawn. Another checks that restoring defaults waits for the confirm dialog, writes the
 * default values and finishes the activity.
 */
package app.settings;

import static app.settings.GeneralPrefsFragmentTest.click;
import static app.settings.GeneralPrefsFragmentTest.openTile;
import static app.settings.GeneralPrefsFragmentTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import app.util.Prefs;
import com.pa.caller.R;
import com.pa.caller.ui.TalkerWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPhoneState() {
        // Grants phone state before each test, so permission checks in the code under test find it
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void callAlertSwitchIsStoredAndRedrawsWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates one widget instance whose view can be inspected after the redraw.
        int id = widgets.createWidget(TalkerWidget.class, R.layout.widget_talker);
        // Tile 1 opens call settings.
        PreferenceFragment f = openTile(1);
        assertTrue(f instanceof CallSettingsFragment);
        // The talker is set off, so the redrawn widget should read talker_off.
        Prefs.setTalkerEnabled(app, false);

        // Clicking flips the switch, and the stored call alert flag reads false afterwards.
        click(f, "chkEnableCallAlert");
        assertFalse(Prefs.isCallAlertEnabled(app));
        TextView status = (TextView) widgets.getViewFor(id).findViewById(R.id.txtWidgetStatus);
        assertEquals(app.getString(R.string.talker_off), status.getText().toString());
    }

    @Test
    public void restoreDefaultsAsksThenStoresDefaultsAndCloses() {
        PreferenceFragment f = openTile(1);
        SharedPreferences prefs = Prefs.getPreferences(app);
        // These non-default values show whether restore overwrites them.
        prefs.edit().putString("editStartDelay", "9").putString("editCallerNamePostText", "x")
                .putBoolean("chkSilenceOnFlip", true).commit();

        click(f, "prefDefaultsCall");
        // The click only opens the confirmation dialog, so the value is still "9".
        assertEquals("9", prefs.getString("editStartDelay", null));
        press(AlertDialog.BUTTON_POSITIVE);
        // The expected defaults are a start delay of "2", a repeat interval of "15", flip silence
        // false, an empty pre-text (hence the two spaces) and a post-text of "Calling".
        assertEquals("2 15 false  Calling", prefs.getString("editStartDelay", null) + " "
                + prefs.getString("editRepeatInterval", null) + " " + prefs.getBoolean("chkSilenceOnFlip", true)
                + " " + prefs.getString("editCallerNamePreText", null) + " " + prefs.getString("editCallerNamePostText", null));
        // After restoring, the fragment closes its activity.
        assertTrue(f.getActivity().isFinishing());
    }
}
