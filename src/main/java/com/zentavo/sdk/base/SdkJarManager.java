/*
 * Manages two SDK jars, lbsdk.jar and lbvmrt.jar, kept in ".lebiansdk/" under the app's data
 * directory. It copies them out of assets on first use, swaps in newer copies staged under
 * "new/main" and "new/vm", and loads them through PluginLoader. Versions are recorded in the
 * "lebian_base" store and in a text file on external storage. init is the entry point. In the
 * app's main process it resets all SDK state when the APK's modification time changes, then
 * extracts and installs jars, starts BaseService and BGService, and resumes pending game work
 * through VersionManager. In a ":lbcore" process it only installs staged jars.
 */
package com.zentavo.sdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.zentavo.sdk.InstallHelper;
import com.zentavo.sdk.util.PluginLoader;
import com.zentavo.sdk.util.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.zip.ZipFile;

public class SdkJarManager implements Serializable {

    public static final String MAIN_JAR = "lbsdk.jar";
    public static final String VM_JAR = "lbvmrt.jar";

    /**
     * Created lazily under the class lock in getInstance; only the first Context given is kept.
     */
    private static SdkJarManager instance = null;   // singleton

    private Context context;
    private InstallHelper sdkController;
    private String dataDir;         // /data/data/包名
    private String obbDir;          // /Android/obb/包名
    private String sdkDir;          // /data/data/包名/.lebiansdk/

    /**
     * Seeded in the constructor from stored values, then overwritten by extractJars, by init on a
     * reinstall or by the setters; saveVersionInfo persists it.
     */
    private int mainVer;            // 主jar的版本，-1表示无
    private int vmVer;              // 组件jar版本，-1表示无
    /**
     * Set only by setMainFlag and setVMFlag, and written out only by saveVersionInfo(false).
     */
    private int mainFlag;
    private int vmFlag;

    /**
     * dataDir and sdkDir must be assigned before getMainVer and getVMVer run, because both check
     * for jar files under sdkDir.
     */
    private SdkJarManager(Context ctx) {
        context = ctx;
        dataDir = context.getApplicationInfo().dataDir;
        obbDir = "/Android/obb/" + context.getApplicationInfo().packageName;
        sdkDir = dataDir + "/.lebiansdk/";
        mainVer = getMainVer();
        vmVer = getVMVer();
        sdkController = InstallHelper.getInstance(context);
    }

    private boolean hasMainJar() {
        return new File(sdkDir, MAIN_JAR).exists();
    }

    private boolean hasVmJar() {
        return new File(sdkDir, VM_JAR).exists();
    }

    /**
     * The start request carries "from" = 1; a failure to start the service is logged, not thrown.
     */
    private void startBaseService() {
        try {
            SdkLogger.log("LBSMC", "start base");
            Intent startBase = new Intent(context, BaseService.class);
            startBase.putExtra("from", 1);
            context.startService(startBase);
        } catch (Exception e) {
            SdkLogger.log("LBSMC", "startBase e=" + e);
        }
    }

    public static SdkJarManager getInstance(Context ctx) {
        synchronized (SdkJarManager.class) {
            if (instance == null) {
                instance = new SdkJarManager(ctx);
            }
            return instance;
        }
    }

    /**
     * Only the two version numbers are restored; every other field, including context and the
     * directory paths, keeps its default value in a deserialized object.
     */
    private void readObject(ObjectInputStream stream) throws IOException {
        mainVer = stream.readInt();
        vmVer = stream.readInt();
    }

