/*
 * A single shared instance passes every call on to CafeSdk. init and initGlobal differ only in the
 * flag they pass, and the setters store settings in CafeSdk's static fields. Each start method
 * asks CafeSdk.show for a screen by a text name, adding the menu id or file path where one is
 * given. Because the settings are static in CafeSdk, they apply to every later screen, whichever
 * activity opens it.
 */
package io.lorrerel.navercafe;

import android.app.Activity;

import io.lorrerel.common.LorreRelLog;
import standin.CafeSdk;

/**
 * The game's community (cafe): the Korean or the global cafe, its settings and its screens.
 */
public class LorreRelNaverCafe {
    /**
     * Created eagerly when the class loads. The private constructor keeps it the only instance.
     */
    private static final LorreRelNaverCafe ourInstance = new LorreRelNaverCafe();

    public static LorreRelNaverCafe getInstance() {
        return ourInstance;
    }

    private LorreRelNaverCafe() {
    }

    public void init(Activity activity) {
        LorreRelLog.d("naver cafe init");
        CafeSdk.init(activity, false);
    }

    public void initGlobal(Activity activity) {
        LorreRelLog.d("naver cafe initGlobal");
        CafeSdk.init(activity, true);
    }

    public void setChannelCode(String channelCode) {
        CafeSdk.channelCode = channelCode;
    }

    public void setUserId(Activity activity, String userId) {
        CafeSdk.userId = userId;
    }

    public void setUseScreenshot(Activity activity, boolean value) {
        CafeSdk.screenshot = value;
    }

    public void setWidgetEnable(Activity activity, boolean value) {
        CafeSdk.widget = value;
    }

    public void setUseVideoRecord(Activity activity, boolean value) {
        CafeSdk.videoRecord = value;
    }

    public void startHome(Activity activity) {
        CafeSdk.show(activity, "home");
    }

    public void startMenu(Activity activity, int menuId) {
        // Example: menuId 12 asks for the screen "menu 12".
        CafeSdk.show(activity, "menu " + menuId);
    }

    public void startWrite(Activity activity) {
        CafeSdk.show(activity, "write");
    }

    public void startImageWrite(Activity activity, String path) {
        // Example: path /sdcard/a.png asks for "write image /sdcard/a.png".
        CafeSdk.show(activity, "write image " + path);
    }

    public void startVideoWrite(Activity activity, String path) {
        CafeSdk.show(activity, "write video " + path);
    }

    public void startAllImages(Activity activity) {
        CafeSdk.show(activity, "all images");
    }

    public void startAllVideos(Activity activity) {
        CafeSdk.show(activity, "all videos");
    }
}
