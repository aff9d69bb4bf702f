/*
 * Turns a caller's phone number into the text to be spoken, plus single-row contact lookups.
 * resolveDisplayName finds the number in the phone lookup table. Then, according to the
 * "namePreference" setting, it may swap the display name for the nickname or for given, family or
 * phonetic parts of the contact's structured-name row. A result that reads as a number is spaced
 * out character by character. The other methods return a contact id, a ContactDetails entry or a
 * nickname.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pa.caller.R;

import app.contact.ContactDetails;

public class ContactUtil {

	/**
	 * Returns the _ID of the first matching row, or -1 when nothing matches or the query returns
	 * null.
	 */
	public static int lookupContactId(Context context, String number) {
		int contactId = -1;

		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { BaseColumns._ID }, null, null, null);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				contactId = cursor.getInt(0);
			}
		}
		try {
			cursor.close();
		} catch (Exception ex) {
		}
		return contactId;
	}

	/**
	 * The entry holds the contact id and the display name as its name. Returns null when no row is
	 * found.
	 */
	public static ContactDetails loadContact(Context context, int contactId) {
		Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, Uri.encode("" + contactId));
		// returns null if the contact is not found
		Cursor cursor = context.getContentResolver().query(uri, new String[] { Contacts.DISPLAY_NAME, BaseColumns._ID }, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ContactDetails entry = new ContactDetails();
				entry.setContactId(contactId);
				entry.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
				cursor.close();
				return entry;
			}
			cursor.close();
		}

		return null;
	}

	public static String resolveDisplayName(Context context, String number) {
		String result = null;
		// A null or empty number gives the "editUnknownName" preference, or "" when that
		// preference is unset.
		if (number == null || number.length() == 0) {
			result = Prefs.getStringPreference(context, "editUnknownName");
			return result == null ? "" : result;
		}

		String displayName = number;

		// With "chkOnlyContacts" on, a number with no matching contact yields "" instead of the
		// number itself.
		boolean onlyContacts = Prefs.getPreferences(context).getBoolean("chkOnlyContacts", false);
		if (onlyContacts)
			displayName = "";

		int contactId = -1;

		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { BaseColumns._ID, Contacts.DISPLAY_NAME }, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Every row is read and the last one wins, so with several matching contacts both
				// the name and the id come from the final row.
				while (cursor.moveToNext()) {
					displayName = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
					contactId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				}
			}
			cursor.close();
		}

		String namePre = Prefs.getStringPreference(context, "namePreference");
		String[] nameOptions = context.getResources().getStringArray(R.array.name_pref_array);

		if (contactId != 0) {
			// Option 0 of name_pref_array, or no saved preference, keeps the lookup's display
			// name. The other options are matched by array position: 1 first then last, 2 first
			// only, 3 nickname, 4 phonetic, 5 last then first.
			if (namePre != null && !namePre.equals(nameOptions[0])) {

				if (nameOptions[3].equals(namePre)) {
					// nick name

					String nickName = findNickname(context, "" + contactId);
					// A null or empty nickname keeps the current display name.
					if (!TextUtils.isEmpty(nickName)) {
						displayName = nickName;
					}
				} else {

					String firstName = "";
					String lastName = "";
					String phonetic_name = "";

					Cursor dataCursor = cr.query(Data.CONTENT_URI, new String[] { StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, StructuredName.PHONETIC_NAME }, Data.CONTACT_ID + "=? AND "
							+ Data.MIMETYPE + "=?", new String[] { contactId + "", StructuredName.CONTENT_ITEM_TYPE }, null);

					if (dataCursor != null) {
						if (dataCursor.getCount() > 0) {

							// Only the first structured-name row of the contact is used.
							if (dataCursor.moveToNext()) {
								firstName = dataCursor.getString(dataCursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
								lastName = dataCursor.getString(dataCursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
								phonetic_name = dataCursor.getString(dataCursor.getColumnIndexOrThrow(StructuredName.PHONETIC_NAME));

								DebugLog.log("First Name " + firstName);
								DebugLog.log("Last Name " + lastName);
								DebugLog.log("Phonetic Name " + phonetic_name);

								// first then last
								if (nameOptions[1].equals(namePre)) {
									// The parts are joined with a space, so they are spoken as two words.
									displayName = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
								}
								// only first
								else if (nameOptions[2].equals(namePre)) {
									// No given name keeps the display name.
									if (!TextUtils.isEmpty(firstName)) {
										displayName = firstName;
									}
								}
								// phonetic
								else if (nameOptions[4].equals(namePre)) {
									// With no phonetic name, the current display name is kept.
									if (!TextUtils.isEmpty(phonetic_name)) {
										displayName = phonetic_name;
									}
								}
								// last then first
								else if (nameOptions[5].equals(namePre)) {
									// As in the first-then-last case, a missing part becomes "",
									// so a given name "Ann" with no family name yields " Ann".
									displayName = (lastName == null ? "" : lastName) + " " + (firstName == null ? "" : firstName);
								}
							}
						}
						dataCursor.close();
					}
				}

			}
		}

		// isGlobalPhoneNumber catches dialable strings. The parse fallback also accepts plain
		// integers that fit an int, with an optional leading "+"; for example "+12345" parses as
		// 12345 and counts as a number.
		boolean isNumber = PhoneNumberUtils.isGlobalPhoneNumber(displayName);
		if (!isNumber) {
			try {
				if (displayName.startsWith("+")) {
					Integer.parseInt(displayName.substring(1));
				} else {
					Integer.parseInt(displayName);
				}
				isNumber = true;
			} catch (Exception ex) {
				isNumber = false;
			}

		}

		// numbers are spoken digit by digit
		if (isNumber) {
			String temp = "";

			// For example, "555" becomes "5 5 5 ", with a trailing space.
			for (int i = 0; i < displayName.length(); i++) {
				temp = temp + displayName.charAt(i) + " ";
			}
			displayName = temp;
		}

		DebugLog.log(displayName);
		return displayName;
	}

	/**
	 * Returns "" when the query returns null, the name from the last nickname row when there are
	 * several, and null when the contact has no nickname row.
	 */
	public static String findNickname(Context context, String contact_id) {

		Cursor dataCursor = context.getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] { contact_id, Nickname.CONTENT_ITEM_TYPE }, null);

		if (dataCursor == null) {
			return "";
		}

		String nickName = null;
		while (dataCursor.moveToNext()) {
			nickName = dataCursor.getString(dataCursor.getColumnIndexOrThrow(Nickname.NAME));
		}
		dataCursor.close();

		if (nickName != null) {
			DebugLog.log("Nick Name " + nickName);
		}

		return nickName;
	}

}
