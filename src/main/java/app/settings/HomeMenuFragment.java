/*
 * Shows the home grid of settings tiles and the talker on/off toggle, keeping the in-memory
 * talkerEnabled flag in step with Prefs and the toggle. Tapping a tile plays a flip-out animation,
 * then flips it back in and either navigates through the hosting activity's MainNavigator or, for
 * positions 1 and 5, hands off to HomeMenuPermissionHelper first. The package-private methods are
 * callbacks for that helper. They show rationale dialogs, run actions, and switch features off or
 * back on. Each forced switch-off is recorded in the call_off_by_perm, sms_off_by_perm and
 * app_off_by_perm preference flags so it can be undone later. onCreate sets prefs and navigator,
 * which these callbacks rely on.
 */
package app.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pa.caller.R;

import app.navigation.MainNavigator;
import app.util.DialogHelper;
import app.util.Prefs;
import e.a.b_2;

/**
 * Home screen: a grid of settings tiles plus the on/off toggle for the talker. Permission requests
 * go through HomeMenuPermissionHelper, which calls back into the package-private methods below.
 */
public class HomeMenuFragment extends Fragment {
    /**
     * Default shared preferences, set in onCreate; holds the three off_by_perm flags that the
     * permission callbacks read and clear.
     */
    SharedPreferences prefs;
    private ToggleButton talkerToggle;
    /**
     * Cached talker state; reloaded from Prefs in onResume and written back through
     * applyTalkerState whenever it changes.
     */
    private boolean talkerEnabled;
    private GridView gridMenu;
    /**
     * True until the first tile tap; while true, MenuAdapter.getView plays a staggered flip-in on
     * each tile it builds.
     */
    private boolean tilesAnimated = true;
    /**
     * Last rationale dialog; kept so showRationale does not build a second one while this one is
     * still showing.
     */
    private AlertDialog dialog;

    private MainNavigator navigator;

    private void navigateTo(int position) {
        navigator.navigate(position);
    }

