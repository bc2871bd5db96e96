/*
 * Checks the newest call log entry each time the service starts. When that entry is a missed call
 * not seen before, it sends the saved proposal text back to the caller and appends the number and
 * time to the answerphone history. The id of the last handled entry is kept in preferences, so the
 * repeated change notifications for one call produce a single reply.
 */
package com.dorveza.sevices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;

import com.dorveza.R;
import com.dorveza.broadcasts.SmsSenderBroadcast;
import com.dorveza.utils.PreferenceUtil;

public class CallHistoryScanService extends Service {
    public static String DEBUG_TAG = CallHistoryScanService.class.getSimpleName();
    private static final String LAST_CALL_ID = "last_call_id";
    /**
     * These are values of the call log type column; only TYPE_MISSED leads to a reply.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;

    private void checkAndroidCall() {
        String[] projection = new String[]{"_id", "number", "date", "duration", "type"};
        String where = null;
        // Sorting by date descending, with LIMIT 1 appended to the order clause, returns at most
        // the latest call.
        Cursor callCur = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, null, "date DESC LIMIT 1");
        if (callCur.getCount() > 0) {
            int indexId = callCur.getColumnIndexOrThrow("_id");
            int indexNumber = callCur.getColumnIndexOrThrow("number");
            int indexType = callCur.getColumnIndexOrThrow("type");
            if (callCur.moveToFirst()) {
                long id = callCur.getLong(indexId);
                // The stored id defaults to 0, so on the first run any entry with a positive id
                // counts as new. For example, with 40 stored and a newest missed call of id 41, a
                // reply is sent and 41 is saved. A later notification that still shows 41 is
                // skipped.
                if (id > getLastCallId()) {
                    int type = callCur.getInt(indexType);
                    String number = callCur.getString(indexNumber);
                    if (type == TYPE_MISSED) {
                        SmsSenderBroadcast.sendSms(getApplicationContext(),number, PreferenceUtil.getString(getApplicationContext(), "answerphone_et_proposal_key", getString(R.string.app_name)), "");
                        String numbers = PreferenceUtil.getString(getApplicationContext(), "answerphone_phone_numbers_history_key", "");
                        Context context = getBaseContext();
                        if ("".equals(numbers)) {
                            PreferenceUtil.putString(context, "answerphone_phone_numbers_history_key", number);
                            PreferenceUtil.putString(context, "answerphone_phone_numbers_history_time_key", String.valueOf(System.currentTimeMillis()));
                        } else {
                            PreferenceUtil.putString(context, "answerphone_phone_numbers_history_key", numbers + ", " + number);
                            PreferenceUtil.putString(context, "answerphone_phone_numbers_history_time_key", PreferenceUtil.getString(context, "answerphone_phone_numbers_history_time_key") + ", " + String.valueOf(System.currentTimeMillis()));
                        }
                    }
                    // The id is saved for every call type, not only missed calls, so an answered
                    // call is not looked at again either.
                    setLastCallId(id);
                }
            }

        }
        callCur.close();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        checkAndroidCall();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private long getLastCallId() {
        return PreferenceUtil.getLong(getApplicationContext(), LAST_CALL_ID, 0);
    }

    private void setLastCallId(long id) {
        PreferenceUtil.putLong(getApplicationContext(), LAST_CALL_ID, id);
    }
}
