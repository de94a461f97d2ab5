package com.zentavo.sdk.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zentavo.sdk.util.SdkLogger;

/**
 * The SDK's base service, started by SdkJarManager.init in the main process (extra from=1). It
 * keeps the :lebian.base process alive while the game runs.
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLogger.log("BaseService", "started from " + (intent == null ? 0 : intent.getIntExtra("from", 0)));
        return START_NOT_STICKY;
    }
}
