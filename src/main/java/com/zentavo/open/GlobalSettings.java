package com.zentavo.open;

import com.zentavo.sdk.LBConfig;

/**
 * The game's switches for the SDK. GlobalSettingReader reads them by name, so they stay public,
 * static and of the primitive types it asks for.
 */
public class GlobalSettings {
    public static boolean USE_LEBIAN = true;
    public static boolean USE_BWBX = false;
    public static int SELECTED_AREA = LBConfig.AREA_CN;
    public static boolean ENABLE_CRASH_REPORT = true;
    public static boolean AUTO_CHECK_NEWVER_ONSTART = true;
    public static boolean USE_ANIMAL_WHEN_SWITCH_VIEW = true;
}
