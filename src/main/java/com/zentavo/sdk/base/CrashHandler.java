/*
 * Installs a process-wide uncaught-exception handler that counts crashes per APK version and ends
 * the process after each crash. init must run first: it stores the context and process name,
 * registers itself as the default handler, and, in the main process only, loads the count saved
 * under the current APK's "package/version" key and removes that entry. On a crash,
 * uncaughtException increments the static count and writes it back under the same key. If the SDK
 * jar exists, it also asks a background service in this package to record the crash. Then it kills
 * its own process.
 */
package com.zentavo.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private String appVersion = null;
    private String appPackage = null;
    private String fileName = null;

    private String processName = null;

    /**
     * Eagerly created singleton; the private constructor only logs.
     */
    private static CrashHandler instance = new CrashHandler();
    
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context = null;

    /**
     * Static guard so that a later or re-entrant call returns at once instead of counting and
     * reporting a second time.
     */
    private static boolean handlingCrash = false;

    /**
     * Crash count for the current APK version, restored by init in the main process and
     * incremented once per handled crash.
     */
    public static int crashCount = 0;
    
    private CrashHandler() {
        Log.d("GitCrashHandler", "CrashHandler");
    }
    
    public static CrashHandler getInstance() {
        return instance;   
    }

    /**
     * Builds the key "packageName/versionName" by parsing the uninstalled APK at VersionManager's
     * current save path. For example, package a.b at version 1.2 gives "a.b/1.2". It returns null
     * when there is no path, the archive cannot be parsed, or it carries no application info.
     */
    private String getAppVersionKey() {
        String appVersion = null;
        VersionManager.getInstance().setContext(context);
        String apkPath = VersionManager.getInstance().getCurrentSavePath();
        if (apkPath != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = null;

            try {
                pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pkgInfo != null) {
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                /* 为未安装的 apk 设置路径 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    if (appInfo != null) {
                        // Source paths are pointed at the archive because it is not installed; the
                        // key below reads only packageName and versionName.
                        appInfo.sourceDir = apkPath;
                        appInfo.publicSourceDir = apkPath;
                    }
                }

                if (appInfo != null) {
                    String appName = appInfo.packageName;
                    appVersion = appName + "/" + pkgInfo.versionName;
                }
            }
        }

        return appVersion;
    }

    /**
     * Must run before any crash is handled, because uncaughtException dereferences the stored
     * context.
     */
    public void init(Context context, String procName) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context;

        this.processName = procName;

        String appVersion = getAppVersionKey();
        // Only the main process, meaning procName equals the application's process name, consumes
        // the saved count; other processes keep crashCount at 0. The entry is removed after it is
        // read and is rebuilt from crashCount on the next crash. Example: two crashes stored 2;
        // init reads 2 and deletes it, and a third crash writes 3.
        if (procName != null
                && procName.equals(this.context.getApplicationInfo().processName)
                && appVersion != null) {
            SharedPreferences sp
                = this.context.getSharedPreferences("excl_lb_crash", ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
            crashCount = sp.getInt(appVersion, 0);
            Log.d("GitCrashHandler", "remove " + crashCount);
            sp.edit().remove(appVersion).commit();
        }
    }
  
    public void uncaughtException(Thread thread, Throwable ex) {

        if (handlingCrash) {
            Log.d("GitCrashHandler", "uncaughtException already handled");
            return;
        } else {
            handlingCrash = true;
        }

        try {
            ++ crashCount;
            Log.d("GitCrashHandler", "procName=" + processName + ", crashCount=" + crashCount);
            ex.printStackTrace();

            // A null processName counts as the main process. Every branch below, including the
            // catch, ends in killProcess.
            if (processName == null || processName.equals(context.getApplicationInfo().processName)) {
                VersionManager.getInstance().setContext(context);
                String apkPath = VersionManager.getInstance().getCurrentSavePath();
                Log.d("GitCrashHandler", "gamePath:" + apkPath + ", exists:" + new File(apkPath).exists());

                if (apkPath != null && new File(apkPath).exists()) {

                    String appVersion = getAppVersionKey();
                    if (appVersion != null) {
                        // commit writes synchronously, so the count reaches disk before the
                        // process is killed.
                        SharedPreferences sp
                            = context.getSharedPreferences("excl_lb_crash", Context.MODE_PRIVATE);
                        sp.edit().putInt(appVersion, crashCount).commit();
                    }

                    // The crash report travels as a nested intent inside the service intent; the
                    // process is killed after it is sent.
                    if (SdkJarManager.getInstance(context).sdkExists()) {
                        Intent appIntent = new Intent("com.excelliance.open.action.appstate");
                        appIntent.putExtra("apk", apkPath);
                        appIntent.putExtra("state", 2);
                        appIntent.putExtra("crashCount", crashCount);
                        appIntent.putExtra("pid", android.os.Process.myPid());

                        Intent intent = new Intent("com.excelliance.lbsdk.action.BGService");
                        // setPackage keeps the service intent inside this app; newer platforms
                        // reject service intents that name neither a component nor a package.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("target", "ReceiverService");
                        intent.putExtra("intent", appIntent);
                        intent.putExtra("extra.lbsdk.hostintent", true);

                        try {
                            // Failures here are only logged, so the kill below still runs.
                            context.startService(intent);
                        } catch (Exception e) {
                            Log.d("GitCrashHandler", "startService:" + e);
                        }
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
