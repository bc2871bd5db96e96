/*
 * Drives the home-screen widget. onUpdate stores each new widget id in a preference list and
 * rebuilds every widget, and onDeleted takes ids off that list. updateAppWidget builds the full
 * RemoteViews. One image opens FirstActivity; three switch images each send a broadcast to
 * UpdatePreferencesBroadcast with their own ACTION_ extra set to true, and each switch icon shows
 * its matching boolean preference. updateAppWidget is public static, so it can be called with a
 * widget id to redraw that widget.
 */
package com.dorveza.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.dorveza.R;
import com.dorveza.activities.FirstActivity;
import com.dorveza.broadcasts.UpdatePreferencesBroadcast;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.values.PreferenceKey;

import java.util.ArrayList;

public class WidgetProvider extends AppWidgetProvider {
	private static final String TAG = WidgetProvider.class.getSimpleName();

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Uses remove(Integer.valueOf(...)) so that the remove(Object) overload is picked. With a
		// plain int, removing id 5 from the list [3, 5] would mean index 5 and throw.
		ArrayList<Integer> savedWidgetsIds = PreferenceUtil
				.getIntegerArrayList(context,
						PreferenceKey.WIDGETS_IDS);
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			if (savedWidgetsIds.contains(appWidgetId)) {
				savedWidgetsIds.remove(Integer.valueOf(appWidgetId));
			}
		}
		PreferenceUtil
				.putList(context, PreferenceKey.WIDGETS_IDS,
						savedWidgetsIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Last widget removed: the provider component goes back to its manifest state, enabled,
		// so the widget can still be picked and placed again
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, WidgetProvider.class),
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context) {
		// First widget created: enable the provider component
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, WidgetProvider.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManeger,
			int[] appWidgetIds) {

		// Ids are added only when absent, so repeated updates never duplicate them. Every id is
		// redrawn, new or not, and the list is saved once after the loop.
		ArrayList<Integer> savedWidgetsIds = PreferenceUtil
				.getIntegerArrayList(context,
						PreferenceKey.WIDGETS_IDS);
		for (int appWidgetId : appWidgetIds) {
			if (!savedWidgetsIds.contains(appWidgetId)) {
				savedWidgetsIds.add(appWidgetId);
			}
			updateAppWidget(context, appWidgetManeger, appWidgetId);
		}
		PreferenceUtil
				.putList(context, PreferenceKey.WIDGETS_IDS,
						savedWidgetsIds);
	}

	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManeger, int appWidgetId) {

		// Each call starts from a fresh layout and sets every click handler and icon again,
		// because the pushed views replace the widget's earlier ones. The four init calls touch
		// different view ids, so their order does not matter.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		// appView
		initAppView(context, views);

		// plannerView
		initPlannerView(context, views);

		// answerPhoneView
		initAnswerPhoneView(context, views);

		// forwardingView
		initForwardingView(context, views);

		appWidgetManeger.updateAppWidget(appWidgetId, views);
	}

	private static void initAppView(Context context, RemoteViews views) {
		Intent defineIntent = new Intent(context, FirstActivity.class);
		// This is an activity PendingIntent, so its request code 0 does not clash with the planner
		// broadcast's 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imApp, pendingIntent);
	}

	private static void initPlannerView(Context context, RemoteViews views) {
		// Set onClick
		Intent defineIntent = new Intent(context, UpdatePreferencesBroadcast.class);
		defineIntent.putExtra(PreferenceKey.ACTION_PLANNER_KEY, true);
		// The three switch broadcasts use request codes 0, 1 and 2. PendingIntent matching ignores
		// extras, and with flags 0 an existing match is returned. With one shared code, all three
		// switches would get the first intent and the same extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imSwitchPlanner, pendingIntent);

		// Settings icon
		Bitmap bitmap;
		// A preference that was never set reads as false and shows the off icon.
		if (PreferenceUtil.getBoolean(context,
				PreferenceKey.ACTION_PLANNER_KEY, false)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_manager_on);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_manager_off);
		}
		// setBitmap has the widget host call ImageView.setImageBitmap by name. The decoded bitmap
		// travels inside the RemoteViews.
		views.setBitmap(R.id.imSwitchPlanner, "setImageBitmap", bitmap);
	}

	private static void initAnswerPhoneView(Context context, RemoteViews views) {
		// Set onClick
		Intent defineIntent = new Intent(context, UpdatePreferencesBroadcast.class);
		defineIntent.putExtra(PreferenceKey.ACTION_ANSWERPHONE_KEY, true);
		// Request code 1 keeps this PendingIntent apart from the planner one, as explained at that
		// switch.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
				defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imSwitchAnswerPhone, pendingIntent);

		// Settings icon
		Bitmap bitmap;
		if (PreferenceUtil.getBoolean(context,
				PreferenceKey.ACTION_ANSWERPHONE_KEY,
				false)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_answer_on);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_answer_off);
		}
		views.setBitmap(R.id.imSwitchAnswerPhone, "setImageBitmap", bitmap);
	}

	private static void initForwardingView(Context context, RemoteViews views) {
		// Set onClick
		Intent defineIntent = new Intent(context, UpdatePreferencesBroadcast.class);
		defineIntent.putExtra(PreferenceKey.ACTION_FORWARDING_KEY, true);
		// Request code 2 keeps this PendingIntent apart from the other two switches.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2,
				defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imSwitchForwarding, pendingIntent);

		// Settings icon
		Bitmap bitmap;
		// As with the planner switch, an unset preference shows the off icon.
		if (PreferenceUtil.getBoolean(context,
				PreferenceKey.ACTION_FORWARDING_KEY,
				false)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_forwarding_on);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_forwarding_off);
		}
		views.setBitmap(R.id.imSwitchForwarding, "setImageBitmap", bitmap);
	}
}
