/*
 * Reads device and app facts for reporting: the network kind, the OS release, the model, the app
 * version name and code, and the advertising id through EasyAdsMod. Each getter queries the system
 * anew. Where a lookup fails, the getters return "" or "none" instead of null.
 */
package io.lorrerel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import github.nisrulz.easydeviceinfo.ads.EasyAdsMod;

public class LorreRelDeviceInfo {
    private final Context context;

    public LorreRelDeviceInfo(Context context) {
        this.context = context;
    }

    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that is not yet connected all
        // read as "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only TYPE_WIFI maps to "wifi"; every other connected type, ethernet included, is
        // reported as "cellular".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    public String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The callback comes on a worker thread.
     */
    public void getAdid(EasyAdsMod.AdIdentifierCallback callback) {
        new EasyAdsMod(context).getAndroidAdId(callback);
    }

    public String getAppVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode is the int build number given as decimal text; for example, 42 becomes "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package with no extra flags; any failure is logged and yields null,
     * so both version getters fall back to "".
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LorreRelLog.e("package info error", e);
            return null;
        }
    }
}
