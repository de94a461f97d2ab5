/*
 * Instrumentation subclass whose onException treats a ClassNotFoundException that mentions the
 * platform package prefix as handled, and passes any other exception to the default behaviour.
 */
package com.zentavo.sdk;

import android.app.Instrumentation;

import com.zentavo.sdk.util.SdkLogger;

/**
 * 拦截平台类缺失异常的 Instrumentation 代理类。
 */
public class LBInstrumentDelegate extends Instrumentation {

    private static final String TAG = LBInstrumentDelegate.class.getSimpleName();

    @Override
    public boolean onException(Object obj, Throwable e) {
        if (e instanceof ClassNotFoundException) {
            String msg = e.getMessage();
            SdkLogger.warn(TAG, "e.msg: %s", e, msg);
            // 平台类找不到时视为已处理
            if (msg != null && msg.contains("com.excelliance.kxqp.platform.")) {
                // Returning true reports the exception as handled.
                return true;
            }
        }
        return super.onException(obj, e);
    }

}
