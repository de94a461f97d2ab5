/*
 * Static entry points that let the host app query updates, download progress and full-resource
 * downloads, and switch downloading on or off. Each asynchronous query stores the application
 * context in hostContext, registers a BroadcastReceiver for its result action, and posts a
 * 10-second timeout Runnable on the main-looper handler. The timeout broadcasts a fallback result
 * on that same action, so a registered receiver handles it like a real answer. Early failures are
 * reported to the callback synchronously through a status code. The three timeouts share
 * hostContext, which holds the context of the latest call that set it.
 */
package com.zentavo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentavo.sdk.util.RuntimeUtil;
import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.base.BwbxUtilHelper;
import com.zentavo.sdk.base.GlobalSettingReader;
import com.zentavo.sdk.base.SdkJarManager;

public class LebianSdk {
    /**
     * Read by the timeout Runnables, so each method sets it before posting its timeout.
     */
    private static Context hostContext;
    /**
     * Created at class load on the main looper, so timeouts run on the main thread whichever
     * thread the caller uses.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fallback when no update result arrives in time. It reports QUR_NO_UPDATE, not a failure
     * code.
     */
    private static final Runnable queryTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d("LebianSdk", "queryUpdate timeout");
            Intent intent = new Intent("com.excelliance.open.action.updateInfo");
            intent.setPackage(hostContext.getPackageName());
            intent.putExtra("result", IQueryUpdateCallback.QUR_NO_UPDATE);
            hostContext.sendBroadcast(intent);
        }
    };

    /**
     * Reports DL_TIME_OUT on the downloadResInfo action.
     */
    private static final Runnable downloadResTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d("LebianSdk", "downloadFullRes timeout");
            Intent intent = new Intent("com.excelliance.open.action.downloadResInfo");
            intent.setPackage(hostContext.getPackageName());
            intent.putExtra("result", IDownloadFullResCallback.DL_TIME_OUT);
            hostContext.sendBroadcast(intent);
        }
    };

    /**
     * Reports IDownloadProportionCallback.TIME_OUT on the downloadProportionInfo action.
     */
    private static final Runnable proportionTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d("LebianSdk", "downloadProportion timeout");
            Intent intent = new Intent("com.excelliance.open.action.downloadProportionInfo");
            intent.setPackage(hostContext.getPackageName());
            intent.putExtra("proportion", IDownloadProportionCallback.TIME_OUT);
            hostContext.sendBroadcast(intent);
        }
    };

    /**
     * Returns true exactly when the process runs inside the VM.
     */
    public static boolean afterUpdate() {
        return RuntimeUtil.isRunningOnVm();
    }

    public static void closeDownload(Context context) {
        // Passes true to downloadAllControl, while openDownload passes false.
        BwbxUtilHelper.downloadAllControl(context, true);
    }

    public static void downloadFullRes(Context context) {
        downloadFullRes(context, null);
    }

    /**
     * The timeout is posted even when cb is null. The break only leaves the do-while, so
     * BwbxUtilHelper.downloadFullRes still runs after DL_INIT_NOT_FINISH is reported. Any
     * exception, including one from that call, is reported as DL_UNKNOWN.
     */
    public static void downloadFullRes(final Context context, final IDownloadFullResCallback cb) {
        Log.d("LebianSdk", "downloadFullRes context:" + context + " cb:" + cb);
        try {
            hostContext = context.getApplicationContext();
            // Falls back to the given context when getApplicationContext returns null.
            if (hostContext == null) hostContext = context;
            // Removing first keeps at most one timeout pending, so each call restarts the 10000 ms
            // window.
            mainHandler.removeCallbacks(downloadResTimeout);
            mainHandler.postDelayed(downloadResTimeout, 10000);
            if (cb != null) {
                do {
                    SdkJarManager sdkJarMgr = SdkJarManager.getInstance(context);
                    if (!sdkJarMgr.sdkExists()) {
                        cb.onDownloadResult(IDownloadFullResCallback.DL_INIT_NOT_FINISH);
                        break;
                    }

                    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent intent) {
                            if (intent.getAction().equals("com.excelliance.open.action.downloadResInfo")) {
                                try {
                                    // A broadcast without a result extra is reported as
                                    // DL_UNKNOWN.
                                    int result = intent.getIntExtra("result", IDownloadFullResCallback.DL_UNKNOWN);
                                    Log.d("LebianSdk", "downloadReceiver result:" + result);
                                    cb.onDownloadResult(result);
                                    // Unregisters through the outer context, the same one used to
                                    // register, so only the first result is delivered.
                                    context.unregisterReceiver(this);
                                } catch (Exception e) {
                                    Log.d("LebianSdk", "LBIGNORE downloadReceiver onReceive");
                                }
                            }
                        }
                    };

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.excelliance.open.action.downloadResInfo");
                    context.registerReceiver(updateReceiver, filter);
                } while (false);
            }

            BwbxUtilHelper.downloadFullRes(context);
        } catch (Exception e) {
            Log.d("LebianSdk", "downloadFullRes");
            if (cb != null) {
                cb.onDownloadResult(IDownloadFullResCallback.DL_UNKNOWN);
            }
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order. With USE_LEBIAN off, cb gets SWITCH_IS_OFF. If the download is
     * finished, it gets 100. If the SDK is missing, it gets SDK_NOT_EXIST. If Bwbx is not used or
     * the package is not small, it gets NOT_SMALL. Only then are the receiver and timeout set up.
     * With cb null, the method only sets hostContext.
     */
    public static void getDownloadProportion(final Context context, final IDownloadProportionCallback cb) {
        Log.d("LebianSdk", "downloadProportion context:" + context + " cb:" + cb);
        try {
            hostContext = context.getApplicationContext();
            if (hostContext == null) hostContext = context;
            if (cb != null) {
                do {
                    if (!GlobalSettingReader.getGlobalBoolean(context, "USE_LEBIAN", true)) {
                        cb.onDownloadProportion(IDownloadProportionCallback.SWITCH_IS_OFF);
                        break;
                    }

                    new BaseUtil.PrefsStore(hostContext, "excl_lb_dloadInfo");
                    if (isDownloadFinished(hostContext)) {
                        Log.d("LebianSdk", "downloadProportion finished");
                        cb.onDownloadProportion(100);
                        break;
                    }

                    SdkJarManager sdkJarMgr = SdkJarManager.getInstance(context);
                    if (!sdkJarMgr.sdkExists()) {
                        cb.onDownloadProportion(IDownloadProportionCallback.SDK_NOT_EXIST);
                        break;
                    }

                    if (!BaseUtil.isUseBwbx(context) || !BaseUtil.isSmallPackage(context)) {
                        cb.onDownloadProportion(IDownloadProportionCallback.NOT_SMALL);
                        break;
                    }

                    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction().equals("com.excelliance.open.action.downloadProportionInfo")) {
                                try {
                                    // A broadcast without a proportion extra is reported as
                                    // UNKNOWN_ERROR.
                                    int proportion = intent.getIntExtra("proportion", IDownloadProportionCallback.UNKNOWN_ERROR);
                                    Log.d("LebianSdk", "downloadProportionReceiver proportion:" + proportion);
                                    // The receiver stays registered after reporting, so each later
                                    // proportion broadcast is also passed to cb.
                                    cb.onDownloadProportion(proportion);
                                    // An answer from the runtime cancels the pending -5.
                                    mainHandler.removeCallbacks(proportionTimeout);
                                } catch (Exception e) {
                                    Log.d("LebianSdk", "LBIGNORE downloadProportionReceiver onReceive");
                                }
                            }
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.excelliance.open.action.downloadProportionInfo");
                    // Unlike downloadFullRes, the timeout is posted only after every early check
                    // has passed.
                    mainHandler.removeCallbacks(proportionTimeout);
                    mainHandler.postDelayed(proportionTimeout, 10000);
                    context.registerReceiver(updateReceiver, filter);
                } while (false);
            }
        } catch (Exception e) {
            Log.d("LebianSdk", "downloadProportion");
            if (cb != null) {
                cb.onDownloadProportion(IDownloadProportionCallback.UNKNOWN_ERROR);
            }
            e.printStackTrace();
        }
    }

    public static PackageInfo getHostPackageInfo(Context context) {
        PackageInfo packageInfo;

        // Outside the VM, PackageManager supplies the host's own PackageInfo, or null if the
        // package is not found. Inside the VM, InstallHelper supplies it.
        if (!RuntimeUtil.isRunningOnVm()) {
            do {
                try {
                    packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    packageInfo = null;
                }
                break;
            } while (false);
        } else
            packageInfo = InstallHelper.getInstance(context).getPackageInfo(0);

        return packageInfo;
    }

    public static boolean isDownloadFinished(Context hostContext) {
        // Delegates to BwbxUtilHelper. getDownloadProportion uses it to report 100.
        return BwbxUtilHelper.isDownloadFinished(hostContext);
    }

    public static void openDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, false);
    }

    /**
     * With USE_LEBIAN off, this reports QUR_SDK_DISABLED and returns before hostContext is set or
     * any timeout is posted.
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback cb, String customChannel) {
        try {
            do {
                if (!GlobalSettingReader.getGlobalBoolean(context, "USE_LEBIAN", true)) {
                    if (cb != null) {
                        cb.onUpdateResult(IQueryUpdateCallback.QUR_SDK_DISABLED);
                    }
                    break;
                }

                hostContext = context.getApplicationContext();
                if (hostContext == null) hostContext = context;

                mainHandler.removeCallbacks(queryTimeout);
                mainHandler.postDelayed(queryTimeout, 10000);
                // Decides whether the gameverchk service is started. It is true without a
                // callback, false when cb is given but the SDK is missing, and true again once the
                // receiver is registered.
                boolean needCheckProcess = true;
                if (cb != null) {
                    needCheckProcess = false;
                    do {
                        SdkJarManager sdkJarMgr = SdkJarManager.getInstance(hostContext);
                        if (!sdkJarMgr.sdkExists()) {
                            cb.onUpdateResult(IQueryUpdateCallback.QUR_SDK_NOT_READY);
                            break;
                        }

                        BroadcastReceiver updateReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent.getAction().equals("com.excelliance.open.action.updateInfo")) {
                                    try {
                                        int result = intent.getIntExtra("result", IQueryUpdateCallback.QUR_UNKNOWN);
                                        Log.d("LebianSdk", "updateReceiver result:" + result);
                                        cb.onUpdateResult(result);
                                        // Unlike the proportion receiver, this one cancels the
                                        // timeout and unregisters after the first result.
                                        mainHandler.removeCallbacks(queryTimeout);
                                        context.unregisterReceiver(this);
                                    } catch (Exception e) {
                                        Log.d("LebianSdk", "LBIGNORE updateReceiver onReceive");
                                    }

                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.excelliance.open.action.updateInfo");
                        hostContext.registerReceiver(updateReceiver, filter);
                        needCheckProcess = true;
                    } while (false);
                }

                if (!needCheckProcess)
                    break;

                // The queryUpdating flag is read and then cleared, so it suppresses at most one
                // query. With customChannel null, the service starts only if the flag was false;
                // with a channel it always starts. For example, a true flag with a null channel
                // skips this query but lets the next one through.
                boolean queryUpdating = hostContext.getSharedPreferences("excl_lb_gameInfo", 0).getBoolean("queryUpdating", false);
                hostContext.getSharedPreferences("excl_lb_gameInfo", 0).edit().remove("queryUpdating").commit();
                if (customChannel == null ? !queryUpdating : true) {
                    SdkJarManager sdkJarMgr = SdkJarManager.getInstance(hostContext);
                    // Without the SDK the service is not started, but the timeout already posted
                    // still fires.
                    if (!sdkJarMgr.sdkExists()) {
                        break;
                    }

                    try {
                        // The calling pid is saved under queryPid before the service starts. A
                        // startService failure is only logged, which leaves the timeout to report
                        // QUR_NO_UPDATE.
                        hostContext.getSharedPreferences("excl_lb_prompt", 0).edit().putInt("queryPid", android.os.Process.myPid()).commit();
                        Intent intent = new Intent("com.excelliance.open.action.gameverchk");
                        intent.setPackage(hostContext.getPackageName());
                        intent.putExtra("extra.lbsdk.hostintent", true);
                        intent.putExtra("queryUpdate", true);
                        intent.putExtra("customChannel", customChannel);
                        hostContext.startService(intent);
                    } catch (Exception e) {
                        Log.d("LebianSdk", "startService e=" + e);
                    }
                }
            } while (false);
        } catch (Exception e) {
            // Any other exception is reported to cb as QUR_FAILED.
            Log.d("LebianSdk", "queryUpdate");
            if (cb != null) {
                cb.onUpdateResult(IQueryUpdateCallback.QUR_FAILED);
            }
            e.printStackTrace();
        }
    }

}
