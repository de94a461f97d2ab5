/*
 * Decides how each process starts the host application, branching on three things: whether it runs
 * inside the VM, its process-name suffix, and whether VersionManager reports a current package.
 * attachBaseContext makes its decision only on the first call and later calls return the cached
 * execOldAttach. On that first call it loads SDK jars, sets up crash reporting and may install one
 * of the LBHCallback subclasses as the callback of ActivityThread's mH handler. shouldHook caches
 * its answer in needHook, so attachBaseContext and onCreate see the same choice. Each entry point
 * returns a flag, execOldAttach or execOldOnCreate, that is true only in the cases traced below.
 */
package com.zentavo.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Handler;

import com.excelliance.lbsdk.debug.LBSdkCrashHandlerManager;
import com.zentavo.sdk.hook.framework.refs.ActivityThreadRefs;
import com.zentavo.sdk.hook.mirror.os.HandlerCallbackHook;
import com.zentavo.sdk.util.RuntimeUtil;
import com.zentavo.sdk.util.SdkLogger;
import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.base.BwbxUtilHelper;
import com.zentavo.sdk.base.CrashHandler;
import com.zentavo.sdk.base.GlobalSettingReader;
import com.zentavo.sdk.base.SdkJarManager;
import com.zentavo.sdk.base.VersionManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

public class LBSdkHelper {
    private static final String TAG = LBSdkHelper.class.getSimpleName();

    /**
     * Process-wide singleton created lazily by getInstance, so the Context of the first caller is
     * the one kept.
     */
    private static LBSdkHelper instance = null;

    private final Context context;
    private final String processName;
    private final InstallHelper hookManager;
    /**
     * Tri-state cache: null until shouldHook first runs, then fixed for the rest of the process.
     */
    private Boolean needHook = null;

    /**
     * Guards attachBaseContext so that its body runs at most once. execOldAttach holds the answer
     * that later calls return.
     */
    private boolean initialized = false;
    private boolean execOldAttach = false;

    private LBSdkHelper(Context context) {
        this.context = context;
        hookManager = InstallHelper.getInstance(context);
        // The process name is read once here, and every later branch compares against it, for
        // example the suffixes :lbcore, :lbmain and :lebian.base.
        processName = RuntimeUtil.getProcessName(context, android.os.Process.myPid());
    }

    /**
     * 移除无用的提供者
     *
     * @param exceptSm 为 true 时只移除平台 gameplugin 代理的提供者，否则移除除 FileProvider 外所有非平台的提供者
     */
    protected static void removeProxyProviders(Context context, boolean exceptSm) {
        // Matching providers stay in the list. Each one has its applicationInfo.packageName
        // overwritten with a placeholder. If the ActivityThread or its bound application data is
        // missing, the method returns without touching anything.
        Object activityThread = ActivityThreadRefs.currentActivityThread();
        if (activityThread == null) {
            return;
        }

        Object boundApplication = ActivityThreadRefs.mBoundApplication.get(activityThread);
        if (boundApplication == null) {
            return;
        }

        Object mProviders = ActivityThreadRefs.AppBindData.providers.get(boundApplication);
        // Only a List is handled, and any other value, including null, is skipped without a
        // message.
        if (mProviders instanceof List) {
            List<ProviderInfo> mProviderList = (List<ProviderInfo>) mProviders;
            for (ProviderInfo info : mProviderList) {
                if (exceptSm) {
                    if (info.name.startsWith("com.excelliance.kxqp.platform.proxy.gameplugin")) {
                        SdkLogger.debug(TAG, "removeProxyProviders: remove %s:%s", info, info.authority);
                        info.applicationInfo.packageName = "com.lbsdk.removed.x.y.z";
                    }
                } else {
                    // In this mode, the SDK's own providers (com.excelliance, com.zentavo) and the
                    // support FileProvider keep their package name.
                    if (!info.name.startsWith("com.excelliance") && !info.name.startsWith("com.zentavo")
                            && !info.name.equals("android.support.v4.content.FileProvider")) {
                        SdkLogger.debug(TAG, "removeProxyProviders: remove %s:%s", info, info.authority);
                        info.applicationInfo.packageName = "com.lbsdk.removed.x.y.z";
                    }
                }
            }
        }
    }

