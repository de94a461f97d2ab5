/*
 * Wraps the runtime's provider methods as typed calls. Each public method packs its inputs into a
 * Bundle under fixed keys (userId, pkg, flags and others) and sends the method name, plus an
 * optional string argument, through call. The answer is read back from the keys "result" or
 * "info". The string argument carries the single name or path a method needs, such as the process
 * name, an APK path or a resource path. One shared instance holds the remote channel for the
 * process.
 */
package com.zentavo.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.zentavo.sdk.util.RuntimeUtil;
import com.zentavo.sdk.util.SdkLogger;

/**
 * The host's handle on the SDK's virtual-app runtime. It is created before any jar is loaded, so
 * it reaches the runtime remotely: each call goes through LBCallImpl to the provider that the
 * runtime declares under the authority "<package>.lbvm", and returns what the runtime answers
 * (0 or null when the runtime is not there).
 */
public class InstallHelper {

    private static final String TAG = InstallHelper.class.getSimpleName();

    private static InstallHelper instance = null;

    private final Context context;
    private final LBCallImpl runtime;

    private InstallHelper(Context context) {
        this.context = context;
        runtime = new LBCallImpl(context, context.getPackageName() + ".lbvm", null);
    }

    /**
     * The context from the first call is kept for the process; contexts passed on later calls are
     * ignored.
     */
    public static synchronized InstallHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InstallHelper(context);
        }
        return instance;
    }

    /**
     * Never returns null: a missing reply or any exception becomes an empty Bundle, so callers
     * read getInt("result") as 0 and getParcelable as null.
     */
    private Bundle call(String method, String arg, Bundle extras) {
        try {
            Bundle result = runtime.call(method, arg, extras);
            return result != null ? result : new Bundle();
        } catch (Exception e) {
            SdkLogger.error(TAG, "call " + method + " failed", e);
            return new Bundle();
        }
    }

    /**
     * pkg may be null; it is then stored as a null value under "pkg" rather than left out.
     */
    private Bundle extras(int userId, String pkg) {
        Bundle b = new Bundle();
        b.putInt("userId", userId);
        b.putString("pkg", pkg);
        return b;
    }

    public void attachBaseContext(Application app, Context base) {
        // Both lifecycle calls send only this process's name; the Application and base Context
        // arguments are not forwarded.
        call("attachBaseContext", RuntimeUtil.getProcessName(context, android.os.Process.myPid()), null);
    }

    public void onCreate(Application app) {
        call("onCreate", RuntimeUtil.getProcessName(context, android.os.Process.myPid()), null);
    }

    public int startActivity(int userId, Intent intent) {
        Bundle b = extras(userId, null);
        b.putParcelable("intent", intent);
        return call("startActivity", null, b).getInt("result");
    }

    public PackageInfo getPackageInfo(int flags) {
        // Asks for the host's own package as user 0.
        return getPackageInfo(0, context.getPackageName(), flags);
    }

    public PackageInfo getPackageInfo(int userId, String pkg, int flags) {
        Bundle b = extras(userId, pkg);
        b.putInt("flags", flags);
        Bundle result = call("getPackageInfo", null, b);
        // A Bundle from another process is unparcelled lazily, so the loader must be set before
        // getParcelable can rebuild the PackageInfo.
        result.setClassLoader(PackageInfo.class.getClassLoader());
        return result.getParcelable("info");
    }

    public int installPackage(int userId, String apkPath, int flags) {
        Bundle b = extras(userId, null);
        b.putInt("flags", flags);
        // The APK path travels in the string argument, not in the Bundle.
        return call("installPackage", apkPath, b).getInt("result");
    }

    public int enablePackage(int userId, String pkg, int flags) {
        Bundle b = extras(userId, pkg);
        b.putInt("flags", flags);
        return call("enablePackage", null, b).getInt("result");
    }

    public void setPackageFlag(int userId, String pkg, long flag, boolean on) {
        Bundle b = extras(userId, pkg);
        b.putLong("flag", flag);
        b.putBoolean("on", on);
        call("setPackageFlag", null, b);
    }

    public void setResourcePath(int userId, String pkg, String path) {
        call("setResourcePath", path, extras(userId, pkg));
    }
}
