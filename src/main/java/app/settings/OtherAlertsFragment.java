/*
 * Runs the settings screen for battery alerts and for alerts from other apps, with a checkbox list
 * of apps. On start it loads the saved custom apps from CallerDatabase and drops uninstalled ones.
 * Everything is forced off unless the system's notification-listener setting contains the app's
 * package string and the stored preference is on. Switching other-app alerts sends the user to the
 * system notification listener settings, and onActivityResult rechecks access on return, selecting
 * or clearing every app. The shared apps list is saved to the database on selection changes and
 * again in onStop, and the database is closed in onDestroy.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pa.caller.R;

import java.util.ArrayList;
import java.util.List;

import app.contact.AppInfo;
import app.database.CallerDatabase;
import app.util.AnalyticsTracker;
import app.util.Prefs;

public class OtherAlertsFragment extends Fragment {
    private ToggleButton batteryToggle;
    private ToggleButton otherAppsToggle;
    private ListView appList;
    /**
     * Null until the first onStart; updateAdapterState checks for that.
     */
    private AppListAdapter appAdapter;
    /**
     * Rebuilt in each onStart and handed to AppListAdapter as the same list, so selection changes
     * from the bulk methods and from row checkboxes act on the same AppInfo objects.
     */
    private List<AppInfo> apps;

    /**
     * Each entry holds a package name. Packages that are no longer installed are dropped from the
     * returned list, and the remaining entries get their icon and label from the package manager.
     */
    private List<AppInfo> resolveAppInfo(List<AppInfo> listApps) {
        List<AppInfo> newApps = new ArrayList<>();
        PackageManager pm = getActivity().getPackageManager();
        for (AppInfo app : listApps) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(app.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info != null) {
                    app.setIcon(pm.getApplicationIcon(info));
                    app.setName(pm.getApplicationLabel(info).toString());
                    newApps.add(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return newApps;
    }

    /**
     * Selects every app, writes the list and enables the checkboxes. It is called once listener
     * access is confirmed, from onActivityResult or from the toggle.
     */
    private void enableAllApps() {
        for (AppInfo info : apps) {
            info.setSelected(true);
        }
        saveAppSelection();
        updateAdapterState(true);
    }

    /**
     * Opens the system notification listener settings by action string. The request code tells an
     * enable trip from a disable trip.
     */
    private void openNotificationAccess(boolean enable) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, enable ? 12354 : 54321);
    }

    /**
     * Explains why the settings screen is needed before opening it. Cancel only closes the dialog,
     * so no settings screen opens and nothing else changes.
     */
    private void showAccessibilityDialog(final boolean enable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(enable ? R.string.enable_accessibility : R.string.disable_accessibility);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNotificationAccess(enable);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Reads the secure setting that lists enabled notification listeners. Access counts as granted
     * when that string contains the app's package text, and a null setting counts as not granted.
     */
    private boolean isListenerEnabled() {
        String enabledListeners = Settings.Secure.getString(getActivity().getContentResolver(), "enabled_notification_listeners");
        return enabledListeners != null &&
                enabledListeners.contains("com.pa.caller");
    }

    private void disableAllApps() {
        for (AppInfo info : apps) {
            info.setSelected(false);
        }
        saveAppSelection();
        updateAdapterState(false);
    }

    /**
     * Sets whether row checkboxes accept taps and redraws the list. It then logs the new state as
     * an analytics event, which is sent even when the adapter does not exist yet.
     */
    private void updateAdapterState(boolean enable) {
        if (appAdapter != null) {
            appAdapter.enabled = enable;
            appAdapter.notifyDataSetChanged();
        }

        AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER)
                .sendEvent("Other Alerts", "Custom Apps", enable ? "Enabled" : "Disabled", 1L);
    }

    private void showUnsupportedMessage() {
        // Reverts the toggle the user just flipped before warning that the feature is unavailable.
        otherAppsToggle.setChecked(false);
        Prefs.showWarningDialog(getActivity(),
                getString(R.string.other_alerts_not_supported));
    }

    private void saveAppSelection() {
        // Writes every app row, then redraws so the checkboxes show the new selection. appAdapter
        // must already exist, which onStart ensures before its own call to disableAllApps.
        CallerDatabase.getInstance(getActivity()).saveApps(apps);
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the "enable" request is checked when returning from the listener settings
        if (requestCode == 12354) {
            // Access granted on return turns the preference and every app on; otherwise the toggle
            // is reverted and all apps are cleared.
            if (isListenerEnabled()) {
                otherAppsToggle.setChecked(true);
                updateAdapterState(true);
                Prefs.setOtherAppsAlertsEnabled(getActivity(), true);
                enableAllApps();
            } else {
                otherAppsToggle.setChecked(false);
                disableAllApps();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not an AppCompatActivity, or one that has no support action bar, throws
        // here; the exception is swallowed and the title is left unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.other_alerts);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_other_alerts, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database after the final save made in onStop.
        CallerDatabase.getInstance(getActivity()).close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A popBackStack failure is swallowed; the event then passes to the superclass either
            // way.
            try {
                getFragmentManager().popBackStack();
            } catch (Exception e) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on every start so apps uninstalled while the screen was stopped drop out.
        // appList already exists here because onViewCreated runs before onStart.
        apps = resolveAppInfo(CallerDatabase.getInstance(getActivity()).getCustomApps());
        appAdapter = new AppListAdapter(apps);
        appList.setAdapter(appAdapter);

        // Both listener access and the stored preference must be on. If either is off, the
        // preference is forced false and every app is cleared, for example when access was revoked
        // in system settings while the preference was still true.
        if (!isListenerEnabled() ||
                !Prefs.isOtherAppsAlertsEnabled(getActivity())) {
            otherAppsToggle.setChecked(false);
            Prefs.setOtherAppsAlertsEnabled(getActivity(), false);
            disableAllApps();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists selection changes made through enableAllApps or disableAllApps while visible.
        CallerDatabase.getInstance(getActivity()).saveApps(apps);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        batteryToggle = (ToggleButton) view.findViewById(R.id.toggleBatteryStatus);
        batteryToggle.setOnClickListener(clickListener);
        batteryToggle.setChecked(Prefs.isBatteryAlertsEnabled(getActivity()));

        otherAppsToggle = (ToggleButton) view.findViewById(R.id.toggleOtherApps);
        otherAppsToggle.setOnClickListener(clickListener);
        otherAppsToggle.setChecked(Prefs.isOtherAppsAlertsEnabled(getActivity()));

        appList = (ListView) view.findViewById(R.id.listApps);

        // Tapping the low-battery label opens the message editor handled in clickListener.
        view.findViewById(R.id.txtBatteryLow).setOnClickListener(clickListener);

        AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER)
                .sendScreenView("Other Alerts");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toggleBatteryStatus:
                    // A ToggleButton has already flipped its checked state when onClick runs, so
                    // isChecked returns the new value.
                    boolean isEnabled = batteryToggle.isChecked();
                    Prefs.setBatteryAlertsEnabled(getActivity(), isEnabled);
                    Prefs.disableTalkerWidget(getActivity());
                    break;
                case R.id.toggleOtherApps:
                    // Below API 19 (KitKat) the option is refused, and the return skips the
                    // preference write below.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        showUnsupportedMessage();
                        return;
                    }
                    boolean isChecked = otherAppsToggle.isChecked();
                    // enableAlerts stays false unless access is already granted. Without access,
                    // the toggle is reverted and the dialog offers the settings screen, and
                    // onActivityResult finishes enabling on return.
                    boolean enableAlerts = false;
                    if (isChecked) {
                        if (!isListenerEnabled()) {
                            showAccessibilityDialog(true);
                            otherAppsToggle.setChecked(false);
                        } else {
                            enableAlerts = true;
                            enableAllApps();
                        }
                    } else {
                        // Turning off clears all apps at once, while the dialog offers the
                        // settings screen for revoking access as well.
                        showAccessibilityDialog(false);
                        disableAllApps();
                    }
                    // Runs on every path through this case, so the preference stays false whenever
                    // enabling has to wait for the settings screen.
                    Prefs.setOtherAppsAlertsEnabled(getActivity(), enableAlerts);
                    updateAdapterState(enableAlerts);
                    break;
                case R.id.txtBatteryLow:
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    final EditText input = new EditText(getActivity());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(Prefs.getLowBatteryMessage(getActivity()));

                    alert.setTitle(R.string.battery_low);
                    alert.setMessage(R.string.enter_message);
                    alert.setView(input);

                    alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty entry keeps the previous message instead of saving a blank
                            // one.
                            if (!TextUtils.isEmpty(input.getText().toString()))
                                Prefs.setLowBatteryMessage(getActivity(), input.getText().toString());
                        }
                    });

                    alert.setNegativeButton(R.string.cancel, null);
                    alert.show();
                    break;
            }
        }
    };

    /**
     * Binds one row per app: icon, label and a checkbox whose state is the AppInfo's selected
     * flag.
     */
    private class AppListAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(OtherAlertsFragment.this.getActivity());

        List<AppInfo> apps;
        /**
         * Decides whether row checkboxes accept taps; set by updateAdapterState.
         */
        private boolean enabled = true;

        public AppListAdapter(List<AppInfo> apps) {
            super();

            this.apps = apps;
        }

        @Override
        public int getCount() {
            if (apps == null)
                return 0;
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            if (apps == null)
                return null;

            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, so the icon, label, checked state, click
            // listener and enabled state are all set again on each call. This keeps values from
            // another app out of the row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_sel_row, parent, false);
            }

            final AppInfo apk = apps.get(position);

            ((ImageView) convertView.findViewById(R.id.imgAppIcon)).setImageDrawable(apk.getIcon());
            ((TextView) convertView.findViewById(R.id.txtAppName)).setText((apk.getName()));

            CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkApp);
            cb.setChecked(apk.isSelected());
            // Each tap saves just this app right away, separately from the whole-list saves in
            // saveAppSelection and onStop.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apk.setSelected(((CheckBox) v).isChecked());
                    CallerDatabase.getInstance(getActivity()).saveApp(apk);
                }
            });

            if (enabled)
                cb.setEnabled(true);
            else
                cb.setEnabled(false);

            return convertView;
        }
    }
}
