/*
 * Hosts the general settings screen built from the general_pref XML and wires its preferences.
 * Three audio-related checkboxes start AudioPermissionHelper's flow on each click, and a denial
 * unchecks all three through uncheckAudioOptions. The schedule checkbox opens a time-range picker
 * when turned on and removes the four stored time keys when turned off, and onResume rebuilds its
 * summary from those keys. Other entries reset all settings, show the chosen name option as
 * summary, and open the privacy policy in the shared container.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import app.util.Prefs;
import com.pa.caller.R;
import com.pa.caller.custom.TimeRangeDialog;

public class GeneralPrefsFragment extends PreferenceFragment {


	private CheckBoxPreference scheduleCheckbox;
	private CheckBoxPreference customVolumeCheckbox;
	private CheckBoxPreference lowerRingtoneCheckbox;
	private CheckBoxPreference silentModeCheckbox;

    /**
     * Runs on every click of the three audio checkboxes, whether checking or unchecking; returning
     * false lets the framework go on with its normal click handling.
     */
    Preference.OnPreferenceClickListener checkboxClickListener = new Preference.OnPreferenceClickListener() {


            @Override
            public boolean onPreferenceClick(Preference preference) {
				AudioPermissionHelper.requestAudioPermission(GeneralPrefsFragment.this);
                return false;
            }
        };


    void onAudioPermissionGranted() {

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Each findPreference below needs its key in general_pref; a missing key leaves null and
		// the next listener call throws.
		addPreferencesFromResource(R.xml.general_pref);
		getPreferenceScreen().findPreference("prefDefaultsGeneral")
		.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("Warning!");
						builder.setMessage(R.string.clear_data_warning);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The reset runs before finish, so the activity closes
										// only after the settings are restored.
										Prefs.resetPreferences(getActivity());
										getActivity().finish();
									}
								});
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
						return true;
					}
				});

		scheduleCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("chkCallerSchedule");
		customVolumeCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("chkUseCustomVolume");
		lowerRingtoneCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("chkLowerRingtone");
		silentModeCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("chkSilentMode");
		customVolumeCheckbox.setOnPreferenceClickListener(checkboxClickListener);
		lowerRingtoneCheckbox.setOnPreferenceClickListener(checkboxClickListener);
		silentModeCheckbox.setOnPreferenceClickListener(checkboxClickListener);

		scheduleCheckbox.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The framework toggles a CheckBoxPreference before calling its click listener, so
				// isChecked is already the new state: checked opens the picker, and unchecked
				// clears the stored range.
				if(scheduleCheckbox.isChecked()) {
					new TimeRangeDialog(GeneralPrefsFragment.this.getActivity(), new TimeRangeDialog.TimeRangeListener() {

						@Override
						public void onTimeRangeSet(int start_hour, int start_min, int end_hour,
								int end_min) {
							// Same rule as onResume: all four parts must differ from -1, otherwise
							// the summary is empty; 7, 5, 9, 0 gives "7:5 - 9:0".
							String sleepTime = (start_hour != -1 && end_hour != -1 && start_min != -1 && end_min != -1) ? start_hour + ":" + start_min + " - " + end_hour + ":" + end_min : "";
							scheduleCheckbox.setSummary(sleepTime);
						}
					}
							).show();

				}
				else {
					// commit writes synchronously, so onResume reads these keys back as -1 and
					// shows an empty summary.
					Prefs.getPreferences(GeneralPrefsFragment.this.getActivity()).edit().remove("start_hour").remove("start_min").remove("end_hour").remove("end_min").commit();
					scheduleCheckbox.setSummary("");
				}
				return false;
			}
		});

		final ListPreference nameListPreference = (ListPreference) getPreferenceScreen().findPreference("namePreference");
		
		String value = Prefs.getStringPreference(getActivity(), "namePreference");
		// An empty stored value shows the first entry of name_pref_array as the summary.
		nameListPreference.setSummary(TextUtils.isEmpty(value) ? getResources().getStringArray(R.array.name_pref_array)[0] : value);
		nameListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// ListPreference passes the chosen value as a String; returning true lets the
				// framework save it.
				nameListPreference.setSummary((CharSequence) newValue);
				return true;
			}
		});

		getPreferenceScreen().findPreference("prefPrivacyPolicy").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// replace plus addToBackStack lets Back return to this screen.
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.frameFragContainer, new PrivacyPolicyFragment());
						transaction.addToBackStack(null);
						transaction.commit();
						return true;
					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(
			android.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				try {
					getFragmentManager().popBackStack();
				} catch (Exception e) {
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AudioPermissionHelper.handleAudioPermissionResult(this, requestCode, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt from the stored keys on every resume, using the same four-part rule as the
		// picker callback.
		if(scheduleCheckbox != null) {
			SharedPreferences pref = Prefs.getPreferences(getActivity());


			int start_hour = pref.getInt("start_hour", -1);
			int start_min = pref.getInt("start_min", -1);


			int end_hour = pref.getInt("end_hour", -1);
			int end_min = pref.getInt("end_min", -1);

			String sleepTime = (start_hour != -1 && end_hour != -1 && start_min != -1 && end_min != -1) ? start_hour + ":" + start_min + " - " + end_hour + ":" + end_min : "";
			scheduleCheckbox.setSummary(sleepTime);
		}
	}

	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The casts fail if the host is not an AppCompatActivity or has no support action bar; the
		// exception is swallowed and the title stays as it was.
		try {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.general_settings);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Unchecks all three audio checkboxes at once, whichever one was clicked.
	 */
	void uncheckAudioOptions() {
		customVolumeCheckbox.setChecked(false);
		lowerRingtoneCheckbox.setChecked(false);
		silentModeCheckbox.setChecked(false);
	}

	/**
	 * Calls the retry right away, without showing any rationale.
	 */
	void proceedWithRationale(e.a.b_2 callback) {
		callback.a();
	}

}
