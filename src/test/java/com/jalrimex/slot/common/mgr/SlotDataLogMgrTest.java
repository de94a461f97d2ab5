package com.jalrimex.slot.common.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrimex.slot.common.SlotTestSupport;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.utils.SPUtil;
import com.tendcloud.tenddata.TDGAAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.SlotServer;

@RunWith(RobolectricTestRunner.class)
public class SlotDataLogMgrTest {
	private SlotServer server;

	@Before
	public void setUp() throws Exception {
		TDGAAccount.calls.clear();
		server = SlotTestSupport.startSlot();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void awaitReceived(final String path, final String part) throws Exception {
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server.received) {
					for (String r : server.received) {
						if (r.startsWith(path) && r.contains(part)) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	private static GameInfo role(String account, String level) {
		GameInfo gi = new GameInfo();
		gi.setAccountId(account);
		gi.setRoleId("r1");
		gi.setRoleLevel(level);
		return gi;
	}

	private static String lostLogs() {
		return SPUtil.readString(SlotMgr.getInstance().getCtx(), "logsHistroy", "");
	}

	@Test
	public void sendLoginLogSetsAccountPostsLogAndHeartbeat() throws Exception {
		SlotMgr.getInstance().sendLoginLog(role("acc1", "1200"), "1.0");
		// a level of 1000 or more is sent to TalkingData as 0
		assertTrue(TDGAAccount.calls.contains("setAccount acc1"));
		assertTrue(TDGAAccount.calls.contains("setLevel acc1 0"));
		awaitReceived("/data/loginLog", "accountId=acc1");
		awaitReceived("/data/alive", "offCount=");
		assertEquals("", lostLogs());
	}

	@Test
	public void refusedLoginLogIsSavedAndResentBySendLostLogs() throws Exception {
		server.refuseLogs = true;
		SlotMgr.getInstance().sendLoginLog(role("acc2", "3"), "1.0");
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return lostLogs().contains("accountId=acc2");
			}
		});
		server.refuseLogs = false;
		SlotDataLogMgr.getIns().sendLostLogs();
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return lostLogs().equals("[]");
			}
		});
		assertTrue(server.received.get(server.received.size() - 1).contains("logTime="));
	}

	@Test
	public void failedHeartbeatIsCountedInTheNextOne() throws Exception {
		final Field offCount = SlotDataLogMgr.class.getDeclaredField("offCount");
		offCount.setAccessible(true);
		offCount.set(null, 0);
		SlotInnerConst.DCB_ALIVE = server.url() + "/nothing";
		SlotMgr.getInstance().sendLoginLog(role("acc3", "3"), "1.0");
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return offCount.getInt(null) == 1;
			}
		});
		SlotDataLogMgr.initUrl(null);
		// the count is reset only if the server takes the heartbeat's sign: the role's null name
		// and server are sent, and must be signed, as ""
		SlotMgr.getInstance().sendLoginLog(role("acc3", "3"), "1.0");
		awaitReceived("/data/alive", "offCount=1");
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return offCount.getInt(null) == 0;
			}
		});
	}

	@Test
	public void payLogRewardAndPurchaseGoToTalkingDataOnlyWithAnAppId() throws Exception {
		SlotMgr mgr = SlotMgr.getInstance();
		mgr.sendPayLog("u1", 100, 3, "1.0", "O9", "card", 600, "gem", 60);
		mgr.onReward(10, "task");
		mgr.onPurchase("sword", 2, 30);
		assertEquals("[onChargeSuccess O9, onReward 10.0 task, onPurchase sword 2 30.0]", TDGAAccount.calls.toString());
		mgr.getJtc().setTalkingDataAppId("");
		mgr.onReward(10, "task");
		assertEquals(3, TDGAAccount.calls.size());
	}
}
