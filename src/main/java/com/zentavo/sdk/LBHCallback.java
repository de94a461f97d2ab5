/*
 * Handler.Callback that logs each message with a readable name and routes launch-activity,
 * relaunch-activity and create-service codes to hooks. By default these hooks return false, so the
 * handler still processes the message normally. A subclass can override a hook and return true to
 * consume the message. The nested StubService looks up its token in a shared weak map on creation;
 * if a name was registered there, it writes that name into its class-name field, then stops
 * itself.
 */
package com.zentavo.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zentavo.sdk.hook.framework.refs.ServiceRefs;
import com.zentavo.sdk.util.SdkLogger;

import java.util.WeakHashMap;

class LBHCallback implements Handler.Callback {

    private static final String TAG = LBHCallback.class.getSimpleName();

    private Context context;

    public LBHCallback(Context ctx) {
        context = ctx;
    }

    /**
     * Labels only the codes this class knows, for logging; an unknown code prints as its number,
     * for example 200 becomes "200".
     */
    private String getMessageName(int msg) {
        switch (msg) {
            case 114:
                return "SVC-CREATE_SERVICE";
            case 121:
                return "SVC-BIND_SERVICE";
            case 115:
                return "SVC-SERVICE_ARGS";
            case 100:
                return "ACT-LAUNCH_ACTIVITY";
            case 126:
                return "ACT-RELAUNCH_ACTIVITY";
            default:
                return Integer.toString(msg);
        }
    }

    protected boolean handleLaunchActivity(Message msg) {
        return false;
    }

    protected boolean handleRelaunchActivity(Message msg) {
        return false;
    }

    protected boolean handleCreateService(Message msg) {
        return false;
    }

    /**
     * Returning false lets the wrapped Handler run its own handleMessage afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        SdkLogger.debug(TAG, "handleMessage: msg %s : %s", getMessageName(msg.what), msg);
        switch (msg.what) {
            case 100:
                return handleLaunchActivity(msg);
            case 126:
                return handleRelaunchActivity(msg);
            case 114:
                return handleCreateService(msg);
            default:
                return false;
        }
    }

    public static final class StubService extends Service {

        /**
         * Keyed by service token with weak keys, so an entry can vanish once its token is no
         * longer referenced; onCreate removes the entry it reads, so each name is applied at most
         * once.
         */
        static final WeakHashMap<Object, String> originalNames = new WeakHashMap<Object, String>();

        public StubService() {
            SdkLogger.debug("StubService", "StubService()");
        }

        @Override
        public IBinder onBind(Intent intent) {
            SdkLogger.debug("StubService", "StubService: onBind intent = " + intent);
            return null;
        }

        @Override
        public void onCreate() {
            SdkLogger.debug("StubService", "StubService: onCreate()");
            Object token = ServiceRefs.token.get(this);
            if (token != null) {
                String originalName = originalNames.remove(token);
                if (originalName != null) {
                    SdkLogger.debug("StubService", "StubService: found orig name = " + originalName);
                    ServiceRefs.className.set(this, originalName);
                }
            }
            // The stub does no work of its own, so it stops right after creation.
            stopSelf();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            SdkLogger.debug("StubService", "StubService: onDestroy()");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            SdkLogger.debug("StubService", "StubService: onStartCommand intent = " + intent);
            return Service.START_NOT_STICKY;
        }

    }
}
