/*
 * Application class that adds nothing to MultiDexApplication, so the app can load classes from
 * several dex files.
 */
package io.lorrerel.unity.plugin;

import android.support.multidex.MultiDexApplication;

public class LorreRelSDKApplication extends MultiDexApplication {
}
