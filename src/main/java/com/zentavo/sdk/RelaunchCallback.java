package com.zentavo.sdk;

import android.content.Context;
import android.os.Message;

/**
 * Installed in place of ExcellianceServiceCallback where relaunches need watching. With
 * swapServices it also swaps com.excelliance services for StubService; relaunch messages are
 * logged and left to the framework.
 */
class RelaunchCallback extends ExcellianceServiceCallback {

    private final boolean swapServices;

    public RelaunchCallback(Context context, boolean swapServices) {
        super(context);
        this.swapServices = swapServices;
    }

    @Override
    protected boolean handleCreateService(Message msg) {
        return swapServices && super.handleCreateService(msg);
    }
}
