package com.dorveza;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import stubs.HostProvider;

/**
 * Registers the host's providers (stubs.HostProvider) and fills them as the host would.
 */
public class HostStandIns {

	public static void register() {
		Robolectric.setupContentProvider(HostProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(HostProvider.class, "call_log");
		Robolectric.setupContentProvider(HostProvider.class, "sms");
	}

	public static void addPhone(Context context, long contactId, String name, String number) {
		addData(context, contactId, name, Phone.CONTENT_ITEM_TYPE, number);
	}

	public static void addEmail(Context context, long contactId, String name, String address) {
		addData(context, contactId, name, Email.CONTENT_ITEM_TYPE, address);
	}

	/** Adds a group and makes each contact a member. */
	public static long addGroup(Context context, String title, long... contactIds) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		Uri uri = context.getContentResolver().insert(Uri.parse("content://com.android.contacts/groups"), values);
		long groupId = Long.parseLong(uri.getLastPathSegment());
		for (long contactId : contactIds) {
			addData(context, contactId, null, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId));
		}
		return groupId;
	}

	public static void addData(Context context, long contactId, String name, String mimetype, String data1) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("display_name", name);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), values);
	}

	/** A new incoming SMS (type 1) in the host's SMS store. */
	public static void receiveSms(Context context, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", System.currentTimeMillis());
		values.put("type", 1);
		values.put("body", body);
		values.put("thread_id", 1);
		context.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/** A new call of the given type (3: missed) in the host's call log. */
	public static void call(Context context, String number, int type) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", System.currentTimeMillis());
		values.put("duration", 0);
		values.put("type", type);
		context.getContentResolver().insert(Uri.parse("content://call_log/calls"), values);
	}
}
