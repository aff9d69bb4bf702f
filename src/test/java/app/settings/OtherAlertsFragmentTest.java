/*
 * Tests for the other-alerts section: the list of installed apps, the battery switch and
 * low-battery text, and the other-apps switch that follows notification listener access. The
 * static helpers idle, openTile and pressOk are also used by DiagnoseFragmentTest. open() installs
 * two packages in the shadow package manager before the section loads. Access is simulated by
 * writing the "enabled_notification_listeners" secure setting.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.pm.*;
import android.os.Looper;
import android.provider.Settings;
import android.widget.*;

import app.database.CallerDatabase;
import app.util.Prefs;
import com.pa.caller.R;
import com.pa.caller.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OtherAlertsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;

    @After
    public void closeDb() {
        CallerDatabase.getInstance(app).close();
    }

    static void idle() {
        // Five seconds of looper time lets delayed work from clicks and transactions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static MainActivity openTile(int tile) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridViewMenu);
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, 0);
        idle();
        return a;
    }

    static void pressOk(int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked before pressing, so the test fails if the latest dialog is not
        // the expected one.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void open() {
        // Installed before the activity is built so that the section lists exactly these two
        // packages.
        for (String pkg : new String[]{"com.whatsapp", "com.viber.voip"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        a = openTile(2);
    }

    private void setAccess(String access) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", access);
    }

    private android.view.View row(int i) {
        ListView list = a.findViewById(R.id.listApps);
        return list.getAdapter().getView(i, null, list);
    }

    private void assertSwitch(boolean on) {
        assertEquals(on, ((ToggleButton) a.findViewById(R.id.toggleOtherApps)).isChecked());
        // The switch and both rows' checkboxes must all show the same state.
        for (int i = 0; i < 2; i++) assertEquals(on, ((CheckBox) row(i).findViewById(R.id.checkApp)).isChecked());
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tileListsAppsAndBatterySwitchSaves() {
        open();
        assertEquals(2, ((ListView) a.findViewById(R.id.listApps)).getCount());
        assertEquals("com.viber.voip", ((TextView) row(1).findViewById(R.id.txtAppName)).getText().toString());
        assertNotNull(((ImageView) row(1).findViewById(R.id.imgAppIcon)).getDrawable());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget is created so that the battery switch's side effect on its status text can be
        // read.
        int id = widgets.createWidget(TalkerWidget.class, R.layout.widget_talker);
        // With the talker off, the refreshed widget is expected to show "talker_off".
        Prefs.setTalkerEnabled(app, false);
        click(R.id.toggleBatteryStatus);
        assertFalse(Prefs.getPreferences(app).getBoolean("chkBatteryAlerts", true));
        TextView status = widgets.getViewFor(id).findViewById(R.id.txtWidgetStatus);
        assertEquals(app.getString(R.string.talker_off), status.getText().toString());
    }

    @Test
    public void batteryLowSavesNonEmptyText() {
        open();
        // Each pass starts from the default text. The empty pass is not stored, so only "Charge
        // me" is kept.
        for (String text : new String[]{"", "Charge me"}) {
            click(R.id.txtBatteryLow);
            EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            assertEquals(app.getString(R.string.battery_low_alert_msg), input.getText().toString());
            input.setText(text);
            pressOk(R.string.enter_message);
        }
        assertEquals("Charge me", Prefs.getLowBatteryMessage(app));
    }

    @Test
    public void otherAppsSwitchFollowsAccess() {
        open();
        for (String access : new String[]{"com.pa.caller/x.Listener", null}) {
            // Access is cleared before each click so that the switch prompts and sends the user to
            // listener settings.
            setAccess(null);
            click(R.id.toggleOtherApps);
            pressOk(R.string.enable_accessibility);
            ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, sent.intent.getAction());
            setAccess(access);
            // Returning from settings delivers a result, and the switch then follows whatever
            // access is present at that moment.
            shadowOf(a).receiveResult(sent.intent, 0, null);
            assertSwitch(access != null);
            // When the switch came on, clicking it again turns it and every row off.
            if (access != null) click(R.id.toggleOtherApps);
            assertSwitch(false);
        }
        // With access already present, the switch turns on without a prompt.
        setAccess("com.pa.caller/x.Listener");
        click(R.id.toggleOtherApps);
        assertSwitch(true);
        // Unchecking row 0 deselects only that package; the other stays selected.
        row(0).findViewById(R.id.checkApp).performClick();
        assertFalse(CallerDatabase.getInstance(app).isAppSelected("com.whatsapp"));
        assertTrue(CallerDatabase.getInstance(app).isAppSelected("com.viber.voip"));
    }
}
