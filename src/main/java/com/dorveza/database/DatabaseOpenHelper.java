/*
 * Creates and upgrades the app's SQLite file sced.db at schema version 2 through SQLiteOpenHelper.
 * The helper calls onCreate on first open and onUpgrade when the stored version is lower. onCreate
 * builds the congratulations, messenger and contacts tables from the names in DatabaseContract and
 * seeds congratulations with the built-in HOLIDAYS list. onUpgrade adds the two cyclic columns to
 * messenger. dropTables removes all three tables and is not called from within this class.
 */
package com.dorveza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorveza.database.DatabaseContract.Congratulations;
import com.dorveza.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.dorveza.database.DatabaseContract.Contacts;
import com.dorveza.database.DatabaseContract.Contacts.ContactsColumns;
import com.dorveza.database.DatabaseContract.Messenger;
import com.dorveza.database.DatabaseContract.Messenger.MessengerColumns;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
	public static final boolean CREATE_DB = true;

	private static final String DEBUG_TAG = DatabaseOpenHelper.class.getSimpleName();
	private static final boolean LOGV = false;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; version 2 is the
	 * schema whose messenger table has the cyclic columns.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "sced.db";

	/** Built-in holidays: name, description, "month.day". */
	private static final String[] HOLIDAYS = {
		"New Year's Day", "The first day of the new year.", "1.1",
		"Valentine's Day", "A day of love and sweethearts.", "2.14",
		"International Women's Day", "A day honouring women all over the world.", "3.8",
		"St. Patrick's Day", "The feast of the patron saint of Ireland.", "3.17",
		"April Fools' Day", "A day of jokes and pranks.", "4.1",
		"Earth Day", "A day for protecting the environment.", "4.22",
		"Labour Day", "International Workers' Day.", "5.1",
		"Children's Day", "International Day for the Protection of Children.", "6.1",
		"World Environment Day", "The United Nations day for nature.", "6.5",
		"Friendship Day", "International Day of Friendship.", "7.30",
		"International Youth Day", "A day celebrating young people.", "8.12",
		"International Day of Peace", "A day devoted to peace among nations.", "9.21",
		"World Teachers' Day", "A day thanking teachers.", "10.5",
		"Halloween", "The eve of All Saints' Day.", "10.31",
		"International Men's Day", "A day honouring men.", "11.19",
		"Christmas Eve", "The evening before Christmas.", "12.24",
		"Christmas Day", "The birth of Jesus Christ.", "12.25",
		"New Year's Eve", "The last day of the year.", "12.31",
	};
	

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Drops contacts and messenger before congratulations, which both reference; IF EXISTS lets it
	 * run on a partly built database.
	 */
	public void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Contacts.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Messenger.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+Congratulations.TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key is the pair (_id, language), so the same holiday id can appear once per
		// language.
		db.execSQL("CREATE TABLE "+Congratulations.TABLE_NAME+" ("+
				Congratulations._ID+" INTEGER NOT NULL , "+
				CongratulationsColumns.LANGUAGE+" INTEGER NOT NULL, "+
				CongratulationsColumns.NAME+" TEXT NOT NULL DEFAULT 0,"+
				CongratulationsColumns.CONGRATULATION_TYPE_ID+" INTEGER NOT NULL, "+
				CongratulationsColumns.ACTION+" INTEGER NOT NULL DEFAULT 0, "+
				CongratulationsColumns.DESCRIPTION+" TEXT NOT NULL, "+
				CongratulationsColumns.DATE+" TEXT NOT NULL,"+
				CongratulationsColumns.COLUMN_FOR_SEARCH+" TEXT NOT NULL, "+
				"PRIMARY KEY (_id, language));");
		// _id is both this table's key and a reference to congratulations._id, so there is at most
		// one message per holiday id.
		db.execSQL("CREATE TABLE "+Messenger.TABLE_NAME+" ("+
				Messenger._ID+" INTEGER PRIMARY KEY NOT NULL, "+
				MessengerColumns.ACTION+" INTEGER NOT NULL, "+
				MessengerColumns.NOTIFICATION+" INTEGER NOT NULL, "+
				MessengerColumns.FREQUENCY+" INTEGER NOT NULL, "+
				MessengerColumns.WAS_CYCLICS+" INTEGER NOT NULL DEFAULT 0, "+
				MessengerColumns.CYCLIC_RECURRENCE+" INTEGER NOT NULL DEFAULT 0, "+
				MessengerColumns.MESSAGE_YEAR+" INTEGER NOT NULL, "+
				MessengerColumns.MESSAGE_TEXT+" TEXT,"+
				MessengerColumns.MESSAGE_TITLE+" TEXT,"+
				MessengerColumns.MESSAGE_DATE+" TEXT, "+
				MessengerColumns.MESSAGE_TIME+" TEXT, "+
				"FOREIGN KEY ("+Messenger._ID+") REFERENCES "+Congratulations.TABLE_NAME+"("+Congratulations._ID+"));");
		// Contacts get their own autoincrement id and point at a holiday via holiday_id, allowing
		// many numbers per holiday.
		db.execSQL("CREATE TABLE "+Contacts.TABLE_NAME+" ("+
				Contacts._ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
				ContactsColumns.CONGRATULATION_ID+" INTEGER NOT NULL, "+
				ContactsColumns.NUMBER+" TEXT NOT NULL, "+
				"FOREIGN KEY ("+ContactsColumns.CONGRATULATION_ID+") REFERENCES "+Congratulations.TABLE_NAME+"("+Congratulations._ID+"));");
		// One ContentValues is reused for every row: language 0 and type TYPE_ALL_HOLIDAYS are put
		// once and stay, while the per-holiday keys are overwritten each pass; action is never
		// put, so its column default 0 applies.
		ContentValues cv = new ContentValues();
		cv.put(CongratulationsColumns.LANGUAGE, 0);
		cv.put(CongratulationsColumns.CONGRATULATION_TYPE_ID, Congratulations.TYPE_ALL_HOLIDAYS);
		// HOLIDAYS is read in triples, so i steps by 3 and i / 3 + 1 gives ids 1 to 18; e.g. i = 3
		// yields id 2 for Valentine's Day with date "2.14".
		for (int i = 0; i < HOLIDAYS.length; i += 3) {
			cv.put(Congratulations._ID, i / 3 + 1);
			cv.put(CongratulationsColumns.NAME, HOLIDAYS[i]);
			cv.put(CongratulationsColumns.DESCRIPTION, HOLIDAYS[i + 1]);
			cv.put(CongratulationsColumns.DATE, HOLIDAYS[i + 2]);
			// The search column holds a lower-cased copy of the name, made with toLowerCase() in
			// the default locale.
			cv.put(CongratulationsColumns.COLUMN_FOR_SEARCH, HOLIDAYS[i].toLowerCase());
			db.insert(Congratulations.TABLE_NAME, null, cv);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Neither oldVersion nor newVersion is checked, so both ALTER statements run on every
		// upgrade; DEFAULT 0 lets existing rows meet NOT NULL.
		Log.d(DEBUG_TAG, "onUpgrade called");
		// messenger table updated
		db.execSQL("ALTER TABLE "
				+ Messenger.TABLE_NAME + " ADD COLUMN "
				+ MessengerColumns.CYCLIC_RECURRENCE
				+ " INTEGER NOT NULL DEFAULT 0;");
		db.execSQL("ALTER TABLE "
				+ Messenger.TABLE_NAME + " ADD COLUMN "
				+ MessengerColumns.WAS_CYCLICS
				+ " INTEGER NOT NULL DEFAULT 0; ");
	}

}
