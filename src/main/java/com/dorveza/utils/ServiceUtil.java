/*
 * Starts a service from a Context, either from a class it builds an explicit Intent for, or from a
 * given Intent.
 */
package com.dorveza.utils;

import android.content.Context;
import android.content.Intent;

public class ServiceUtil {
	
	public static void startHeavyLoadTask(Context context, Class<?> clazz) {
		Intent service = new Intent(context, clazz);
		context.startService(service);
	}
	
	public static void startHeavyLoadTask(Context context, Intent intent) {
		context.startService(intent);
	}
	
}
