/*
 * Follows the same pattern as the call observer, for the SMS store at
 * AndroidDataContract.SMS_CONTENT_URI. Changes from outside start SmsHistoryScanService, which
 * decides whether a new incoming message arrived.
 */
package com.dorveza.monitors;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.dorveza.database.AndroidDataContract;
import com.dorveza.sevices.SmsHistoryScanService;
import com.dorveza.utils.ServiceUtil;

public class SmsObserver extends ContentObserver {
    private static final String DEBUG_TAG = SmsObserver.class.getSimpleName();
    private Context context = null;
    /**
     * The flag is static, so one flag covers every SmsObserver. Once any instance has registered,
     * registerMonitor on another instance does nothing, and unRegisterMonitor on any instance
     * clears the flag for all of them.
     */
    private static boolean registered = false;

    public SmsObserver(Context ctx, Handler handler) {
        super(handler);
        this.context = ctx;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!selfChange) {
            ServiceUtil.startHeavyLoadTask(context, SmsHistoryScanService.class);
        } else {
            Log.v(DEBUG_TAG, "onChange with selfChange :" + selfChange);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    public void forceUpdate() {
        ServiceUtil.startHeavyLoadTask(context, SmsHistoryScanService.class);
    }

    public void registerMonitor() {
        if (!registered) {
            // Passing true also delivers changes made on descendant URIs.
            context.getContentResolver().registerContentObserver(AndroidDataContract.SMS_CONTENT_URI, true, this);
            registered = true;
        }
    }

    public void unRegisterMonitor() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(this);
            registered = false;
        }
    }

}