    /**
     * Writes only mainVer then vmVer; readObject must read them in that same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeInt(mainVer);
        stream.writeInt(vmVer);
    }

    /**
     * Does nothing once sdkDir contains sdkinfo.txt. Otherwise it copies both jars from assets and
     * records their versions as the defaults.
     */
    protected void extractJars() {
        if (!new File(sdkDir, "sdkinfo.txt").exists()) {
            String[] names = { MAIN_JAR, VM_JAR };
            File comp = new File(sdkDir, VM_JAR + ".ext");
            File main = new File(sdkDir, MAIN_JAR + ".ext");
            File dirFile = new File(sdkDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            boolean ok = true;
            // Both assets are opened first as a probe; if either is missing, nothing is copied and
            // the else branch below sets both versions to -1.
            try {
                for (String name : names) {
                    context.getAssets().open(name).close();
                }
            } catch (IOException e) {
                ok = false;
            }
            if (ok) {
                for (String name : names) {
                    byte[] buffer = new byte[1024];
                    String path = sdkDir + name;
                    // Each jar is first written under a ".ext" name, so a partial copy never
                    // replaces a working jar; a failed copy deletes its temporary file.
                    try (OutputStream os = new FileOutputStream(path + ".ext");
                            InputStream is = context.getAssets().open(name)) {
                        int size;
                        while ((size = is.read(buffer)) > 0) {
                            os.write(buffer, 0, size);
                        }
                        os.flush();
                    } catch (Exception e) {
                        SdkLogger.log("LBSMC", "LBNOTE extract jar failed: " + name);
                        new File(path + ".ext").delete();
                    }
                }
            }
            // The old jars are replaced only when both temporary files exist, so the pair is
            // swapped together. If only one extracted, both versions become -1.
            if (main.exists() && comp.exists()) {
                File lbmain = new File(sdkDir, MAIN_JAR);
                File lbcomp = new File(sdkDir, VM_JAR);
                lbmain.delete();
                lbcomp.delete();

                main.renameTo(lbmain);
                comp.renameTo(lbcomp);
                // Versions are read from the jar files themselves through getApkVersionCode.
                if (lbmain.exists() && lbcomp.exists()) {
                    BaseUtil bu = BaseUtil.getInstance(context);
                    mainVer = bu.getApkVersionCode(sdkDir + MAIN_JAR);
                    vmVer = bu.getApkVersionCode(sdkDir + VM_JAR);
                    SdkLogger.log("LBSMC", "main=" + mainVer + ", comp=" + vmVer);
                    try {
                        // Opening the main jar as a ZipFile checks that it is a readable archive.
                        // If it is not, the jar is deleted, so sdkExists reports false afterwards.
                        new ZipFile(lbmain).close();
                    } catch (Exception e) {
                        SdkLogger.log("LBSMC", "invalid main");
                        e.printStackTrace();
                        lbmain.delete();
                    }
                }
            } else {
                mainVer = -1;
                vmVer = -1;
            }
            // Records the result under "defmain" and "defvm", including -1 when extraction failed.
            saveVersionInfo(true);
        }
    }

    /**
     * For each jar, a staged copy replaces the current one only if it opens as a zip archive. The
     * old jar's .dex file and lib directory are removed along with it. If anything fails, the
     * staged jar is deleted and its "newmain" or "newvm" entry removed, so getMainVer or getVMVer
     * falls back to the default version.
     */
    protected void installDownloadedJars(boolean killCore) {
        File nJar = new File(sdkDir + "new/main", MAIN_JAR);
        if (nJar.exists()) {
            try {
                new ZipFile(nJar).close();
                File oJar = new File(sdkDir, MAIN_JAR);
                if (oJar.exists()) {
                    oJar.delete();

                    // Example: ".../.lebiansdk/lbsdk.jar" gives ".../.lebiansdk/lbsdk.dex".
                    String odex = oJar.getPath().substring(0, oJar.getPath().lastIndexOf('.')) + ".dex";
                    File oFile = new File(odex);
                    if (oFile.exists()) {
                        SdkLogger.log("LBSMC", "remove " + oFile.getPath());
                        oFile.delete();
                    }
                    // "lib" plus the name before the first dot gives sdkDir/liblbsdk, the same
                    // directory that load passes to PluginLoader for the installed jar.
                    String libDirPath = sdkDir + "lib" + MAIN_JAR.substring(0, MAIN_JAR.indexOf('.'));
                    File libDir = new File(libDirPath);
                    BaseUtil.deleteRecursively(libDir);
                }
                nJar.renameTo(oJar);

                // The staging directory is removed only after the rename, so a later load finds no
                // staged copy and uses the installed jar.
                BaseUtil.deleteRecursively(new File(sdkDir + "new/main/"));
            } catch (Exception e) {
                nJar.delete();
                new BaseUtil.PrefsStore(context, "lebian_base").remove("newmain");
                e.printStackTrace();
            }
        }

        nJar = new File(sdkDir + "new/vm", VM_JAR);
        if (nJar.exists()) {
            try {
                new ZipFile(nJar).close();
                File oJar = new File(sdkDir, VM_JAR);
                if (oJar.exists()) {
                    oJar.delete();

                    String odex = oJar.getPath().substring(0, oJar.getPath().lastIndexOf('.')) + ".dex";
                    File oFile = new File(odex);
                    if (oFile.exists()) {
                        SdkLogger.log("LBSMC", "remove " + oFile.getPath());
                        oFile.delete();
                    }
                    String libDirPath = sdkDir + "lib" + VM_JAR.substring(0, VM_JAR.indexOf('.'));
                    File libDir = new File(libDirPath);
                    BaseUtil.deleteRecursively(libDir);
                }
                nJar.renameTo(oJar);

                BaseUtil.deleteRecursively(new File(sdkDir + "new/vm/"));

                // Only the main process passes true. It kills ":lbcore" after the vm jar is
                // replaced and waits 200 ms only when the kill call returns true.
                if (killCore) {
                    if (BaseUtil.getInstance(context).killProcessByName(":lbcore", true)) {
                        SystemClock.sleep(200L);
                    }
                }
            } catch (Exception e) {
                nJar.delete();
                new BaseUtil.PrefsStore(context, "lebian_base").remove("newvm");
                e.printStackTrace();
            }
        }
    }

    /**
     * With save2Default true, writes the versions as defaults; with false, writes "newmain",
     * "newvm" and both flags, which getMainVer and getVMVer prefer over the defaults. In both
     * cases it then tries to write both versions, one per line, to a file on external storage.
     */
    protected void saveVersionInfo(boolean save2Default) {
        BaseUtil.PrefsStore store = new BaseUtil.PrefsStore(context, "lebian_base");
        if (save2Default) {
            store.put("defmain", mainVer);
            store.put("defvm", vmVer);
        } else {
            store.put("newmain", mainVer);
            store.put("newvm", vmVer);
            store.put("mainflag", mainFlag);
            store.put("vmflag", vmFlag);
        }
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // obbDir starts with "/", so the file lands at <external
                // storage>/Android/obb/<package>/sdkinfo.txt. The old file is deleted before
                // rewriting.
                File inf = new File(Environment.getExternalStorageDirectory(), obbDir + "/sdkinfo.txt");
                inf.getParentFile().mkdirs();
                if (inf.exists()) {
                    inf.delete();
                }
                PrintWriter pw = new PrintWriter(new FileOutputStream(inf));
                pw.println(mainVer);
                pw.println(vmVer);
                pw.flush();
                pw.close();
            }
        } catch (Exception e) {
            // Failure to write the external file is only logged; the preference values above are
            // already stored.
            SdkLogger.log("LBSMC", "save sdkinf to sdcard failed, main=" + mainVer + ", vm=" + vmVer);
        }
    }

    /**
     * Root of the staging area; installDownloadedJars and load look in its "main" and "vm"
     * subdirectories.
     */
    public String getDownloadDir() {
        return sdkDir + "new/";
    }

    /**
     * Returns -1 whenever lbsdk.jar is missing, whatever is stored; otherwise "newmain" if set,
     * else "defmain". Example: newmain -1 and defmain 5 give 5. The cast requires the stored value
     * to be an Integer.
     */
    public int getMainVer() {
        int ver = -1;
        if (hasMainJar()) {
            BaseUtil.PrefsStore store = new BaseUtil.PrefsStore(context, "lebian_base");
            ver = (Integer) store.get("newmain", -1);
            if (ver == -1) {
                ver = (Integer) store.get("defmain", -1);
            }
        }
        return ver;
    }

    /**
     * Same lookup as getMainVer, using lbvmrt.jar, "newvm" and "defvm".
     */
    public int getVMVer() {
        int ver = -1;
        if (hasVmJar()) {
            BaseUtil.PrefsStore store = new BaseUtil.PrefsStore(context, "lebian_base");
            ver = (Integer) store.get("newvm", -1);
            if (ver == -1) {
                ver = (Integer) store.get("defvm", -1);
            }
        }
        return ver;
    }

    public void init(String procName) {
        // Matching the application's own process name selects the main-process path; a null
        // procName does nothing.
        if (procName != null && procName.equals(context.getApplicationInfo().processName)) {
            VersionManager versionController = VersionManager.getInstance();
            versionController.setContext(context);
            String cachedApk = context.getPackageResourcePath();
            long apkLast = new File(cachedApk).lastModified();
            // The APK file's modification time names a marker file in sdkDir. Replacing the APK
            // changes that time, so the marker is missing and the reset below runs once for each
            // new APK.
            File initFlag = new File(sdkDir, String.valueOf(apkLast));
            if (!initFlag.exists()) {   // 原包覆盖安装，需要初始化
                SdkLogger.log("LBSMC", "reinstalled");
                mainVer = -1;
                vmVer = -1;

                BaseUtil.PrefsStore base = new BaseUtil.PrefsStore(context, "lebian_base");
                BaseUtil.PrefsStore ext = new BaseUtil.PrefsStore(context, "excl_lb_extractInfo");
                try {
                    if (!BaseUtil.isSmallPackage(context)) {        // 覆盖安装大包时需要把obb放在新包对应位置
                        String gameVer = String.valueOf(BaseUtil.getInstance(context).getApkVersionCode(
                                context.getPackageResourcePath(), true));
                        // The expansion file named by the "next" config is kept only if it exists
                        // and its path contains "." + the game version + ".". For example, version
                        // 12 needs ".12." in the path.
                        GameDownloadInfo info = versionController.parseLocalConfig((String) ext.get("next", null));
                        if (info != null && info.expanSavePath != null && new File(info.expanSavePath).exists()
                                && info.expanSavePath.contains("." + gameVer + ".")) {
                            BaseUtil.getInstance(context).deleteObbFiles();
                            // Old obb files are deleted, then the expansion file is moved into the
                            // obb directory, keeping its name from "/main." onward.
                            String realFileName = info.expanSavePath.substring(info.expanSavePath
                                    .lastIndexOf("/main.") , info.expanSavePath.length());
                            File realFile = new File(info.expanSavePath);
                            String realFilePath = BaseUtil.getObbPath(context)+realFileName;
                            realFile.renameTo(new File(realFilePath));
                        }
                    }
                    // Deletes the whole sdkDir, including jars, sdkinfo.txt and old markers.
                    // ":lbcore" is killed only when a game plugin directory existed and was
                    // removed.
                    BaseUtil.deleteRecursively(new File(sdkDir));
                    File pluginDir = new File(dataDir, "gameplugins");
                    if (pluginDir.exists()) {
                        BaseUtil.deleteRecursively(pluginDir);
                        BaseUtil.getInstance(context).killProcessByName(":lbcore", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stores are cleared even if the deletions above threw.
                base.clearAll();
                ext.clearAll();
                context.getSharedPreferences("excl_lb_userInfo", 0).edit().clear().commit();
                context.getSharedPreferences("excl_lb_overlayInfo", 0).edit().clear().commit();
                context.getSharedPreferences("excl_lb_gameInfo", 0).edit().clear().commit();
                context.getSharedPreferences("excl_lb_crash", 0).edit().clear().commit();

                // The marker is created last; mkdirs recreates sdkDir, which was deleted above.
                base.put("lastVersionSdk", apkLast);
                try {
                    initFlag.getParentFile().mkdirs();
                    initFlag.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!sdkExists()) {
                // After a reset sdkDir is gone, so the jars are extracted again here.
                extractJars();
            }

            String topCls = BaseUtil.getTopActivity(context);
            // Staged jars are installed only when a top activity is known and its class name does
            // not contain "NextChapter"; a null result skips the install.
            if (topCls != null && !topCls.contains("NextChapter")) {
                installDownloadedJars(true);
            }

            startBaseService();
            versionController.processPendingUpdate();

            GameDownloadInfo info = versionController.getCurrentConfig();
            // Applies when a downloaded game package exists and is not marked installed. If
            // InstallHelper has no package info for the app, the install is retried from cfgPath
            // and savePath.
            if (info != null && !info.isInstall && info.savePath != null && new File(info.savePath).exists()) {
                if (sdkController.getPackageInfo(0, context.getPackageName(), 0) == null) {
                    SdkLogger.log("LBSMC", "not properly installed");
                    versionController.handleInstall(info.cfgPath, info.savePath);
                }
                // Same obb move as in the reset branch, but without the version check on the path.
                if (!BaseUtil.isSmallPackage(context) && info.expanSavePath != null
                        && new File(info.expanSavePath).exists()) {
                    BaseUtil.getInstance(context).deleteObbFiles();
                    String realFileName = info.expanSavePath.substring(info.expanSavePath.lastIndexOf("/main.")
                            , info.expanSavePath.length());
                    File realFile = new File(info.expanSavePath);
                    String realFilePath = BaseUtil.getObbPath(context) + realFileName;
                    realFile.renameTo(new File(realFilePath));
                }
            }

            // Uses the same condition as above: 2 when a downloaded, not-yet-installed package
            // file exists, otherwise 0.
            int gameState = info != null && !info.isInstall && info.savePath != null
                    && new File(info.savePath).exists() ? 2 : 0;
            BaseUtil.getInstance(context).updateComponentStates(gameState);

            Bundle b = new Bundle();
            b.putBoolean("startGame", true);
            // startQuery is added unless GlobalSettings sets AUTO_CHECK_NEWVER_ONSTART to false; a
            // missing field counts as true.
            if (GlobalSettingReader.getGlobalBoolean(context, "AUTO_CHECK_NEWVER_ONSTART", true)) {
                b.putBoolean("startQuery", true);
            }
            startBg(b);

            if (sdkExists() && BaseUtil.isUseBwbx(context) && BaseUtil.isSmallPackage(context)) {
                try {
                    final String ACTION_DLA = "com.excelliance.open.action.bwbxdla";
                    // Sends a cancel request first, then a request with dlsType 2 and
                    // downloadingCheck; startService delivers them in that order.
                    Intent tmpIntent = new Intent(ACTION_DLA);
                    tmpIntent.setPackage(context.getPackageName());
                    tmpIntent.putExtra("cancel", true);
                    context.startService(tmpIntent);

                    tmpIntent = new Intent(ACTION_DLA);
                    tmpIntent.setPackage(context.getPackageName());
                    tmpIntent.putExtra("dlsType", 2);
                    tmpIntent.putExtra("downloadingCheck", true);
                    context.startService(tmpIntent);

                } catch (Exception e) {
                    SdkLogger.log("LBSMC", "startService e=" + e);
                }
            }

        } else if (procName != null && procName.endsWith(":lbcore")) {
            // ":lbcore" installs staged jars without killing itself.
            installDownloadedJars(false);
        }
    }

    /**
     * Prefers a staged copy under "new/main" or "new/vm", with any name other than MAIN_JAR using
     * "new/vm", and falls back to the installed jar; if neither exists, nothing is loaded. jarname
     * must contain a dot, because the lib directory name is cut at the first one.
     */
    public void load(String jarname) {
        if (!sdkExists()) {
            extractJars();
        }
        File jarfile = new File(sdkDir, (jarname.equals(MAIN_JAR) ? "new/main/" : "new/vm/") + jarname);
        if (!jarfile.exists()) {
            jarfile = new File(sdkDir, jarname);
        }
        if (jarfile.exists()) {
            // Example: ".../new/vm/lbvmrt.jar" gives the lib path ".../new/vm/liblbvmrt".
            String libpath = jarfile.getParent() + "/lib" + jarname.substring(0, jarname.indexOf('.'));
            PluginLoader.loadJar(jarfile.getPath(), jarfile.getParent(), libpath, context.getClassLoader(), false, false);
        }
    }

    public boolean sdkExists() {
        // Checks only that both files exist, not their versions or whether they are valid
        // archives.
        return hasMainJar() && hasVmJar();
    }

    /**
     * Example: "3" gives 3, while "abc" or null gives 0. The value is persisted only by
     * saveVersionInfo(false).
     */
    public void setMainFlag(String flag) {
        try {
            mainFlag = Integer.valueOf(flag);
        } catch (NumberFormatException e) {
            mainFlag = 0;
        }
    }

    public void setMainVer(int ver) {
        // Not persisted until saveVersionInfo is called.
        mainVer = ver;
    }

    public void setVMFlag(String flag) {
        try {
            vmFlag = Integer.valueOf(flag);
        } catch (NumberFormatException e) {
            vmFlag = 0;
        }
    }

    public void setVMVer(int ver) {
        vmVer = ver;
    }

    public void startBg(Bundle paras) {
        // Does nothing unless both jars exist. Start failures are logged, not thrown.
        if (sdkExists()) {
            SdkLogger.log("LBSMC", "start dns");
            try {
                Intent tempIt = new Intent("com.excelliance.open.action.gameverchk");
                ComponentName bg = new ComponentName(context, "com.zentavo.sdk.main.BGService");
                tempIt.setComponent(bg);
                if (paras != null) {
                    // replaceExtras swaps in the caller's bundle as the intent's complete set of
                    // extras; a null bundle leaves the intent with none.
                    tempIt.replaceExtras(paras);
                }
                tempIt.setPackage(context.getPackageName());
                context.startService(tempIt);
            } catch (Exception e) {
                SdkLogger.log("LBSMC", "startBg e=" + e);
            }
        }
    }
}
