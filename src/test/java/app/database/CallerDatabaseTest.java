/*
 * Checks CallerDatabase against Robolectric's SQLite: contact save and update, the app selection
 * flags, and upgrades from old schemas. The upgrade test creates version 1 to 3 files by hand.
 * Each must end up identical to a fresh install in version, table SQL and seeded rows.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.contact.ContactDetails;
import app.contact.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallerDatabaseTest {
    /**
     * Must match the file name CallerDatabase opens, or the upgrade test would create a separate
     * file.
     */
    private static final String FILE = "caller_talker.sqlite";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Closing the singleton's handle lets the next test delete or reopen the file.
     */
    @After
    public void closeDatabase() {
        CallerDatabase.getInstance(app).close();
    }

    private static AppInfo app(String pkg, boolean selected) {
        AppInfo info = new AppInfo();
        info.setPackageName(pkg);
        info.setSelected(selected);
        return info;
    }

    /**
     * Lists the selected package names, each followed by ";", in the order getCustomApps returns
     * them.
     */
    private String selectedApps() {
        String s = "";
        for (AppInfo info : CallerDatabase.getInstance(app).getCustomApps())
            s += info.isSelected() ? info.getPackageName() + ";" : "";
        return s;
    }

    private static String text(ContactDetails e) {
        return e.getName() + "|" + e.getNumber() + "|" + e.isMuted() + "|" + e.isNameCustomized();
    }

    @Test
    public void contactSavedNewThenUpdatedReadsBack() {
        CallerDatabase db = CallerDatabase.getInstance(app);
        ContactDetails entry = new ContactDetails();
        entry.setContactId(7);
        entry.setName("Johnny");
        entry.setMuted(true);
        entry.setNumber("555-1234");
        db.saveContact(entry);
        ContactDetails stored = db.getContact(7);
        // The dash is removed from the stored number, and nameCustomized reads false because it
        // was never set.
        assertEquals("Johnny|5551234|true|false", text(stored));
        stored.setName("John B");
        stored.setMuted(false);
        stored.setNameCustomized(true);
        // Saving the entry read back, with the same id 7, overwrites the first save.
        db.saveContact(stored);
        assertEquals("John B|5551234|false|true", text(db.getContact(7)));
    }

    @Test
    public void seededAppsFollowSaveAppAndSaveApps() {
        CallerDatabase db = CallerDatabase.getInstance(app);
        // A fresh file is seeded with 12 apps, none of them selected.
        assertEquals(12, db.getCustomApps().size());
        assertEquals("", selectedApps());
        db.saveApp(app("com.whatsapp", true));
        // "com.unknown" is not seeded, so saving it leaves isAppSelected false.
        db.saveApp(app("com.unknown", true));
        assertTrue(db.isAppSelected("com.whatsapp") && !db.isAppSelected("com.unknown"));
        // Each item is applied on its own: whatsapp is cleared and viber is set, leaving viber as
        // the only selected app.
        db.saveApps(Arrays.asList(app("com.whatsapp", false), app("com.viber.voip", true)));
        assertTrue(!db.isAppSelected("com.whatsapp") && db.isAppSelected("com.viber.voip"));
        assertEquals("com.viber.voip;", selectedApps());
    }

    /** Opens the file through the app, then lists its version, tables and seeded apps. */
    private String openThroughApp() {
        // getCustomApps makes the app open, create or upgrade the file. The file is then closed so
        // it can be reopened directly.
        CallerDatabase.getInstance(app).getCustomApps();
        CallerDatabase.getInstance(app).close();
        SQLiteDatabase db = app.openOrCreateDatabase(FILE, 0, null);
        // Builds "v<version>", then the name and SQL of each table, then every column of every
        // custom_apps row.
        String s = "v" + db.getVersion();
        for (String q : new String[]{"SELECT name, sql FROM sqlite_master WHERE type='table' ORDER BY name",
                "SELECT * FROM custom_apps ORDER BY _id"}) {
            Cursor c = db.rawQuery(q, null);
            while (c.moveToNext())
                for (int i = 0; i < c.getColumnCount(); i++) s += "|" + c.getString(i);
            c.close();
        }
        db.close();
        return s;
    }

    @Test
    public void versionOneTwoAndThreeUpgradeToTheFreshSchemaAndSeeds() {
        // The result for a fresh install is the baseline each upgraded file must equal.
        String fresh = openThroughApp();
        for (int version = 1; version <= 3; version++) {
            app.deleteDatabase(FILE);
            SQLiteDatabase old = app.openOrCreateDatabase(FILE, 0, null);
            old.execSQL("CREATE  TABLE custom_apps (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, "
                    + "pkg_name VARCHAR NOT NULL  UNIQUE , selected BOOL DEFAULT 0)");
            // Version 1 has only custom_apps, while versions 2 and 3 also have contacts_details.
            if (version > 1)
                old.execSQL("CREATE TABLE contacts_details(_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
                        + "contact_id NUMERIC, custom_name TEXT NOT NULL , mute_contact INTEGER NOT NULL  DEFAULT 0, "
                        + "name_custom_flag INTEGER DEFAULT 0, contact_number TEXT)");
            // Rows use explicit ids, so equality requires the upgrade to end with the same rows
            // and ids as a fresh install, whatever ids the old file held.
            old.execSQL("INSERT INTO custom_apps VALUES(0, 'com.whatsapp',0), (10,'com.google.android.gm',0)");
            if (version == 3)
                old.execSQL("INSERT INTO custom_apps VALUES(30, 'org.telegram.messenger',0), "
                        + "(40, 'com.imo.android.imoim',0), (50, 'jp.naver.line.android',0), (60, 'com.tencent.mm',0)");
            // Setting the stored version makes the app see an old file and run its upgrade.
            old.setVersion(version);
            old.close();
            // The message names the version whose upgrade differs.
            assertEquals("version " + version, fresh, openThroughApp());
        }
    }
}
