/*
 * Shows one address-book contact in a dialog where the user can mute it, set a custom spoken name,
 * hear the name read aloud and save the result to CallerDatabase. onCreateDialog reads the id and
 * number from the arguments, and onViewCreated loads the stored record and the address-book name
 * and fills the controls. One shared click listener routes every button. Nothing is written until
 * Save succeeds, and Reset changes only the controls.
 */
package app.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ads.TtsManager;
import app.contact.ContactDetails;
import app.database.CallerDatabase;
import app.util.AnalyticsTracker;
import app.util.ContactUtil;
import app.util.Prefs;

import com.pa.caller.R;

/**
 * Dialog to display contact details for selected contacts
 */
public class ContactDetailsDialog extends DialogFragment {

    private int contactId;
    private String phoneNumber;
    /**
     * Stored record for this contact, or null when none exists; a loaded one keeps its row index,
     * so saving updates that row instead of inserting a new one.
     */
    private ContactDetails contact;
    private ToggleButton muteToggle, customizeToggle;
    private TextView saveView, cancelView, resetView;
    private EditText nameEdit;
    private ImageButton readNameButton;
    /**
     * Address-book name kept so Reset can put it back; it stays null when the contact is not
     * found.
     */
    private String originalName;
    private TtsManager ttsManager;

    /**
     * New instance creator to create a new dialog instance and set state values. The id and number
     * go in the arguments, which survive when the system recreates the dialog.
     */
    public static ContactDetailsDialog newInstance(int contactId, String number, TtsManager ttsManager){
        ContactDetailsDialog dialog = new ContactDetailsDialog();
        Bundle args = new Bundle();
        args.putInt("contactId", contactId);
        args.putString("number", number);
        dialog.setArguments(args);
        dialog.ttsManager = ttsManager;
        return dialog;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity against the fields set in onViewCreated. The read
            // button speaks whatever the field holds now, whether or not it has been saved.
            if(v == readNameButton){
                String name = nameEdit.getText().toString();
                ttsManager.enqueueFlagged(name, false);
            } else if(v==saveView){
                // saveContact returns false when validation fails, which leaves the dialog open so
                // the name can be corrected.
                if(saveContact())
                    dismiss();
            } else if(v == cancelView){
                dismiss();
            } else if(v == customizeToggle){
                updateNameFieldState();
            } else if(v == resetView){
                // Reset changes only the controls; the stored record stays as it is until Save is
                // pressed.
                customizeToggle.setChecked(false);
                muteToggle.setChecked(false);
                nameEdit.setText(originalName);
                updateNameFieldState();
            }
        }
    };


    /**
     * Called after each change to customizeToggle, including the ones made in Reset and
     * onViewCreated, because setChecked does not fire the click listener.
     */
    private void updateNameFieldState() {
        nameEdit.setEnabled(customizeToggle.isChecked());
    }

    private boolean saveContact(){
        String customName = nameEdit.getText().toString();
        // A custom name must not be empty while customizing is on. With it off, the field text is
        // still stored as the name.
        if(customizeToggle.isChecked() && TextUtils.isEmpty(customName)){
            Prefs.showWarningDialog(getActivity(), getString(R.string.custom_name_alert));
            return false;
        }
        if(contact==null)
            contact = new ContactDetails();
        contact.setMuted(muteToggle.isChecked());
        contact.setNameCustomized(customizeToggle.isChecked());
        // Id and number are set on every save, so a newly created record gets them and a loaded
        // one has them overwritten.
        contact.setContactId(contactId);
        contact.setName(customName);
        contact.setNumber(phoneNumber);
        CallerDatabase.getInstance(getActivity()).saveContact(contact);
        //Records the status of the contact on analytics server
        AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER)
                .sendEvent("Customize Contact", "Mute : "+muteToggle.isChecked(), "Custom : "+customizeToggle.isChecked() , 1L);

        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, and DialogFragment sets the
        // content later, so the window is styled here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        contactId = getArguments().getInt("contactId");
        phoneNumber = getArguments().getString("number");
        // A recreated dialog has no speech queue, so the activity's one is fetched again.
        if(ttsManager == null)
            ttsManager = TtsManager.getInstance(getActivity(), null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout draw its own shape, while the dim flag
        // darkens the activity behind.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.dialog_contacts_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Load contact details from database
        contact = CallerDatabase.getInstance(getActivity()).getContact(contactId);

        //Inflate the interface elements
        nameEdit = (EditText) view.findViewById(R.id.editContactName);
        readNameButton = (ImageButton) view.findViewById(R.id.btnReadName);
        readNameButton.setOnClickListener(clickListener);
        // The address-book name is loaded even when a custom one is stored, so Reset always has a
        // name to restore.
        ContactDetails fromAddressBook = ContactUtil.loadContact(getActivity(), contactId);
        if(fromAddressBook!=null) {
            originalName = fromAddressBook.getName();
            nameEdit.setText(originalName);
        }
        muteToggle = (ToggleButton) view.findViewById(R.id.checkMuteContact);
        customizeToggle = (ToggleButton) view.findViewById(R.id.checkCustomizeName);
        customizeToggle.setOnClickListener(clickListener);
        cancelView = (TextView) view.findViewById(R.id.txtCancelContact);
        cancelView.setOnClickListener(clickListener);
        saveView = (TextView) view.findViewById(R.id.txtSaveContact);
        saveView.setOnClickListener(clickListener);
        resetView = (TextView) view.findViewById(R.id.txtResetDefaults);
        resetView.setOnClickListener(clickListener);
        // A stored name replaces the address-book one only when its flag is set. For example, a
        // stored name with flag 0 shows the address-book name and an unchecked toggle.
        if(contact!=null) {
            muteToggle.setChecked(contact.isMuted());
            if(contact.isNameCustomized()){
                customizeToggle.setChecked(true);
                nameEdit.setText(contact.getName());
            }
        }

        // Runs last so that the field's enabled state matches the restored toggle.
        updateNameFieldState();
    }
}
