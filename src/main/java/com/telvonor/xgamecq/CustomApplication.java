package com.telvonor.xgamecq;

import com.igaworks.IgawCommon;
import com.zentavo.open.LBApplication;

public class CustomApplication extends LBApplication {

	@Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate() so the LBApplication setup is complete before session
        // tracking starts.
        IgawCommon.autoSessionTracking(this);
    }
}
