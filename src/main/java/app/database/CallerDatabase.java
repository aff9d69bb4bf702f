package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import app.contact.AppInfo;
import app.contact.ContactDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to handle all the communication with the sqlite database
 */
public class CallerDatabase {

    /**
     * Shared by every caller, and rebuilt by getInstance after close() clears it.
     */
    private static CallerDatabase instance;
    private DbHelper dbHelper;

    private CallerDatabase(Context context){
        // Raising this version makes SQLiteOpenHelper run onUpgrade with the stored old version,
        // so a new version needs a matching onUpgrade step.
        dbHelper = new DbHelper(context, "caller_talker.sqlite", null, 4);
    }

    /**
     * Method to convert the database cursor to {@link ContactDetails} for further processing.
     * @param cursor    Database item cursor
     * @return {@link ContactDetails} instance
     */
    private ContactDetails readContact(Cursor cursor){
        // Columns map to fields: contact_id to contactId, mute_contact to muted, custom_name to
        // name, name_custom_flag to nameCustomized, and contact_number to number. saveContact
        // writes the same pairs, so the two must change together.
        ContactDetails entry = new ContactDetails();
        entry.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
        entry.setContactId(cursor.getInt(cursor.getColumnIndex("contact_id")));
        entry.setMuted(cursor.getInt(cursor.getColumnIndex("mute_contact")) == 1);
        entry.setName(cursor.getString(cursor.getColumnIndex("custom_name")));
        entry.setNameCustomized(cursor.getInt(cursor.getColumnIndex("name_custom_flag")) == 1);
        // The stored number is reversed, so it is reversed back for the entry.
        entry.setNumber(PhoneNumberUtils.getStrippedReversed(cursor.getString(cursor.getColumnIndex("contact_number"))));
        return entry;
    }

    /**
     * Class instance getter, used to initialize the single instance that is allowed to be active
     *
     * @param context   Application context
     */
    public static CallerDatabase getInstance(Context context){
        // Recreate the instance if none exists or its helper has been closed
        if(instance==null || instance.dbHelper==null)
            instance = new CallerDatabase(context);
        // Once built, the same instance is returned whatever context is passed.
        return instance;
    }


    /**
     * Public interface to close the database connection and clear database instance
     *
     * @see #getInstance(Context context)
     */
    public void close() {
        // This acts on the static instance, not on this. Any exception is swallowed, including one
        // from the instance already being null, so a second close does nothing.
        try{
            instance.dbHelper.close();
            instance.dbHelper=null;
            instance=null;
        }catch (Exception ignored){}
    }

    /**
     * Method to retrieve the stored details of a contact by its contact id
     * @param contactId   ID of the contact
     * @return {@link ContactDetails} containing contact details, or null if no record exists for this contact
     */
    public ContactDetails getContact(int contactId) {

        // A negative id returns null without opening the database.
        if(contactId<0)
            return null;

        ContactDetails entry = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM contacts_details WHERE contact_id =" + contactId, null);

        if(cursor!=null && cursor.getCount()!=0){
            // When several rows share a contact_id, only the first is read.
            cursor.moveToFirst();
            entry = readContact(cursor);
        }

        if(cursor!=null)
            cursor.close();
        // Each method closes the database it opened. The helper opens it again on the next get
        // call.
        db.close();

        return entry;
    }


