/*
 * Robolectric tests for three ways the SDK is started in the host process: the init content
 * provider, LBSdkHelper.attachBaseContext with the BWBX switch on, and LBApplication's attach
 * followed by onCreate. assertSdkStarted checks the shared outcome: both runtime jars are
 * extracted under .lebiansdk, two flags in the lebian_base prefs are set to 0, and two service
 * starts are queued in order, BaseService and then BGService, each with its extras. Each test
 * begins with Lebian.reset, so singletons and jars left by an earlier test cannot stand in for a
 * start that never happened.
 */
package com.zentavo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zentavo.open.GlobalSettings;
import com.zentavo.open.LBApplication;
import com.zentavo.open.SwitchView;
import com.zentavo.sdk.base.BaseService;
import com.zentavo.sdk.base.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static void assertSdkStarted(Application app) {
        File sdk = new File(app.getApplicationInfo().dataDir, ".lebiansdk");
        assertTrue(new File(sdk, "lbsdk.jar").exists() && new File(sdk, "lbvmrt.jar").exists());
        BaseUtil.PrefsStore base = new BaseUtil.PrefsStore(app, "lebian_base");
        // get returns the given default of -1 when a key is absent, so reading 0 proves the start
        // wrote both flags.
        assertEquals(0, base.get("defmain", -1));
        assertEquals(0, base.get("comp_flag", -1));
        ShadowApplication shadow = shadowOf(app);
        // Started services are read in queue order, so BaseService must have been started before
        // BGService, and nothing older may sit at the head of the queue.
        Intent first = shadow.getNextStartedService();
        assertEquals(BaseService.class.getName(), first.getComponent().getClassName());
        assertEquals(1, first.getIntExtra("from", 0));
        Intent bg = shadow.getNextStartedService();
        assertEquals("com.zentavo.sdk.main.BGService", bg.getComponent().getClassName());
        assertTrue(bg.getBooleanExtra("startGame", false) && bg.getBooleanExtra("startQuery", false));
    }

    @Test
    public void initProviderStartsTheSdkInTheMainProcess() {
        Application app = Lebian.reset();
        // Clearing earlier starts leaves the queue holding only what the provider's setup
        // triggers.
        shadowOf(app).clearStartedServices();
        Robolectric.setupContentProvider(LBInitProvider.class);
        assertSdkStarted(app);
    }

    @Test
    public void aBwbxAppShowsTheDownloadScreenUntilTheResourcesAreIn() {
        Application app = Lebian.reset();
        GlobalSettings.USE_BWBX = true;
        LBSdkHelper.getInstance(app).attachBaseContext(app, app.getBaseContext());
        // The activity is built only after attachBaseContext, and the last child of its content is
        // expected to be a SwitchView placed on top of the game's own views.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SwitchView);

        // A proportion of 100 on the progress broadcast action is expected to remove the screen;
        // idling the main looper delivers the broadcast before the child count is checked.
        app.sendBroadcast(new Intent("com.excelliance.open.action.downloadProportionInfo").putExtra("proportion", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void lbApplicationStartsTheSdkOnAttach() {
        Application host = Lebian.reset();
        shadowOf(host).clearStartedServices();
        LBApplication app = new LBApplication();
        // Application.attach is not public, so it is called by reflection with the host's base
        // context before onCreate, matching the order the framework uses.
        ReflectionHelpers.callInstanceMethod(app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, host.getBaseContext()));
        app.onCreate();
        assertSdkStarted(host);
    }
}
