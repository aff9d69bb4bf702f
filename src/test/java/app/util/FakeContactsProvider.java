package app.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's contacts provider: unknown columns throw, as on a device. */
public class FakeContactsProvider extends ContentProvider {
    // _id, display_name, number, given, family, phonetic, nickname
    private static final Object[][] PEOPLE = {
            {7, "John Smith", "5551234", "Jonathan", "Smith", "Jon Smyth", "Johnny"},
            {3, "Anna Lee", "5559876", "Anna", "Lee", null, null},
            {5, "Bob Stone", "5554444", null, "Stone", null, null}};

    public static void register() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        boolean data = path.get(0).equals("data");
        List<String> cols = Arrays.asList(data ? new String[]{"contact_id", "mimetype", "data1", "data2",
                "data3", "phonetic_name"} : new String[]{"_id", "display_name", "number"});
        List<Object[]> rows = new ArrayList<>();
        for (Object[] p : PEOPLE) {
            if (data) {
                if (!p[0].toString().equals(args[0])) continue;
                if (args[1].equals(StructuredName.CONTENT_ITEM_TYPE))
                    rows.add(new Object[]{p[0], args[1], p[1], p[3], p[4], p[5]});
                else if (args[1].equals(Nickname.CONTENT_ITEM_TYPE) && p[6] != null)
                    rows.add(new Object[]{p[0], args[1], p[6], null, null, null});
            } else if (path.get(0).equals("phone_lookup") ? p[2].equals(last.replaceAll("\\D", ""))
                    : path.size() == 1 || (path.size() == 2 ? p[0].toString().equals(last)
                    : (" " + p[1]).toLowerCase().contains(" " + last.toLowerCase()))) {
                rows.add(p);
            }
        }
        if (sort != null) rows.sort((a, b) -> a[1].toString().compareTo(b[1].toString()));
        MatrixCursor cursor = new MatrixCursor(projection == null ? cols.toArray(new String[0]) : projection);
        for (Object[] row : rows) {
            MatrixCursor.RowBuilder out = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                if (!cols.contains(column)) throw new IllegalArgumentException("Invalid column " + column);
                out.add(row[cols.indexOf(column)]);
            }
        }
        return cursor;
    }

    public boolean onCreate() { return true; }

    public String getType(Uri uri) { return null; }

    public Uri insert(Uri uri, ContentValues values) { return null; }

    public int delete(Uri uri, String s, String[] a) { return 0; }

    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
