package com.zentavo.sdk.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Puts a jar's dex and its native folder into an existing class loader, so that its classes are
 * found by name through that loader.
 */
public class PluginLoader {

    private static final String TAG = "PluginLoader";

    public static void loadJar(String dexPath, String optDir, String libDir, ClassLoader target,
            boolean unused1, boolean unused2) {
        try {
            Method addDexPath = Class.forName("dalvik.system.BaseDexClassLoader")
                    .getDeclaredMethod("addDexPath", String.class);
            addDexPath.setAccessible(true);
            addDexPath.invoke(target, dexPath);
            if (new File(libDir).isDirectory()) {
                Method addNativePath = Class.forName("dalvik.system.BaseDexClassLoader")
                        .getDeclaredMethod("addNativePath", java.util.Collection.class);
                addNativePath.setAccessible(true);
                addNativePath.invoke(target, Collections.singletonList(libDir));
            }
            SdkLogger.log(TAG, "loaded " + dexPath);
        } catch (Throwable e) {
            SdkLogger.log(TAG, "loadJar " + dexPath + " into " + target + " failed: " + e);
        }
    }
}
