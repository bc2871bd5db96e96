/*
 * Looks at the newest SMS in the store each time the service starts. If that message is newer than
 * the last one handled and is incoming, the service broadcasts its sender and body under a
 * signature permission so the answerphone receiver can reply. The date of the last handled message
 * is kept in preferences, so several change notifications for one message give one broadcast.
 */
package com.dorveza.sevices;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.dorveza.database.AndroidDataContract;
import com.dorveza.utils.PreferenceUtil;

public class SmsHistoryScanService extends Service {
    public static String DEBUG_TAG = SmsHistoryScanService.class.getSimpleName();
    private static final String LAST_SMS_TIMESTAMP = "last_sms_timestamp";
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    /**
     * Only holders of this signature permission, this app's own receivers, get the news of an
     * incoming SMS or can send it.
     */
    public static final String NEW_INBOX_MESSAGE_PERMISSION = "com.dorveza.permission.NEW_INBOX_MESSAGE";

    private void checkAndroidSms() {
        String[] projection = new String[]{"_id", "address", "date", "type", "body", "thread_id"};
        String where = null;
        // Date-descending order with LIMIT 1 in the order clause yields at most the latest
        // message.
        Cursor smsCur = getContentResolver().query(AndroidDataContract.SMS_CONTENT_URI, projection, where, null, "date DESC LIMIT 1");
        if (smsCur.getCount() > 0) {
            int indexNumber = smsCur.getColumnIndexOrThrow("address");
            int indexType = smsCur.getColumnIndexOrThrow("type");
            int indexDate = smsCur.getColumnIndexOrThrow("date");
            int indexBody = smsCur.getColumnIndexOrThrow("body");
            int indexThreadId = smsCur.getColumnIndexOrThrow("thread_id");
            if (smsCur.moveToFirst()) {
                long date = smsCur.getLong(indexDate);
                // Messages are compared by date, with 0 as the default, so the first run treats
                // any message as new. For example, with T stored and a newer outgoing message at
                // T+5, nothing is broadcast but T+5 is saved.
                if (date > getLastSmsTimestamp()) {
                    int type = smsCur.getInt(indexType);
                    String number = smsCur.getString(indexNumber);
                    String body = smsCur.getString(indexBody);
                    if (type == TYPE_INCOMING) {
                        Intent newIntent = new Intent("com.forward.new.inbox.message.action");
                        newIntent.putExtra("number", number);
                        newIntent.putExtra("body", body);
                        sendBroadcast(newIntent, NEW_INBOX_MESSAGE_PERMISSION);
                    }
                    // The date is saved for incoming and outgoing messages alike, so each message
                    // is considered once.
                    setLastSmsTimestamp(date);
                }
            }

        }
        smsCur.close();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(DEBUG_TAG, "onStart()");
        checkAndroidSms();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private long getLastSmsTimestamp() {
        return PreferenceUtil.getLong(getApplicationContext(), LAST_SMS_TIMESTAMP, 0);
    }

    private void setLastSmsTimestamp(long timestamp) {
        PreferenceUtil.putLong(getApplicationContext(), LAST_SMS_TIMESTAMP, timestamp);
    }
}