    /**
     * Builds a dialog with the given message whose button runs action.a(). It is skipped while a
     * dialog from an earlier call is still showing, so repeated requests do not stack dialogs.
     */
    private void showRationale(int message, final b_2 action) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogHelper.createDialog(getActivity(),
                    getString(message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            action.a();
                        }
                    });
        }
    }

    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == talkerToggle) {
                // Turning the talker on does not change state here. The flag only becomes true
                // when a callback such as restoreAfterPermissions or enableAfterAppPermission sets
                // it.
                if (!talkerEnabled) {
                    HomeMenuPermissionHelper.requestBothPermissions(HomeMenuFragment.this);
                } else {
                    // Turning off needs no permission, so it is applied at once.
                    talkerEnabled = !talkerEnabled;
                    applyTalkerState();
                }
            }
        }
    };

    public static HomeMenuFragment newInstance() {
        return new HomeMenuFragment();
    }

    private void refreshToggle() {
        // The null check covers calls made before onViewCreated has found the toggle, such as a
        // callback that follows the contacts request made in onCreate.
        if (talkerToggle != null) {
            talkerToggle.setChecked(talkerEnabled);
        }
    }

    /**
     * Single path for committing a talker change. The toggle, the stored setting and
     * Prefs.disableTalkerWidget are updated together, so callers only need to set talkerEnabled
     * first.
     */
    private void applyTalkerState() {
        refreshToggle();
        Prefs.setTalkerEnabled(getActivity(), talkerEnabled);
        Prefs.disableTalkerWidget(getActivity());
    }

    /**
     * Re-enables call alerts and SMS mode only if their flags show they were switched off for a
     * missing permission, and clears each flag after use. It then turns the talker on and clears
     * app_off_by_perm. A false flag leaves that feature as it is.
     */
    public void restoreAfterPermissions() {
        if (prefs.getBoolean("call_off_by_perm", false)) {
            Prefs.setCallAlertEnabled(getActivity(), true);
            prefs.edit().putBoolean("call_off_by_perm", false).commit();
        }
        if (prefs.getBoolean("sms_off_by_perm", false)) {
            Prefs.setSmsModeEnabled(getActivity(), true);
            prefs.edit().putBoolean("sms_off_by_perm", false).commit();
        }
        talkerEnabled = true;
        applyTalkerState();
        prefs.edit().putBoolean("app_off_by_perm", false).commit();
    }

    void showContactsRationale(b_2 action) {
        showRationale(R.string.perm_req_contacts, action);
    }

    /**
     * Chains the phone-state request. The talker is turned back on only if app_off_by_perm was set
     * by disableAppByPerm; otherwise its state is left alone.
     */
    void enableAfterAppPermission() {
        HomeMenuPermissionHelper.requestPhoneStatePermission(this);
        if (prefs.getBoolean("app_off_by_perm", false)) {
            talkerEnabled = true;
            applyTalkerState();
            prefs.edit().putBoolean("app_off_by_perm", false).commit();
        }
    }

    void proceedWithPermission(b_2 action) {
        // Runs the action directly, without the rationale dialog that showContactsRationale and
        // showPhoneRationale put in front of it.
        action.a();
    }

    void restoreCallsPermission() {
        if (prefs.getBoolean("call_off_by_perm", false)) {
            Prefs.setCallAlertEnabled(getActivity(), true);
            prefs.edit().putBoolean("call_off_by_perm", false).commit();
        }
    }

    void showPhoneRationale(b_2 action) {
        showRationale(R.string.perm_req_phone, action);
    }

    /**
     * Sets app_off_by_perm after switching the talker off, which lets enableAfterAppPermission
     * turn it back on later.
     */
    void disableAppByPerm() {
        talkerEnabled = false;
        applyTalkerState();
        prefs.edit().putBoolean("app_off_by_perm", true).commit();
    }

    /**
     * Switches the talker off without setting app_off_by_perm, so enableAfterAppPermission will
     * not turn it back on.
     */
    public void disableTalker() {
        talkerEnabled = false;
        applyTalkerState();
    }

    void disableCallsByPerm() {
        // Records call_off_by_perm only when call alerts were actually on, so a later restore
        // never turns on alerts that were already off.
        if (Prefs.isCallAlertEnabled(getActivity())) {
            Prefs.setCallAlertEnabled(getActivity(), false);
            prefs.edit().putBoolean("call_off_by_perm", true).commit();
        }
    }

    /**
     * Destination 1, the call alert settings, matches grid position 1, which is gated by the phone
     * permission before navigating.
     */
    void openCallSettings() {
        navigator.navigate(1);
    }

    /**
     * Destination 5, the diagnose screen, matches grid position 5, which is gated by the contacts
     * permission before navigating.
     */
    void openDiagnose() {
        navigator.navigate(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the permission request below, because the helper's callbacks into this
        // fragment read and write prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Runtime permission requests only exist from API 23 (M); below that, no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            HomeMenuPermissionHelper.requestContactsPermission(this);
        }

        // The hosting activity must implement MainNavigator; otherwise this cast throws
        // ClassCastException.
        navigator = (MainNavigator) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_menu, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Every request code issued by HomeMenuPermissionHelper comes back here; the helper maps
        // each code to its granted or denied action.
        HomeMenuPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a change stored elsewhere while this screen was paused shows
        // on the toggle.
        talkerEnabled = Prefs.isTalkerEnabled(getActivity());
        refreshToggle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        talkerToggle = (ToggleButton) view.findViewById(R.id.toggleTalkerStatus);
        talkerToggle.setOnClickListener(toggleClickListener);
        gridMenu = (GridView) view.findViewById(R.id.gridViewMenu);

        gridMenu.setAdapter(new MenuAdapter(getActivity()));
        gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // From the first tap on, tiles the adapter builds later are no longer flipped in.
                tilesAnimated = false;
                AnimatorSet flipAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                        R.animator.card_flip_left_out);
                // The tapped tile flips out first; routing the tap waits for onAnimationEnd.
                flipAnim.setTarget(view);
                flipAnim.start();

                flipAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Flips the tile back in, then routes the tap. Positions 5 and 1 go to the
                        // contacts or phone permission request, and openDiagnose and
                        // openCallSettings lead to the matching destinations. Every other position
                        // navigates directly.
                        AnimatorSet flipAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                                R.animator.card_flip_left_in);
                        flipAnim.setTarget(view);
                        flipAnim.start();

                        if (position == 5) {
                            HomeMenuPermissionHelper.requestContactsOnlyPermission(HomeMenuFragment.this);
                        } else if (position == 1) {
                            HomeMenuPermissionHelper.requestPhoneOnlyPermission(HomeMenuFragment.this);
                        } else {
                            navigateTo(position);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

        // A host that is not an AppCompatActivity throws ClassCastException, and a host with no
        // support action bar throws NullPointerException. Either is swallowed here, leaving the
        // title unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
        }

        setHasOptionsMenu(true);
    }

    /**
     * Feeds the grid. Positions below the title count show a title, colour and icon taken from
     * parallel arrays by position, and position 6 shows the rate-app card.
     */
    private class MenuAdapter extends BaseAdapter {
        private String[] titles;
        /**
         * Six entries, one per tile at positions 0 to 5, in the same order as colorRes and
         * R.array.men_items.
         */
        private int[] iconRes = new int[]{
                R.drawable.icon_general_settings,
                R.drawable.icon_call_settings,
                R.drawable.icon_other_alerts,
                R.drawable.icon_voice_settings,
                R.drawable.icon_contact_settings,
                R.drawable.icon_not_working
        };

        private int[] colorRes = new int[]{
                R.color.tile_blue,
                R.color.tile_red,
                R.color.tile_green,
                R.color.tile_purple,
                R.color.tile_orange,
                R.color.tile_yellow
        };

        private LayoutInflater inflater;

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            titles = getResources().getStringArray(R.array.men_items);
        }

        @Override
        public int getCount() {
            // One more than the titles, for the trailing rate-app tile. With six titles that gives
            // 7 positions, 0 to 6.
            return titles.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // The grid's click listener works from the position alone, so items and ids are not
            // needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            // The tile after the menu entries is the rate-app card
            if (position == 6) {
                itemView = inflater.inflate(R.layout.menu_item_rate_app, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.menu_list_item, parent, false);
                ((TextView) itemView.findViewById(R.id.txtMenuTitle)).setText(titles[position]);

                itemView.setBackgroundResource(colorRes[position]);
                itemView.findViewById(R.id.imgMenuIcon).setBackgroundResource(iconRes[position]);
            }

            if (tilesAnimated) {
                AnimatorSet flipAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                        R.animator.card_flip_left_in);
                flipAnim.setTarget(itemView);
                // Staggered start: the delay is (position + 1) * 200 ms, so tile 0 starts at 200
                // ms and the rate-app tile at position 6 starts at 1400 ms.
                flipAnim.setStartDelay((position + 1) * 200);
                flipAnim.start();
            }

            return itemView;
        }
    }
}
