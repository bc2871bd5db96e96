package com.dorveza.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

/**
 * Looks up the names of the host's contacts.
 */
public class ContactsUtil {

	/**
	 * @param column the data column that holds the number
	 * @return the display name of the contact with that phone number, or the number itself
	 */
	public static String getContactDistplayName(Context context, String number, String column) {
		return getDisplayName(context, number, column, Phone.CONTENT_ITEM_TYPE);
	}

	/**
	 * @param column the data column that holds the address
	 * @return the display name of the contact with that e-mail address, or the address itself
	 */
	public static String getEmailDistplayName(Context context, String email, String column) {
		return getDisplayName(context, email, column, Email.CONTENT_ITEM_TYPE);
	}

	private static String getDisplayName(Context context, String value, String column, String mimetype) {
		String name = value;
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.DISPLAY_NAME }, column + " = ? AND " + Data.MIMETYPE + " = ?",
				new String[] { value.trim(), mimetype }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	private ContactsUtil() {
	}
}
