/*
 * Static and instance helpers for the host app: extracting archives and hashing files, finding obb
 * storage, inspecting and stopping the app's own processes, services and activities, reading
 * version codes, channel ids and a security id from manifests, and building server URLs for the
 * selected area. Instance methods use the Context captured by the first getInstance call, while
 * static methods take a Context on each call. Several methods share persisted state through
 * PrefsStore files and through VersionManager's current-package record; when that record has a
 * savePath, it is preferred over the installed APK. Activity lookups read the hidden
 * ActivityThread through reflection and return empty results when that fails.
 */
package com.zentavo.sdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.zentavo.sdk.util.SdkLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Singleton that holds one Context for the instance methods; the static methods work without an
 * instance.
 */
public class BaseUtil {
    public static final String TAG = BaseUtil.class.getSimpleName();
    /**
     * Created lazily by getInstance and never replaced, so the first caller's Context is kept for
     * the life of the process.
     */
    private static BaseUtil sInstance;
    /**
     * Every instance method uses this for package manager, asset, preference and activity service
     * access.
     */
    private Context mContext;

    /**
     * Private, so instances come only from getInstance.
     */
    private BaseUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns the app's obb directory path, or a path built from external storage when getObbDir
     * is unavailable or returns nothing. Returns an empty string if neither step produced a path,
     * for example when external storage is not mounted.
     */
    public static String getObbPath(Context context) {
        String path = "";
        // getObbDir is queried only on API 11 and up; older releases go straight to the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(context.getObbDir() != null){
                path = context.getObbDir().getPath();
            }
        }
        // path starts as an empty string, so this branch runs whenever the first step found
        // nothing.
        if (path == null ||  path.length() <= 0) {
            // fall back to the default obb location on external storage
            if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) { 
                // The result has the form <external root>/Android/obb/<package>; for package
                // com.a.b it ends in /Android/obb/com.a.b.
                StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getPath());
                sb.append("/Android/obb/").append(context.getPackageName());
                path = sb.toString();
            }
        }
        return path;
    }

    /**
     * 解压一个压缩文档 到指定位置
     * @param zipFile 压缩包
     * @param outPathString 指定的路径
     * @throws IOException
     */
    public static void extractZip(File zipFile, String outPathString) throws IOException {
        // A trailing separator is needed because entry names are appended by plain string
        // concatenation; without it, out plus a.txt would become outa.txt.
        if(!outPathString.endsWith(File.separator)) {
            outPathString += File.separator;
        }
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> enumeration = zip.entries();
        // All entries share one 1 KB copy buffer and are processed in archive order.
        byte[] buf = new byte[1024];
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            // Entries whose canonical target lies outside the output directory, such as a name
            // starting with ../, are skipped one by one rather than failing the whole extraction.
            if (!isInsideDir(outPathString, zipEntry.getName())) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                String outPath = outPathString + zipEntry.getName();
                File file = new File(outPath);
                // mkdir creates only the last level; parents that are still missing are covered
                // later, because each file entry calls mkdirs on its own parent.
                file.mkdir();
                continue;
            }
            // Parents are created first because an archive need not list directory entries before
            // the files inside them.
            new File(outPathString + zipEntry.getName()).getParentFile().mkdirs();
            // Content goes to a sibling .tmp file, so an existing file with the same name stays
            // intact until the copy has finished.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPathString + zipEntry.getName()+ ".tmp"));
            BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(zipEntry));						
            int readLen = 0;
            // 读取
            while ((readLen = bis.read(buf, 0, 1024)) != -1) {
                bos.write(buf, 0, readLen);
            }
            bos.flush();
            bos.close();
            bis.close();

            // The old file is deleted before the rename, and neither result is checked; if the
            // rename does not succeed, the data stays under the .tmp name.
            File oldFile = new File(outPathString + zipEntry.getName());
            oldFile.delete();
            File newFile = new File(outPathString + zipEntry.getName() + ".tmp");
            newFile.renameTo(oldFile);
        }
        zip.close();
    }

    /**
     * Resolves both the output directory and the output directory plus the entry name to canonical
     * paths, which removes . and .. segments. The entry is accepted if it is the directory itself
     * or lies beneath it. Example with base /data/x: entry a/b.txt resolves to /data/x/a/b.txt and
     * passes, while ../y resolves to /data/y and fails.
     */
    private static boolean isInsideDir(String outPathString, String entryName) throws IOException {
        String basePath = new File(outPathString).getCanonicalPath();
        String targetPath = new File(outPathString + entryName).getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        // Appending the separator before the prefix test keeps a sibling such as /data/xy from
        // matching base /data/x.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted. In that case it
     * returns false without touching the remaining children or the directory itself. A plain file
     * or an empty directory simply returns File.delete's result, which is false for a missing
     * file.
     */
    public static boolean deleteRecursively(File f) {
        boolean deleted = true;
        if (f.isDirectory()) {
            String[] children = f.list();
            // list returns null on an I/O error; the directory delete is still attempted and fails
            // if the directory has contents.
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleted = deleteRecursively(new File(f, children[i]));
                    if (!deleted) {
                        return false;
                    }
                }
            }
        }
        deleted = f.delete();
        return deleted;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection. A missing class or
     * method, an invocation failure and a null result all yield an empty string, so callers cannot
     * tell an unset property from a failed lookup.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getDef = classType.getDeclaredMethod("get", String.class, String.class);
            getDef.setAccessible(true);
            String name = (String) getDef.invoke(null, key, "");
            return name == null ? "" : name;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reports whether the running package carries the tryflag asset. With no current downloaded
     * package it probes the app's own assets. Otherwise it looks for assets/tryflag inside the
     * archive at VersionManager's current save path, and returns false if that path is null or the
     * file is missing.
     */
    public static boolean isSmallPackage(Context context) {
        boolean isSmallPkg = false;
        VersionManager vm = VersionManager.getInstance();
        // The shared VersionManager instance is given this context before it is queried below.
        vm.setContext(context);
        if (!vm.hasCurrentPackage()) {
            try {
                // Opening and immediately closing the asset is only an existence test; a missing
                // asset throws, which leaves the result false.
                context.getAssets().open("tryflag").close();
                isSmallPkg = true;
            } catch (IOException e) {
                isSmallPkg = false;
            }
        } else {
            ZipFile zipFile;

            String fullPath = vm.getCurrentSavePath();
            SdkLogger.log(TAG,"isSmallPkg filePath:" + fullPath);
            if ((fullPath == null) || (!new File(fullPath).exists())) {
                return false;
            }
            try {
                zipFile = new ZipFile(fullPath);
                ZipEntry entry = null;
                // Inside an APK archive, app assets sit under the assets/ prefix, which is why
                // this name differs from the AssetManager lookup above.
                entry = zipFile.getEntry("assets/tryflag");
                SdkLogger.log(TAG,"isSmallPkg entry:" + entry);
                isSmallPkg = (entry != null);
                zipFile.close();
            } catch (Exception ex) {
                
            }
        }

        return isSmallPkg;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of a file's contents. Returns null for a null or
     * empty path, a missing file, or any read or digest failure.
     */
    public static String getFileMd5(String filePath) {
        if ((filePath == null) || (filePath.length() == 0)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        // The file is read in 1 KB chunks, so memory use does not grow with file size.
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The stream is closed here and again in finally; closing an already closed
            // FileInputStream has no effect.
            in.close();
            byte[] md5Bytes = digest.digest();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Adding 256 gives a value from 256 to 511, which always prints as three hex
                // digits, and substring(1) drops the leading 1 to leave a zero-padded pair.
                // Example: byte 0x0a gives 266, which prints as 10a, then 0a.
                hex.append(Integer.toString((md5Bytes[i] & 0xff) + 256, 16).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * True only when the top activity of the single most recent running task belongs to this app's
     * package; an empty task list gives false.
     */
    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (!runningTaskInfo.isEmpty()) {
            ComponentName top = runningTaskInfo.get(0).topActivity;
            String runPackageName = top.getPackageName();
            SdkLogger.log(TAG,"runPackageName=" + runPackageName);
            return (runPackageName.length() > 0 && 
                    runPackageName.equals(context.getPackageName()));
        }
        return false;
    }

    /**
     * Stops every running service under this app's uid, except those in processes whose names
     * match the three excluded process-name markers. At most 3000 running services are inspected,
     * and any exception ends the loop silently, so services after that point keep running.
     */
    public static void stopOtherServices(Context context) {
        try {
            int myUid = android.os.Process.myUid();
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(3000);
            for (ActivityManager.RunningServiceInfo serv : services) {
                // Services belonging to other uids are skipped; only this app's own services are
                // stopped.
                if (serv.uid != myUid) {
                    continue;
                }
                // killGameProcesses applies the same three process-name tests, so the two methods
                // spare the same processes only as long as both lists stay in step.
                if (serv.process.contains(":lebian.")
                        || serv.process.endsWith(":lbcore")
                        || serv.process.endsWith(":lbmain")) {
                    continue;
                }
                Intent intent = new Intent();
                // An Intent with an explicit component is enough for stopService to target that
                // exact service.
                intent.setComponent(serv.service);
                context.stopService(intent);
                SdkLogger.log(TAG,"stop services in pid=" + serv.pid + ", pname=" + serv.process);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Reads the USE_BWBX global setting, defaulting to false; getPlatformType branches on the
     * result.
     */
    public static boolean isUseBwbx(Context context) {
        return GlobalSettingReader.getGlobalBoolean(context, "USE_BWBX", false);
    }

    /**
     * Prefers the application context's class loader and falls back to this context's own loader
     * when getApplicationContext returns null; switchToDownloadFullRes looks classes up through
     * it.
     */
    public static ClassLoader getAppClassLoader(Context context) {
        if(context.getApplicationContext() != null) {
            return context.getApplicationContext().getClassLoader();
        } else {
            return context.getClassLoader();
        }
    }

    /**
     * Finishes each activity returned by getAllActivities; if reflection failed, that list is
     * empty or partial and the missing activities stay open.
     */
    public static void finishActivitys() {
        List<Activity> acs = getAllActivities();
        for (Activity activity : acs) {
            SdkLogger.log(TAG,"gactivity:" + activity);
            activity.finish();
        }
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance; the context passed
     * on any later call is ignored.
     */
    public static synchronized BaseUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaseUtil(context);
        }

        return sInstance;
    }
    /**
     * Walks this process's ActivityThread activity records by reflection and returns the first
     * record whose paused flag is false, in the map's iteration order. Returns null if every
     * record is paused or the hidden fields cannot be read. If several activities are resumed,
     * which one comes back depends on that order.
     */
    public static Activity getTopActivity() {

      try {
          Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
          // currentActivityThread is static, so it is invoked with a null receiver.
          Object activityThread = activityThreadClass.getMethod("currentActivityThread")
              .invoke(null);
          Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
          activitiesField.setAccessible(true);
          // Only the map's values are used; each value is one activity's record, which holds the
          // paused and activity fields read below.
          Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
          for (Object activityRecord : activities.values()) {
              Class<?> activityRecordClass = activityRecord.getClass();
              Field pausedField = activityRecordClass.getDeclaredField("paused");
              pausedField.setAccessible(true);
              if (!pausedField.getBoolean(activityRecord)) {
                  Field activityField = activityRecordClass.getDeclaredField("activity");
                  activityField.setAccessible(true);
                  return (Activity) activityField.get(activityRecord);
              }
          }        

      } catch (Exception e){  
          SdkLogger.log(TAG,"getTopActivity");
          e.printStackTrace();
      }
      return null;
  }

    /**
     * Returns the class name of the top activity of the most recent task, or null when
     * getRunningTasks returns an empty list. Unlike the no-argument overload, it goes through
     * ActivityManager and returns a name rather than an instance.
     */
    public static String getTopActivity(Context context) {
         ActivityManager am = (ActivityManager) context
                 .getSystemService(Context.ACTIVITY_SERVICE);
         List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
         if (!runningTaskInfo.isEmpty()) {
             ComponentName top = runningTaskInfo.get(0).topActivity;
             return top.getClassName();
         }

         return null;
     }

    /**
     * Counts the app as foreground when the top task's package is this app's or one of three
     * listed external packages. It also counts when the top class name contains
     * GrantPermissionsActivity, so a permission dialog shown over the app still counts as
     * foreground.
     */
    public static boolean isForeground(Context context) {
         ActivityManager am = (ActivityManager) context
                 .getSystemService(Context.ACTIVITY_SERVICE);
         // On API 21 and up there is an extra gate: the top task is checked only once a process of
         // this uid reports foreground importance. The check repeats for each such process before
         // falling through to false.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             int myUid = android.os.Process.myUid();
             List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                     .getRunningAppProcesses();
             for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                 if (process.uid == myUid &&
                         process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                     List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
                             .getRunningTasks(1);
                     if (!runningTaskInfo.isEmpty()) {
                         ComponentName top = runningTaskInfo.get(0).topActivity;
                         String packageName = top.getPackageName();
                         if(packageName.equals(context.getPackageName()) ||
                                 packageName.equals("com.gionee.gsp") ||
                                 packageName.equals("com.xiaomi.gamecenter.sdk.service") ||
                                 packageName.equals("com.huawei.gamebox") ||
                                 top.getClassName().contains("GrantPermissionsActivity")) {
                             SdkLogger.log(TAG,"is forwardground pkg=" + packageName);
                             return true;
                         } else {
                             SdkLogger.log(TAG,"top=" + top.getClassName() +
                                     ", pkg=" + packageName);
                         }
                     }
                 }
             }
         } else {
             // Before API 21, only the top-task test is applied, without the process importance
             // check.
             List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
                     .getRunningTasks(1);
             if (!runningTaskInfo.isEmpty()) {
                 ComponentName top = runningTaskInfo.get(0).topActivity;
                 String packageName = top.getPackageName();
                 if(packageName.equals(context.getPackageName()) ||
                         packageName.equals("com.gionee.gsp") ||
                         packageName.equals("com.xiaomi.gamecenter.sdk.service") ||
                         packageName.equals("com.huawei.gamebox") ||
                         top.getClassName().contains("GrantPermissionsActivity")) {
                     SdkLogger.log(TAG,"is forwardground pkg=" + packageName);
                     return true;
                 } else {
                     SdkLogger.log(TAG,"top=" + top.getClassName() +
                             ", pkg=" + packageName);
                 }
             }
         }
         SdkLogger.log(TAG,"is not forwardground");
         return false;

    }


     /**
      * Collects the activity object from every record in ActivityThread's map, paused or not. An
      * exception stops collection, but entries gathered before it are still returned, so the list
      * can be empty or partial.
      */
     public static List<Activity> getAllActivities() {
         List<Activity> list = new ArrayList<Activity>();
         try {
             Class<?> clazz = Class.forName("android.app.ActivityThread");
             Object activityThread = clazz.getMethod("currentActivityThread").invoke(
                     (Object[]) null);
             Field activitiesField = clazz.getDeclaredField("mActivities");
             activitiesField.setAccessible(true);
             Map<Object, Object> activities = (Map<Object, Object>) activitiesField
                     .get(activityThread);
             for (Object activityRecord : activities.values()) {
                 Class<?> activityRecordClass = activityRecord.getClass();
                 Field activityField = activityRecordClass.getDeclaredField("activity");
                 activityField.setAccessible(true);
                 Activity activity = (Activity) activityField.get(activityRecord);
                 list.add(activity);
             }
         } catch (Exception localException) {
             SdkLogger.log(TAG,"getTopActivitys");
             localException.printStackTrace();
         }
         return list;
     }

    /**
     * Stops this uid's services first, then kills every process of this uid whose name lacks the
     * excluded markers. The calling process is not exempt unless its own name matches a marker. If
     * it is killed, the loop over the remaining processes ends with it.
     */
    public static void killGameProcesses(Context context) {
        try {
            stopOtherServices(context);
            int myUid = android.os.Process.myUid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if (process.uid == myUid) {
                    SdkLogger.log(TAG,"alive " + process.processName + ", pid=" + process.pid);
                    // These are the same three process-name tests that stopOtherServices uses to
                    // decide which services to spare.
                    if (!process.processName.contains(":lebian.") &&
                            !process.processName.endsWith(":lbcore") &&
                            !process.processName.endsWith(":lbmain")) {
                        android.os.Process.killProcess(process.pid);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Uses notify style 1 and no extra data.
     */
    public static void switchToDownloadFullRes(Context context) {
        switchToDownloadFullRes(context, 1);
    }
    public static void switchToDownloadFullRes(Context context, int showNotifyStyle) {
        // Passes a null extras bundle.
        switchToDownloadFullRes(context, showNotifyStyle, null);
    }
    /**
     * Calls the static GameUtil.switchToDownloadFullRes(Context, int, Bundle) by reflection
     * through the app class loader, so this class has no compile-time link to it. A missing class
     * or method, or an exception thrown by the target, is only printed.
     */
    public static void switchToDownloadFullRes(Context context, int showNotifyStyle, Bundle extraDatas) {
        SdkLogger.log(TAG,"switchToDownloadFullRes enter");

        try {
            // The false argument loads the class without initializing it here; invoking the static
            // method below triggers initialization.
            Class<?> cls = Class.forName(
                    "com.zentavo.sdk.main.GameUtil", false, getAppClassLoader(context));
            Method switchDwFR = cls.getDeclaredMethod("switchToDownloadFullRes",
                    Context.class, int.class, Bundle.class);
            switchDwFR.setAccessible(true);
            switchDwFR.invoke(null, context, showNotifyStyle, extraDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the three-argument form with metadata honored and the mark file not read.
     */
    public int getApkVersionCode(String apkFilePath) {
        return getApkVersionCode(apkFilePath, false);
    }

    public int getApkVersionCode(String apkFilePath, boolean ignoreMeta) {
        return getApkVersionCode(apkFilePath, ignoreMeta, false);
    }

    /**
     * Resolves a version code from up to three sources in priority order: the first line of
     * lebian/LEBIAN_VERCODE.MF when readMarkFile is set, then the LEBIAN_VERCODE metadata integer
     * unless ignoreMeta is set, then the package versionCode. Each later source is tried only
     * while the result is still 0 or less, and 0 is returned when nothing yields a value.
     */
    public int getApkVersionCode(String apkFilePath, boolean ignoreMeta, boolean readMarkFile) {
        int versionCode = 0;
        if (readMarkFile) {
            try {
                // For the installed APK, the mark file is read through the AssetManager; any other
                // path is opened as a zip, where the same file sits under assets/.
                if (apkFilePath.equals(mContext.getPackageResourcePath())) {
                    InputStream is = mContext.getAssets().open(
                            "lebian/LEBIAN_VERCODE.MF");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String content = reader.readLine();
                    versionCode = Integer.valueOf(content);
                    reader.close();
                    is.close();
                } else {
                    ZipFile zipFile = new ZipFile(apkFilePath);
                    ZipEntry entry = null;
                    entry = zipFile.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                    if (entry != null) {
                        InputStream is = zipFile.getInputStream(entry);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String content = reader.readLine();
                        versionCode = Integer.valueOf(content);
                        reader.close();
                        is.close();
                    }
                    zipFile.close();
                }
            } catch (IOException e) {
            }
        }

        // A mark-file value of 0 or less counts as absent; for example, a file containing 0 falls
        // through to the package metadata.
        if (versionCode <= 0) {
            try {
                PackageManager pm = mContext.getPackageManager();
                // getPackageArchiveInfo parses the file at this path even if it is not installed;
                // a null result throws on pi, the catch absorbs it, and versionCode is left
                // unchanged.
                PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath,
                        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                if (!ignoreMeta && (pi.applicationInfo.metaData != null)) {
                    // getInt with default 0 means a missing or non-integer LEBIAN_VERCODE leaves
                    // the code at 0, so the package versionCode is used.
                    versionCode = pi.applicationInfo.metaData.getInt("LEBIAN_VERCODE", 0);
                }
                if (versionCode <= 0) {
                    versionCode = pi.versionCode;
                }
            } catch (Exception e) {
                
            }
        }

        return versionCode;
    }

    /**
     * Builds the backup server URL from the SELECTED_AREA global setting. Areas 1, 2 and 3 each
     * pick their own first host label; any other value, including the default 0, keeps the base
     * label domain.
     */
    public String getServerUrl() {
        String domainUrl = "domain";
        int area = GlobalSettingReader.getGlobalInt(mContext, 
                "SELECTED_AREA", 0);
        switch (area) {
            case 1:
                domainUrl = "domainovs";
                break;
            case 2:
                domainUrl = "domainovstw";
                break;
            case 3:
                domainUrl = "domainsg";
                break;
        }

        // Only the first host label varies with the area; the scheme, the rest of the host and the
        // path are fixed.
        return "http://" + domainUrl 
                + ".bkserver.example/getbk.php"; 
    }

    /**
     * Forwards with readMarkFile false.
     */
    public String getApkVersionString(boolean ignoreMeta) {
        return getApkVersionString(ignoreMeta, false);
    }

    /**
     * Returns, as a decimal string, the version code of the current downloaded package if
     * VersionManager's local config for the stored current key has a savePath; otherwise it uses
     * the installed APK. The savePath is not checked for existence here, and a missing file yields
     * 0 from getApkVersionCode.
     */
    public String getApkVersionString(boolean ignoreMeta, boolean readMarkFile) {
        // updateComponentStates and getSecId read the same current key from this
        // excl_lb_extractInfo store.
        PrefsStore ps = new PrefsStore(mContext, "excl_lb_extractInfo");
        String curKey = (String) ps.get("current", null);
        VersionManager vm = VersionManager.getInstance();
        GameDownloadInfo gdi = vm.parseLocalConfig(curKey);
        if ((gdi == null) || (gdi.savePath == null)) {
            return String.valueOf(getApkVersionCode(mContext.getPackageResourcePath(),ignoreMeta,readMarkFile));
        }
        return String.valueOf(getApkVersionCode(gdi.savePath,ignoreMeta,readMarkFile));
        
    }

    /**
     * Sets this package's own receivers, services and providers to disabled when flag is 2, or
     * back to their manifest default for any other flag. The flag is persisted in lebian_base
     * under comp_flag, and all work is skipped when it equals the stored value, so repeating the
     * same flag costs only one preference read.
     */
    public void updateComponentStates(int flag) {
        PrefsStore ps = new PrefsStore(mContext, "lebian_base");
        int prev = (Integer) ps.get("comp_flag", -1);
        if (prev != flag) {
            ps.put("comp_flag", flag);

            // With isDisabled false, every considered component gets
            // COMPONENT_ENABLED_STATE_DEFAULT, which undoes an earlier disable.
            boolean isDisabled = (flag == 2);
            SdkLogger.log(TAG,"handleComponents flag=" + flag);
            String packageName = mContext.getPackageName();
            String mainProcName = mContext.getApplicationInfo().processName;
            PackageManager packageManager = mContext.getPackageManager();
            // This app's services that handle these system actions in the main process are
            // collected into skipList and never toggled.
            final String[] intentActions = {
                "android.service.notification.NotificationListenerService",
                "android.accessibilityservice.AccessibilityService",
                "android.accounts.AccountAuthenticator"
            };

            // Device admin receivers of this app in the main process are likewise kept out of the
            // toggling.
            final String[] deviceActions = {
                "android.app.action.DEVICE_ADMIN_ENABLED"
            };

            // skipList holds class names only; it is consulted for receivers and services but not
            // for providers.
            Set<String> skipList = new HashSet<String>();
            if (packageManager != null) {
                for (String action : intentActions) {
                    List<ResolveInfo> ris = packageManager.queryIntentServices(new Intent(
                            action), PackageManager.GET_RESOLVED_FILTER);
                    for (ResolveInfo ri : ris) {
                        if ((ri.serviceInfo != null) && packageName.equals(ri.serviceInfo.packageName) &&
                                mainProcName.equals(ri.serviceInfo.processName)) {
                            skipList.add(ri.serviceInfo.name);
                            SdkLogger.log(TAG,"skip " + ri.serviceInfo.name);
                        }
                    }
                }

                for (String action : deviceActions) {
                    List<ResolveInfo> ris = packageManager.queryBroadcastReceivers(new Intent(
                            action), PackageManager.GET_RESOLVED_FILTER);
                    for (ResolveInfo ri : ris) {
                        if ((ri.activityInfo != null) && packageName.equals(ri.activityInfo.packageName) &&
                                mainProcName.equals(ri.activityInfo.processName)) {
                            skipList.add(ri.activityInfo.name);
                            SdkLogger.log(TAG,"skip " + ri.activityInfo.name);
                        }
                    }
                }

                PackageInfo pi = null;
                PackageInfo gamePi = null;
                try {
                    // GET_DISABLED_COMPONENTS is needed so components disabled by an earlier call
                    // still appear here and can be set back to default.
                    pi = packageManager.getPackageInfo(packageName,
                            PackageManager.GET_RECEIVERS |
                                    PackageManager.GET_SERVICES |
                            PackageManager.GET_DISABLED_COMPONENTS |
                            PackageManager.GET_PROVIDERS);
                    String key = (String) (new PrefsStore(mContext,
                            "excl_lb_extractInfo").get(
                            "current", null));
                    // A null key skips the config lookup; with no current downloaded package,
                    // gamePi stays null and the three name sets below stay empty.
                    GameDownloadInfo gdi = key != null ? VersionManager.getInstance().parseLocalConfig(key) : null;
                    if ((gdi != null) && (gdi.savePath != null)) {
                        gamePi = packageManager
                                .getPackageArchiveInfo(
                                        gdi.savePath,
                                        PackageManager.GET_RECEIVERS
                                                | PackageManager.GET_SERVICES
                                                | PackageManager.GET_PROVIDERS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // These sets hold the downloaded package's component names outside the two
                // excluded package prefixes. A main-process component of this app listed there
                // stays at default state even when disabling.
                Set<String> gameReceivers = new HashSet<String>();
                Set<String> gameServices = new HashSet<String>();
                Set<String> gameProviders = new HashSet<String>();
                if (gamePi != null) {
                    if (gamePi.receivers != null) {
                        for (ActivityInfo ai : gamePi.receivers) {
                            if (!ai.name.startsWith("com.excelliance")
                                    && !ai.name.startsWith("com.zentavo")) {
                                gameReceivers.add(ai.name);
                            }
                        }
                    }
                    if (gamePi.services != null) {
                        for (ServiceInfo si : gamePi.services) {
                            if (!si.name.startsWith("com.excelliance")
                                    && !si.name.startsWith("com.zentavo")) {
                                gameServices.add(si.name);
                            }
                        }
                    }
                    if (gamePi.providers != null) {
                        for (ProviderInfo provider : gamePi.providers) {
                            if (!provider.name.startsWith("com.excelliance")
                                    && !provider.name.startsWith("com.zentavo")) {
                                gameProviders.add(provider.name);
                            }
                        }
                    }
                }

                try {
                    if (pi != null) {
                        if (pi.receivers != null) {
                            for (ActivityInfo ai : pi.receivers) {
                                // Components under the two excluded package prefixes, and those in
                                // skipList, are never changed.
                                if (ai.name.startsWith("com.excelliance")
                                        || ai.name.startsWith("com.zentavo")
                                        || skipList.contains(ai.name)) {
                                    continue;
                                }

                                // Components under this one third-party package prefix that run in
                                // a :pushservice process are also left unchanged.
                                if (ai.name.startsWith("com.igexin.")
                                        && ai.processName.endsWith(":pushservice")) {
                                    continue;
                                }

                                ComponentName cn = new ComponentName(packageName, ai.name);
                                // Example: with flag 2, a receiver in the main process that the
                                // downloaded package also declares gets DEFAULT. The same receiver
                                // in another process, or one absent from the package, gets
                                // DISABLED. Any flag other than 2 gives DEFAULT.
                                int newState = isDisabled
                                        && !(mainProcName.equals(ai.processName) && gameReceivers
                                                .contains(ai.name)) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                                SdkLogger.log(TAG,"handle " + ai.name + ", newState=" + newState);
                                // DONT_KILL_APP asks the system to apply the change without
                                // killing this app's process.
                                packageManager.setComponentEnabledSetting(cn, newState,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }
                        if (pi.services != null) {
                            for (ServiceInfo si : pi.services) {
                                if (si.name.startsWith("com.excelliance")
                                        || si.name.startsWith("com.zentavo")
                                        || skipList.contains(si.name)) {
                                    continue;
                                }

                                if (si.name.startsWith("com.igexin.")
                                        && si.processName.endsWith(":pushservice")) {
                                    continue;
                                }

                                ComponentName cn = new ComponentName(packageName, si.name);
                                int newState = isDisabled
                                        && !(mainProcName.equals(si.processName) && gameServices
                                                .contains(si.name)) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                                SdkLogger.log(TAG,"handle " + si.name + ", newState=" + newState);
                                packageManager.setComponentEnabledSetting(cn, newState,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }
                        if (pi.providers != null) {
                            for (ProviderInfo provider : pi.providers) {
                                // Providers skip the support-library FileProvider by its exact
                                // class name instead of consulting skipList.
                                if (provider.name.startsWith("com.excelliance")
                                        || provider.name.startsWith("com.zentavo")
                                        || provider.name
                                                .equals("android.support.v4.content.FileProvider")) {
                                    continue;
                                }

                                if (provider.name.startsWith("com.igexin.")
                                        && provider.processName.endsWith(":pushservice")) {
                                    continue;
                                }

                                ComponentName cn = new ComponentName(packageName, provider.name);
                                int newState = isDisabled
                                        && !(mainProcName.equals(provider.processName) && gameProviders
                                                .contains(provider.name)) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                                SdkLogger.log(TAG,"handle " + provider.name + ", newState=" + newState);
                                packageManager.setComponentEnabledSetting(cn, newState,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Fixed SDK version number reported to callers; it is not read from any file.
     */
    public int getSdkVersionCode() {
        return 160700;
    }

    /**
     * Kills the first process of this uid whose name ends with processName when isSuffix is set,
     * or equals it otherwise, and returns true if one was found. Only one process is killed even
     * when several match, because the loop breaks after the first kill; an exception before a
     * match returns false.
     */
    public boolean killProcessByName(String processName, boolean isSuffix) {
        boolean result = false;
        try {
            int myUid = android.os.Process.myUid();
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                // Example: with isSuffix true, :core matches com.a.b:core; with isSuffix false,
                // the full name com.a.b:core is needed.
                if (process.uid == myUid && ((isSuffix && process.processName.endsWith(processName))
                        || (!isSuffix && process.processName.equals(processName)))) {
                    SdkLogger.log(TAG,"alive " + process.processName + ", pid=" + process.pid);
                    android.os.Process.killProcess(process.pid);
                    result = true;
                    break;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return result;
    }

    public int getMainVersion() {
        // Delegates to the SdkJarManager instance for this context.
        return SdkJarManager.getInstance(mContext).getMainVer();
    }

    public int getVMVersion() {
        // Likewise delegates to SdkJarManager.
        return SdkJarManager.getInstance(mContext).getVMVer();
    }

    /**
     * Reads the MainChId integer from this app's manifest metadata. An absent key yields 0 from
     * getInt, but a missing metadata bundle or a failed lookup becomes a RuntimeException, so
     * callers get either a number or an exception.
     */
    public int getMainChannelId() {
        int channelId = 0;
        Bundle metaData = null;

        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
            channelId = metaData.getInt("MainChId");
        } catch (Exception e) {
            throw new RuntimeException("No meta-data MainChId found in manifest");
        }
        return channelId;
    }

    /**
     * Returns ClientChId from manifest metadata as a trimmed string, whatever its stored type; for
     * example, an integer 100 becomes 100. A missing key or any lookup failure gives 0.
     */
    public String getClientChannelId() {
        String channelId = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Bundle.get returns the raw stored value, so both string and numeric entries pass
            // through String.valueOf.
            Object rawChId = metaData.get("ClientChId");
            channelId = rawChId == null ? null : String.valueOf(rawChId);
            if (channelId == null) {
                // -123456 is used only as a not-present marker for getInt.
                int iChId = metaData.getInt("ClientChId", -123456);
                if (iChId != -123456) {
                    channelId = String.valueOf(iChId);
                }
            }
        } catch (Exception e) {
            SdkLogger.log(TAG,"getClientChId e:" + e);
        }

        if (channelId == null) {
            channelId = "0";
        }
        return channelId.trim();
    }

    /**
     * Looks up LEBIAN_SECID, first in the manifest metadata of the current downloaded package if
     * its file exists, otherwise in this app's installed manifest. The value comes back as a
     * trimmed string, and defaults to def.d when it is absent, empty or any step fails.
     */
    public String getSecId() {
        String sid = null;
        try {
            Bundle metaData = null;
            String curKey = (String) new PrefsStore(mContext, 
                    "excl_lb_extractInfo").get("current", null);
            VersionManager vm = VersionManager.getInstance();
            GameDownloadInfo gdi = vm.parseLocalConfig(curKey);
            if ((gdi != null) && (gdi.savePath != null) && new File(gdi.savePath).exists()) {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(gdi.savePath, PackageManager.GET_META_DATA);
                metaData = pi.applicationInfo.metaData;
            }

            // The installed manifest is the fallback both when there is no downloaded package and
            // when that package's metadata lacks the key.
            if ((metaData == null) || !metaData.containsKey("LEBIAN_SECID")) {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            }

            if (metaData.containsKey("LEBIAN_SECID")) {
                // String.valueOf accepts any stored type, so a numeric id comes back as its
                // decimal text.
                sid = String.valueOf(metaData.get("LEBIAN_SECID"));
                if ((sid == null) || (sid.length() == 0)) {
                    sid = metaData.getString("LEBIAN_SECID");
                    if ((sid == null) || (sid.length() == 0)) {
                        sid = null;
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.log(TAG,"getLEBIAN_SECID e:" + e);
        }

        // This default also ends up in getUrlRoot's host name; with prefix r it becomes def.dr.
        if ((sid == null) || (sid.length() == 0)) {
            sid = "def.d";
        }
        return sid.trim();
    }

    /**
     * Builds the log server root. A non-empty lDomain in lebian_base wins outright. Otherwise
     * SELECTED_AREA picks the realm (domestic for 0 and unknown values, international for 1 to 3)
     * and the prefix (log for 0, 1 and unknown values, logtw for 2, logsg for 3). Example: area 2
     * with no stored domain gives host logtw under the international realm.
     */
    public String getLogUrl() {

        // Read with plain getSharedPreferences in private mode, unlike getUrlRoot, which reads the
        // same file through PrefsStore.
        String dm = mContext.getSharedPreferences("lebian_base", Context.MODE_PRIVATE)
                .getString("lDomain", null);
        int area = GlobalSettingReader.getGlobalInt(mContext, "SELECTED_AREA",
                0);
        String url = "";
        if (TextUtils.isEmpty(dm)) {
            String realm = "sdkhost.example";
            switch (area) {
            // default shares the branch with case 0, so any area outside 0 to 3 behaves like area
            // 0.
            default:
            case 0:
                realm = "sdkhost.example";
                break;
            case 1:
            case 2:
            case 3:
                realm = "sdkhost-intl.example";
                break;
            }

            String prefix = "log";
            switch (area) {
            default:
            case 0:
            case 1:
                prefix = "log";
                break;
            case 2:
                prefix = "logtw";
                break;
            case 3:
                prefix = "logsg";
                break;
            }

            url = "http://" + prefix + "." + realm + "/";
        } else {
            url = "http://" + dm + "/";
        }
        return url;
    }

    /**
     * Uses r as the host prefix.
     */
    public String getUrlRoot() {
        return getUrlRoot("r");
    }

    /**
     * Builds the SDK server root. A stored sDomain overrides everything. Otherwise areas 2 and 3
     * use fixed subdomains, and every other area (0, 1 or unknown) uses the security id followed
     * by prefix. Example: area 1 with security id abc and prefix r gives subdomain abcr under the
     * international realm.
     */
    public String getUrlRoot(String prefix) {
        PrefsStore ps = new PrefsStore(mContext, "lebian_base");
        String dm = (String) ps.get("sDomain", null);
        int area = GlobalSettingReader.getGlobalInt(mContext, "SELECTED_AREA",
                0);
        String url = "";
        if (TextUtils.isEmpty(dm)) {
            String realm = "sdkhost.example";
            switch (area) {
            default:
            case 0:
                realm = "sdkhost.example";
                break;
            case 1:
            case 2:
            case 3:
                realm = "sdkhost-intl.example";
                break;
            }

            String subdm;
            switch (area) {
            case 2:
                subdm = "sdktw";
                break;
            case 3:
                subdm = "sdksg";
                break;
            default:
                // getSecId reads package metadata on every call, so each URL built here repeats
                // that package manager lookup.
                subdm = getSecId() + prefix;
                break;
            }

            url = "http://" + subdm + "." + realm + "/";
        } else {
            url = "http://" + dm + "/";
        }
        return url;
    }

    /**
     * Returns one of two fixed platform codes, chosen by the USE_BWBX setting.
     */
    public int getPlatformType() {
        if(isUseBwbx(mContext)) {
            return 209;
        } else {
            return 109;
        }
    }

    /**
     * Same as getApkVersionString(false): metadata honored, mark file not read.
     */
    public String getCurrentVersionString() {
        return getApkVersionString(false);
    }

    /**
     * Deletes files in the obb directory whose names end with this package name plus .obb; for
     * package com.a.b that matches main.1.com.a.b.obb. Other files are left in place, delete
     * results are ignored, and a null listFiles result makes this a no-op.
     */
    public void deleteObbFiles() {
        final String packageName = mContext.getPackageName();
        final String path = BaseUtil.getObbPath(mContext);
        File dir = new File(path);
        File[] obbs = dir.listFiles();
        if(obbs != null) {
            for (File obb : obbs) {
                if (obb.getName().endsWith(packageName + ".obb")) {
                    obb.delete();
                }
            }
        }
    }
    // 简单轻量级的，存储 对key-value 设置值进行读取和保存
    public static class PrefsStore {
        /**
         * Opened once per instance; every get goes through it.
         */
        private SharedPreferences prefs;
        /**
         * Created once and shared by clearAll, remove and put.
         */
        private SharedPreferences.Editor editor;
        /**
         * Counts commit retries within a single write and is reset to 0 after each one, so every
         * write gets up to three commit attempts.
         */
        int retryCount;

        public PrefsStore(Context ctx, String file) {
            prefs = null;
            editor = null;
            retryCount = 0;
            // On API 11 and up, MODE_MULTI_PROCESS is requested so that separate processes of the
            // app reload the file when they open it.
            prefs = ctx.getSharedPreferences(file,
                    (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            editor = prefs.edit();
        }

        /**
         * Clears every key, trying commit up to three times in total.
         */
        public void clearAll() {
            while (!(editor.clear().commit()) && (++retryCount < 3));
            retryCount = 0;
        }

        /**
         * Removes one key with the same up-to-three commit attempts.
         */
        public void remove(String key) {
            while (!(editor.remove(key).commit()) && (++retryCount < 3));
            retryCount = 0;
        }

        /**
         * Stores the value with the setter matching its runtime type. Other types, including null,
         * write nothing but still commit. Returns the result of the last commit attempt.
         */
        public boolean put(String key, Object obj) {
            if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float) obj);
            } else if (obj instanceof Integer) {
                editor.putInt(key, (Integer) obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long) obj);
            } else if (obj instanceof String){
                editor.putString(key, (String) obj);
            }
            // Commit is retried until it succeeds or three attempts have failed; fail, fail, fail
            // returns false after the third try.
            boolean retVal;
            while (!(retVal = editor.commit()) && (++retryCount < 3));
            retryCount = 0;
            return retVal;
        }

        /**
         * The runtime type of the default selects the typed getter, so the default also decides
         * how the key is read: get(k, -1) reads an int. A stored value of another type makes the
         * platform getter throw ClassCastException. A default of any unlisted type returns null
         * without reading.
         */
        public Object get(String key, Object defaultVal) {
            if (defaultVal instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultVal);
            } else if (defaultVal instanceof Float) {
                return prefs.getFloat(key, (Float) defaultVal);
            } else if (defaultVal instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultVal);
            } else if (defaultVal instanceof Long) {
                return prefs.getLong(key, (Long) defaultVal);
            } else if ((defaultVal instanceof String)
                    || (defaultVal == null)) {
                // A null default lands here, which is how the current key is read as a String
                // elsewhere in this class.
                return prefs.getString(key, (String) defaultVal);
            }
            return null;
        }
    }
}
