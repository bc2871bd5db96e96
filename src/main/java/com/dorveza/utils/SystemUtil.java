package com.dorveza.utils;

import android.content.Context;

/**
 * Facts about the device the app runs on.
 */
public class SystemUtil {

	/**
	 * @return the language code of the system's locale, e.g. "en"
	 */
	public static String getLanguage(Context context) {
		return context.getResources().getSystem().getConfiguration().locale.getLanguage();
	}

	private SystemUtil() {
	}
}
