/*
 * Creates every service whose class name starts with com.excelliance. as StubService instead.
 * handleCreateService reads the ServiceInfo and token from the message object through
 * ActivityThreadRefs. It stores the original name in StubService.originalNames under that token,
 * then renames the ServiceInfo in place. It returns false in every case.
 */
package com.zentavo.sdk;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Message;

import com.zentavo.sdk.hook.framework.refs.ActivityThreadRefs;
import com.zentavo.sdk.util.SdkLogger;

public class ExcellianceServiceCallback extends LBHCallback {

    private static final String TAG = ExcellianceServiceCallback.class.getSimpleName();

    private Context context;

    public ExcellianceServiceCallback(Context context) {
        super(context);
        this.context = context;
    }

    private boolean isExcellianceService(ServiceInfo serviceInfo) {
        // The trailing dot in the prefix means a class such as com.excellianceX.Foo does not
        // match.
        return serviceInfo != null
                && (serviceInfo.name.startsWith("com.excelliance."));
    }

    @Override
    protected boolean handleCreateService(Message msg) {
        ServiceInfo info = ActivityThreadRefs.CreateServiceData.info.get(msg.obj);

        if (info != null && isExcellianceService(info)) {
            // Change service info
            Object token = ActivityThreadRefs.CreateServiceData.token.get(msg.obj);
            if (token != null) {
                // This must be recorded before the rename, because afterwards info.name no longer
                // holds the original class name.
                StubService.originalNames.put(token, info.name);
            }
            SdkLogger.debug(TAG, "change service " + info + " to StubService");
            info.name = StubService.class.getName();
        }
        return false;
    }
}
