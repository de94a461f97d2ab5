package com.zentavo.sdk;

import android.app.Application;
import android.os.Looper;

import com.zentavo.open.GlobalSettings;
import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.base.OverlayManager;
import com.zentavo.sdk.base.SdkJarManager;
import com.zentavo.sdk.base.VersionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: fresh SDK singletons per test, a game package on disk, polling. */
public class Lebian {

    /** The SDK as a new process of the installed app has it. */
    public static void restart() {
        for (Class<?> c : new Class<?>[]{LBSdkHelper.class, InstallHelper.class, SdkJarManager.class,
                VersionManager.class, BaseUtil.class, OverlayManager.class}) {
            String field = c == BaseUtil.class ? "sInstance" : "instance";
            ReflectionHelpers.setStaticField(c, field, null);
        }
    }

    public static Application reset() {
        restart();
        GlobalSettings.USE_LEBIAN = true;
        GlobalSettings.USE_BWBX = false;
        // the app's start (CustomApplication) already extracted the runtime: start without it
        Application app = RuntimeEnvironment.getApplication();
        File[] extracted = new File(app.getApplicationInfo().dataDir, ".lebiansdk").listFiles();
        for (File f : extracted == null ? new File[0] : extracted) {
            f.delete();
        }
        return app;
    }

    /** The app's own aapt-built APK (package com.telvonor.xgamecq, versionCode 1), copied. */
    public static File apk(File dir, boolean tryflag) throws Exception {
        Properties p = new Properties();
        InputStream in = Lebian.class.getResourceAsStream("/com/android/tools/test_config.properties");
        p.load(in);
        in.close();
        File out = new File(dir, "game.apk");
        dir.mkdirs();
        Files.copy(new File(p.getProperty("android_resource_apk")).toPath(), out.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        if (tryflag) {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out));
            zip.putNextEntry(new ZipEntry("assets/tryflag"));
            zip.closeEntry();
            zip.close();
        }
        return out;
    }

    /** Writes a config of one ginfo and records it as "current" (or another key). */
    public static File config(Application app, String key, String name, String attrs) throws Exception {
        File cfg = new File(app.getFilesDir(), "config/" + name + ".cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), ("<?xml version=\"1.0\"?><root><ginfo " + attrs + "/></root>").getBytes("UTF-8"));
        if (key != null) {
            new BaseUtil.PrefsStore(app, "excl_lb_extractInfo").put(key, cfg.getPath());
        }
        return cfg;
    }

    /** A current game package that is a small package (its APK holds assets/tryflag). */
    public static void smallPackage(Application app) throws Exception {
        File apk = apk(new File(app.getFilesDir(), "small"), true);
        config(app, "current", "small", "id=\"7\" version=\"1\" savepath=\"" + apk.getPath() + "\"");
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
