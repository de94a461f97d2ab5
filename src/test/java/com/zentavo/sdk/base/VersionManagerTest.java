/*
 * Robolectric tests for VersionManager and CrashHandler. setUp resets the app with Lebian.reset(),
 * hands it to the VersionManager singleton through setContext, and opens the "excl_lb_extractInfo"
 * store. The tests use that store's "current", "next" and "installed" keys to move a downloaded
 * version from pending to current. Configs and apks are created with Lebian.config and Lebian.apk
 * under the files dir. The tests then check parsed config fields, promotion of a pending update,
 * the forced-update prompt, the current save path, and crash counting per version across restarts.
 */
package com.zentavo.sdk.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zentavo.sdk.Lebian;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    private Application app;
    private VersionManager vm;
    /**
     * The store is read to see which config path is current, next or installed.
     */
    private BaseUtil.PrefsStore ext;

    @Before
    public void setUp() {
        app = Lebian.reset();
        // VersionManager is a singleton, so setContext is called in every setUp to point it at the
        // freshly reset Application.
        vm = VersionManager.getInstance();
        vm.setContext(app);
        ext = new BaseUtil.PrefsStore(app, "excl_lb_extractInfo");
    }

    @Test
    public void parseLocalConfigTakesTheLastGinfoWithDefaults() throws Exception {
        // The config sits at a/config/g.cfg and the jar at a/jar/g.odex.jar. The parsed savePath
        // comes out as this jar's path even though the config names no savepath.
        File cfg = new File(app.getFilesDir(), "a/config/g.cfg");
        cfg.getParentFile().mkdirs();
        File jar = new File(app.getFilesDir(), "a/jar/g.odex.jar");
        jar.getParentFile().mkdirs();
        jar.createNewFile();
        // The config has two ginfo elements, and the second one wins. It has no size, which comes
        // out as 0, and both level and forceUpdate come out as "1".
        java.nio.file.Files.write(cfg.toPath(), ("<root><ginfo id=\"1\" version=\"2\" size=\"9\"/>"
                + "<ginfo id=\"3\" version=\"4\" install=\"1\" predl=\"0\" nmd5=\"n\"/></root>").getBytes());
        GameDownloadInfo gi = vm.parseLocalConfig(cfg.getPath());
        assertEquals("3", gi.gameId);
        assertEquals("4", gi.version);
        assertEquals(0, gi.size);
        assertEquals("1", gi.level);
        assertEquals("1", gi.forceUpdate);
        // install="1" maps to isInstall true, and predl="0" maps to preDownload false.
        assertTrue(gi.isInstall);
        assertFalse(gi.preDownload);
        assertEquals(jar.getPath(), gi.savePath);

        // A non-numeric size makes the whole parse return null rather than a partial result.
        java.nio.file.Files.write(cfg.toPath(), "<root><ginfo id=\"1\" size=\"x\"/></root>".getBytes());
        assertNull(vm.parseLocalConfig(cfg.getPath()));
        // A null path and a path to a file that does not exist also give null.
        assertNull(vm.parseLocalConfig(null));
        assertNull(vm.parseLocalConfig(new File(app.getFilesDir(), "none.cfg").getPath()));
    }

    @Test
    public void pendingUpdateIsPromotedOnceInstalled() throws Exception {
        // The old version is registered under "current" and the new one under "next" with gfup 0,
        // unlike the forced-update test, which uses gfup 1.
        File oldApk = Lebian.apk(new File(app.getFilesDir(), "old"), false);
        File oldCfg = Lebian.config(app, "current", "old", "id=\"1\" version=\"1\" savepath=\"" + oldApk + "\"");
        File newApk = Lebian.apk(new File(app.getFilesDir(), "new"), false);
        File next = Lebian.config(app, "next", "new", "id=\"1\" version=\"2\" gfup=\"0\" savepath=\"" + newApk + "\"");
        // queryUpdateResult is seeded with 3 so the test can see promotion clear it: it reads back
        // as the default -1.
        new BaseUtil.PrefsStore(app, "excl_lb_gameInfo").put("queryUpdateResult", 3);

        // With no "installed" entry, the first call leaves the pending config under "next".
        vm.processPendingUpdate();
        assertEquals(next.getPath(), ext.get("next", null));

        // Marking the next config as installed lets the second call promote it. Next moves to
        // current, the next and installed entries are removed, the old apk and config are deleted,
        // and the save path points at the new apk.
        ext.put("installed", next.getPath());
        vm.processPendingUpdate();
        assertEquals(next.getPath(), ext.get("current", null));
        assertNull(ext.get("next", null));
        assertNull(ext.get("installed", null));
        assertFalse(oldApk.exists() || oldCfg.exists());
        assertEquals(-1, new BaseUtil.PrefsStore(app, "excl_lb_gameInfo").get("queryUpdateResult", -1));
        assertEquals(newApk.getPath(), vm.getCurrentSavePath());
    }

    @Test
    public void aForcedUpdateInFrontShowsThePrompt() throws Exception {
        File newApk = Lebian.apk(new File(app.getFilesDir(), "new"), false);
        Lebian.config(app, "next", "new", "id=\"1\" version=\"2\" gfup=\"1\" savepath=\"" + newApk + "\"");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A foreground process named after the package plus ":lebian.base", with the test's own
        // uid, and a top task inside the app together make the app look like it is in front.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":lebian.base", 1, null);
        front.uid = android.os.Process.myUid();
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(front));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.telvonor.xgamecq.MainActivity");
        shadowOf(am).setTasks(Collections.singletonList(task));

        // With gfup 1 and the app in front, processPendingUpdate starts an activity that carries
        // dialogtype 8 and resolves to PromptActivity.
        vm.processPendingUpdate();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(8, prompt.getIntExtra("dialogtype", 0));
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(prompt, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals("com.zentavo.sdk.main.PromptActivity", found.get(0).activityInfo.name);
    }

    @Test
    public void currentSavePathNeedsAnUninstalledExistingFile() throws Exception {
        // With no current config, the save path is null.
        assertNull(vm.getCurrentSavePath());
        File apk = Lebian.apk(new File(app.getFilesDir(), "cur"), false);
        // install="1" stops the current entry from counting, even though its apk exists.
        Lebian.config(app, "current", "cur", "id=\"1\" install=\"1\" savepath=\"" + apk + "\"");
        assertNull(vm.getCurrentSavePath());
        Lebian.config(app, "current", "cur", "id=\"1\" savepath=\"" + apk + "\"");
        assertEquals(apk.getPath(), vm.getCurrentSavePath());
        // Deleting the apk makes the result null again, so the file's existence is checked on each
        // call.
        apk.delete();
        assertNull(vm.getCurrentSavePath());
    }

    @Test
    public void crashHandlerCountsCrashesPerVersionAcrossARestart() throws Exception {
        File apk = Lebian.apk(new File(app.getFilesDir(), "cur"), false);
        Lebian.config(app, "current", "cur", "id=\"1\" savepath=\"" + apk + "\"");
        String proc = app.getApplicationInfo().processName;
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            for (int run = 1; run <= 2; run++) {
                // handlingCrash is reset by reflection before each pass, so each pass models a
                // fresh process whose handler has not yet seen a crash.
                ReflectionHelpers.setStaticField(CrashHandler.class, "handlingCrash", false);
                CrashHandler.getInstance().init(app, proc);
                // init reads the stored count for the current version: 0 on the first pass and 1
                // on the second.
                assertEquals(run - 1, CrashHandler.crashCount);
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
                // The count is stored in excl_lb_crash under the key "package/version", and each
                // crash raises it by one.
                assertEquals(run, app.getSharedPreferences("excl_lb_crash", 0).getInt("com.telvonor.xgamecq/1.0", 0));
                // the crash still ends the process
                assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
                ShadowProcess.clearKilledProcesses();
            }
            // The count survives without a new crash: a third init after two crashes still reads
            // 2.
            CrashHandler.getInstance().init(app, proc);
            assertEquals(2, CrashHandler.crashCount);
            // a start without a crash forgets the count
            CrashHandler.getInstance().init(app, proc);
            assertEquals(0, CrashHandler.crashCount);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
