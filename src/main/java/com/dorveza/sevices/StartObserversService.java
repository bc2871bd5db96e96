/*
 * Keeps the SMS store observer attached while the service lives: it is created in onCreate,
 * registered on each start and detached in onDestroy. Repeated starts do not register twice,
 * because registerMonitor checks the observer's flag.
 */
package com.dorveza.sevices;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dorveza.monitors.SmsObserver;

public class StartObserversService extends Service {
    private static final String TAG = StartObserversService.class.getSimpleName();
    private SmsObserver smsObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        smsObserver = new SmsObserver(getBaseContext(), new Handler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsObserver.unRegisterMonitor();
        smsObserver = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        smsObserver.registerMonitor();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
