/*
 * Watches the system call log and, on each change made by another party, starts
 * CallHistoryScanService through ServiceUtil.startHeavyLoadTask, and that service answers missed
 * calls. registerMonitor and unRegisterMonitor share an instance flag, so repeated calls to either
 * do nothing extra and the resolver holds at most one registration of this observer.
 */
package com.dorveza.monitors;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

import com.dorveza.sevices.CallHistoryScanService;
import com.dorveza.utils.ServiceUtil;

public class CallObserver extends ContentObserver {
    private static final String DEBUG_TAG = CallObserver.class.getSimpleName();
    private Context context = null;
    private boolean registered = false;


    public CallObserver(Context ctx, Handler handler) {
        super(handler);
        this.context = ctx;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Changes this observer caused itself are only logged, and deliverSelfNotifications
        // returns false as well.
        if (!selfChange) {
            ServiceUtil.startHeavyLoadTask(context, CallHistoryScanService.class);
        } else {
            Log.v(DEBUG_TAG, "onChange with selfChange :" + selfChange);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    /**
     * Starts the same scan without waiting for a change notification.
     */
    public void forceUpdate() {
        ServiceUtil.startHeavyLoadTask(context, CallHistoryScanService.class);
    }

    public void registerMonitor() {
        if (!registered) {
            // Passing true also reports changes on URIs below the call log URI.
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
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
