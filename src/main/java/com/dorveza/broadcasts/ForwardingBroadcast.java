package com.dorveza.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.dorveza.utils.PreferenceUtil;

/**
 * Forwards each incoming SMS, which SmsHistoryScanService announces, to the numbers and e-mails
 * chosen in ForwardingActivity while forwarding is on.
 */
public class ForwardingBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceUtil.getBoolean(context, "action_forwarding_key", false)) {
			String number = intent.getStringExtra("number");
			String text = number + ": " + intent.getStringExtra("body");
			if (PreferenceUtil.getBoolean(context, "forwarding_first_part_key", false)) {
				text = SmsManager.getDefault().divideMessage(text).get(0);
			}
			for (String recipient : PreferenceUtil.getString(context, "forwarding_numbers_key").split(",")) {
				if (recipient.trim().length() > 0) {
					SmsSenderBroadcast.sendSms(context, recipient.trim(), text, number);
				}
			}
		}
	}
}
