package com.pa.caller.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.navigation.MainNavigator;
import app.settings.CallSettingsFragment;
import app.settings.ContactsFragment;
import app.settings.DiagnoseFragment;
import app.settings.GeneralPrefsFragment;
import app.settings.HomeMenuFragment;
import app.settings.OtherAlertsFragment;
import app.settings.VoiceSettingsFragment;
import app.util.NotificationHelper;

import com.pa.caller.R;

/**
 * Launcher activity: shows the home menu and opens each section over it in frameFragContainer.
 * The sections pop themselves off the back stack on Up.
 */
public class MainActivity extends AppCompatActivity implements MainNavigator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		NotificationHelper.createChannel(this, getString(R.string.app_name), getString(R.string.app_name));
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.frameFragContainer, HomeMenuFragment.newInstance()).commit();
		}
	}

	/**
	 * Positions follow the home menu's tiles; 6 is the rate-app card, which opens the store page.
	 */
	@Override
	public void navigate(int position) {
		Fragment section;
		switch (position) {
			case 0:
				section = new GeneralPrefsFragment();
				break;
			case 1:
				section = new CallSettingsFragment();
				break;
			case 2:
				section = new OtherAlertsFragment();
				break;
			case 3:
				section = new VoiceSettingsFragment();
				break;
			case 4:
				section = new ContactsFragment();
				break;
			case 5:
				section = new DiagnoseFragment();
				break;
			default:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				return;
		}
		getFragmentManager().beginTransaction().replace(R.id.frameFragContainer, section)
				.addToBackStack(null).commit();
	}

	@Override
	public void openSection(int position) {
		navigate(position);
	}
}
