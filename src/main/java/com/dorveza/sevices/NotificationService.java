/*
 * Reschedules every stored message each time the service starts. For each row of the messenger
 * table it sets or cancels an alarm that broadcasts the SMS to SmsSenderBroadcast. It also sets or
 * cancels a reminder alarm through NotificationSenderBroadcast some days earlier. onStart first
 * reads the reminder day count and rebuilds the static frequency table that sendSMS indexes. Both
 * helpers share one Calendar, and each resets it to the current time before use.
 */
package com.dorveza.sevices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorveza.R;
import com.dorveza.broadcasts.NotificationSenderBroadcast;
import com.dorveza.broadcasts.SmsSenderBroadcast;
import com.dorveza.controllers.DBController;
import com.dorveza.database.DatabaseContract;
import com.dorveza.models.MessageModel;

import java.util.Calendar;

public class NotificationService extends Service {
    private static final String TAG = NotificationService.class.getSimpleName();
    private static final boolean LOGV = false;
    /**
     * Repeat periods in milliseconds, indexed by a message's notification frequency: one hour, 3,
     * 8 and 12 hours, a day, a week, then the length of the coming month and of the coming year.
     * An index of 8 or more means the message is sent once.
     */
    public static long[] frequency = null;
    /**
     * Indexed by a message's cyclic recurrence option; the value is the limit compared with
     * getWasCyclics, and option 0 means no limit.
     */
    public static final int CYCLIC_RECURRENCE[]={0,2,3,5,7,10};

    /**
     * The number of days before the message date that the reminder fires. It stays at 2, or at its
     * previous value, when the preference cannot be parsed as a number.
     */
    private int dayBefore = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            dayBefore = Integer.parseInt(
                    sp.getString(getString(R.string.etPreferencesActivity_reminderDaysKey), "2")
                            .replace("\n", "").replace("\r", "").trim()
            );
        } catch (ClassCastException | NumberFormatException e) {
            Log.e(TAG, "Error when read preferences", e);
        }
        Calendar calendar = Calendar.getInstance();
        // add keeps the day within the next month, where set would roll the 31st over into the
        // month after
        calendar.add(Calendar.MONTH, 1);
        // Starting from 10 March this is 31 days, and from 10 April it is 30 days. The year span
        // below is 365 or 366 days in the same way.
        long month = calendar.getTimeInMillis() - System.currentTimeMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR, 1);
        long year = calendar.getTimeInMillis() - System.currentTimeMillis();
        frequency = new long[]{AlarmManager.INTERVAL_HOUR, 3 * AlarmManager.INTERVAL_HOUR,
                8 * AlarmManager.INTERVAL_HOUR, 12 * AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 7, month, year};
        calendar.setTimeInMillis(System.currentTimeMillis());
        Cursor cursor = getContentResolver().query(DatabaseContract.Messenger.CONTENT_URI, null, null, null, "message_time");
        for (int i = 0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            MessageModel message =new MessageModel(cursor);
            sendSMS(calendar, message);
            sendNotify(calendar,message);
        }
        cursor.close();
    }

    private void sendNotify(Calendar time, MessageModel message) {
        time.setTimeInMillis(System.currentTimeMillis());
        time.set(Calendar.HOUR_OF_DAY, message.getHours());
        time.set(Calendar.MINUTE, message.getMinutes());
        // Model months are 1-based while Calendar months are 0-based.
        time.set(Calendar.MONTH, message.getMonthOfYear() - 1);
        time.set(Calendar.DAY_OF_MONTH, message.getDayOfMonth());
        time.set(Calendar.YEAR, message.getMessageYear());
        // For example, a message for 15 June 09:00 with a two-day lead gets its reminder at 13
        // June 09:00.
        time.add(Calendar.DAY_OF_YEAR, -dayBefore);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = getNotifyPendingIntent(getBaseContext(), message);
        // The reminder is set only for active messages with notifications on whose reminder time
        // has not passed. Otherwise any earlier alarm for this message is cancelled.
        if (message.isAction()&& message.isNotification()&& time.getTimeInMillis() >= System.currentTimeMillis()) {
            mgr.set(AlarmManager.RTC_WAKEUP,time.getTimeInMillis(),pendingIntent);
        } else {
            mgr.cancel(pendingIntent);
        }
    }

    private void sendSMS(Calendar time, MessageModel message) {
        time.setTimeInMillis(System.currentTimeMillis());
        time.set(Calendar.HOUR_OF_DAY, message.getHours());
        time.set(Calendar.MINUTE, message.getMinutes());
        time.set(Calendar.MONTH, message.getMonthOfYear()-1);
        time.set(Calendar.DAY_OF_MONTH, message.getDayOfMonth());
        time.set(Calendar.YEAR, message.getMessageYear());
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerAtTime = time.getTimeInMillis();
        PendingIntent pendingIntent = getSMSPendingIntent(getBaseContext(), message);
        // For example, option 2 allows 3, so scheduling continues while getWasCyclics is below 3.
        // Option 0 skips the check.
        if (message.isAction() && ((message.getCyclicRecurrence()==0 || CYCLIC_RECURRENCE[message.getCyclicRecurrence()]>message.getWasCyclics()))) {
            if (message.getNotificationFequency() < frequency.length) {
                // Moves the start forward by whole periods until it is no longer in the past. A
                // daily message set for yesterday 09:00 and checked today at 10:00 starts tomorrow
                // at 09:00.
                while (triggerAtTime < System.currentTimeMillis()) {
                    triggerAtTime += frequency[message.getNotificationFequency()];
                }
                mgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, frequency[message.getNotificationFequency()], pendingIntent);
            } else {
                // A one-off time that has already passed is neither set nor cancelled.
                if (triggerAtTime >= System.currentTimeMillis()) {
                    mgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
                }
            }
        } else {
            mgr.cancel(pendingIntent);
        }
    }

    public static PendingIntent getSMSPendingIntent(Context context, MessageModel message) {
        PendingIntent pendingIntent = null;
        if (message != null) {
            Intent sender = new Intent();
            sender.putExtra(SmsSenderBroadcast.EXTRA_LIST_OF_SMS_NUMBERS, DBController.readContacts(context, message.getHolidayId()));
            sender.putExtra(SmsSenderBroadcast.EXTRA_SMS_TEXT, message.getMessageText());
            sender.putExtra(SmsSenderBroadcast.EXTRA_SMS_TITLE, message.getMessageTitle());
            sender.putExtra("congratulation_frequency", message.getNotificationFequency());
            sender.putExtra("congratulation_id", message.getHolidayId());
            sender.setClass(context, SmsSenderBroadcast.class);
            // Using the holiday id as the request code gives each message its own PendingIntent,
            // and FLAG_CANCEL_CURRENT replaces an earlier one with fresh extras. The SMS intent
            // and the reminder intent stay distinct because they name different receiver classes.
            pendingIntent = PendingIntent.getBroadcast(context, message.getHolidayId(), sender,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    public static PendingIntent getNotifyPendingIntent(Context context, MessageModel message) {
        PendingIntent pendingIntent = null;
        if (message != null) {
            Intent sender = new Intent();
            sender.putExtra(NotificationSenderBroadcast.EXTRA_HOLIDAY_ID, message.getHolidayId());
            sender.setClass(context, NotificationSenderBroadcast.class);
            pendingIntent = PendingIntent.getBroadcast(context, message.getHolidayId(), sender,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }
}
