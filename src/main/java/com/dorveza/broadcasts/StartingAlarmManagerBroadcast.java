package com.dorveza.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorveza.sevices.NotificationService;
import com.dorveza.sevices.StartObserversService;
import com.dorveza.utils.ServiceUtil;

/**
 * Sent at app start: sets the alarms of planned messages and starts observing incoming SMS.
 */
public class StartingAlarmManagerBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceUtil.startHeavyLoadTask(context, NotificationService.class);
		ServiceUtil.startHeavyLoadTask(context, StartObserversService.class);
	}
}
