/*
 * Stand-in for the host's content providers that the app reads: contacts (authority
 * com.android.contacts: data, groups, groups_summary), the call log (authority call_log: calls)
 * and the SMS store (authority sms). It keeps their rows in its own SQLite tables, answers
 * queries with the given projection, selection and sort order, inserts rows and notifies the
 * observers of the uri inserted into.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class HostProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "host.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
						+ "display_name TEXT, mimetype TEXT, data1 TEXT)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
				db.execSQL("CREATE VIEW groups_summary AS SELECT _id, title, (SELECT COUNT(*) FROM data "
						+ "WHERE mimetype = 'vnd.android.cursor.item/group_membership' AND data1 = groups._id) "
						+ "AS summ_count FROM groups");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
						+ "date INTEGER, duration INTEGER, type INTEGER)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, "
						+ "date INTEGER, type INTEGER, body TEXT, thread_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table is the uri's first path segment, or its authority when it has no path (sms). */
	private static String table(Uri uri) {
		return uri.getPathSegments().isEmpty() ? uri.getAuthority() : uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
