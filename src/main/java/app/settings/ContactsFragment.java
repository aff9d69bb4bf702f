/*
 * Lists the device's contacts sorted by display name and opens ContactDetailsDialog for the tapped
 * one. A CursorLoader supplies the full listing, and typing in the SearchView swaps in a cursor
 * from the contacts filter URI through the adapter's FilterQueryProvider. Clearing the search
 * restarts the loader to bring back the full list. The TtsManager fetched here is handed to each
 * dialog so it can read names aloud.
 */
package app.settings;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import app.ads.TtsManager;
import app.util.AnalyticsTracker;

import com.pa.caller.R;

/**
 * Displays all available (phone) contacts on the device to choose custom names for.
 */
public class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Created with no cursor; the first data arrives in onLoadFinished.
     */
    private ContactsAdapter adapter;
    /**
     * Last query text, used to spot the change from non-empty to empty, so the loader restarts
     * once per cleared search and not on every empty update.
     */
    private String searchQuery = null;
    private ListView listView;
    private TtsManager ttsManager;
    /**
     * Holds the most recently shown dialog and is replaced on each tap.
     */
    private ContactDetailsDialog contactDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // If the activity is not an AppCompatActivity or has no action bar, the exception is
        // swallowed and the title is left unset.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.contacts_settings);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_contacts_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listContacts);
        adapter = new ContactsAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        // initLoader reuses an existing loader with id 0 across configuration changes instead of
        // querying again, and restartLoader uses the same id.
        getLoaderManager().initLoader(0, null, this);

        // The idle callback does nothing, because the fragment needs the instance only to pass it
        // to the dialog.
        ttsManager = TtsManager.getInstance(getActivity(), new TtsManager.IdleListener() {
            @Override
            public void onQueueEmpty() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's current cursor may be either the full listing or a filter result,
                // and list positions map one to one onto its rows.
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(position);
                // The number is passed as an empty string, so the dialog works from the contact id
                // alone.
                contactDialog = ContactDetailsDialog.newInstance(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)), "" , ttsManager);
                contactDialog.show(getFragmentManager(), "dialog");
            }
        });

        AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER).sendScreenView("Customize Contacts");
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Filtering already happens on each keystroke, so a submit adds nothing and false leaves
        // the default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // For example, typing "an" filters the list, and deleting back to "" while searchQuery
            // is "an" restarts the loader. Any further empty updates do nothing. The isAdded check
            // keeps the loader manager from being used while the fragment is detached.
            if (TextUtils.isEmpty(query)) {
                if (!TextUtils.isEmpty(searchQuery)) {
                    //Search has been cleared, restore the listing
                    if (isAdded())
                        getLoaderManager().restartLoader(0, null, ContactsFragment.this);
                }
            } else {
                // CursorAdapter's filter runs runQuery on a background thread and then installs
                // the result with changeCursor; before the first load sets a provider, it returns
                // the current cursor unchanged.
                adapter.getFilter().filter(query);
            }
            // Stored after the branch, so the next call compares against this query.
            searchQuery = query;
        } catch (Exception ignored){}
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts_settings, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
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
                getFragmentManager().popBackStack();
            } catch (Exception ignored) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // All columns, no selection and ordering by display name, so every row of the contacts
        // table is listed.
        return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // changeCursor closes the cursor it replaces, such as the filter result of a cleared search.
        adapter.changeCursor(data);
        // Set again on each finished load, replacing the previous provider.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // The text is encoded because it becomes a path segment; "a b" becomes "a%20b".
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
                // The same sort order as the loader keeps filtered results in the same order as
                // the full list.
                return getActivity().getContentResolver().query(uri, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // swapCursor does not close the old cursor, which belongs to the loader.
        adapter.swapCursor(null);
    }

    /**
     * Adapter class to load contacts from cursor and display them in a list view.
     * Uses standard CursorAdapter to minimize necessary resources
     */
    private class ContactsAdapter extends CursorAdapter{

        /**
         * Inflater built once from the adapter's context and reused by newView for every row.
         */
        private LayoutInflater inflater;

        public ContactsAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // bindView runs on each recycled row, so only the name text is updated here while
            // newView handles inflation.
            TextView nameView = (TextView) view.findViewById(R.id.txtContactName);
            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            nameView.setText(contactName);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.contacts_list_item, parent, false);
        }
    }
}
