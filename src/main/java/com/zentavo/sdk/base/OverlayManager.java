/*
 * Applies or removes overlay settings for the app's own package, using values stored in the
 * "excl_lb_overlayInfo" preferences and passing them to InstallHelper. enableOverlay acts only
 * when the game is installed or a current config exists, and a stored game id other than "-1" is
 * present. It then sets flags 2097152 and 16777216 to the inverse of the stored booleans and
 * points the resource path at the stored file. clearOverlay undoes these settings, deletes the
 * resource file and wipes the preferences. The singleton keeps the first Context it is given and
 * also passes that context to VersionManager's singleton.
 */
package com.zentavo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentavo.sdk.InstallHelper;
import com.zentavo.sdk.util.SdkLogger;

import java.io.File;

public class OverlayManager {

    private static OverlayManager instance;

    private Context context;
    private VersionManager versionManager;

    private OverlayManager(Context context) {
        this.context = context;
        versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized OverlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new OverlayManager(context);
        }
        return instance;
    }

    /**
     * enableOverlay set each flag to the inverse of its stored boolean, so a flag needs restoring
     * to true only when the stored value was true; when it was false, the flag was already left
     * true.
     */
    public void clearOverlay() {
        String pn = context.getPackageName();
        SharedPreferences ols = context.getSharedPreferences("excl_lb_overlayInfo", 0);
        if (ols.getBoolean("overlay_md", false)) {
            InstallHelper.getInstance(context).setPackageFlag(0, pn, 2097152L, true);
        }
        if (ols.getBoolean("overlay_sign", false)) {
            InstallHelper.getInstance(context).setPackageFlag(0, pn, 16777216L, true);
        }
        String path = ols.getString("overlay_res", null);
        if (path != null) {
            // The resource path is unset before the file is deleted, so the package is never left
            // pointing at a file that has been removed.
            InstallHelper.getInstance(context).setResourcePath(0, pn, null);
            new File(path).delete();
        }
        // commit writes synchronously, so a following enableOverlay reads id "-1" and does nothing
        // until the settings are recorded again.
        ols.edit().clear().commit();
    }

    public void enableOverlay() {
        boolean installed = context.getSharedPreferences("excl_lb_extractInfo", 0).getString("installed", null) != null;
        if (installed || versionManager.getCurrentConfig() != null) {
            SharedPreferences ols = context.getSharedPreferences("excl_lb_overlayInfo", 0);
            String id = ols.getString("id", "-1");
            if (!id.equals("-1")) {   // 有游戏id，说明游戏需要overlay
                SdkLogger.log("OverlayManager", "enable overlay " + id);
                String pn = context.getPackageName();
                boolean md = ols.getBoolean("overlay_md", false);
                // Example: when overlay_md is stored as true, flag 2097152 is set to false; when
                // it is missing or false, the flag is set to true.
                InstallHelper.getInstance(context).setPackageFlag(0, pn, 2097152L, !md);
                boolean sign = ols.getBoolean("overlay_sign", false);
                InstallHelper.getInstance(context).setPackageFlag(0, pn, 16777216L, !sign);
                String path = ols.getString("overlay_res", null);
                if (path != null) {
                    if (new File(path).exists()) {
                        InstallHelper.getInstance(context).setResourcePath(0, pn, path);
                    } else {
                        // If the recorded resource file has gone, clearOverlay resets both flags
                        // that were just set and wipes the stored id, so later calls skip the
                        // overlay.
                        clearOverlay();
                    }
                }
            }
        }
    }
}
