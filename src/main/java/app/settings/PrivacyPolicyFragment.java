/*
 * Shows the privacy policy layout and returns to the previous screen when Up is pressed, by
 * popping the fragment back stack.
 */
package app.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pa.caller.R;

/**
 * Shows the privacy policy, opened from the general settings.
 */
public class PrivacyPolicyFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment is not offered options items and the Up press never reaches
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.privacy_policy, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			try {
				getFragmentManager().popBackStack();
			} catch (Exception e) {
			}
		}
		// Always falls through to super, even after popping, so the Up item is not reported as
		// consumed here.
		return super.onOptionsItemSelected(item);
	}
}
