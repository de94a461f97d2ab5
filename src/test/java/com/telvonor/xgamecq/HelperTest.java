/*
 * Tests Helper, the static bridge between MainActivity and Unity: package facts, storage and
 * memory figures, asset reads, the permission flow, battery and system-key receivers, touch
 * filtering during playback, and APK install. setUp builds a fresh MainActivity, points Helper at
 * it, and resets Helper's static flags and the recorded Unity messages, because statics outlive
 * each test. Permission checks go through AskingPackageManager, which reads each requested
 * permission's granted flag, so grant() can switch the app's permissions on and off.
 */
package com.telvonor.xgamecq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelperTest.AskingPackageManager.class)
public class HelperTest {

	/** Robolectric grants the app's own permissions always; here they follow the package's flags, as the user set them. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class AskingPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected int checkPermission(String permName, String pkgName) {
			// The flag array runs parallel to requestedPermissions, so the index found for the
			// name selects its flag. A permission the package never requested is denied.
			PackageInfo info = getInternalMutablePackageInfo(pkgName);
			int i = Arrays.asList(info.requestedPermissions).indexOf(permName);
			return i >= 0 && (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
					? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
	}

	/**
	 * The permissions RequestPermission asks for, in the order the request must list them.
	 */
	private static final String[] ASKED = {android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Helper.SetContext(activity);
		// These statics steer the permission dialogs, the home-key filter and playback touch
		// handling, so one test's values must not reach the next.
		Helper.m_requestNum = 0;
		Helper.m_requestPermission = false;
		Helper.mTabSkip = false;
		Helper.isCGPlaying = false;
		Helper.isOtherPlaying = false;
		UnityPlayer.messages.clear();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void idle() {
		// Runs posted main-thread work, such as dialog shows and broadcast deliveries, before the
		// assertions look.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void packageInfoAndMetaData() {
		assertEquals("com.telvonor.xgamecq", Helper.GetPackageName());
		assertEquals("1.0", Helper.GetVersionName());
		assertEquals(1, Helper.GetVersionCode());
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// GetSigned joins the characters of each signature in order: "0a0b" then "0c" gives
		// "0a0b0c".
		info.signatures = new Signature[] {new Signature("0a0b"), new Signature("0c")};
		assertEquals("0a0b0c", Helper.GetSigned());
		assertEquals("1", Helper.GetMetaInfo("game_flag"));
		// A meta-data key that is absent yields "0" rather than null.
		assertEquals("0", Helper.GetMetaInfo("no_such_flag"));
		assertFalse(Helper.isFeature(1));
	}

	@Test
	public void spaceMemoryAndObb() {
		// ShadowStatFs uses 4096-byte blocks, so 40 available blocks give 40 × 4096 = 163840 bytes
		// of inner space.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
		assertEquals(40L * 4096, Helper.GetInnerSpace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		// 10 available blocks give 40960 bytes. A read-only mount then counts as no external space
		// at all.
		assertEquals(10L * 4096, Helper.GetExternalSpace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertEquals(0, Helper.GetExternalSpace());
		assertTrue(Helper.GetTotalMemory() > 0);
		ShadowEnvironment.addExternalDir("sdcard");
		Helper helper = new Helper();
		assertEquals(activity.getObbDir().getPath(), helper.GetObbPath());
		assertEquals(activity.getObbDir().getAbsolutePath(), helper.GetAbsoluteObbPath());
		assertEquals(activity.getObbDir().getPath(), Helper.UnityGetObbPath());
		// The name is main, the version code 1 and the package name, joined by dots.
		assertEquals("main.1.com.telvonor.xgamecq.obb", helper.GetObbFileName());
	}

	@Test
	public void assets() {
		assertTrue(Helper.FileExistsInAssets("slot_config.json"));
		assertFalse(Helper.FileExistsInAssets("missing.txt"));
		assertTrue(Helper.GetTextFromAssets("slot_config.json").contains("\"serverHost\""));
		// A missing asset reads as "" for text but null for bytes, and listing a missing folder
		// gives an empty array.
		assertEquals("", Helper.GetTextFromAssets("missing.txt"));
		// Text and bytes of the same asset agree when the bytes are decoded with the default
		// charset.
		assertEquals(Helper.GetTextFromAssets("slot_config.json"), new String(Helper.GetBytesFromAssets("slot_config.json")));
		assertNull(Helper.GetBytesFromAssets("missing.txt"));
		assertTrue(Arrays.asList(Helper.GetFilesFromAssets("")).contains("slot_config.json"));
		assertEquals(0, Helper.GetFilesFromAssets("missing").length);
	}

	/**
	 * Sets or clears the granted flag on every permission this package requests.
	 * AskingPackageManager reads these flags, so this decides what checkPermission reports.
	 */
	private void grant(boolean granted) {
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			info.requestedPermissionsFlags[i] = granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
		}
	}

	@Test
	public void permissionsAllGrantedTellUnityAtOnce() {
		grant(true);
		Helper.RequestPermission();
		// With every permission granted, Helper replies to Unity at once and shows no explanation
		// dialog.
		assertEquals(Arrays.asList("UnitySendMessage Plane.PermissionCallBack(\"\")"), UnityPlayer.messages);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Presses the explanation's positive button, then checks that the runtime request asked for
	 * ASKED with code 200. The last line consumes the activity start made by that request, so
	 * later getNextStartedActivity calls see only what follows.
	 */
	private void allowInDialog(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(ASKED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void deniedPermissionsAskAgainThenSendToSettings() {
		grant(false);
		Helper.RequestPermission();
		idle();
		allowInDialog(ShadowAlertDialog.getLatestAlertDialog());
		// Only the first of the three permissions is denied, and that is enough to count as a
		// denial.
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		activity.onRequestPermissionsResult(200, ASKED, denied);
		idle();
		// the first denial explains again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(again).getMessage().toString().contains("(18)"));
		allowInDialog(again);
		// a result nobody asked for is ignored
		Helper.m_requestPermission = false;
		activity.onRequestPermissionsResult(200, ASKED, denied);
		assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
		// the second denial leads to the app's settings
		Helper.m_requestPermission = true;
		activity.onRequestPermissionsResult(200, ASKED, denied);
		idle();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(settings).getMessage().toString().contains("[설정]"));
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals("package:com.telvonor.xgamecq", started.getDataString());
		// Opening settings also finishes the activity, and no Unity callback is sent on this path.
		assertTrue(activity.isFinishing());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void grantedAfterAskingTellsUnity() {
		grant(false);
		Helper.RequestPermission();
		idle();
		allowInDialog(ShadowAlertDialog.getLatestAlertDialog());
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		// With all three granted in the result, Helper sends PermissionCallBack to Unity.
		activity.onRequestPermissionsResult(200, ASKED, granted);
		assertEquals(Arrays.asList("UnitySendMessage Plane.PermissionCallBack(\"\")"), UnityPlayer.messages);
		// refusing in the explanation closes the game
		Helper.RequestPermission();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void batteryAndSystemKeys() {
		Helper.RegisterBatteryChanged();
		// The percent is level × 100 / scale, so 45 of 50 gives 90.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		assertEquals(90, Helper.getBatteryPercent());
		Helper.UnRegisterBatteryChanaged();

		Helper.RegisterTabKeyReceiver();
		// homekey sends OnCallHomeBack, recentapps sends OnCallMenuBack, and lock sends nothing.
		// Once mTabSkip is set, the next homekey is skipped, so exactly two messages remain.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
		idle();
		Helper.mTabSkip = true;
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertEquals(Arrays.asList("UnitySendMessage Start.OnCallHomeBack(\"\")", "UnitySendMessage Start.OnCallMenuBack(\"\")"),
				UnityPlayer.messages);
	}

	/**
	 * Dispatches a touch at (10, 10) timed now and returns whether the activity reported it
	 * handled.
	 */
	private boolean touch(int action) {
		long now = SystemClock.uptimeMillis();
		return activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void touchesDuringPlayback() {
		Helper.CGPlayingStart();
		// During CG playback the down touch is swallowed without a toast. The up touch shows the
		// toast and clears isCGPlaying.
		assertFalse(touch(MotionEvent.ACTION_DOWN));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(touch(MotionEvent.ACTION_UP));
		assertEquals("두번 터치하여 영상 스킵", ShadowToast.getTextOfLatestToast());
		assertFalse(Helper.isCGPlaying);
		Helper.OtherPlayingStart();
		// While other playback runs, Helper.dispatchTouchEvent returns false. After
		// OtherPlayingOver it returns true.
		assertFalse(Helper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		Helper.OtherPlayingOver();
		assertTrue(Helper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
	}

	@Test
	public void installApkOpensThePackageInstaller() {
		Helper.InstallApk("/sdcard/update.apk");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("file:///sdcard/update.apk", started.getDataString());
		assertEquals("application/vnd.android.package-archive", started.getType());
	}
}
