/*
 * Handler callback that LBSdkHelper installs in an ordinary process once the SDK has a current
 * package. A launch message whose intent targets com.igexin.sdk.GActivity is passed to
 * InstallHelper.startActivity and reported as dispatched. Service creation swaps every service
 * outside com.excelliance. for StubService and records the original name by token in
 * StubService.originalNames. This is the inverse of ExcellianceServiceCallback, which swaps only
 * com.excelliance. services.
 */
package com.zentavo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Message;

import com.zentavo.sdk.hook.framework.refs.ActivityThreadRefs;
import com.zentavo.sdk.util.SdkLogger;

import java.lang.reflect.Field;

/**
 * Redirects the launch of GActivity and swaps services outside com.excelliance for StubService.
 */
class LaunchIntentCallback extends LBHCallback {

    private static final String TAG = LaunchIntentCallback.class.getSimpleName();

    private Context context;

    public LaunchIntentCallback(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Determine if service is not a bwbx service.
     *
     * @return true if serviceInfo is null or not under com.excelliance.
     */
    private boolean isForeignService(ServiceInfo serviceInfo) {
        // A null ServiceInfo counts as foreign, although handleCreateService never passes null.
        return serviceInfo == null
                || !serviceInfo.name.startsWith("com.excelliance.");
    }

    @Override
    protected boolean handleLaunchActivity(Message msg) {
        boolean dispatched = false;
        try {
            Object object = msg.obj;
            // The intent is read by reflection from a field named intent declared on the message
            // object's class. A missing field, a null intent or a null component throws, is
            // logged, and results in false.
            Field field = object.getClass().getDeclaredField("intent");
            field.setAccessible(true);
            Intent intent = (Intent) field.get(object);
            SdkLogger.debug(TAG, "handleLaunchActivity intent: " + intent );
            dispatched = "com.igexin.sdk.GActivity".equals(intent.getComponent().getClassName());
            if (dispatched) {
                // Only a GActivity launch is redirected, with request code 0. Every other launch
                // returns false.
                InstallHelper.getInstance(context)
                        .startActivity(0, intent);
            }
        } catch (Exception e) {
            SdkLogger.debugException(TAG, "handleLaunchActivity caught exception:", e);
            dispatched = false;
        }
        return dispatched;
    }

    @Override
    protected boolean handleCreateService(Message msg) {
        ServiceInfo info = ActivityThreadRefs.CreateServiceData.info.get(msg.obj);

        if (info != null && isForeignService(info)) {
            // Change service info
            Object token = ActivityThreadRefs.CreateServiceData.token.get(msg.obj);
            if (token != null) {
                StubService.originalNames.put(token, info.name);
            }
            SdkLogger.debug(TAG, "change service " + info + " to StubService");
            // The rename is done in place, so the ServiceInfo carried by the message now names
            // StubService.
            info.name = StubService.class.getName();
        }
        return false;
    }
}
