/*
 * Forwards each Android Application lifecycle callback to every ApplicationBase object that
 * SlotParamMgr lists, always after the superclass handler has run. attachBaseContext is the
 * earliest hook, so SlotParamMgr.initInApp runs there before any loop reads getAppliList. onCreate
 * also starts automatic session tracking once the forwarded calls return.
 */
package com.telvonor.xgamecq;

import android.content.Context;
import android.content.res.Configuration;

import com.igaworks.IgawCommon;
import com.jalrimex.slot.common.base.ApplicationBase;
import com.jalrimex.slot.common.mgr.SlotParamMgr;
import com.zentavo.open.LBApplication;

public class CustomApplication extends LBApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The slot SDK's params are read, and the channel Application objects made, before any
        // activity asks for them.
        SlotParamMgr.getInstance().initInApp(this);
        for (ApplicationBase<?> appli : SlotParamMgr.getInstance().getAppliList()) {
            // Each entry receives both this Application and the raw base context, which it can use
            // before this Application is fully set up.
            appli.attachBaseContext(this, base);
        }
    }

	@Override
    public void onCreate() {
        super.onCreate();
        for (ApplicationBase<?> appli : SlotParamMgr.getInstance().getAppliList()) {
            appli.onCreate(this);
        }

        // Starts only after every listed ApplicationBase has finished its own onCreate.
        IgawCommon.autoSessionTracking(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ApplicationBase<?> appli : SlotParamMgr.getInstance().getAppliList()) {
            appli.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (ApplicationBase<?> appli : SlotParamMgr.getInstance().getAppliList()) {
            appli.onLowMemory(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ApplicationBase<?> appli : SlotParamMgr.getInstance().getAppliList()) {
            appli.onTerminate(this);
        }
    }
}
