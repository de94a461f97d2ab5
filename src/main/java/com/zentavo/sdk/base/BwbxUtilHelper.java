/*
 * Reaches a class in another package entirely through reflection, so this module has no
 * compile-time reference to it. Every method loads that class by name through the class loader
 * from BaseUtil.getAppClassLoader(context), without initializing it at load time, and then either
 * invokes a static method or reads a static field. Any failure is caught. The void wrappers print
 * the stack trace and return. The value getters hand back the caller's default, and
 * isDownloadFinished returns false, so a caller cannot tell a missing class from a missing member
 * or a failed call.
 */
package com.zentavo.sdk.base;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射调用 BwbxUtil 的帮助类
 */

public class BwbxUtilHelper {
    private static final String TAG = BwbxUtilHelper.class.getSimpleName();

    /**
     * Fully qualified name that every method resolves; renaming or moving the target class only
     * shows up as caught exceptions at run time, never as a build error.
     */
    private static final String CLAZZ = "com.zentavo.sdk.main.bwbx.BwbxUtil";

    public static void downloadAll(Context context, boolean full) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            // Parameter types must match the target's declared signature exactly; here it is a
            // primitive boolean, so the boxed argument below is unwrapped by invoke.
            Method downloadAll = bwbxUtil.getDeclaredMethod("downloadAll", new Class[]{boolean.class});
            downloadAll.setAccessible(true);
            downloadAll.invoke(null, new Object[]{full});
        } catch(Exception e) {e.printStackTrace();}
    }
    /**
     * The target takes a primitive boolean, so a null connect cannot be unwrapped: invoke throws
     * IllegalArgumentException, which the catch below prints.
     */
    public static void downloadAllControl(Context context, Boolean connect) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method downloadAllControl = bwbxUtil.getDeclaredMethod("downloadAllControl", Context.class, boolean.class);
            downloadAllControl.setAccessible(true);
            downloadAllControl.invoke(null, context, connect);
        } catch(Exception e) {e.printStackTrace();}
    }
    public static void downloadFullRes(Context context) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method downloadFullRes = bwbxUtil.getDeclaredMethod("downloadFullRes", Context.class);
            downloadFullRes.setAccessible(true);
            downloadFullRes.invoke(null, context);
        } catch(Exception e) {e.printStackTrace();}
    }
    /**
     * A null target object means only static fields can be read, and getDeclaredField finds only
     * fields declared on the class itself, not inherited ones. Any failure leaves defVal unchanged
     * and returns it silently.
     */
    public static boolean getBoolean(Context context, String fieldName, boolean defVal) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Field field = bwbxUtil.getDeclaredField(fieldName);
            defVal = field.getBoolean(null);
        } catch (Exception e) {}

        return defVal;
    }
    /**
     * Field.getInt also accepts byte, short and char fields by widening; a long or non-numeric
     * field throws, and the default is returned.
     */
    public static int getInt(Context context, String fieldName, int defVal) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Field field = bwbxUtil.getDeclaredField(fieldName);
            defVal = field.getInt(null);
        } catch (Exception e) {}

        return defVal;
    }
    /**
     * Any field type is turned into text with toString; a field holding null throws inside the
     * try, so the caller's default comes back.
     */
    public static String getString(Context context, String fieldName, String defVal) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Field field = bwbxUtil.getDeclaredField(fieldName);
            Object obj = field.get(null);
            defVal = obj.toString();
        } catch (Exception e) {}

        return defVal;
    }
    public static void init(Context context) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method init = bwbxUtil.getDeclaredMethod("init", Context.class);
            init.setAccessible(true);
            init.invoke(null, context);
        } catch(Exception e) {e.printStackTrace();}
    }
    /**
     * False is returned both when the target reports false and when reflection fails; a null
     * result from the target fails the unboxing and also ends in false.
     */
    public static boolean isDownloadFinished(Context context) {
        boolean finished = false;
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method isDownloadFinished = bwbxUtil.getDeclaredMethod("isDownloadFinished", Context.class);
            isDownloadFinished.setAccessible(true);
            finished = (Boolean) isDownloadFinished.invoke(null, context);
        } catch(Exception e) {e.printStackTrace();}

        return finished;
    }
    /**
     * The context serves only to find the class loader; just appId and action reach the target.
     */
    public static void userAction(Context context, int appId, int action) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method userAction = bwbxUtil.getDeclaredMethod("userAction", int.class, int.class);
            userAction.setAccessible(true);
            userAction.invoke(null, appId, action);
        } catch(Exception e) {e.printStackTrace();}
    }
    public static void userClick(Context context, int appId, int pos) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method userClick = bwbxUtil.getDeclaredMethod("userClick", int.class, int.class);
            userClick.setAccessible(true);
            userClick.invoke(null, appId, pos);
        } catch(Exception e) {e.printStackTrace();}
    }
    public static void userDownload(Context context) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            // A null parameter-type array selects the no-argument method, and the null argument
            // array below passes no arguments.
            Method userDownload = bwbxUtil.getDeclaredMethod("userDownload", (Class<?>[])null);
            userDownload.setAccessible(true);
            userDownload.invoke(null, (Object[])null);
        } catch(Exception e) {e.printStackTrace();}
    }
    public static void userRetry(Context context) {
        try {
            final Class<?> bwbxUtil = Class.forName(CLAZZ, false, BaseUtil.getAppClassLoader(context));
            Method userRetry = bwbxUtil.getDeclaredMethod("userRetry", (Class<?>[])null);
            userRetry.setAccessible(true);
            userRetry.invoke(null, (Object[])null);
        } catch(Exception e) {e.printStackTrace();}
    }
}
