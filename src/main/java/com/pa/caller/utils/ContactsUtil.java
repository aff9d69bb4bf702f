package com.pa.caller.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Utility class to perform all operations on Contacts
 * 
 */
public class ContactsUtil {

	/** 
	 * Method to lookup the contact name for a given phone number
	 */
	public static String lookupContactNickName(Context context,
			String phNumber) {
		// Set the default contact name
		String contactName = "";
		// Returns an empty string when the number is missing or the query gives no cursor. Returns
		// null when the cursor has no rows.
		if (phNumber == null || phNumber.length() == 0) {
			return contactName;
		}
		// Define the parameters of Contacts Content Provider that needs to be
		// queried
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));

		ContentResolver resolver = context.getContentResolver();
		// Query Contacts Content Provider for a Contact with the speified
		// Phone number
		Cursor lookupCursor = resolver.query(lookupUri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME},
				null, null, null);
		if (lookupCursor != null) {
			// no matching row yields null
			contactName = null;
			// If several rows match, the last one wins.
			while (lookupCursor.moveToNext()) {
				contactName = lookupCursor
						.getString(lookupCursor
								.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			lookupCursor.close();
			if (contactName != null) {
				AppLog.logError(contactName); // Debug Logs
			}
		}
		return contactName;
	}

}
