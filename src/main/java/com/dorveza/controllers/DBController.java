/*
 * Static helpers that read and write three SQLite tables (congratulations, messenger and contacts)
 * linked by one holiday id, where messenger._id and congratulations._id equal contacts.holiday_id.
 * Most methods open their own DatabaseOpenHelper, run one or more statements, close it, and turn
 * any exception into a log entry plus a fallback result (false, null, -1, 0 or an empty list).
 * Deleting a contact and bulk action changes then start NotificationService. The four
 * selectEntries queries instead use a database the caller already holds, and return cursors of
 * holidays whose message time is after or before a given moment, split into SMS and email
 * recipients.
 */
package com.dorveza.controllers;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorveza.database.DatabaseContract;
import com.dorveza.database.DatabaseOpenHelper;
import com.dorveza.models.CongratulationModel;
import com.dorveza.models.MessageModel;
import com.dorveza.sevices.NotificationService;

import java.util.ArrayList;

/**
 * Holds only static methods; the private constructor stops it being instantiated.
 */
public class DBController {
	private DBController() {}

	private static final String TAG = DBController.class.getSimpleName();

	/**
	 * The messageId serves both as the messenger _id and as the contacts holiday_id, so the
	 * holiday's recipients are removed first. deleteContacts catches its own errors, so a failure
	 * there does not stop the messenger row from being deleted.
	 */
	public static void deleteMessage(Context context, int messageId) {
		String quer = String.format("DELETE FROM %s WHERE %s=%d;",
				"messenger", "_id", messageId);
		try {
			deleteContacts(context, messageId);
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			dbhelper.getWritableDatabase().execSQL(quer);
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete Message: ", e);
		}
	}

