package com.dorveza.database;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseContract {
	
	public static final String CONTENT_AUTHORITY = "com.forward";
	
	private static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);
	
	/**
	 * Inherits _ID from BaseColumns; in the table this id is unique only together with the
	 * language column.
	 */
	public static class Congratulations implements BaseColumns {
		public static final String TABLE_NAME = "congratulations";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("congratulations").build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.forward.congratulations";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.forward.congratulations";
		public static final String DEFAULT_SORT = CongratulationsColumns.DATE + " ASC";
		/**
		 * Congratulation type ids of the holiday lists; the SMS and e-mail planners use 3 and 4.
		 */
		public static final int TYPE_ALL_HOLIDAYS = 0;
		public static final int TYPE_SELECTED_HOLIDAYS = 1;
		public static final int TYPE_MY_HOLIDAYS = 2;

		public static Uri buildCongratulationUri(long congratulationTypeId) {
			return ContentUris.withAppendedId(CONTENT_URI, congratulationTypeId);
		}

		/**
		 * Same layout as the long overload but takes the id as text, appended through
		 * Uri.Builder.appendPath, which encodes the segment.
		 */
		public static Uri buildCongratulationUri(String congratulationTypeId) {
			return CONTENT_URI.buildUpon().appendPath(congratulationTypeId).build();
		}

		public static String getCongratulationId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		private Congratulations() {
			throw new UnsupportedOperationException("Class is prevented from instantiation");
		}

		public class CongratulationsColumns {
			public static final String LANGUAGE = "language";
			public static final String CONGRATULATION_TYPE_ID = "congratulation_type_id";
			public static final String NAME = "name";
			public static final String DESCRIPTION = "description";
			public static final String DATE = "date";
			public static final String COLUMN_FOR_SEARCH = "column_for_search";
			public static final String ACTION = "action";
		}
	}
	
	/**
	 * A messenger row's _id doubles as the congratulations id it references, which is why the sort
	 * column CONGRATULATION_ID is simply _ID.
	 */
	public static class Messenger implements BaseColumns {
		public static final String TABLE_NAME = "messenger";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("messenger").build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.forward.messenger";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.forward.messenger";
		public static final String DEFAULT_SORT = MessengerColumns.CONGRATULATION_ID +" ASC";

		public static Uri buildCongratulationUri(long congratulationTypeId) {
			return ContentUris.withAppendedId(CONTENT_URI, congratulationTypeId);
		}

		public static Uri buildCongratulationUri(String congratulationTypeId) {
			return CONTENT_URI.buildUpon().appendPath(congratulationTypeId).build();
		}

		public static String getMessengerId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		private Messenger() {
			throw new UnsupportedOperationException("Class is prevented from instantiation");
		}
		
		public class MessengerColumns {
			public static final String CONGRATULATION_ID = BaseColumns._ID;
			public static final String ACTION = "action";
			public static final String FREQUENCY = "notification_frequency";
			public static final String NOTIFICATION = "notification";
			public static final String MESSAGE_YEAR = "message_year";
			public static final String MESSAGE_TEXT = "text";
			public static final String MESSAGE_TITLE = "message_title";
			public static final String MESSAGE_DATE = "message_date";
			public static final String MESSAGE_TIME = "message_time";
			public static final String CYCLIC_RECURRENCE = "cyclic_recurrence";
			public static final String WAS_CYCLICS = "was_cyclics";
		}
	}
	
	/**
	 * Each row binds one phone number to a holiday through holiday_id; because _id here
	 * autoincrements on its own, a holiday can have many rows.
	 */
	public static class Contacts implements BaseColumns {
		public static final String TABLE_NAME = "contacts";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("contacts").build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.forward.contacts";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.forward.contacts";
		public static final String DEFAULT_SORT = ContactsColumns.NUMBER +" ASC";

		public static Uri buildCongratulationUri(long congratulationTypeId) {
			return ContentUris.withAppendedId(CONTENT_URI, congratulationTypeId);
		}

		public static Uri buildCongratulationUri(String congratulationTypeId) {
			return CONTENT_URI.buildUpon().appendPath(congratulationTypeId).build();
		}

		/**
		 * Reads the second path segment exactly as getCongratulationId does.
		 */
		public static String getMessengerId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		private Contacts() {
			throw new UnsupportedOperationException("Class is prevented from instantiation");
		}
		
		public class ContactsColumns {
			/**
			 * The stored column is holiday_id, which references congratulations._id.
			 */
			public static final String CONGRATULATION_ID = "holiday_id";
			public static final String NUMBER = "number";
		}
	}

	private DatabaseContract() {
		throw new UnsupportedOperationException("Class is prevented from instantiation");
	}
}
