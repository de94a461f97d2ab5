/*
 * Tests how SlotMgr's login, pay, logout, exit and ads calls reach the channel SDK, with a fresh
 * slot and local server for each test. ChannelSdk.calls records what reached the channel and is
 * cleared in setUp. Its static paid flag is reset in tearDown so a paying test does not affect the
 * next one. Results arrive through a Rec, whose next() waits for one callback and consumes it.
 */
package com.jalrimex.slot.common.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrimex.slot.common.SlotTestSupport;
import com.jalrimex.slot.common.SlotTestSupport.Rec;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.param.LoginInfo;
import com.jalrimex.slot.common.utils.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.ChannelSdk;
import standin.SlotServer;

@RunWith(RobolectricTestRunner.class)
public class SlotMgrTest {
	private SlotServer server;
	/**
	 * JUnit creates a new instance for each test, so this recorder never carries results from one
	 * test to another.
	 */
	private final Rec rec = new Rec();

	@Before
	public void setUp() throws Exception {
		ChannelSdk.calls.clear();
		server = SlotTestSupport.startSlot();
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(ChannelSdk.class, "paid", false);
		server.stop();
	}

	private void awaitInit(String gameId) throws Exception {
		// Cleared first so the await sees the refresh this call starts, not the earlier init.
		SlotMgr.isInit = false;
		// Runs the params request directly with the given game id, replying to SlotMgr's handler.
		AsyncTaskProxy.initParams(gameId, "2001", "1.0", SlotMgr.getInstance().mHandler, SlotMgr.getInstance().getCtx());
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return SlotMgr.isInit;
			}
		});
	}

	private static UserPayInfo gem60() {
		UserPayInfo upi = new UserPayInfo();
		upi.setPrice(600);
		upi.setCount(1);
		upi.setFixProductDiyId("gem60");
		upi.setOrderNum("G1");
		return upi;
	}

	private static GameInfo role() {
		GameInfo gi = new GameInfo();
		gi.setAccountId("acc1");
		gi.setRoleId("r1");
		return gi;
	}

	@Test
	public void initSlotCreatesTheChannelAndInitParamsRefreshesRoutes() throws Exception {
		// Before any refresh, the first supported login type has id 1.
		assertEquals(1, SlotMgr.getInstance().getSupportLoginTypes().get(0).getId());
		server.slotLogin = 1;
		server.slotPay = 1;
		awaitInit("1001");
		assertEquals(1, SlotMgr.slotLogin);
		assertEquals(1, SlotMgr.slotPay);
		// another game's request gets errcode 1: the routes stay
		server.slotLogin = 7;
		awaitInit("9");
		assertEquals(1, SlotMgr.slotLogin);
	}

	@Test
	public void loginGoesStraightToTheChannel() throws Exception {
		SlotMgr.getInstance().login(rec);
		// With the server's default tips state no dialog appears, and login reports success
		// straight from the channel.
		assertEquals(SlotConst.LoginRetType.LOGIN_SUC, rec.next());
		LoginInfo info = (LoginInfo) rec.data;
		assertEquals(1, info.getSdkId());
		// The open id starts with the sdk id and an underscore, here 1_.
		assertTrue(info.getSlotOpenid().startsWith("1_"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginShowsTipsWhenServerAnswersState1() throws Exception {
		// Tips state 1 makes login show a dialog before any result.
		server.tipsState = 1;
		SlotMgr.getInstance().login(rec);
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// OK records a click for config 1001 and opens the server's /subpkg page, but gives login
		// no result.
		dialog.findViewById(ResUtil.getId(dialog.getContext(), "slot_tips_ok")).performClick();
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return server.received.contains("/subpkg/clickCount {configId=1001}");
			}
		});
		Intent view = shadowOf((android.app.Activity) SlotMgr.getInstance().getCtx()).getNextStartedActivity();
		assertEquals(server.url() + "/subpkg", view.getDataString());
		// Login is still pending after OK; the cancel button then lets it finish with success.
		assertNull(rec.ret);
		View cancel = dialog.findViewById(ResUtil.getId(dialog.getContext(), "slot_tips_cancle"));
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals(SlotConst.LoginRetType.LOGIN_SUC, rec.next());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void payOnDefaultChannelOrdersSignedThenAnswersUnpaid() throws Exception {
		SlotMgr.getInstance().pay(gem60(), role(), rec);
		// The channel reports unpaid by default, and that maps to PAY_CANCEL.
		assertEquals(SlotConst.PayRet.PAY_CANCEL, rec.next());
		// the server checked the sign; the fixed item was picked by fixProductDiyId
		assertTrue(server.received.get(server.received.size() - 1).contains("productId=com.game.gem60"));
		// The channel is asked to pay order O1, the id the server's order reply gave, not the
		// game's G1.
		assertTrue(ChannelSdk.calls.contains("pay O1"));
	}

	@Test
	public void payOnGivenSdkIdReachesCallbackPaid() throws Exception {
		// Set through reflection because paid is static; tearDown sets it back.
		ReflectionHelpers.setStaticField(ChannelSdk.class, "paid", true);
		SlotMgr.getInstance().pay(1, gem60(), role(), rec);
		assertEquals(SlotConst.PayRet.PAY_SUC, rec.next());
		assertEquals("O1", rec.desc);
	}

	@Test
	public void failedOrderOrUnknownSdkReachesPayFail() throws Exception {
		// A server with a different sign key rejects the request's sign, giving PAY_FAIL with desc
		// "bad sign".
		SlotServer other = new SlotServer("1001", "OTHER_KEY");
		try {
			SlotMgr.getInstance().getJtc().setServerHost(other.url());
			SlotMgr.getInstance().pay(gem60(), role(), rec);
			assertEquals(SlotConst.PayRet.PAY_FAIL, rec.next());
			assertEquals("bad sign", rec.desc);
		} finally {
			other.stop();
		}
		// Sdk id 99 matches no channel, which also ends in PAY_FAIL.
		SlotMgr.getInstance().pay(99, gem60(), role(), rec);
		assertEquals(SlotConst.PayRet.PAY_FAIL, rec.next());
	}

	@Test
	public void logoutAccountCenterSubmitExitAndReleaseReachTheChannel() throws Exception {
		SlotMgr mgr = SlotMgr.getInstance();
		assertTrue(mgr.getSupportLogout());
		mgr.setLogoutCallback(rec);
		mgr.logout();
		assertEquals(SlotConst.LogoutRetType.LOGOUT_SUC, rec.next());
		assertTrue(mgr.isSupportShowAccountCenter());
		mgr.showAccountCenter();
		mgr.submitGameInfo(role());
		// The test polls because the account center and submit calls are checked only once both
		// appear in ChannelSdk.calls.
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return ChannelSdk.calls.contains("accountCenter") && ChannelSdk.calls.contains("submit r1");
			}
		});
		mgr.OnNewExit(rec);
		assertEquals(SlotConst.ExitRetType.GAME_EXIT, rec.next());
		mgr.onExitRealse();
		assertTrue(ChannelSdk.calls.contains("release"));
		assertFalse(mgr.supportOther());
		assertEquals(Boolean.FALSE, mgr.other("other3"));
	}

	@Test
	public void adsRequestsReachTheChannelAndAnswersComeBack() throws Exception {
		SlotMgr.getInstance().setAdsCallback(rec);
		// Each ads call here gets exactly one answer through the callback set above, read in order
		// by next().
		SlotAdsMgr.getInstance().requestAds(1, new FrameLayout(SlotMgr.getInstance().getCtx()), 2);
		assertEquals(SlotConst.AdsRetType.ADS_SUC, rec.next());
		SlotAdsMgr.getInstance().awardPoints(1, 2, 5);
		assertEquals(SlotConst.AdsRetType.ADS_AWARD_SUC, rec.next());
		SlotAdsMgr.getInstance().queryPoints(1, 2);
		assertEquals(SlotConst.AdsRetType.ADS_QUERY_SUC, rec.next());
		SlotAdsMgr.getInstance().consumePoint(1, 2, 5);
		assertEquals(SlotConst.AdsRetType.ADS_CONSUME_SUC, rec.next());
	}
}