    /**
     * Sets the mCallback field of ActivityThread's mH handler by reflection, which overwrites any
     * callback already there rather than chaining to it. Any exception is only printed.
     */
    private void installHCallback(Handler.Callback callback) {
        try {
            SdkLogger.debug(TAG, "installHCallback()");
            final Object sCurrentActivityThread = ActivityThreadRefs.currentActivityThread();
            if (sCurrentActivityThread != null) {
                // Look for the handler. 
                final Object mH = ActivityThreadRefs.mH.get(sCurrentActivityThread);
                if (mH != null) {
                    HandlerCallbackHook.mCallback.set(mH, callback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crash reporting starts only if the excl_lb_crash preference enable_crashReport is true (its
     * default). It also needs either alwaysEnable or the global ENABLE_CRASH_REPORT setting, which
     * defaults to true.
     */
    private void initCrashReport(boolean alwaysEnable) {
        try {
            if ((Boolean) new BaseUtil.PrefsStore(context, "excl_lb_crash").get("enable_crashReport", true)) {
                if (alwaysEnable || GlobalSettingReader.getGlobalBoolean(context, "ENABLE_CRASH_REPORT", true)) {
                    LBSdkCrashHandlerManager.getInstance()
                            .init(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean shouldHook() {
        if (needHook == null) {
            boolean shouldHook;
            // The do/while(false) lets each rule break out early with its result. The rules apply
            // in order: lbcore and gameplugin processes hook; any other process that is not the
            // main process, or a main process without a ready SDK, does not; a main process with a
            // ready SDK does.
            do {
                // lbcore 和 gameplugin 进程即使不是 HOST 进程也需要 hook
                if (processName.endsWith(":lbcore") || processName.contains(":platform.gameplugin")) {
                    shouldHook = true;
                    break;
                }

                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (!processName.equals(applicationInfo.processName) || !isSdkReady()) {
                    shouldHook = false;
                    break;
                }

                // HOST 进程且 SDK 已就绪
                shouldHook = true;

                // This side effect happens only on the main-process hooking path, and only once,
                // because the result is cached. It neutralises every provider outside
                // com.excelliance, com.zentavo and the support FileProvider.
                removeProxyProviders(context, false);
            } while (false);

            needHook = new Boolean(shouldHook);
        }

        return needHook;
    }

    private boolean isLebianProcess() {
        // Matches any name containing :lebian, including :lebian.base and :lebian.bugreport, plus
        // names ending in :lbmain.
        return processName.contains(":lebian") || processName.endsWith(":lbmain");
    }

    private boolean isSdkReady() {
        VersionManager versionManager = VersionManager.getInstance();
        // The context is set on the VersionManager singleton before hasCurrentPackage is asked.
        versionManager.setContext(context);
        return versionManager.hasCurrentPackage();
    }

    public static LBSdkHelper getInstance(Context context) {
        // Synchronizing on the class means concurrent first calls build only one instance. The
        // context argument of any later call is ignored.
        synchronized (LBSdkHelper.class) {
            if (instance == null) {
                instance = new LBSdkHelper(context);
            }
        }
        return instance;
    }

    public synchronized boolean attachBaseContext(Application app, Context base) {
        if (initialized) {
            return execOldAttach;
        }

        SdkLogger.debug(TAG, "runningOnVm %s, procName %s", RuntimeUtil.isRunningOnVm(), processName);
        // initialized is set before any work is done, so if a later step throws, a repeat call
        // returns the current execOldAttach instead of retrying.
        initialized = true;
        SdkJarManager sdkJarMgr = SdkJarManager.getInstance(context);
        // Inside the VM none of the hook branches run. execOldAttach becomes true, and only the
        // main-jar and Bwbx UI steps below can still apply.
        if (RuntimeUtil.isRunningOnVm()) {
            // 运行在 VM 中，无条件执行旧逻辑
            execOldAttach = true;
        } else {
            sdkJarMgr.init(processName);
            SdkLogger.info(TAG, "attachBaseContext: needHook %s", shouldHook());
            // Hooking path. An :lbcore process gets the crash report manager; other hooked
            // processes get CrashHandler unless the enable_crashInstall preference is false. The
            // VM jar is then loaded before InstallHelper receives app and base.
            if (shouldHook()) {
                if (processName.endsWith(":lbcore")) {
                    initCrashReport(true);
                } else {
                    if ((Boolean) new BaseUtil.PrefsStore(context, "excl_lb_crash").get("enable_crashInstall", true)) {
                        CrashHandler.getInstance().init(context, processName);
                    }
                }

                sdkJarMgr.load(SdkJarManager.VM_JAR);
                hookManager.attachBaseContext(app, base);
            } else if (isLebianProcess()) {
                // Every lebian or lbmain process gets crash reporting, except one whose name ends
                // in bugreport.
                if (!processName.endsWith("bugreport")) {
                    initCrashReport(true);
                }

                // && binds tighter than ||, so this reads as (API 24 or later and a Samsung
                // device) or the relaunch_cb_lb preference. For example, a Samsung device on API
                // 23 with the preference unset installs no callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && Build.MANUFACTURER.equalsIgnoreCase("samsung")
                        || (Boolean) new BaseUtil.PrefsStore(context, "lebian_base").get("relaunch_cb_lb", false)) {
                    installHCallback(new RelaunchCallback(context, false));
                }
            } else {
                // An ordinary process that does not hook. If the SDK is ready, only
                // LaunchIntentCallback is installed and execOldAttach stays false; otherwise the
                // old attach is requested.
                if (isSdkReady()) {
                    installHCallback(new LaunchIntentCallback(context));
                } else {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    // Only the application's main process does the provider and gameplugins
                    // handling below.
                    if (processName.equals(applicationInfo.processName)) {
                        removeProxyProviders(context, true);

                        String dataDir = context.getApplicationInfo().dataDir;
                        File file = new File(dataDir, "gameplugins");
                        boolean isUserProcess;
                        // A gameplugins directory without a current package marks this as a user
                        // process. The directory is deleted when the config named by the next
                        // preference of excl_lb_extractInfo does not parse.
                        if (file.exists()) {
                            SdkLogger.debug(TAG, "missing new version?");
                            isUserProcess = true;
                            String next = (String) new BaseUtil.PrefsStore(context, "excl_lb_extractInfo")
                                    .get("next", null);
                            VersionManager versionManager = VersionManager.getInstance();
                            versionManager.setContext(context);
                            if (versionManager.parseLocalConfig(next) == null) {
                                BaseUtil.deleteRecursively(file);
                            }
                        } else {
                            isUserProcess = false;
                        }

                        // Same grouping as above, but with the relaunch_cb preference. When the
                        // test fails, a user process still gets ExcellianceServiceCallback, and a
                        // process without gameplugins gets no callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                && Build.MANUFACTURER.equalsIgnoreCase("samsung")
                                || (Boolean) new BaseUtil.PrefsStore(context, "lebian_base").get("relaunch_cb", false)) {
                            installHCallback(new RelaunchCallback(context, isUserProcess));
                        } else if (isUserProcess) {
                            installHCallback(new ExcellianceServiceCallback(context));
                        }
                    }

                    execOldAttach = true;
                }
                // Runs for every ordinary process that does not hook, ready SDK or not, and it
                // respects the global ENABLE_CRASH_REPORT setting.
                initCrashReport(false);
            }
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The main jar loads in two cases, because && binds tighter than ||. First, with Bwbx in
        // use: in the main process, or in a gameplugin process with a ready SDK. Second, outside
        // the VM: in :lbmain or in a lebian process other than :lebian.base and :lebian.bugreport.
        if (BaseUtil.isUseBwbx(context)
                && (processName.equals(applicationInfo.processName) || processName.contains(":platform.gameplugin") && isSdkReady())
                || !RuntimeUtil.isRunningOnVm()
                && (processName.contains(":lebian")
                && !processName.endsWith(":lebian.base")
                && !processName.endsWith(":lebian.bugreport")
                || processName.endsWith(":lbmain"))) {
            try {
                SdkLogger.debug(TAG, "load mainjar");
                sdkJarMgr.load(SdkJarManager.MAIN_JAR);
                // The class is loaded by name after the jar load. A ClassNotFoundException is
                // printed and the attach continues.
                Class.forName("com.zentavo.sdk.main.PromptActivityParcel");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The Bwbx UI is needed only in the main process with Bwbx in use. It also requires either
        // running outside the VM with no current package, or running inside the VM with a small
        // package.
        boolean needBwbUI = BaseUtil.isUseBwbx(context) && processName != null && processName.equals(applicationInfo.processName) && (!RuntimeUtil.isRunningOnVm() && !isSdkReady()
                || RuntimeUtil.isRunningOnVm() && BaseUtil.isSmallPackage(context));
        String topActivity = BaseUtil.getTopActivity(context);
        SdkLogger.debug(TAG, "top:" + topActivity);
        do {
            if (needBwbUI) {
                try {
                    // 反射创建 BwbxUI 并调用其 init
                    Class clazz = Class.forName("com.zentavo.open.BwbxUI", false, context.getClassLoader());
                    Constructor constrc = clazz.getConstructor(Context.class);
                    Object object = constrc.newInstance(context);
                    Method method = clazz.getDeclaredMethod("init");
                    method.setAccessible(true);
                    method.invoke(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BwbxUtilHelper.init(context);
                break;
            }

        } while (false);

        SdkLogger.debug(TAG, "attachBaseContext() end, execOldAttachBaseContext %s", execOldAttach);

        return execOldAttach;
    }

    /**
     * Not guarded like attachBaseContext: each call works out the answer again, reusing only the
     * cached shouldHook result. Outside the VM it returns false for hooking processes (after
     * forwarding to InstallHelper), lebian processes and processes with a ready SDK. Every other
     * process, including every VM process, gets true.
     */
    public boolean onCreate(Application app) {
        SdkLogger.debug(TAG, "onCreate() start, runningOnVm %s", RuntimeUtil.isRunningOnVm());

        boolean execOldOnCreate;
        decide:
        {
            do {
                if (!RuntimeUtil.isRunningOnVm()) {
                    if (shouldHook()) {
                        hookManager.onCreate(app);
                        execOldOnCreate = false;
                        break decide;
                    } else if (isLebianProcess()) {
                        execOldOnCreate = false;
                        break decide;
                    } else if (isSdkReady()) {
                        execOldOnCreate = false;
                        break decide;
                    }
                }
                execOldOnCreate = true;
            } while (false);
        }

        SdkLogger.debug(TAG, "onCreate() end, execOldOnCreate %s", execOldOnCreate);
        return execOldOnCreate;
    }
}
