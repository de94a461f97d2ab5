/*
 * ContentProvider whose creation in a process runs SDK start-up. onCreate either attaches the SDK
 * helper to the Application or, when the global USE_LEBIAN setting is off, removes proxy providers
 * and resets component states in the main process only. The nested P classes add no behaviour;
 * they are distinct subclasses with identical logic. Every data operation returns null or 0.
 */
package com.zentavo.sdk;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.base.GlobalSettingReader;
import com.zentavo.sdk.util.RuntimeUtil;

/**
 * SDK 初始化的 Provider 入口类。
 */
public class LBInitProvider extends ContentProvider {

    public static class PCore extends LBInitProvider {
    }

    public static class P00 extends LBInitProvider {
    }

    public static class P01 extends LBInitProvider {
    }

    public static class P02 extends LBInitProvider {
    }

    public static class P03 extends LBInitProvider {
    }

    public static class P04 extends LBInitProvider {
    }

    public static class P05 extends LBInitProvider {
    }

    public static class P06 extends LBInitProvider {
    }

    public static class P07 extends LBInitProvider {
    }

    public static class P08 extends LBInitProvider {
    }

    public static class P09 extends LBInitProvider {
    }

    @Override
    public boolean onCreate() {
        // Nothing runs when the application context is not an Application.
        Context context = getContext().getApplicationContext();
        if (context instanceof Application) {
            Application app = (Application) context;
            // The setting defaults to true, so a missing value attaches the SDK.
            if (GlobalSettingReader.getGlobalBoolean(context,
                    "USE_LEBIAN", true)) {
                LBSdkHelper.getInstance(context).attachBaseContext(app, app.getBaseContext());
            } else {
                // 仅在主进程中处理
                if (context.getApplicationInfo().processName
                        .equals(RuntimeUtil.getProcessName(getContext(), Process.myPid()))) {
                    LBSdkHelper.removeProxyProviders(context, true);
                    BaseUtil.getInstance(context).updateComponentStates(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
                }
            }
        }
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
