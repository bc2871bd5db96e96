package com.dorveza.database;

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
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "sced.db";
	

	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Drops the two tables that reference congratulations first, then congratulations itself. IF
	 * EXISTS makes each drop a no-op when the table is absent.
	 */
	public void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Contacts.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Messenger.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+Congratulations.TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key is composite (_id, language), so one _id can appear once per language.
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
		// Cyclic_recurrence and was_cyclics are already created here, so onUpgrade, which adds
		// them again, must run only on databases that lack them.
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
		// AUTOINCREMENT means a deleted row id is never handed out again. holiday_id may repeat,
		// so a congratulation can have many numbers.
		db.execSQL("CREATE TABLE "+Contacts.TABLE_NAME+" ("+
				Contacts._ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
				ContactsColumns.CONGRATULATION_ID+" INTEGER NOT NULL, "+
				ContactsColumns.NUMBER+" TEXT NOT NULL, "+
				"FOREIGN KEY ("+ContactsColumns.CONGRATULATION_ID+") REFERENCES "+Congratulations.TABLE_NAME+"("+Congratulations._ID+"));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(DEBUG_TAG, "onUpgrade called");
		// messenger table updated
		db.execSQL("ALTER TABLE "
				+ Messenger.TABLE_NAME + " ADD COLUMN "
				+ MessengerColumns.CYCLIC_RECURRENCE
				+ " INTEGER NOT NULL DEFAULT 0;");
		// NOT NULL with ADD COLUMN is accepted only because a non-null DEFAULT is given; existing
		// rows get 0.
		db.execSQL("ALTER TABLE "
				+ Messenger.TABLE_NAME + " ADD COLUMN "
				+ MessengerColumns.WAS_CYCLICS
				+ " INTEGER NOT NULL DEFAULT 0; ");
	}

}
