package com.dorveza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Reads and writes values on the default SharedPreferences, the store the settings screen uses.
 */
public class PreferenceUtil {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return the stored text, or "" when nothing is stored
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * @return the list stored by putList, empty when nothing is stored
	 */
	public static ArrayList<Integer> getIntegerArrayList(Context context, String key) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String item : getString(context, key).split(",")) {
			if (item.length() > 0) {
				list.add(Integer.valueOf(item));
			}
		}
		return list;
	}

	/**
	 * Stores the list as its items joined by commas.
	 */
	public static void putList(Context context, String key, ArrayList<Integer> list) {
		StringBuilder builder = new StringBuilder();
		for (Integer item : list) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(item);
		}
		putString(context, key, builder.toString());
	}

	private PreferenceUtil() {
	}
}