    /**
     * Fetches the list of custom applications and their detail from the database.
     * @return List of AppInfo objects representing apps available
     */
    public List<AppInfo> getCustomApps() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        Cursor cursor = db.query(
                "custom_apps",
                null,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null && cursor.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits every row from the
            // first.
            while (cursor.moveToNext()) {
                AppInfo appInfo = new AppInfo();
                appInfo.setCount(cursor.getInt(cursor.getColumnIndex("_id")));
                appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("pkg_name")));
                // Any non-zero value in the selected column counts as selected.
                appInfo.setSelected(cursor.getInt(cursor.getColumnIndex("selected")) == 0 ? false : true);
                appInfoList.add(appInfo);
            }
        }
        cursor.close();
        db.close();
        return appInfoList;
    }

    public void saveContact(ContactDetails details){

        ContentValues values = new ContentValues();
        values.put("contact_id", details.getContactId());
        values.put("mute_contact", (details.isMuted())?1:0);
        values.put("custom_name", details.getName());
        values.put("name_custom_flag", details.isNameCustomized()?1:0);
        // The number is stored stripped of separators and reversed, so any match on contact_number
        // must use the same form.
        values.put("contact_number", PhoneNumberUtils.getStrippedReversed(details.getNumber()));


        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //A non-negative index means an existing record, perform update
        if(details.getIndex()>=0){
            values.put("_id", details.getIndex());
            // This only updates. If no row has this _id, nothing is written and no insert follows.
            db.update("contacts_details", values, "_id=?", new String[]{details.getIndex() + ""});

            //Else item is a new one, add us a fresh record
        } else {
            // _id is left out so that AUTOINCREMENT assigns it.
            db.insert("contacts_details", null, values);
        }

        db.close();
    }

    /**
     * Updates status of an application with its current checked state.
     *
     * @param info AppInfo instance containing the description of this app
     */
    public void saveApp(AppInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pkg_name", info.getPackageName());
        // A Boolean is stored as 1 or 0, which matches the selected=1 test in isAppSelected.
        values.put("selected", info.isSelected());
        // Only rows seeded in custom_apps can change. An unknown package name is not added.
        db.update("custom_apps", values, "pkg_name=?", new String[]{info.getPackageName()});
        db.close();
    }

    /**
     * Same per-item update as saveApp, with one open and close for the whole list.
     */
    public void saveApps(List<AppInfo> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (AppInfo info : list) {
            ContentValues values = new ContentValues();
            values.put("pkg_name", info.getPackageName());
            values.put("selected", info.isSelected());
            db.update("custom_apps", values, "pkg_name=?", new String[]{info.getPackageName()});
        }
        db.close();
    }

    /**
     * Checks if the database has an app in the list and selected state or not
     *
     * @param packageName   Name of the package to be checked
     * @return  true if the database has the item and its selected state is true
     */
    public synchronized boolean isAppSelected(String packageName){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean flag;
        // The query already keeps only rows with selected=1, so any returned row makes the result
        // true.
        Cursor cursor = db.query(
                "custom_apps",
                new String[]{"selected"},
                "pkg_name = ? AND selected=?",
                new String[]{packageName, "1"},
                null,
                null,
                null
        );
        if (cursor != null && cursor.getCount() > 0) {
            flag = false;
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("selected")) == 0) {
                    flag = false;
                    continue;
                }
                flag = true;
            }
        } else
            flag = false;

        cursor.close();
        db.close();
        return flag;
    }

    private class DbHelper extends SQLiteOpenHelper{

        /**
         * pkg_name is UNIQUE, so the same package cannot be seeded twice.
         */
        private String createAppsTable = "CREATE  TABLE custom_apps (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, pkg_name VARCHAR NOT NULL  UNIQUE , selected BOOL DEFAULT 0)";

        private String createContactsTable = "CREATE TABLE contacts_details("
                +"_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
                +"contact_id NUMERIC, "
                +"custom_name TEXT NOT NULL , "
                +"mute_contact INTEGER NOT NULL  DEFAULT 0, "
                +"name_custom_flag INTEGER DEFAULT 0, "
                +"contact_number TEXT"+
                ")";

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets the full current schema and every seeded row here, and
            // onUpgrade is not run. Seeded ids are fixed and all rows start unselected.
            db.execSQL(createAppsTable);
            db.execSQL(createContactsTable);
            db.execSQL("INSERT INTO custom_apps VALUES(0, 'com.whatsapp',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(10,'com.google.android.gm',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(30, 'org.telegram.messenger',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(40, 'com.imo.android.imoim',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(50, 'jp.naver.line.android',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(60, 'com.tencent.mm',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(20, 'com.facebook.orca',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(70, 'com.twitter.android',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(80, 'com.google.android.talk',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(100, 'com.skype.raider',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(101, 'com.facebook.katana',0)");
            db.execSQL("INSERT INTO custom_apps VALUES(102, 'com.viber.voip',0)");


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 databases lack contacts_details.
            if(oldVersion==1)
                db.execSQL(createContactsTable);
            // The blocks add up: an older version runs every later block, so version 1 runs all
            // three. Together they insert the same rows and ids that onCreate seeds.
            if (oldVersion <= 2) {
                db.execSQL("INSERT INTO custom_apps VALUES(30, 'org.telegram.messenger',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(40, 'com.imo.android.imoim',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(50, 'jp.naver.line.android',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(60, 'com.tencent.mm',0)");
            }
            if(oldVersion<=3){
                db.execSQL("INSERT INTO custom_apps VALUES(20, 'com.facebook.orca',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(70, 'com.twitter.android',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(80, 'com.google.android.talk',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(100, 'com.skype.raider',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(101, 'com.facebook.katana',0)");
                db.execSQL("INSERT INTO custom_apps VALUES(102, 'com.viber.voip',0)");
            }
        }
    }
}
