package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * A login listener that also hears the app status check that follows a login.
 */
public interface LorreRelAppStatusChannelListener<T> extends LorreRelChannelListener<T> {
    void onNeedUpdate(LorreRelAppStatus status);

    void onMainternance(LorreRelAppStatus status);
}