	/**
	 * Deleting a contact that exists deletes its whole holiday: every contact row sharing its
	 * holiday_id, plus the messenger and congratulations rows with that id. It also cancels that
	 * message's two alarms and then starts NotificationService. A lookup with no matching row only
	 * runs a delete by contactId.
	 */
	public static void deleteContact(Context context, int contactId) {
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.query("contacts", null,
					String.format(" %s=?", "_id"),
					new String[] { String.valueOf(contactId) }, null, null,
					null);
			// Stays -1 unless exactly one contact row matches, so the message lookup below
			// searches for _id -1 and finds no alarms to cancel.
			int holiday_id = -1;
			if (cursor.moveToFirst() && cursor.isLast()) {
				holiday_id = cursor.getInt(cursor
						.getColumnIndexOrThrow("holiday_id"));
				cursor.close();
				// Re-queries by holiday_id so the moveToFirst check further down tests whether the
				// holiday has any recipients, not just this one row.
				cursor = db.query("contacts", null,
						String.format(" %s=?", "holiday_id"),
						new String[] { String.valueOf(holiday_id) }, null,
						null, null);
			}
			MessageModel message = readMessageModel(context, holiday_id);
			if (message != null) {
				// AlarmManager.cancel removes alarms whose intent matches, so the PendingIntents
				// must be built by the same NotificationService factories that scheduled them.
				AlarmManager mgr = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				mgr.cancel(NotificationService.getSMSPendingIntent(context,
						message));
				mgr.cancel(NotificationService.getNotifyPendingIntent(context,
						message));
			}

			String quer;
			// Runs the three holiday-wide deletes when the re-query found rows, and otherwise only
			// the single delete by contactId.
			if (cursor.moveToFirst()) {
				quer = String.format("DELETE FROM %s WHERE %s=%d;",
						"contacts", "holiday_id",
						holiday_id);
				dbhelper.getWritableDatabase().execSQL(quer);

				quer = String.format("DELETE FROM %s WHERE %s=%d;",
						"messenger", "_id",
						holiday_id);
				dbhelper.getWritableDatabase().execSQL(quer);

				quer = String.format("DELETE FROM %s WHERE %s=%d;",
						"congratulations",
						"_id", holiday_id);
				dbhelper.getWritableDatabase().execSQL(quer);
			} else {
				quer = String.format("DELETE FROM %s WHERE %s=%d;",
						"contacts", "_id",
						contactId);
				dbhelper.getWritableDatabase().execSQL(quer);
			}
			// Started after all deletes, so the service runs against the reduced tables.
			context.startService(new Intent(context, NotificationService.class));
			cursor.close();
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete Contact: id=" + contactId, e);
		}
	}

	/**
	 * Removes every recipient of one holiday; an id with no contacts simply deletes nothing.
	 */
	public static void deleteContacts(Context context, int holiday_id) {
		String quer = String.format("DELETE FROM %s WHERE %s=%d;",
				"contacts", "holiday_id",
				holiday_id);
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			dbhelper.getWritableDatabase().execSQL(quer);
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete Contacts: holiday_id=" + holiday_id, e);
		}
	}

	/**
	 * Replaces a holiday's recipient list: clears all existing rows, then inserts one row per
	 * number. The number is bound as a parameter and holiday_id is formatted inline. An empty list
	 * just clears the contacts and returns true. Inserts are not grouped in a transaction, so if
	 * one throws, the delete and any earlier inserts stay applied and false is returned.
	 */
	public static boolean writeContacts(Context context, int holiday_id,
			ArrayList<String> numbers) {
		boolean success = true;
		try {
			deleteContacts(context, holiday_id);
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			for (String nbr : numbers) {
				String quer = String.format("INSERT INTO %s (%s, %s) VALUES (%d, ?);",
						"contacts", "holiday_id",
						"number", holiday_id);
				dbhelper.getWritableDatabase().execSQL(quer, new String[] { nbr });
			}
			dbhelper.close();
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "Failed to insert Contact: holidayId=" + holiday_id, e);
		}
		return success;
	}

	/**
	 * Picks the next id as max(_id)+1 over congratulations (ids 1..7 give 8), then inserts through
	 * the other overload. The id is returned even if that insert fails, because its boolean result
	 * is ignored. If the select throws, the result is -1 and no insert happens.
	 */
	public static int insertHolidayToDB(Context context, String name, String description, 
			String date, int type_id, int language) {
		int _id = -1;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			Cursor cursor = dbhelper.getWritableDatabase().rawQuery("SELECT max(_id)+1 FROM congratulations",null);
			if(cursor.moveToFirst())
				_id = cursor.getInt(0);
			cursor.close();
			dbhelper.close();
			insertHolidayToDB(context, _id, name, description, date, type_id, language);
		} catch(Exception e) {
			Log.e(TAG, "Failed to select HolidayId: ",e);
		}
		return _id;
	}
	
	/**
	 * Inserts through the ContentResolver at Congratulations.CONTENT_URI rather than through the
	 * helper directly. name.toLowerCase() runs before the try, so a null name throws
	 * NullPointerException to the caller instead of returning false.
	 */
	public static boolean insertHolidayToDB(Context context, int _id, String name, String description, 
			String date, int type_id, int language) {
		
		boolean success = true;
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		cv.put("language", language);
		cv.put("name", name);
		cv.put("description", description);
		cv.put("date", date);
		cv.put("congratulation_type_id", type_id);
		// Stores a lower-cased copy of the name in its own column next to the original.
		cv.put("column_for_search", name.toLowerCase());
		try {
			context.getContentResolver().insert(DatabaseContract.Congratulations.CONTENT_URI, cv);
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "Failed to insert Holiday: ", e);
		}
		return success;
	}
	
	/**
	 * Matches on both _id and language, so rows sharing the _id with another language value stay.
	 */
	public static void deleteHolidayToDB(Context context, int _id, int language) {

		String quer = String.format("DELETE FROM %s WHERE %s=%d AND %s=%d;",
				"congratulations", "_id",
				_id, "language", language);
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			dbhelper.getWritableDatabase().execSQL(quer);
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete Conratulations: ", e);
		}
	}
	
	/**
	 * Upserts the messenger row keyed by the holiday id. It INSERTs when readMessageModel finds
	 * nothing and UPDATEs otherwise, and booleans are stored as 1/0. Both SQL strings place the
	 * four ? placeholders in the order text, title, date, time, so the single bind array in the
	 * execSQL call below fits either branch. Reordering the columns in one string would write
	 * values into the wrong fields.
	 */
	public static boolean writeMessageModel(Context context, MessageModel message) {
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			String quer;
			if(readMessageModel(context, message.getHolidayId()) == null) {
				quer = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (%d, %d, %d, %d, %d, %d, ?, ?, ?, ?, %d);",
					"messenger", 
					"_id",
					"notification_frequency",
					"was_cyclics",
					"cyclic_recurrence",
					"action",
					"notification",
					"text",
					"message_title",
					"message_date",
					"message_time",
					"message_year",
					message.getHolidayId(),
					message.getNotificationFequency(),
					message.getWasCyclics(),
					message.getCyclicRecurrence(),
					message.isAction() ? 1 :0, 
					message.isNotification() ? 1 : 0,
					message.getMessageYear());
			}
			else {
				quer = String.format("UPDATE %s SET %s=%d, %s=%d, %s=%d, %s=%d, %s=%d, %s=?, %s=?, %s=?, %s=?, %s=%d WHERE %s=%d;",
						"messenger",
						"cyclic_recurrence",
						message.getCyclicRecurrence(),
						"was_cyclics",
						message.getWasCyclics(),
						"notification_frequency",
						message.getNotificationFequency(),
						"action", 
						message.isAction() ? 1 : 0,
						"notification",
						message.isNotification() ? 1 : 0,
						"text",
						"message_title",
						"message_date",
						"message_time",
						"message_year",
						message.getMessageYear(),
						"_id",
						message.getHolidayId());
			}
			dbhelper.getWritableDatabase().execSQL(quer,
					new String[] {message.getMessageText(), 
							message.getMessageTitle(), 
							message.getMessageDate(),
							message.getMessageTime()});
			// Copies the message date onto the congratulations row with this _id whose language is
			// -1; rows with any other language keep their date.
			quer = String.format("UPDATE %s SET %s=? WHERE %s=%d AND %s=%d;",
			"congratulations",
			"date",
			"_id",
			message.getHolidayId(),
			"language",
			-1);
			dbhelper.getWritableDatabase().execSQL(quer,
					new String[] {message.getMessageDate()});
			dbhelper.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to insert or update Message: messageId="
					+ message.getHolidayId(), e);
			return false;
		}
	}


	/**
	 * Returns the messenger row with this _id as a MessageModel, or null both when no row exists
	 * and when the query fails. Callers use a null result as the existence test before updating.
	 */
	public static MessageModel readMessageModel(Context context, int holidayId) {
		MessageModel message;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			Cursor cursor = dbhelper.getWritableDatabase().query(
					"messenger", null,
					String.format(" %s=?", "_id"),
					new String[] { String.valueOf(holidayId) }, null, null,
					null);
			message = null;
			if (cursor.moveToFirst()) {
				message = new MessageModel(cursor);
			}
			cursor.close();
			dbhelper.close();
		} catch (Exception e) {
			message = null;
			Log.e(TAG, "Failed to select Message: ", e);
		}
		return message;
	}

	/**
	 * On a table with no matches, moveToFirst leaves the cursor after the last row, so the loop is
	 * skipped and an empty list is returned. An error part-way through returns the numbers read so
	 * far.
	 */
	public static ArrayList<String> readContacts(Context context, int holiday_id) {
		ArrayList<String> numbers = new ArrayList<String>();
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			Cursor cursor = dbhelper.getWritableDatabase()
					.query("contacts", null,
							String.format(" %s=?", "holiday_id"),
							new String[] { String.valueOf(holiday_id) }, null,
							null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				numbers.add(cursor.getString(cursor
						.getColumnIndexOrThrow("number")));
				cursor.moveToNext();
			}
			cursor.close();
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to select contact numbers: ", e);
		}
		return numbers;
	}

	/**
	 * Counts every messenger row; 0 is returned both for an empty table and on failure.
	 */
	public static int readMessageCount(Context context) {
		int totalCount;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			Cursor cr = dbhelper.getWritableDatabase().query(
					"messenger",
					new String[] { "COUNT(*)" }, null, null, null, null, null);
			totalCount = 0;
			if (cr.moveToFirst()) {
				totalCount = cr.getInt(0);
			}
			cr.close();
			dbhelper.close();
		} catch (Exception e) {
			totalCount = 0;
			Log.e(TAG, "Failed to select count Messages.", e);
		}
		return totalCount;
	}

	/**
	 * Selects SMS recipients (type 3, number without '@') whose message moment is at or after the
	 * given time, plus every cyclic message with cyclic_recurrence >= was_cyclics and
	 * cyclic_recurrence != 0, whatever its date. The caller owns db and must close the returned
	 * cursor, which is null on failure. GROUP BY c.holiday_id yields one row per holiday, and
	 * SQLite picks which of the group's contact rows supplies c._id and c.number. The five clauses
	 * compare year, then month, day, hour and minute in order, and the minute comparison includes
	 * equality.
	 */
	public static Cursor selectEntriesForSmsFuture(SQLiteDatabase db, int year,
			int month, int day, int hour, int minute) {
		Cursor cursor;
		try {
			String[] selectionArgs = null;
			// month/day/hour/min are cut out of the dotted message_date and message_time strings
			cursor = db.rawQuery("SELECT "
					+ "c._id, c.holiday_id, c.number, m.notification_frequency, m.was_cyclics, m.cyclic_recurrence, m.message_date, m.message_year, m.action, m.message_time, m.text"
					+ ", case when substr(message_date,2,1) = '.' then substr(message_date,1,1) else substr(message_date,1,2) end as 'month_table', "
					+ "case when substr(message_date,2,1) = '.' then substr(message_date,3,2) else substr(message_date,4,2) end as 'day_table', "
					+ "case when substr(message_time,2,1) = '.' then substr(message_time,1,1) else substr(message_time,1,2) end as 'hour_table', "
					+ "case when substr(message_time,2,1) = '.' then substr(message_time,3,2) else substr(message_time,4,2) end as 'min_table' "
					+ "FROM contacts c, messenger m, congratulations con WHERE m._id=c.holiday_id AND m._id=con._id AND "
					+ " con.congratulation_type_id=3 AND number not like '%@%' "
					+ "AND ((m.message_year > "
					+ year
					+ ") OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " < month_table + 0) "
					+ "OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " = month_table + 0 AND "
					+ day
					+ " < day_table + 0) "
					+ "OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " = month_table + 0 AND "
					+ day
					+ " = day_table + 0 AND "
					+ hour
					+ " < hour_table + 0) "
					+ "OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " = month_table + 0 AND "
					+ day
					+ " = day_table + 0 AND "
					+ hour
					+ " = hour_table + 0 AND "
					+ minute
					+ " <= min_table + 0) "
					+ "OR (cyclic_recurrence >= was_cyclics AND cyclic_recurrence != 0 "
					+ ")) " + "GROUP BY c.holiday_id " + "ORDER BY c.number ASC",
					selectionArgs);
		} catch (Exception e) {
			cursor = null;
			Log.e(TAG, "Failed to select Etries: ", e);
		}
		return cursor;
	}

	/**
	 * Counterpart of selectEntriesForSmsFuture: the same SMS filter and columns, but it keeps
	 * messages strictly before the given time and has no cyclic clause. Because the minute test
	 * here is strict, a message at exactly the given minute appears only in the Future result.
	 * Example: a message at 9.30 is returned for minute 31 but not for 30. A failure returns null;
	 * the cursor is the caller's to close.
	 */
	public static Cursor selectEntriesForSmsLast(SQLiteDatabase db, int year, int month,
			int day, int hour, int minute) {
		Cursor cursor;
		try {
			String[] selectionArgs = null;
			cursor = db
					.rawQuery(
							"SELECT "
									+ "c._id, c.holiday_id, c.number, m.notification_frequency, m.was_cyclics, m.cyclic_recurrence, m.message_date, m.message_year, m.action, m.message_time, m.text"
									+ ", case when substr(message_date,2,1) = '.' then substr(message_date,1,1) else substr(message_date,1,2) end as 'month_table', "
									+ "case when substr(message_date,2,1) = '.' then substr(message_date,3,2) else substr(message_date,4,2) end as 'day_table', "
									+ "case when substr(message_time,2,1) = '.' then substr(message_time,1,1) else substr(message_time,1,2) end as 'hour_table', "
									+ "case when substr(message_time,2,1) = '.' then substr(message_time,3,2) else substr(message_time,4,2) end as 'min_table' "
									+ "FROM contacts c, messenger m, congratulations con WHERE m._id=c.holiday_id AND m._id=con._id AND "
									+ " con.congratulation_type_id=3 AND number not like '%@%' "
									+ "AND ((m.message_year < "
									+ year
									+ ") OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " > month_table + 0) "
									+ "OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " = month_table + 0 AND "
									+ day
									+ " > day_table + 0) "
									+ "OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " = month_table + 0 AND "
									+ day
									+ " = day_table + 0 AND "
									+ hour
									+ " > hour_table + 0) "
									+ "OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " = month_table + 0 AND "
									+ day
									+ " = day_table + 0 AND "
									+ hour
									+ " = hour_table + 0 AND "
									+ minute
									+ " > min_table + 0)) "
									+ "GROUP BY c.holiday_id "
									+ "ORDER BY c.number ASC",
							selectionArgs);
		} catch (Exception e) {
			cursor = null;
			Log.e(TAG, "Failed to select Etries: ", e);
		}
		return cursor;
	}

	/**
	 * The same shape as selectEntriesForSmsFuture, but it keeps type 4 congratulations whose
	 * contact number contains '@'. It uses the same inclusive-minute and cyclic rules, and returns
	 * null on failure.
	 */
	public static Cursor selectEntriesForEmeilFuture(SQLiteDatabase db, int year,
			int month, int day, int hour, int minute) {
		Cursor cursor;
		try {
			String[] selectionArgs = null;
			cursor = db.rawQuery("SELECT "
					+ "c._id , c.holiday_id, c.number, m.notification_frequency, m.was_cyclics, m.cyclic_recurrence, m.message_date, m.message_year, m.action, m.message_time, m.text"
					+ ", case when substr(message_date,2,1) = '.' then substr(message_date,1,1) else substr(message_date,1,2) end as 'month_table', "
					+ "case when substr(message_date,2,1) = '.' then substr(message_date,3,2) else substr(message_date,4,2) end as 'day_table', "
					+ "case when substr(message_time,2,1) = '.' then substr(message_time,1,1) else substr(message_time,1,2) end as 'hour_table', "
					+ "case when substr(message_time,2,1) = '.' then substr(message_time,3,2) else substr(message_time,4,2) end as 'min_table' "
					+ "FROM contacts c, messenger m, congratulations con WHERE m._id=c.holiday_id AND m._id=con._id AND "
					+ " con.congratulation_type_id=4 AND number like '%@%' "
					+ "AND ((m.message_year > "
					+ year
					+ ") OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " < month_table + 0) "
					+ "OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " = month_table + 0 AND "
					+ day
					+ " < day_table + 0) "
					+ "OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " = month_table + 0 AND "
					+ day
					+ " = day_table + 0 AND "
					+ hour
					+ " < hour_table + 0) "
					+ "OR (m.message_year = "
					+ year
					+ " AND "
					+ month
					+ " = month_table + 0 AND "
					+ day
					+ " = day_table + 0 AND "
					+ hour
					+ " = hour_table + 0 AND "
					+ minute
					+ " <= min_table + 0) "
					+ "OR (cyclic_recurrence >= was_cyclics AND cyclic_recurrence != 0 "
					+ ")) " + "GROUP BY c.holiday_id " + "ORDER BY c.number ASC",
					selectionArgs);
		} catch (Exception e) {
			cursor = null;
			Log.e(TAG, "Failed to select Etries: ", e);
		}
		return cursor;
	}

	/**
	 * The email counterpart of selectEntriesForSmsLast: type 4, numbers with '@', strictly earlier
	 * than the given time, with no cyclic clause. It returns null on failure.
	 */
	public static Cursor selectEntriesForEmeilLast(SQLiteDatabase db, int year,
			int month, int day, int hour, int minute) {
		Cursor cursor;
		try {
			String[] selectionArgs = null;
			cursor = db
					.rawQuery(
							"SELECT "
									+ "c._id, c.holiday_id, c.number, m.notification_frequency, m.was_cyclics, m.cyclic_recurrence, m.message_date, m.message_year, m.action, m.message_time, m.text"
									+ ", case when substr(message_date,2,1) = '.' then substr(message_date,1,1) else substr(message_date,1,2) end as 'month_table', "
									+ "case when substr(message_date,2,1) = '.' then substr(message_date,3,2) else substr(message_date,4,2) end as 'day_table', "
									+ "case when substr(message_time,2,1) = '.' then substr(message_time,1,1) else substr(message_time,1,2) end as 'hour_table', "
									+ "case when substr(message_time,2,1) = '.' then substr(message_time,3,2) else substr(message_time,4,2) end as 'min_table' "
									+ "FROM contacts c, messenger m, congratulations con WHERE m._id=c.holiday_id AND m._id=con._id AND "
									+ " con.congratulation_type_id=4 AND number like '%@%' "
									+ "AND ((m.message_year < "
									+ year
									+ ") OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " > month_table + 0) "
									+ "OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " = month_table + 0 AND "
									+ day
									+ " > day_table + 0) "
									+ "OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " = month_table + 0 AND "
									+ day
									+ " = day_table + 0 AND "
									+ hour
									+ " > hour_table + 0) "
									+ "OR (m.message_year = "
									+ year
									+ " AND "
									+ month
									+ " = month_table + 0 AND "
									+ day
									+ " = day_table + 0 AND "
									+ hour
									+ " = hour_table + 0 AND "
									+ minute
									+ " > min_table + 0)) "
									+ "GROUP BY c.holiday_id "
									+ "ORDER BY c.number ASC",
							selectionArgs);
		} catch (Exception e) {
			cursor = null;
			Log.e(TAG, "Failed to select Etries: ", e);
		}
		return cursor;
	}

	/**
	 * Sets the action flag for one id in messenger and in congratulations, each only when
	 * readMessageModel or readCongratulationModel finds a row. Those reads open and close their
	 * own helpers. Unlike the bulk overload, this one does not start NotificationService.
	 */
	public static void setAction(Context context, boolean action, int messageId) {
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			String quer = null;
			if(readMessageModel(context, messageId) != null)
				quer = String.format(
					"UPDATE %s SET %s=%d WHERE %s=%d;",
					"messenger", "action",
					action ? 1 : 0, "_id", messageId);
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			if (quer != null)
				db.execSQL(quer);
			if(readCongratulationModel(context, messageId) != null) {
				quer = String.format(
					"UPDATE %s SET %s=%d WHERE %s=%d;",
					"congratulations", "action",
					action ? 1 : 0, "_id", messageId);
				db.execSQL(quer);
			}
			db.close();
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to update Action: messageId=" + messageId, e);
		}
	}

	/**
	 * Sets the action flag on every row of both tables, with no WHERE clause, then starts
	 * NotificationService.
	 */
	public static void setAction(Context context, boolean action) {
		String quer;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			quer = String.format("UPDATE %s SET %s=%d;",
					"messenger", "action",
					action ? 1 : 0);
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			db.execSQL(quer);
			quer = String.format("UPDATE %s SET %s=%d;",
					"congratulations", "action",
					action ? 1 : 0);
			db.execSQL(quer);
			db.close();
			dbhelper.close();
			context.startService(new Intent(context, NotificationService.class));
		} catch (Exception e) {
			Log.e(TAG, "Failed to update Action: ", e);
		}
	}
	
	/**
	 * Walks every congratulation of the given type and sets the action flag for its id in both
	 * tables, updating each table only where a row exists. Each row costs two extra lookups on
	 * their own helpers. An unknown type leaves the cursor empty, so nothing changes, but the
	 * service is still started.
	 */
	public static void setGroupAction(Context context, boolean action, int type_id) {
		String quer = null;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = dbhelper.getWritableDatabase().query(
					"congratulations", null,
					String.format(" %s=?",
							"congratulation_type_id"),
					new String[] { String.valueOf(type_id) }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int holidayId = cursor.getInt(cursor.getColumnIndex("_id"));
				if(readMessageModel(context, holidayId) != null) {
					quer = String.format(
					"UPDATE %s SET %s=%d WHERE %s=%d;",
					"messenger", "action",
					action ? 1 : 0, "_id", holidayId);
					db.execSQL(quer);
				}
				if(readCongratulationModel(context, holidayId) != null) {
					quer = String.format(
						"UPDATE %s SET %s=%d WHERE %s=%d;",
						"congratulations", "action",
						action ? 1 : 0, "_id", holidayId);
					db.execSQL(quer);
				}
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			dbhelper.close();
			context.startService(new Intent(context, NotificationService.class));
		} catch (Exception e) {
			Log.e(TAG, "Failed to update Action: messageId=" + type_id, e);
		}
	}

	/**
	 * Writes was_cyclics only when a messenger row exists. The Future queries keep a cyclic
	 * message selected while cyclic_recurrence >= was_cyclics. For example, recurrence 3 stays
	 * selected for was_cyclics 0 to 3 and drops out at 4. No service is started here.
	 */
	public static void setWasCyclics(Context context, int wasCyclcs, int messageId) {
		String quer;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			quer = null;
			if(readMessageModel(context, messageId) != null)
				quer = String.format(
					"UPDATE %s SET %s=%d WHERE %s=%d;",
					"messenger", "was_cyclics",
					wasCyclcs, "_id", messageId);
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			if (quer != null)
				db.execSQL(quer);
			db.close();
			dbhelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Failed to update Action: messageId=" + messageId, e);
		}
	}
	
	/**
	 * Returns the first congratulations row with this _id, whatever its language, or null when
	 * none exists or the query fails.
	 */
	public static CongratulationModel readCongratulationModel(Context context, int holidayId) {
		CongratulationModel congratulation;
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			Cursor cursor = dbhelper.getWritableDatabase().query(
					"congratulations", null,
					String.format(" %s=?", "_id"),
					new String[] { String.valueOf(holidayId) }, null, null,
					null);
			congratulation = null;
			if (cursor.moveToFirst()) {
				congratulation = new CongratulationModel(cursor);
			}
			cursor.close();
			dbhelper.close();
		} catch (Exception e) {
			congratulation = null;
			Log.e(TAG, "Failed to select Message: ", e);
		}
		return congratulation;
	}
	
}
