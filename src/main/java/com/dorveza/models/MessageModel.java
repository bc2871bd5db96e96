/*
 * Holds one planned message for a holiday, built empty or from the current row of a messenger
 * Cursor. Besides the raw date and time strings it keeps parsed month, day, hours and minutes.
 * setMessageDate and setMessageTime parse their input and overwrite those numbers, and they are
 * the only members that change them. Both constructors set the defaults (today's month and day,
 * 10:00) first, so those values remain when parsing fails.
 */
package com.dorveza.models;

import android.database.Cursor;
import android.util.Log;

import com.dorveza.database.DatabaseContract.Messenger;
import com.dorveza.database.DatabaseContract.Messenger.MessengerColumns;
import com.dorveza.utils.StringUtil;

import java.util.Calendar;

public class MessageModel {

	private static final String TAG = MessageModel.class.getSimpleName();

	/**
	 * -1 until set from a cursor or by setHolidayId; from a cursor it is the messenger _id, which
	 * references the holiday's congratulations id.
	 */
	private int holidayId;

	private String messageDate;
	private String messageText;
	private String messageTitle;
	private String messageTime;

	private int monthOfYear;
	private int dayOfMonth;

	private int hours;
	private int minutes;

	/**
	 * Stays 0 in the default constructor; the cursor constructor fills it from message_year.
	 */
	private int year;

	private boolean notification;

	private int notificationFequency;

	private boolean action;

	private int cyclicRecurrence;
	private int wasCyclics;

	/**
	 * Defaults are today's month and day, 10:00, and holidayId -1. monthOfYear is 1-based, as
	 * setMessageDate parses it, so Calendar.MONTH is shifted by one.
	 */
	public MessageModel() {
		this.messageDate = null;
		this.messageText = null;
		this.messageTitle = null;
		this.messageTime = null;

		Calendar calendar = Calendar.getInstance();
		this.monthOfYear = calendar.get(Calendar.MONTH) + 1;
		this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		this.hours = 10;
		this.minutes = 0;

		this.holidayId = -1;
	}

	/**
	 * Repeats the default-constructor setup so month, day and time keep today's date and 10:00 if
	 * the stored strings fail to parse, then reads the current row; a missing column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public MessageModel(Cursor cursor) {
		this.messageDate = null;
		this.messageText = null;
		this.messageTitle = null;
		this.messageTime = null;

		Calendar calendar = Calendar.getInstance();
		this.monthOfYear = calendar.get(Calendar.MONTH) + 1;
		this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		this.hours = 10;
		this.minutes = 0;

		this.holidayId = -1;

		this.setHolidayId(cursor.getInt(cursor
				.getColumnIndexOrThrow(Messenger._ID)));
		this.setNotificationFequency(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.FREQUENCY)));
		// As with action below, only a stored 1 maps to true.
		this.setNotification(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.NOTIFICATION)) == 1);

		this.setMessageYear(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_YEAR)));
		this.setAction(cursor
				.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.ACTION)) == 1);

		this.setMessageText(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_TEXT)));
		this.setMessageTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_TITLE)));
		// Date and time go through their setters, which parse them into monthOfYear, dayOfMonth,
		// hours and minutes.
		this.setMessageDate(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_DATE)));
		this.setMessageTime(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_TIME)));
		this.setCyclicRecurrence(cursor.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.CYCLIC_RECURRENCE)));

		this.setWasCyclics(cursor.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.WAS_CYCLICS)));
	}

	public int getCyclicRecurrence() {
		return cyclicRecurrence;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getHolidayId() {
		return holidayId;
	}

	public int getHours() {
		return hours;
	}

	public String getMessageDate() {
		return this.messageDate;
	}

	public String getMessageText() {
		return this.messageText;
	}

	public String getMessageTime() {
		return this.messageTime;
	}

	public int getMessageYear() {
		return year;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getMonthOfYear() {
		return monthOfYear;
	}

	public int getNotificationFequency() {
		return notificationFequency;
	}

	public boolean isAction() {
		return action;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setAction(boolean action) {
		this.action = action;
	}

	public void setCyclicRecurrence(int cyclicRecurrence) {
		this.cyclicRecurrence = cyclicRecurrence;
	}

	public void setHolidayId(int id) {
		this.holidayId = id;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public void setMessageDate(String messageDate) {
		// The raw string is stored before parsing, so it is kept even when parsing fails.
		this.messageDate = messageDate;
		try {
			// Parts 0 and 1 of the split are read as month and day; for "12.25" split into "12"
			// and "25" this gives month 12, day 25.
			String dateMessage[] = StringUtil.split(messageDate, ".", 2);
			// The month parsed from the string is stored as written, 1-based like the default.
			this.monthOfYear = Integer.parseInt(dateMessage[0]);
			this.dayOfMonth = Integer.parseInt(dateMessage[1]);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Error from parse time", e);
		}
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;

		try {
			// Uses the same dot-separated form as the date: parts "9" and "30" from "9.30" give
			// hours 9 and minutes 30.
			String time[] = StringUtil.split(messageTime, ".", 2);
			this.hours = Integer.parseInt(time[0]);
			this.minutes = Integer.parseInt(time[1]);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Error from parse time", e);
		}
	}

	public void setMessageYear(int year) {
		this.year = year;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public void setNotificationFequency(int notificationFequency) {
		this.notificationFequency = notificationFequency;
	}

	@Override
	public String toString() {
		return "MessageModel [action=" + action + ", dayOfMonth="
				+ dayOfMonth + ", holidayId=" + holidayId + ", hours=" + hours
				+ ", messageDate=" + messageDate + ", messageText="
				+ messageText + ", messageTitle=" + messageTitle
				+ ", messageTime=" + messageTime + ", minutes=" + minutes
				+ ", monthOfYear=" + monthOfYear + ", notification="
				+ notification + ", notificationFequency="
				+ notificationFequency + ", year=" + year + ", wasCyclics="
				+ wasCyclics + ", cyclicRecurrence=" + cyclicRecurrence + "]";
	}

	public int getWasCyclics() {
		return wasCyclics;
	}

	public void setWasCyclics(int wasCyclics) {
		this.wasCyclics = wasCyclics;
	}

}
