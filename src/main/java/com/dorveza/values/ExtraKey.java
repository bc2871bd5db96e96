/*
 * Holds string constants used as keys, under names that do not always echo their values; the
 * private constructor keeps the class a static holder only.
 */
package com.dorveza.values;

public class ExtraKey {
	// Private constructor to prevent instantiation
	private ExtraKey() {
	}

	/**
	 * Code that writes and code that reads a value must use the same constant, so editing a string
	 * changes the key both sides see.
	 */
	public static final String MONTH_ID = "month_id";
	public static final String HOLIDAY_ID = "congratulation_id";
	public static final String HOLIDAY_NAME = "congratulation_name";
	public static final String HOLIDAY_SEARCH = "holiday_search";
	public static final String HOLIDAY_TYPE_ID = "congatulation_type_id";
	public static final String HOLIDAY_TYPE_NAME = "type_name";
	public static final String HOLIDAY_DESCRIPTION = "congratulation_description";
	public static final String HOLIDAY_DATE = "congratulation_date";
	public static final String HOLIDAY_FREQUENCY = "congratulation_frequency";
}
