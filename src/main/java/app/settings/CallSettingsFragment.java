package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Prefs;

import com.pa.caller.R;

/**
 * Fragment to allow the user to customize preferences which govern the working of alerts for incoming calls.
 */
public class CallSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step shares this one try. A failure, such as a missing preference key,
        // silently skips the steps after it, including the later listeners.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.call_alert_settings);
            addPreferencesFromResource(R.xml.call_prefs);
            //Restore defaults when the corresponding preference is clicked
            getPreferenceScreen()
                    .findPreference("prefDefaultsCall")
                    .setOnPreferenceClickListener(defaultsClickListener);
            getPreferenceScreen().findPreference("chkEnableCallAlert").
                    setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The widget is disabled whatever the new value is. Returning true
                            // lets the change be saved.
                            Prefs.disableTalkerWidget(getActivity());
                            return true;
                        }
                    });
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }

        // Without this, the home button never reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Menu item selection handler
     *
     * @param item The item which was selected by the user
     * @return result of the default handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //Return when home button pressed
            try {
                // Popping the back stack still falls through to the default handling below.
                getFragmentManager().popBackStack();
            } catch (Exception ignored) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private Preference.OnPreferenceClickListener defaultsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // This listener is only attached to prefDefaultsCall. The other branches return false.
            if(preference.getKey().equalsIgnoreCase("prefDefaultsCall")){
                //Show alert dialog to confirm user choice
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Warning!");
                alert.setMessage(R.string.clear_data_warning);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Defaults are restored first, and then the hosting activity is closed.
                        Prefs.restoreDefaults(getActivity());
                        getActivity().finish();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                //Show the alert to the user to allow him/her interaction
                alert.show();
                // True marks the click as handled. Defaults change only after OK is pressed.
                return true;
            } else if(preference.getKey().equals("chkEnableCallAlert")) {
                return false;
            }
            return false;
        }
    };
}
