package com.telvonor.xgamecq;

import android.content.res.Configuration;

import com.igaworks.IgawCommon;
import com.jalrimex.slot.common.base.ApplicationBase;
import com.jalrimex.slot.common.mgr.SlotParamMgr;
import com.zentavo.open.LBApplication;

public class CustomApplication extends LBApplication {

	@Override
    public void onCreate() {
        super.onCreate();
        // The slot SDK's params are read before any activity asks for them.
        SlotParamMgr.getInstance().initInApp(this);

        // Runs after super.onCreate() so the LBApplication setup is complete before session
        // tracking starts.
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
