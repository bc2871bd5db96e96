package com.dorveza.broadcasts;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorveza.controllers.DBController;
import com.dorveza.sevices.AnswerphoneService;
import com.dorveza.utils.PreferenceUtil;
import com.dorveza.values.PreferenceKey;
import com.dorveza.widgets.WidgetProvider;

/**
 * Flips the feature of the tapped widget switch, as MainPlannerActivity's checkbox does, and
 * redraws the widgets.
 */
public class UpdatePreferencesBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra(PreferenceKey.ACTION_PLANNER_KEY, false)) {
			DBController.setGroupAction(context, flip(context, PreferenceKey.ACTION_PLANNER_KEY), 3);
		} else if (intent.getBooleanExtra(PreferenceKey.ACTION_ANSWERPHONE_KEY, false)) {
			Intent service = new Intent(context, AnswerphoneService.class);
			if (flip(context, PreferenceKey.ACTION_ANSWERPHONE_KEY)) {
				context.startService(service);
			} else {
				context.stopService(service);
			}
		} else if (intent.getBooleanExtra(PreferenceKey.ACTION_FORWARDING_KEY, false)) {
			flip(context, PreferenceKey.ACTION_FORWARDING_KEY);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (int appWidgetId : PreferenceUtil.getIntegerArrayList(context, PreferenceKey.WIDGETS_IDS)) {
			WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * @return the new value of the boolean preference
	 */
	private static boolean flip(Context context, String key) {
		boolean value = !PreferenceUtil.getBoolean(context, key, false);
		PreferenceUtil.putBoolean(context, key, value);
		return value;
	}
}
