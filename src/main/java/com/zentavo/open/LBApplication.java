package com.zentavo.open;

import android.app.Application;
import android.content.Context;

import com.zentavo.sdk.LBSdkHelper;

/**
 * Application to extend: hands attach and create to the SDK when USE_LEBIAN is on.
 */
public class LBApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (GlobalSettings.USE_LEBIAN) {
            LBSdkHelper.getInstance(this).attachBaseContext(this, base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (GlobalSettings.USE_LEBIAN) {
            LBSdkHelper.getInstance(this).onCreate(this);
        }
    }
}
