/*
 * Keeps track of which downloaded game package is current and which is next, using XML config
 * files plus keys in the excl_lb_extractInfo preference store. parseLocalConfig turns one config
 * file into a GameDownloadInfo. The query methods look up a config path under the current or next
 * key and parse it. processPendingUpdate promotes next to current once next is recorded under
 * installed. handleInstall and handleEnable write that record after InstallHelper returns 1, and
 * the promotion then deletes the old package files.
 */
package com.zentavo.sdk.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.zentavo.sdk.InstallHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {
    private final String tag = "VersionManager";

    /**
     * Set by setContext. Every preference store, InstallHelper call and system-service lookup here
     * uses it, so it must be set before any method other than parseLocalConfig.
     */
    private Context context = null;
    private String currentPath = null;
    private Object lock = new Object();
    public int mode = 1;

    private static VersionManager instance = null;

    private VersionManager() {

    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * Returns null when the path is null, or the file is missing, empty or holds no ginfo element.
     * If several ginfo tags appear, the last one wins. A parse or number-format error is caught
     * and printed, and the method returns whatever gf was built before the error.
     */
    public GameDownloadInfo parseLocalConfig(String filePath) {
        GameDownloadInfo gf = null;
        if (filePath != null) {
            File tmpFile = new File(filePath);
            if (tmpFile.exists()) {
                Log.d("VersionManager", "parseLocalConfig:"+filePath);
                StringBuilder sb = new StringBuilder();
                // A read error is only printed, and any text read before it is still parsed.
                try {
                    FileInputStream fis = new FileInputStream(tmpFile);
                    InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
                    char[] buf = new char[1024];
                    int len = 0;
                    // Reads 1024-char chunks until read reports end of stream, so the whole file
                    // sits in memory before parsing.
                    while ((len = reader.read(buf)) > 0)
                        sb.append(buf, 0, len);
                    fis.close();
                }
                catch(Exception ie) {
                    ie.printStackTrace();
                }

                String configinfo = sb.toString();
                if (configinfo != null && configinfo.length() != 0) {
                    ByteArrayInputStream bais = null;
                    try {
                        if (configinfo != null && !configinfo.trim().equals(""))
                            bais = new ByteArrayInputStream(configinfo.getBytes());
                    }
                    catch (Exception e) {
                        Log.d(tag, "parseLocalConfig e" + e);
                        e.printStackTrace();
                        return null;
                    }
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(bais, "UTF-8");
                        int eventType = parser.getEventType();
                        // Walks every event to the end of the document and acts only on start tags
                        // named ginfo, matched ignoring case.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    if (parser.getName().equalsIgnoreCase("ginfo")) {
                                        // 游戏信息
                                        String gameId = parser.getAttributeValue(null, "id");
                                        String versionCode = parser.getAttributeValue(null, "version");
                                        String gameName = parser.getAttributeValue(null, "name");
                                        String abbr = parser.getAttributeValue(null, "abbr");
                                        String savepath = parser.getAttributeValue(null, "savepath");
                                        String url = parser.getAttributeValue(null, "url");
                                        String sPatch = parser.getAttributeValue(null, "patch");
                                        String omd5 = parser.getAttributeValue(null, "omd5");
                                        String nmd5 = parser.getAttributeValue(null, "nmd5");
                                        String dmd5 = parser.getAttributeValue(null, "dmd5");
                                        String size = parser.getAttributeValue(null, "size");
                                        String expomd5 = parser.getAttributeValue(null, "expomd5");
                                        String expdmd5 = parser.getAttributeValue(null, "expdmd5");
                                        String expnmd5 = parser.getAttributeValue(null, "expnmd5");
                                        String expsize = parser.getAttributeValue(null, "expsize");
                                        String expurl = parser.getAttributeValue(null, "expurl");
                                        String expsavepath = parser.getAttributeValue(null, "expsavepath");
                                        String exppatch = parser.getAttributeValue(null, "exppatch");

                                        // A missing size or expsize becomes 0 so the
                                        // Long.parseLong calls below succeed. A present but
                                        // non-numeric value still throws and ends parsing.
                                        if (size == null)
                                            size = String.valueOf(0);
                                        if (expsize == null)
                                            expsize = String.valueOf(0);
                                        // When flag is absent, the operation type is 0.
                                        String strOpType = parser.getAttributeValue(null, "flag");
                                        int opType = 0;
                                        if (strOpType != null)
                                            opType = Integer.parseInt(strOpType);

                                        String ntftitle = parser.getAttributeValue(null, "ntftitle");
                                        String ntfmsg = parser.getAttributeValue(null, "ntfmsg");

                                        // level, metaversion and gfup each default to the string 1
                                        // when absent.
                                        String strlevel = parser.getAttributeValue(null, "level");
                                        if (strlevel == null)
                                            strlevel = "1";
                                        String metaVersion = parser.getAttributeValue(null, "metaversion");
                                        if (metaVersion == null)
                                            metaVersion = "1";

                                        String gfUp = parser.getAttributeValue(null, "gfup");
                                        if (gfUp == null)
                                            gfUp = "1";
                                        int patch = 0;
                                        // patch becomes 0 when it is absent or empty. exppatch
                                        // becomes 0 only when it is absent.
                                        if (sPatch != null && sPatch.length() > 0)
                                            patch = Integer.parseInt(sPatch);
                                        int exp_patch = 0;
                                        if (exppatch != null)
                                            exp_patch = Integer.parseInt(exppatch);
                                        String strAdl = parser.getAttributeValue(null, "adl");
                                        // adl, install and predl are true only when the attribute
                                        // is exactly 1.
                                        boolean adl = strAdl != null && strAdl.equals("1");
                                        String strInstall = parser.getAttributeValue(null, "install");
                                        boolean isInstall = (strInstall != null) && strInstall.equals("1");
                                        String strPreDownload = parser.getAttributeValue(null, "predl");
                                        boolean preDownload = (strPreDownload != null && strPreDownload.equals("1"));

                                        // When savepath is absent or not on disk, a sibling jar is
                                        // tried instead. For a config at /a/config/g.xml, the
                                        // candidate is /a/jar/g.odex.jar. The dot used is the last
                                        // one in the whole path, and a path with no dot makes
                                        // substring throw into the outer catch.
                                        if (savepath == null || !new File(savepath).exists()) {
                                            // try to find in other path
                                            String parent_path = filePath.replace("/config/", "/jar/");
                                            String other_savepath = parent_path.substring(0, parent_path.lastIndexOf('.')) + ".odex.jar";
                                            if (new File(other_savepath).exists())
                                                savepath = other_savepath;
                                        }

                                        Log.d("VersionManager", "gameId=" + gameId + " version=" + versionCode
                                                + " level=" + strlevel + " gameLib=" + abbr);
                                        gf = new GameDownloadInfo(gameId, abbr, gameName, url, savepath, filePath,
                                                Long.parseLong(size), versionCode, strlevel, metaVersion, gfUp,
                                                patch, omd5, nmd5, dmd5, adl, opType, ntftitle, ntfmsg, isInstall,
                                                preDownload, expomd5, expdmd5, expnmd5, Long.parseLong(expsize),
                                                expurl, expsavepath, exp_patch);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Text, end tags and other tags fall to the default case and are
                            // skipped.
                            eventType = parser.next();
                        }
                        bais.close();
                    }
                    catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return gf;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Installs the file at savepath through InstallHelper with flags 0x10002. Only a result of 1
     * clears preinstall, stores pkgName under installed and enables the overlay.
     * processPendingUpdate compares installed with the next config path, so pkgName must be that
     * path for a promotion to follow.
     */
    public void handleInstall(String pkgName, String savepath) {
        int inst = InstallHelper.getInstance(context).installPackage(0, savepath, 0x10002);
        Log.d("VersionManager", "inst=" + inst);
        if (inst == 1) {
            BaseUtil.PrefsStore p = new BaseUtil.PrefsStore(context, "excl_lb_extractInfo");
            p.remove("preinstall");
            p.put("installed", pkgName);

            OverlayManager.getInstance(context).enableOverlay();
        }
    }

    /**
     * Same bookkeeping as handleInstall, but it asks InstallHelper to enable this app's own
     * package name. pkgName is only recorded and is not passed to InstallHelper.
     */
    public void handleEnable(String pkgName) {
        int enpkg = InstallHelper.getInstance(context).enablePackage(0, context.getPackageName(), 0);
        Log.d("VersionManager", "enpkg=" + enpkg);
        if (enpkg == 1) {
            BaseUtil.PrefsStore p = new BaseUtil.PrefsStore(context, "excl_lb_extractInfo");
            p.remove("preinstall");
            p.put("installed", pkgName);

            OverlayManager.getInstance(context).enableOverlay();
        }
    }

    /**
     * True only when getCurrentSavePath finds a current config that is not an install-type package
     * and whose save file exists.
     */
    public boolean hasCurrentPackage() {
        return (getCurrentSavePath() != null);
    }

    /**
     * Tries to promote the package named by next to current. The promotion runs only when next
     * parses to a config that is not a pre-download and whose save file exists. Otherwise the
     * method at most clears a pending download notification.
     */
    public void processPendingUpdate() {
        BaseUtil.PrefsStore encfg = new BaseUtil.PrefsStore(context, "excl_lb_extractInfo");
        String nextPackage = (String) encfg.get("next", null);
        // A null next key makes parseLocalConfig return null, so every later step is skipped.
        GameDownloadInfo gameinfo = parseLocalConfig(nextPackage);
        boolean notified = (Boolean) encfg.get("dlfnotifyed", false);
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A set notification flag cancels all of this app's notifications and resets the flag,
        // whether or not an update follows.
        if (notified) {
            mgr.cancelAll();
            encfg.put("dlfnotifyed", false);
        }
        if (gameinfo != null && gameinfo.preDownload == false) {
            if (gameinfo.savePath != null && new File(gameinfo.savePath).exists()) {
                // Without the flag, notifications are still cleared once a ready package is found.
                if (notified == false)
                    mgr.cancelAll();
                String usePackage = (String) encfg.get("current", null);
                GameDownloadInfo gameinfo_use;
                boolean installed = false;
                // nextPackage is non-null here, since gameinfo parsed from it. If next equals
                // current and the stored nmd5 matches the current config's nmd5, the update is
                // already in place. The pending keys are then dropped and the method returns
                // early.
                if (usePackage != null && gameinfo.isInstall == false) {
                    gameinfo_use = parseLocalConfig(usePackage);
                    if (nextPackage.equals(usePackage)) {
                        // check nmd5
                        String nMD5 = (String) encfg.get("nmd5", null);
                        if (nMD5 != null && nMD5.equals(gameinfo_use.nmd5)) {
                            encfg.remove("preinstall");
                            encfg.remove("installed");
                            encfg.remove("next");
                            return;
                        }
                    }
                } else {
                    gameinfo_use = null;
                }

                String preInstall = (String) encfg.get("preinstall", null);
                String installPack = (String) encfg.get("installed", null);
                // Install-type packages skip this block, so installed stays false and they are
                // never promoted here.
                if (!gameinfo.isInstall) {
                    // A next already marked preinstall is enabled now. Otherwise, if it is not yet
                    // installed and forceUpdate is 1, a prompt may be shown.
                    if (nextPackage.equals(preInstall)) {
                        handleEnable(nextPackage);
                    } else if (!nextPackage.equals(installPack)) {
                        if (gameinfo.forceUpdate.equals("1")) {
                            // force update only while the app is in front
                            boolean isfront = BaseUtil.isForeground(context);
                            // The prompt shows only while the app is in the foreground and the top
                            // activity's name lacks NextChapter. After dialog type 8 starts, the
                            // game processes are killed.
                            if (isfront) {
                                String topActivty = BaseUtil.getTopActivity(context);
                                Log.d(tag, "top:" + topActivty);
                                if (topActivty != null && !topActivty.contains("NextChapter")) {
                                    // show install dialog
                                    Intent dlgIntent = new Intent("com.excelliance.open.action.startPromptActivity");
                                    dlgIntent.putExtra("dialogtype", 8);
                                    dlgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    dlgIntent.setPackage(context.getPackageName());
                                    context.startActivity(dlgIntent);

                                    BaseUtil.killGameProcesses(context);
                                }
                            }
                        }
                    }
                    // Re-read because handleEnable may have just written installed.
                    installPack = (String) encfg.get("installed", null);
                    installed = nextPackage.equals(installPack);
                }
                if (installed) {
                    encfg.remove("preinstall");
                    encfg.remove("installed");

                    if (!gameinfo.isInstall) {
                        // With a package in use, its config, its save file and the md5Info.cfg
                        // beside it are deleted. For /d/a/g.xml, the file deleted is
                        // /d/a/md5Info.cfg.
                        if (usePackage != null) {
                            // delete the old package files
                            if (gameinfo_use != null && gameinfo_use.savePath != null)
                                new File(gameinfo_use.savePath).delete();
                            new File(usePackage).delete();
                            String cfgfile = usePackage.substring(0, usePackage.lastIndexOf("/") + 1) + "md5Info.cfg";
                            new File(cfgfile).delete();
                        }
                        // next becomes current. Then queryUpdateResult and lastNotifyDate are
                        // cleared from two other preference files.
                        encfg.remove("next");
                        encfg.put("current", nextPackage);

                        BaseUtil.PrefsStore infoCfg = new BaseUtil.PrefsStore(context, "excl_lb_gameInfo");
                        infoCfg.remove("queryUpdateResult");
                        BaseUtil.PrefsStore userCfg = new BaseUtil.PrefsStore(context, "excl_lb_userInfo");
                        userCfg.remove("lastNotifyDate");
                    }
                }
            }
        }
    }

    /**
     * Returns the current config only when its save file exists. Unlike getCurrentSavePath, it
     * also returns install-type packages.
     */
    public GameDownloadInfo getCurrentConfig() {
        BaseUtil.PrefsStore encfg = new BaseUtil.PrefsStore(context, "excl_lb_extractInfo");
        String currentPackage = (String) encfg.get("current", null);
        GameDownloadInfo gd = parseLocalConfig(currentPackage);
        if (gd != null) {
            if (gd.savePath == null || !new File(gd.savePath).exists()) {
                gd = null;
            }
        }
        return gd;
    }

    /**
     * Null when there is no current key, the config cannot be parsed, its save file is missing, or
     * it is an install-type package.
     */
    public String getCurrentSavePath() {
        BaseUtil.PrefsStore encfg = new BaseUtil.PrefsStore(context, "excl_lb_extractInfo");
        String currentPackage = (String) encfg.get("current", null);
        GameDownloadInfo gd = parseLocalConfig(currentPackage);
        String ret = null;
        if (gd != null) {
            if (gd.savePath != null && new File(gd.savePath).exists() && !gd.isInstall)
                ret = gd.savePath;
        }
        return ret;
    }
}
