/*
 * Holds the Android content-provider URIs and column names the app uses to read phone SMS and to
 * query and insert calendar events. Some of them are chosen by the running API level. The calendar
 * base URI and the event sync and timezone column names are fixed once, when their classes load,
 * from Build.VERSION.SDK_INT; the rest are literals. None of the classes can be instantiated: each
 * private constructor throws UnsupportedOperationException, so everything is reached through
 * static members.
 */
package com.dorveza.database;

import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

public class AndroidDataContract {

	/**
	 * @return Base part of calendar uri : "content://calendar/" or "content://com.android.calendar/"
	 */
	public static String getCalendarUriBase() {
		// FROYO (API 8) and later use the com.android.calendar authority; older releases fall back
		// to the bare calendar authority.
		return  
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? 
				"content://com.android.calendar/" : 
				"content://calendar/";
	}
	
	/** Uri to query and insert calendar events */
	public static final Uri EVENTS_CONTENT_URI = Uri.parse(getCalendarUriBase()+"events");
	/** Uri to query sms on the phone */
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	
	
	public class SmsColums {
		public static final String SMS_ID = BaseColumns._ID;
		public static final String ADDRESS = "address";
		public static final String BODY = "body";
		public static final String DATE = "date";
		public static final String TYPE = "type";
		public static final String THREAD_ID = "thread_id";
	
		private SmsColums() throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Class is prevented from instantiation");
		}
	}
	
	public static class EventsColums {
		public static final String ALL_DAY = "allDay";
		public static final String DESCRIPTION = "description";
		public static final String OWNER = "ownerAccount";
		/**
		 * Evaluated once at class load, so both column names reflect the device's API level and do
		 * not change during the run.
		 */
		public static final String SYNC_TIME = getEventSyncColumn();
		public static final String TIMEZONE = getEventTimezoneColumn();
		public static final String EVENT_LOCATION = "eventLocation";
		public static final String DTSTART = "dtstart";
		public static final String DTEND = "dtend";
		public static final String TITLE = "title";


		private static String getEventSyncColumn() {
			// ICE_CREAM_SANDWICH (API 14) and later keep this value in sync_data1; earlier
			// releases use _sync_time.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "sync_data1" : "_sync_time";
		}

		public static String getEventTimezoneColumn() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return "eventTimezone";
			} else {
				return "timezone";
			}
		}
	
		private EventsColums() {
			throw new UnsupportedOperationException("Class is prevented from instantiation");
		}
	}
	
	public class CalendarColums {
		public static final String CALENDAR_ID = BaseColumns._ID;
		public static final String NAME = "name";
		public static final String VISIBLE = "visible";
		public static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";

		private CalendarColums() throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Class is prevented from instantiation");
		}
	}
	
	
	private AndroidDataContract() {
		throw new UnsupportedOperationException("Class is prevented from instantiation");
	}
}
