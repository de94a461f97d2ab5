/*
 * Runs the app's start-up path end to end. The first test checks what CustomApplication did at
 * launch. It then resolves the launcher activity, lets SlotActivity hand off to MainActivity while
 * keeping the original data URI, and takes MainActivity through its lifecycle. The second test
 * drives LeBianMgr into the update SDK: no service is started before Init, a version-check service
 * starts after Init, a proportion message goes to Unity, and a full-resource download runs against
 * a local UpdateServer.
 */
package com.telvonor.xgamecq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.igaworks.adbrix.IgawAdbrix;
import com.jalrimex.slot.common.activity.SlotActivity;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import com.zentavo.open.GlobalSettings;
import com.zentavo.sdk.LBInitProvider;
import com.zentavo.sdk.LebianSdk;
import com.zentavo.sdk.Lebian;
import com.zentavo.sdk.base.BaseUtil;

import io.lorrerel.unity.plugin.LorreRelSDK;
import standin.ChannelSdk;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void theLauncherStartsTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		// the application (the update SDK's, see AppStartTest) read the slot params and started session tracking
		assertTrue(app instanceof CustomApplication);
		assertEquals("2001", SlotMgr.getInstance().getJtc().getChId());
		// The adbrix tracker recorded session tracking during application start.
		assertTrue(IgawAdbrix.tracked.contains("autoSessionTracking"));
		// the channel's Application object was attached to the base context, then created
		int attach = ChannelSdk.calls.lastIndexOf("appAttach 1");
		assertTrue(attach >= 0 && attach < ChannelSdk.calls.lastIndexOf("appOnCreate 1"));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(SlotActivity.class.getName(), launchers.get(0).activityInfo.name);
		// Setting the class name makes the intent explicit, so buildActivity starts exactly the
		// resolved launcher with the push URI attached.
		launch.setClassName(app, launchers.get(0).activityInfo.name).setData(Uri.parse("xgame://open?from=push"));
		SlotActivity logos = Robolectric.buildActivity(SlotActivity.class, launch).setup().get();
		// Three seconds of main-looper time let any delayed work posted by SlotActivity run before
		// its next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = shadowOf(logos).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("xgame://open?from=push", main.getDataString());

		ActivityController<MainActivity> unity = Robolectric.buildActivity(MainActivity.class, main).setup();
		// During setup MainActivity registers itself with LorreRelSDK as its static m_activity.
		assertEquals(unity.get(), ReflectionHelpers.getStaticField(LorreRelSDK.SDK.class, "m_activity"));
		unity.pause().stop().destroy();
	}

	@Test
	public void leBianCallsReachTheUpdateSdk() throws Exception {
		// the update SDK as a freshly started process has it (Robolectric keeps statics between tests)
		Application app = Lebian.reset();
		Robolectric.setupContentProvider(LBInitProvider.class);
		LeBianMgr lebian = LeBianMgr.getInstance();
		// Clearing the manager's context by reflection makes it look uninitialised, and
		// QueryUpdate must then start no service.
		ReflectionHelpers.setField(lebian, "context", null);
		shadowOf(app).clearStartedServices();
		lebian.QueryUpdate();
		assertNull(shadowOf(app).getNextStartedService());

		lebian.Init(Robolectric.buildActivity(MainActivity.class).get());
		lebian.SetUnityObjName("Updater");
		lebian.QueryUpdate();
		// After Init, QueryUpdate starts the update SDK's version-check service.
		assertEquals("com.excelliance.open.action.gameverchk", shadowOf(app).getNextStartedService().getAction());
		UnityPlayer.messages.clear();
		// the runtime is there, and this package is a whole one, not a small one to complete
		lebian.GetDownloadProportion();
		// The reply goes to the object named by SetUnityObjName, with the proportion passed as a
		// quoted string.
		assertEquals("UnitySendMessage Updater.OnDownloadProportion(\"-4\")", UnityPlayer.messages.get(0));
		// a small package completes itself from the update server
		GlobalSettings.USE_BWBX = true;
		Lebian.smallPackage(app);
		// The server serves a 4096-byte body of zeros for the download.
		UpdateServer server = new UpdateServer(2, new byte[4096]);
		new BaseUtil.PrefsStore(app, "lebian_base").put("sDomain", server.url().substring("http://".length()));
		try {
			lebian.DownloadFullRes();
			// The test waits until LebianSdk reports the download finished. Stopping the server in
			// finally frees its port even if the wait fails.
			Lebian.await(() -> LebianSdk.isDownloadFinished(app));
		} finally {
			server.stop();
		}
	}
}
