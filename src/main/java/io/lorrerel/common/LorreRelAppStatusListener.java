/*
 * Callbacks for an app-status check: maintenance or a needed update, each with its status.
 */
package io.lorrerel.common;

public interface LorreRelAppStatusListener {
    void onMainternance(LorreRelAppStatus status);

    void onNeedUpdate(LorreRelAppStatus status);
}
