/*
 * Tests SlotSDKMgr, the Unity-facing facade over the slot SDK. Each call either returns a value
 * directly or answers later with a UnitySendMessage to the object named "SlotSdk". setUp starts
 * the app and a SlotServer, clears the recorded Unity messages and channel calls, names the Unity
 * object and calls Init, then waits for SlotMgr.isInit. awaitUnity picks up the next reply for a
 * given callback, and tearDown resets ChannelSdk's static paid flag and stops the server.
 */
package com.telvonor.xgamecq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.SlotTestSupport;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.pelnemex.tp.pkgcheck.constant.Constants;
import com.pelnemex.tp.pkgcheck.utils.AndroidUtil;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TDGAAccount;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Arrays;

import standin.ChannelSdk;
import standin.CheckServer;
import standin.SlotServer;

@RunWith(RobolectricTestRunner.class)
public class SlotSDKMgrTest {

	private SlotServer server;
	private Activity activity;
	private final SlotSDKMgr slot = SlotSDKMgr.getInstance();

	@Before
	public void setUp() throws Exception {
		server = SlotTestSupport.startApp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.messages.clear();
		ChannelSdk.calls.clear();
		slot.SetUnityGameObjectName("SlotSdk");
		slot.Init(activity, false);
		// Init finishes asynchronously, so tests would otherwise race the start-up.
		SlotTestSupport.await(() -> SlotMgr.isInit);
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(ChannelSdk.class, "paid", false);
		server.stop();
	}

