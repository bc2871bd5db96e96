package com.dorveza.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.dorveza.database.DatabaseContract.Contacts;
import com.dorveza.database.DatabaseContract.Messenger;

/**
 * Serves the table named by the first path segment; a second segment on congratulations is the
 * congratulation type id.
 */
public class DatabaseProvider extends ContentProvider {

	private DatabaseOpenHelper dbhelper;

	@Override
	public boolean onCreate() {
		dbhelper = new DatabaseOpenHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		boolean item = uri.getPathSegments().size() > 1;
		if (Messenger.TABLE_NAME.equals(uri.getPathSegments().get(0))) {
			return item ? Messenger.CONTENT_ITEM_TYPE : Messenger.CONTENT_TYPE;
		}
		if (Contacts.TABLE_NAME.equals(uri.getPathSegments().get(0))) {
			return item ? Contacts.CONTENT_ITEM_TYPE : Contacts.CONTENT_TYPE;
		}
		return item ? Congratulations.CONTENT_ITEM_TYPE : Congratulations.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.getPathSegments().size() > 1) {
			selection = DatabaseUtils.concatenateWhere(
					CongratulationsColumns.CONGRATULATION_TYPE_ID + "=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(
					new String[] { Congratulations.getCongratulationId(uri) }, selectionArgs);
		}
		return dbhelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbhelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
