/*
 * Robolectric tests for the contacts section of MainActivity: the contact list filled from
 * FakeContactsProvider, filtering through the action bar's SearchView, and the details dialog that
 * opens when a row is tapped. Setup makes AsyncTasks run inline and registers the fake provider
 * before the activity is built, so one main-looper idle is enough to fill the list. The helpers
 * tapContact, findDialog, click and state share the dialog and name fields. findDialog has to run
 * again whenever the dialog is created or recreated, because its views are replaced each time.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;

import app.database.CallerDatabase;
import app.util.FakeContactsProvider;

import com.pa.caller.R;
import com.pa.caller.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    /**
     * Expected list content in adapter order, in the form names() builds it: each name followed by
     * ';'. Tests compare exact strings, so both order and separators matter.
     */
    private static final String ALL = "Anna Lee;Bob Stone;John Smith;";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    private View dialog;
    private EditText name;

    @Before
    public void openContactsTile() {
        // With an inline executor, background loading finishes on the calling thread rather than
        // on a worker thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Registered before setup so that the activity's first contacts query already sees the
        // fake rows.
        FakeContactsProvider.register();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.navigate(4);
        // Runs queued main-thread work, such as the fragment transaction started by navigate(4),
        // before the list view is looked up.
        idle();
        list = (ListView) activity.findViewById(R.id.listContacts);
    }

    @After
    public void closeDatabase() {
        CallerDatabase.getInstance(activity).close();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a fresh view at each position and reads it as a TextView, so this only
     * works while a row layout is a single TextView; three rows give ALL.
     */
    private String names() {
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s += ((TextView) list.getAdapter().getView(i, null, list)).getText() + ";";
        return s;
    }

    private void tapContact(int position) {
        // Clicks with a null view and id 0; the dialog fragment is only committed after idle,
        // which is why findDialog comes after it.
        list.performItemClick(null, position, 0);
        idle();
        findDialog();
    }

    /** Taps read-name, lets the engine start and returns what it spoke. */
    private String readName() {
        click(R.id.btnReadName);
        // The click creates the engine, but the asserted text is checked only after the init
        // listener is told SUCCESS; without that call getLastSpokenText would have nothing to
        // report.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private void findDialog() {
        // The dialog is found by the tag "dialog" on the framework FragmentManager; getView
        // returns its content view, whose children the other helpers read.
        dialog = ((ContactDetailsDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getView();
        name = (EditText) dialog.findViewById(R.id.editContactName);
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Name, mute, customize, name field enabled. */
    private String state() {
        // Example: a fresh contact reads "John Smith|false|false|false", meaning name text, mute
        // off, customize off, and a name field that cannot be edited.
        return name.getText() + "|" + ((ToggleButton) dialog.findViewById(R.id.checkMuteContact)).isChecked() + "|"
                + ((ToggleButton) dialog.findViewById(R.id.checkCustomizeName)).isChecked() + "|" + name.isEnabled();
    }

    private boolean dialogOpen() {
        return activity.getFragmentManager().findFragmentByTag("dialog") != null;
    }

    @Test
    public void listsContactsAndSearchFiltersThem() {
        assertEquals(ALL, names());
        // The search item is reached through its action-bar view and expanded first, so that
        // getActionView returns the live SearchView.
        MenuItem item = ((ActionMenuItemView) activity.findViewById(R.id.action_search)).getItemData();
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // "st" keeps only "Bob Stone", whose "St" matches the lowercase query, so the filter
        // ignores case.
        search.setQuery("st", false);
        idle();
        assertEquals("Bob Stone;", names());
        // An empty query brings back the full list in its original order.
        search.setQuery("", false);
        idle();
        assertEquals(ALL, names());
    }

    @Test
    public void savedCustomNameAndMuteShowWhenContactOpensAgain() {
        // Position 2 is John Smith in ALL.
        tapContact(2);
        // The name field stays disabled until customize is switched on.
        assertEquals("John Smith|false|false|false", state());
        click(R.id.checkCustomizeName);
        assertEquals("John Smith|false|true|true", state());
        name.setText("Johnny B");
        click(R.id.checkMuteContact);
        click(R.id.txtSaveContact);
        // A successful save dismisses the dialog.
        assertFalse(dialogOpen());
        tapContact(2);
        // Reopening the same row shows the stored custom name and mute state, not the provider's
        // name.
        assertEquals("Johnny B|true|true|true", state());
    }

    @Test
    public void emptyCustomNameWarnsResetRestoresReadSpeaksCancelCloses() {
        tapContact(0);
        click(R.id.checkCustomizeName);
        name.setText("");
        // An empty custom name is refused: the save shows an alert and leaves the dialog open.
        click(R.id.txtSaveContact);
        assertEquals(activity.getString(R.string.custom_name_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialogOpen());

        click(R.id.checkMuteContact);
        // Reset brings back the contact's own name and clears both toggles, including the mute set
        // just before it.
        click(R.id.txtResetDefaults);
        assertEquals("Anna Lee|false|false|false", state());

        assertEquals("Anna Lee", readName());
        click(R.id.txtCancelContact);
        assertFalse(dialogOpen());
        // Cancel writes nothing, so the lookup by id 3 stays null.
        assertNull(CallerDatabase.getInstance(activity).getContact(3));
    }

    @Test
    public void recreatedDialogStillSpeaksAndSavesItsContact() {
        tapContact(2);
        // recreate destroys and rebuilds the activity while the fragment manager restores the
        // dialog, so the activity field, the idle and findDialog all have to be renewed.
        activity = controller.recreate().get();
        idle();
        findDialog();
        assertEquals("John Smith|false|false|false", state());
        assertEquals("John Smith", readName());
        click(R.id.checkMuteContact);
        click(R.id.txtSaveContact);
        // Saving from the restored dialog still stores mute under the contact's id 7.
        assertTrue(CallerDatabase.getInstance(activity).getContact(7).isMuted());
    }
}