	/** The argument of the next message to SlotSdk with this method. */
	private static String awaitUnity(String method) throws Exception {
		// Messages are recorded as UnitySendMessage Obj.Method("arg"), so the prefix ends at the
		// opening quote and the substring drops the trailing quote and parenthesis:
		// onPayCancel("unpaid") yields unpaid. Clearing the list afterwards makes the next call
		// wait for a new message.
		String prefix = "UnitySendMessage SlotSdk." + method + "(\"";
		SlotTestSupport.await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(prefix)));
		String m = UnityPlayer.messages.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
		UnityPlayer.messages.clear();
		return m.substring(prefix.length(), m.length() - 2);
	}

	@Test
	public void loginAndChannelFacts() throws Exception {
		slot.Login();
		JSONObject login = JSON.parseObject(awaitUnity("onLoginSuccess"));
		assertEquals(1, login.getIntValue("sdkId"));
		// The openid starts with the sdk id followed by an underscore.
		assertTrue(login.getString("slotOpenid").startsWith("1_"));
		assertTrue(login.getLongValue("loginTime") > 0);
		assertEquals(1, slot.GetSdkId());
		assertEquals("2001", slot.GetDiyChId());
		assertEquals("TDAPPID0001", slot.GetTalkingDataAppId());
		assertEquals("slot_dc_default", slot.GetTalkingDataChId());
		assertTrue(slot.GetSupportLogout());
		assertTrue(slot.GetSupportShowAccountCenter());
	}

	@Test
	public void loginWithCheckLogsInOnlyAfterThePackageCheck() throws Exception {
		CheckServer check = new CheckServer(AndroidUtil.getVerName(activity), AndroidUtil.getFileMd5(activity));
		// The package check is pointed at a CheckServer that matches this build. Changing its
		// expected MD5 makes LoginWithCheck report onLoginFailed instead of logging in.
		Constants.SLOTBASE = check.url();
		try {
			slot.LoginWithCheck();
			assertEquals(1, JSON.parseObject(awaitUnity("onLoginSuccess")).getIntValue("sdkId"));
			check.expectedMd5 = "another package";
			slot.LoginWithCheck();
			assertEquals("package check failed", JSON.parseObject(awaitUnity("onLoginFailed")).getString("desc"));
		} finally {
			check.stop();
		}
	}

	@Test
	public void loginBeforeTheSlotIsReadyFails() throws Exception {
		// Clearing SlotMgr's instance while still marking it initialised leaves no channel loaded,
		// so Login finds no login SDK.
		SlotTestSupport.clearStatic(SlotMgr.class, "instance");
		SlotMgr.isInit = true;
		slot.Login();
		assertEquals("no login sdk", JSON.parseObject(awaitUnity("onLoginFailed")).getString("desc"));
	}

	/**
	 * Only sdkId varies between calls, together with the order id built from it, such as G1 for
	 * sdk 1.
	 */
	private void pay(int sdkId) {
		slot.Pay("acc1", "r1", "hero", "12", "3", 100, "s1", "server 1", "2026", "2026", "g1", "guild", "2", "boss",
				"", 600, 1, "60 gems", "gem60", "", "G" + sdkId, "", sdkId, "1");
	}

	@Test
	public void payIsUnpaidUnlessTheChannelPays() throws Exception {
		// sdk 0 ends in onPayCancel and sdk 9 has no pay SDK. Once paid is set, sdk 1 succeeds.
		// ChannelSdk saw two pay calls, from sdk 0 and sdk 1; the sdk 9 call failed before
		// reaching it.
		pay(0);
		assertEquals("unpaid", awaitUnity("onPayCancel"));
		pay(9);
		assertEquals("no pay sdk", awaitUnity("onPayFailed"));
		ReflectionHelpers.setStaticField(ChannelSdk.class, "paid", true);
		pay(1);
		assertFalse(awaitUnity("onPaySuccess").isEmpty());
		assertEquals(2, ChannelSdk.calls.stream().filter(c -> c.startsWith("pay ")).count());
	}

	@Test
	public void logsAndGameInfoReachTheServerAndTheChannel() throws Exception {
		TDGAAccount.calls.clear();
		slot.SendLoginLog("acc1", "r1", "hero", "12", "3", 100, "s1", "server 1", "2026", "2026", "g1", "guild", "2", "boss", "", "1.0");
		// The login log is posted to the server under /data/loginLog and also sets the TalkingData
		// account.
		SlotTestSupport.await(() -> server.received.stream().anyMatch(r -> r.startsWith("/data/loginLog")));
		assertTrue(TDGAAccount.calls.contains("setAccount acc1"));
		// Submitting reaches the channel asynchronously, so the test waits for its recorded call.
		slot.SubmitGameInfo("acc1", "r1", "hero", "12", "3", 100, "s1", "server 1", "2026", "2026", "g1", "guild", "2", "boss", "9000", "");
		SlotTestSupport.await(() -> ChannelSdk.calls.contains("submit r1"));
		slot.SendPayLog("acc1", 100, 12, "1.0", "O1", "card", 600, "gem", 60);
		// The pay log records a charge for order O1 without any wait.
		assertTrue(TDGAAccount.calls.contains("onChargeSuccess O1"));
	}

	@Test
	public void logoutAccountCenterAndExit() throws Exception {
		slot.SetLogoutCallback();
		slot.Logout();
		assertEquals("logout ok", awaitUnity("onLogoutSuccess"));
		slot.ShowAccountCenter();
		SlotTestSupport.await(() -> ChannelSdk.calls.contains("accountCenter"));
		// Exit replies OnGameExit with an empty argument. OnExitRealse then releases the channel.
		slot.Exit();
		assertEquals("", awaitUnity("OnGameExit"));
		slot.OnExitRealse();
		assertTrue(ChannelSdk.calls.contains("release"));
	}

	/**
	 * Invokes the first declared method with this name, whatever its parameters, after making it
	 * accessible; overloads are not told apart.
	 */
	private Object callPrivate(String name, Object... args) throws Exception {
		for (Method m : SlotSDKMgr.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(slot, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void talkingDataAndChannelExtras() throws Exception {
		TalkingDataAppCpa.calls.clear();
		slot.InitTalkingData("TDAPPID0001", "slot_dc_default");
		slot.RegisterToTalkData("acc1");
		slot.LoginToTalkData("acc1");
		slot.CreateRoleToTalkData("hero");
		slot.PayToTalkData("acc1", "O1", 600, "CNY", "card");
		// TalkingDataAppCpa records each call in order, so the list shows both the order and the
		// arguments passed through.
		assertEquals(Arrays.asList("init TDAPPID0001 slot_dc_default", "onRegister acc1", "onLogin acc1", "onCreateRole hero",
				"onPay acc1 O1 600 CNY card"), TalkingDataAppCpa.calls);
		// the channel has no v+ or Oppo features
		assertEquals(false, callPrivate("supportvPluse"));
		assertEquals(false, callPrivate("supportOppo"));
		assertEquals(false, callPrivate("OppoCenterLogin"));
		// These two calls return nothing, so the test only requires that they run without
		// throwing.
		callPrivate("GotoOppoCenter");
		callPrivate("vPluseClick", 1);
	}
}
