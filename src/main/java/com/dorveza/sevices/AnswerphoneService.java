/*
 * Runs the auto-reply. On each start it checks the answerphone switch in preferences and, by the
 * chosen mode, turns on the SMS broadcast receiver, the call-log observer or both. The inner
 * receiver replies to incoming messages. Missed calls are answered by CallHistoryScanService,
 * which the observer triggers. Both paths send the same proposal text and append to the same
 * comma-separated number and time history. onCreate builds the two helpers that onStart switches
 * on and off.
 */
package com.dorveza.sevices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.dorveza.R;
import com.dorveza.broadcasts.SmsSenderBroadcast;
import com.dorveza.monitors.CallObserver;
import com.dorveza.utils.PreferenceUtil;

public class AnswerphoneService extends Service {
    private static final String TAG = AnswerphoneService.class.getSimpleName();
    private SmsReceiver smsReceiver;
    private CallObserver callObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        smsReceiver = new SmsReceiver();
        // A Handler created here binds to the thread running onCreate, so observer callbacks are
        // delivered on that thread.
        callObserver = new CallObserver(getBaseContext(), new Handler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here stops a destroyed service from leaving the receiver or the observer
        // registered.
        callObserver.unRegisterMonitor();
        smsReceiver.unregister();
        callObserver = null;
        smsReceiver = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // With the switch off the service stops itself, and onDestroy then detaches both helpers.
        if (!PreferenceUtil.getBoolean(getApplicationContext(), "action_answerphone_key", false)) {
            stopSelf();
        } else {
            // The stored value is a radio button view id. An id that matches no case leaves the
            // current registrations as they were.
            int radioButtonId = PreferenceUtil.getInt(getApplicationContext(), "answerphone_radio_what_answer_key", R.id.radioAnswerSMS);
            switch (radioButtonId) {
                case R.id.radioAnswerSMS:
                    smsReceiver.register();
                    callObserver.unRegisterMonitor();
                    break;
                case R.id.radioAnswerSMSAndCall:
                    smsReceiver.register();
                    callObserver.registerMonitor();
                    break;
                case R.id.radioAnswerCall:
                    callObserver.registerMonitor();
                    smsReceiver.unregister();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class SmsReceiver extends BroadcastReceiver {

        private boolean registered = false;

        public void register() {
            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.forward.new.inbox.message.action");
                // The permission argument lets only senders holding NEW_INBOX_MESSAGE_PERMISSION
                // reach this receiver, as SmsHistoryScanService does when it broadcasts.
                registerReceiver(smsReceiver, filter, SmsHistoryScanService.NEW_INBOX_MESSAGE_PERMISSION, null);
                registered = true;
            }
        }

        public void unregister() {
            if (registered) {
                unregisterReceiver(smsReceiver);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.forward.new.inbox.message.action".equals(intent.getAction())) {
                String number = intent.getStringExtra("number");
                SmsSenderBroadcast.sendSms(context, number, PreferenceUtil.getString(context, "answerphone_et_proposal_key", context.getString(R.string.app_name)), "");
                // The history is two parallel lists kept in step by position. With an empty list,
                // number A is stored as "A" with its time alone. A later B gives "A, B", and the
                // two times are joined the same way.
                String numbers = PreferenceUtil.getString(context, "answerphone_phone_numbers_history_key", "");
                if ("".equals(numbers)) {
                    PreferenceUtil.putString(context, "answerphone_phone_numbers_history_key", number);
                    PreferenceUtil.putString(context, "answerphone_phone_numbers_history_time_key", String.valueOf(System.currentTimeMillis()));
                } else {
                    PreferenceUtil.putString(context, "answerphone_phone_numbers_history_key", numbers + ", " + number);
                    PreferenceUtil.putString(context, "answerphone_phone_numbers_history_time_key", PreferenceUtil.getString(context, "answerphone_phone_numbers_history_time_key") + ", " + String.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }
}
