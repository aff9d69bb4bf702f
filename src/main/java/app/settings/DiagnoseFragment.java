/*
 * Shows a diagnostics screen that checks the talker setting, the silent-mode setting and the
 * phone's ringer state, marks passing rows with a green check, and lets the user mail a bug report
 * with a device and settings summary appended. One click listener serves the buttons and rows. The
 * diagnose button calls runDiagnostics, which starts contact and phone permission requests through
 * PermissionHelper, and then runChecks, which warns about the first failing condition or offers to
 * reset settings. Permission outcomes arrive as mark calls that build permissionStatus, which
 * buildDiagnosticReport later puts in the mail body. The host activity must implement
 * MainNavigator, which is used to jump to other settings sections.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.flags.Flags;
import app.navigation.MainNavigator;
import app.util.AnalyticsTracker;
import app.util.Prefs;
import app.util.VolumeUtil;
import app.util.VoicePrefs;
import com.pa.caller.R;

public class DiagnoseFragment extends Fragment {

    /**
     * These flags start optimistic. runChecks sets talkerEnabled from the setting on each run, and
     * only ever sets systemSilentMode. A report sent before any diagnostic run shows these defaults.
     */
    private boolean talkerEnabled = true;
    private boolean ttsEnabled = true;
    /**
     * Copy of the chkSilentMode setting, refreshed only by readSilentMode, which runChecks reaches
     * only while the talker is enabled; otherwise the report shows the last value read, false at
     * first.
     */
    private boolean silentModeEnabled = false;

    private boolean systemSilentMode = false;
    private TextView ttsStatusView;
    private TextView talkerStatusView;
    private TextView callStatusView;
    private TextView languageView;
    /**
     * Built from permission outcomes: the contact mark methods replace the whole string and the
     * phone mark methods append to it. Because the contact request runs before the phone request,
     * both granted gives "Contact Perm : Allowed  \n" followed by "Phone Perm : Allowed \n".
     */
    private String permissionStatus = "";

    /**
     * The host activity, cast in onAttach; opens other settings sections by the number passed.
     */
    private MainNavigator settingsNavigator;


    /**
     * Dispatches on view id; the language text and its container share a case, so a tap on either
     * opens the same section.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMail:
                    BugReportDialog dialog = new BugReportDialog();
                    dialog.setSendListener(bugReportListener);
                    dialog.setTargetFragment(DiagnoseFragment.this, 0);
                    dialog.show(getFragmentManager(), "Bug Report");
                    break;

                case R.id.btnStartDiagnose:
                    runDiagnostics();
                    if (!ttsEnabled) {
                        openTtsInstaller();
                    }
                    break;

                case R.id.txtTTSStatusDiag:
                    if (!ttsEnabled) {
                        openTtsInstaller();
                    }
                    break;

                case R.id.txtCallStatusDiag:
                    settingsNavigator.openSection(1);
                    break;

                case R.id.txtLanguageDiag:
                case R.id.rlLangDiag:
                    settingsNavigator.openSection(3);
                    break;

            }
        }
    };

    /**
     * Package-private so BugReportDialog can reach it through its target fragment; hands the typed
     * text to sendReport.
     */
    BugReportDialog.BugReportListener bugReportListener = new BugReportDialog.BugReportListener() {

        @Override
        public void onMessageSend(String message) {
            sendReport(message);
        }
    };


    /**
     * Shows exactly one dialog per run, for the first case that applies: talker disabled, then
     * phone silent while the silent-mode setting is off, else the completion dialog. For example,
     * talker on, setting off and ringer silent sets systemSilentMode and shows the silent-mode
     * warning.
     */
    private void runChecks() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // An unset key counts as enabled, matching the field's default.
        talkerEnabled = pref.getBoolean("chkEnableTalker", true);
        if (!talkerEnabled) {
            Prefs.showWarningDialog(getActivity(), "You have disabled Caller Name Talker. Please enable \"Enable Caller Name Talker\"  in Settings page");
        } else if (!readSilentMode()) {
            if (VolumeUtil.isSilentMode(getActivity())) {
                systemSilentMode = true;
                Prefs.showWarningDialog(getActivity(), "Your Phone is in Silent mode. Please enable \"Alert Caller name in Silent mode\" settings if you want the caller name talk alert while in Silent mode");
            } else {
                showCompleteDialog();
            }
        } else {
            showCompleteDialog();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement MainNavigator, so the fragment
        // can only be attached to such activities.
        settingsNavigator = (MainNavigator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true);
    }


    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.diagnose, container, false);
    }


    private void clearSettings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes synchronously, so the settings are cleared before the confirm handler
        // finishes the activity.
        pref.edit().clear().commit();
    }

    /**
     * On Android 6.0 and later this starts the permission requests again before building the text,
     * and permissionStatus holds whatever the mark methods have set so far. The leading blank
     * lines separate the report from the user's message, which sendReport puts in front.
     */
    private String buildDiagnosticReport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestContactPermission(this);
            PermissionHelper.requestPhonePermission(this);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String version = "Build : " + Build.VERSION.SDK_INT;
        String manufacturer = "Manufacturer : " + Build.MANUFACTURER;
        String device = "Device : " + Build.PRODUCT;
        String model = "Model : " + Build.MODEL;
        String ttsStatus = "TTS Stat : " + ttsEnabled;
        String silentModeStatus = "System Silent Mode : " + systemSilentMode;
        String talkerStatus = "Talker Status : " + talkerEnabled;
        String silentModeSettingStatus = "Talker Silent Settings : " + silentModeEnabled;
        // Defaults apply only to unset keys: SMS talk counts as on and SMS read mode as off.
        String smsEnabledStatus = "SMS Talk Enabled : " + pref.getBoolean("chkSMSModeEnabled", true);
        String smsReadStatus = "SMS Read Mode : " + pref.getBoolean("chkSMSReadEnabled", false);
        String promptEnabled = "Interactive SMS : " + Prefs.isSmsReadPromptEnabled(getActivity());
        String language = "Language : " + pref.getString("lang_sel", "");
        String otherAlertsStatus = "Other Alerts : " + Prefs.isOtherAppsAlertsEnabled(getActivity());
        String lowerRingtoneEnabled = "Lower Ringtone : " + Prefs.isLowerRingtoneEnabled(getActivity());
        String engine = "Engine : " + VoicePrefs.getTtsEngineName(getActivity());

        // -1 marks an unset time part.
        int start_hour = pref.getInt("start_hour", -1);
        int start_min = pref.getInt("start_min", -1);

        int end_hour = pref.getInt("end_hour", -1);
        int end_min = pref.getInt("end_min", -1);

        // The range is printed only when all four parts are set, without zero padding; start 22:0
        // and end 6:30 give "Sleep Time : 22:0 - 6:30", and any missing part leaves just "Sleep
        // Time : ".
        String sleepTime = "Sleep Time : " + ((start_hour != -1 && end_hour != -1 && start_min != -1 && end_min != -1) ? start_hour + ":" + start_min + " - " + end_hour + ":" + end_min : "");
        String versionCode = "Version :\t" + getString(R.string.version_code);

        // The edition line appears only when Flags.alwaysFalse() returns true; permissionStatus
        // already ends in a newline, so a blank line follows it.
        return "\n\n\n\n\n" + (Flags.alwaysFalse() ? "PRO Version\n" : "") + ttsStatus + "\n"
                + version + "\n"
                + manufacturer + "\n"
                + device + "\n"
                + model + "\n"
                + silentModeStatus + "\n"
                + talkerStatus + "\n"
                + silentModeSettingStatus + "\n"
                + smsEnabledStatus + "\n"
                + smsReadStatus + "\n"
                + promptEnabled + "\n"
                + language + "\n"
                + sleepTime + "\n"
                + lowerRingtoneEnabled + "\n"
                + engine + "\n"
                + otherAlertsStatus + "\n"
                + permissionStatus + "\n"
                + versionCode;
    }

    /**
     * Side effect: stores chkSilentMode (false when unset) in silentModeEnabled for the report,
     * then returns it.
     */
    private boolean readSilentMode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        silentModeEnabled = pref.getBoolean("chkSilentMode", false);
        return silentModeEnabled;
    }

    private void showClearDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning!");
        builder.setMessage(R.string.clear_data_warning);
        // Confirming logs an analytics event, wipes every key in the default preferences and
        // closes the host activity.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER).sendEvent("Diagnostics",
                        "Clear Settings", "Clear", 0l);
                clearSettings();
                getActivity().finish();
            }
        });
        // Cancel needs no action; the button dismisses the dialog by itself.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void openTtsInstaller() {
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // install-data action; that case shows a toast instead of crashing.
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "This feature is not available in your phone", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionHelper's request codes reach the mark methods; it ignores any others.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops this fragment off the back stack; failures are swallowed, and the item
                // is still passed to super, whose result is returned.
                try {
                    getFragmentManager().popBackStack();
                } catch (Exception e) {
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only when no check failed; Yes leads to a second confirmation in showClearDataDialog
     * before anything is cleared, and No just closes.
     */
    private void showCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Complete!");
        builder.setMessage(R.string.diag_success_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showClearDataDialog();
            }
        });
        builder.setNegativeButton(R.string.no_im_fine, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnMail).setOnClickListener(clickListener);
        view.findViewById(R.id.btnStartDiagnose).setOnClickListener(clickListener);

        // These must be found before any runDiagnostics call, which sets their drawables without
        // null checks.
        ttsStatusView = (TextView) view.findViewById(R.id.txtTTSStatusDiag);
        talkerStatusView = (TextView) view.findViewById(R.id.txtTalkerStatusDiag);
        callStatusView = (TextView) view.findViewById(R.id.txtCallStatusDiag);
        languageView = (TextView) view.findViewById(R.id.txtLanguageDiag);

        ttsStatusView.setOnClickListener(clickListener);
        talkerStatusView.setOnClickListener(clickListener);
        callStatusView.setOnClickListener(clickListener);
        languageView.setOnClickListener(clickListener);
        view.findViewById(R.id.rlLangDiag).setOnClickListener(clickListener);

        // The casts fail if the host is not an AppCompatActivity or has no support action bar; the
        // exception is swallowed and the title stays unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_diagnostics);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Checks run only on API 16 and later; below that no dialog appears, but the rows are still
     * updated from the current fields. Each green check is set only when its condition holds, and
     * no branch here clears one.
     */
    protected void runDiagnostics() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestContactPermission(this);
            PermissionHelper.requestPhonePermission(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            runChecks();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (ttsEnabled) {
            ttsStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_green_on), null);
        }
        if (talkerEnabled) {
            talkerStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_green_on), null);
        }
        // The call row depends on Prefs.shouldAlertCall rather than on anything runChecks sets.
        if (Prefs.shouldAlertCall(getActivity())) {
            callStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.check_green_on), null);
        }
        // Shows the raw stored language value, or empty text when none is saved.
        languageView.setText(pref.getString("lang_sel", ""));
    }

    /**
     * Replaces permissionStatus, so a contact result starts the string over and drops any phone
     * lines added before it.
     */
    void markContactPermDenied() {
        this.permissionStatus = "Contact Perm : Denied \n";
    }

    void markContactPermAllowed() {
        this.permissionStatus = "Contact Perm : Allowed  \n";
    }

    /**
     * Runs the retry at once with no rationale shown, so the contact request goes ahead
     * immediately.
     */
    void proceedWithRationale(e.a.b_2 callback) {
        callback.a();
    }

    /**
     * Subject and body are encoded, so spaces, newlines, &, # and % in the message and report
     * reach the mail app intact. Building the report may also start permission requests.
     */
    public void sendReport(String message) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links; the
        // body is the user's message followed by the diagnostic report.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String mailStr = "mailto:support@app.example" +
                "?subject=" + Uri.encode("Caller Name Talker") + "&body=" + Uri.encode(message + buildDiagnosticReport());
        Uri data = Uri.parse(mailStr);
        intent.setData(data);
        startActivity(Intent.createChooser(intent, "Send Mail Using"));

    }

    /**
     * Appends, so repeated phone results add one line each until a contact mark replaces the
     * string.
     */
    void markPhonePermAllowed() {
        this.permissionStatus += "Phone Perm : Allowed \n";
    }

    void markPhonePermDenied() {
        this.permissionStatus += "Phone Perm : Denied \n";
    }

    /**
     * The listener is set by setSendListener. After the dialog is recreated that field is null, and
     * the listener is taken again from the target fragment.
     */
    public static class BugReportDialog extends DialogFragment {

        /**
         * Null until setSendListener or the target-fragment fallback in onViewCreated sets it; if
         * it is still null, Send closes the dialog without sending anything.
         */
        private BugReportListener listener;
        private EditText messageInput;

        private OnClickListener clickHandler = new OnClickListener() {

            @Override
            public void onClick(android.view.View view) {
                if (view.getId() == R.id.btnCancel) {
                    BugReportDialog.this.dismiss();
                } else if (view.getId() == R.id.btnSend) {
                    String message = messageInput.getText().toString();
                    // TextUtils.isEmpty rejects only null or empty text, so whitespace-only text
                    // is sent; empty text keeps the dialog open with an error on the field.
                    if (!TextUtils.isEmpty(message)) {
                        // Dismiss first, then hand the message on, so the dialog is gone before
                        // sendReport starts the mail chooser.
                        BugReportDialog.this.dismiss();
                        if (listener != null) {
                            listener.onMessageSend(message);
                        }
                    } else {
                        messageInput.setError(getString(R.string.enter_message));
                    }
                }
            }
        };

        @Override
        public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.btnSend).setOnClickListener(clickHandler);
            view.findViewById(R.id.btnCancel).setOnClickListener(clickHandler);
            messageInput = (EditText) view.findViewById(R.id.editBugReport);
            // The instanceof check also covers a null target, which leaves the listener null.
            if (listener == null && getTargetFragment() instanceof DiagnoseFragment)
                listener = ((DiagnoseFragment) getTargetFragment()).bugReportListener;
        }

        public void setSendListener(BugReportListener listener) {
            this.listener = listener;
        }

        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_contact_dev, container, false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Sets the title on the dialog the framework creates; the body comes from
            // onCreateView.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setTitle(R.string.app_name);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs after super.onStart, when the dialog window exists, widening it to the full
            // width with its height fitted to the content.
            getDialog().getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Implemented by DiagnoseFragment.bugReportListener.
         */
        public interface BugReportListener {
            public void onMessageSend(String message);
        }
    }

}
