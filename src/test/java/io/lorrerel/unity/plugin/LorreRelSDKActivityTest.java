/*
 * Drives the static SDK calls Unity makes on the activity that the base class has set up, and
 * checks their effects through the lists kept by the Adjust, IGAW, referrer-receiver and cafe
 * classes. Those lists are static, so they hold entries from setup and from earlier calls, and
 * each test clears them just before the calls it checks. Lifecycle steps go through the shared
 * controller, and a broadcast reaches its receivers only after the main looper is idled.
 */
package io.lorrerel.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.igaworks.IgawReceiver;
import com.igaworks.adbrix.IgawAdbrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import io.lorrerel.unity.plugin.LorreRelUnityPlugin.SDK;
import standin.CafeSdk;

@RunWith(RobolectricTestRunner.class)
public class LorreRelSDKActivityTest extends UnityBridgeTestBase {

    @Test
    public void startRegistersTheModulesTracksSessionsAndDestroyEndsThem() {
        assertSame(unity, LorreRelSDK.SDK.m_activity);
        // isUseLibrary is true for the IGAW ad class and false for an unknown class name, and it
        // must return false rather than throw for null.
        assertTrue(Common.getInstance().isUseLibrary(Const.LIB_LORREREL_AD_IGAW));
        assertFalse(Common.getInstance().isUseLibrary("io.lorrerel.ad.none.LorreRelAdNone"));
        assertFalse(Common.getInstance().isUseLibrary(null));

        IgawAdbrix.tracked.clear();
        Adjust.tracked.clear();
        // A pause and then a resume must give endSession before startSession for IGAW, and onPause
        // before onResume for Adjust, in the order of the lifecycle calls.
        controller.pause().resume();
        assertEquals(Arrays.asList("endSession", "startSession"), IgawAdbrix.tracked);
        assertEquals(Arrays.asList("onPause", "onResume"), Adjust.tracked);

        // After the activity is destroyed, a LEVEL event must no longer reach IGAW; the teardown
        // checks isDestroyed, so the activity is not destroyed a second time.
        controller.pause().stop().destroy();
        IgawAdbrix.tracked.clear();
        SDK.tracking("LEVEL", "{\"level\":3}");
        assertTrue(IgawAdbrix.tracked.isEmpty());
    }

    @Test
    public void trackingAddAdAndSandboxFromUnity() {
        IgawAdbrix.tracked.clear();
        Adjust.tracked.clear();
        // Each valid call adds a firstTimeExperience line and a retention line to IGAW, named
        // level_3, tutorial_complete_7 and boss_clear. Adjust gets a trackEvent only for calls
        // whose JSON carries adjustKey, so the tutorial call gives none there, and the broken JSON
        // adds nothing to either list.
        SDK.tracking("LEVEL", "{\"level\":3,\"adjustKey\":\"lv\"}");
        SDK.tracking("TUTORIAL_COMPLETE", "{\"contentId\":\"7\"}");
        SDK.tracking("EVENT", "{\"event\":\"boss_clear\",\"adjustKey\":\"ev\"}");
        SDK.tracking("LEVEL", "{level");
        assertEquals(Arrays.asList("firstTimeExperience level_3", "retention level_3", "firstTimeExperience tutorial_complete_7",
                "retention tutorial_complete_7", "firstTimeExperience boss_clear", "retention boss_clear"), IgawAdbrix.tracked);
        assertEquals(Arrays.asList("trackEvent lv", "trackEvent ev"), Adjust.tracked);

        Adjust.tracked.clear();
        // With sandbox on, addAd with AD_ADJUST starts Adjust with token xgamecqadjust in the
        // sandbox environment, and AD_OTHER adds no line; from then on one EVENT call gives two
        // trackEvent ev lines.
        SDK.setSandbox(true);
        SDK.addAd("AD_ADJUST");
        SDK.addAd("AD_OTHER");
        SDK.tracking("EVENT", "{\"event\":\"boss_clear\",\"adjustKey\":\"ev\"}");
        assertEquals(Arrays.asList("onCreate xgamecqadjust sandbox", "trackEvent ev", "trackEvent ev"), Adjust.tracked);
    }

    @Test
    public void installReferrerReachesEachReceiver() {
        AdjustReferrerReceiver.referrers.clear();
        CampaignTrackingReceiver.referrers.clear();
        IgawReceiver.referrers.clear();
        // The broadcast is only queued here; idling the main looper delivers it, and then each of
        // the three receivers must have recorded the referrer exactly once.
        unity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=cafe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("utm_source=cafe"), AdjustReferrerReceiver.referrers);
        assertEquals(Collections.singletonList("utm_source=cafe"), CampaignTrackingReceiver.referrers);
        assertEquals(Collections.singletonList("utm_source=cafe"), IgawReceiver.referrers);
    }

    @Test
    public void naverCafeCalls() {
        // the activity initialised the Korean cafe with screenshots and video recording off
        assertEquals("korean", CafeSdk.cafe);
        assertFalse(CafeSdk.screenshot || CafeSdk.videoRecord);
        CafeSdk.shown.clear();

        // Each setter must land in the cafe's matching field, and each start call adds one line to
        // shown in call order, the menu line with its id, as in menu 3.
        SDK.naverCafeInitGlobal();
        SDK.naverCafeSetChannelCode("ko");
        SDK.naverCafeSetUserId("member-1");
        SDK.naverCafeSetUseScreenshot(true);
        SDK.naverCafeSetWidgetEnable(true);
        SDK.naverCafeSetUseVideoRecord(true);
        SDK.naverCafeStartHome();
        SDK.naverCafeStartMenu(3);
        SDK.naverCafeStartWrite();
        SDK.naverCafeStartImageWrite("/shot.png");
        SDK.naverCafeStartVideoWrite("/play.mp4");
        SDK.naverCafeStartAllImages();
        SDK.naverCafeStartAllVideos();
        assertEquals("global", CafeSdk.cafe);
        assertEquals("ko", CafeSdk.channelCode);
        assertEquals("member-1", CafeSdk.userId);
        assertTrue(CafeSdk.screenshot && CafeSdk.widget && CafeSdk.videoRecord);
        assertEquals(Arrays.asList("home", "menu 3", "write", "write image /shot.png", "write video /play.mp4", "all images", "all videos"), CafeSdk.shown);
        // naverCafeInit switches back from the global cafe to the Korean one.
        SDK.naverCafeInit();
        assertEquals("korean", CafeSdk.cafe);
    }

    @Test
    public void loggerIsSetUpOncePerApplication() {
        // After setup and this call, the tag must hold exactly one log line, and it must end with
        // the app's package name.
        SDK.loggerInit();
        assertEquals(1, ShadowLog.getLogsForTag("LorreRelLogger").size());
        assertTrue(ShadowLog.getLogsForTag("LorreRelLogger").get(0).msg.endsWith(unity.getPackageName()));
    }
}
