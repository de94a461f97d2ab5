/*
 * Drives the login, heartbeat, lost-log and pay logging paths of SlotMgr and SlotDataLogMgr.
 * Requests go to the server from startSlot, or to an HttpServer built by logServer. Logs that fail
 * to send are checked in the logsHistroy preference, read as JSON array text. TDGAAccount.calls is
 * static and records each analytics call, so it is cleared before each test. Most checks poll with
 * SlotTestSupport.await because sending happens on other threads.
 */
package com.jalrimex.slot.common.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrimex.slot.common.SlotTestSupport;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TDGAAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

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

	/**
	 * Passes once any recorded request starts with path and contains part. The list is read under
	 * its own lock because the server adds to it from its own threads.
	 */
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
		// An empty string means nothing was ever saved, while "[]" is what the resend test expects
		// once the saved list has been emptied.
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
		// A send that succeeds leaves no saved lost logs.
		assertEquals("", lostLogs());
	}

	/** Live threads in sendLoginLogNew's heartbeat loop (its second Runnable). */
	private static int heartbeatThreads() {
		int n = 0;
		// Counts threads whose current stack passes through that Runnable. getAllStackTraces
		// covers live threads only.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(SlotDataLogMgr.class.getName() + "$2")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void loginAgainKeepsOneHeartbeatThreadSendingTheNewRole() throws Exception {
		SlotMgr.getInstance().sendLoginLog(role("acc6", "3"), "1.0");
		awaitReceived("/data/alive", "accountId=acc6");
		// Taken after the first heartbeat arrives, so that loop's thread is already counted.
		int threads = heartbeatThreads();
		SlotMgr.getInstance().sendLoginLog(role("acc7", "3"), "1.0");
		awaitReceived("/data/alive", "accountId=acc7");
		// An equal count means the second login did not add another heartbeat thread.
		assertEquals(threads, heartbeatThreads());
	}

	@Test
	public void refusedLoginLogIsSavedAndResentBySendLostLogs() throws Exception {
		// refuseLogs makes the server reject logs, so the login log is saved for a later resend.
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
		// The resent entry carries logTime, checked on the last request the server received.
		assertTrue(server.received.get(server.received.size() - 1).contains("logTime="));
	}

	/** A log server that answers each request body as reply says; the slot's server host is pointed at it. */
	private static HttpServer logServer(final Function<String, String> reply) throws Exception {
		HttpServer logs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets one request block inside reply while other requests are still
		// answered.
		logs.setExecutor(Executors.newCachedThreadPool());
		logs.createContext("/", exchange -> {
			byte[] res = reply.apply(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			// The length is the byte count of the UTF-8 reply, not its character count.
			exchange.sendResponseHeaders(200, res.length);
			exchange.getResponseBody().write(res);
			exchange.close();
		});
		logs.start();
		SlotMgr.getInstance().getJtc().setServerHost("http://127.0.0.1:" + logs.getAddress().getPort());
		// initUrl(null) follows the host change here, as it does in startApp.
		SlotDataLogMgr.initUrl(null);
		return logs;
	}

	@Test
	public void logSavedWhileLostLogsAreResentIsKept() throws Exception {
		final CountDownLatch resending = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
		HttpServer logs = logServer(body -> {
			// Any body except the old saved entry gets code E, so the new login log fails and is
			// saved.
			if (!body.equals("accountId=old")) {
				return "{\"code\":\"E\"}";
			}
			resending.countDown();
			try {
				// Holds the resend of the old entry open until the test releases answer.
				answer.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return "{\"code\":\"S\"}";
		});
		try {
			SPUtil.writeString(SlotMgr.getInstance().getCtx(), "logsHistroy", "[\"accountId=old\"]");
			SlotDataLogMgr.getIns().sendLostLogs();
			assertTrue(resending.await(10, TimeUnit.SECONDS));
			// the refused login log is saved while the old one is being resent
			SlotMgr.getInstance().sendLoginLog(role("acc4", "3"), "1.0");
			// Waits up to about 1 s (50 × 20 ms) for acc4 to be saved before the resend finishes.
			// There is no assert here, because the final check decides the result.
			for (int i = 0; i < 50 && !lostLogs().contains("acc4"); i++) {
				Thread.sleep(20);
			}
			answer.countDown();
			SlotTestSupport.await(new Callable<Boolean>() {
				public Boolean call() {
					// The resend's success must remove only the old entry and keep acc4, which was
					// saved in the meantime.
					return lostLogs().contains("accountId=acc4") && !lostLogs().contains("accountId=old");
				}
			});
		} finally {
			logs.stop(0);
		}
	}

	@Test
	public void loginLogAnsweredByAnErrorPageIsSaved() throws Exception {
		// A 200 status with an HTML body still counts as a failed send.
		HttpServer logs = logServer(body -> "<html>error code 502</html>");
		try {
			SlotMgr.getInstance().sendLoginLog(role("acc5", "3"), "1.0");
			SlotTestSupport.await(new Callable<Boolean>() {
				public Boolean call() {
					return lostLogs().contains("accountId=acc5");
				}
			});
		} finally {
			logs.stop(0);
		}
	}

	@Test
	public void failedHeartbeatIsCountedInTheNextOne() throws Exception {
		final Field offCount = SlotDataLogMgr.class.getDeclaredField("offCount");
		offCount.setAccessible(true);
		// Reset through reflection because the field is static and survives from earlier tests.
		offCount.set(null, 0);
		// Points heartbeats at /nothing so that they fail and offCount reaches 1.
		SlotInnerConst.DCB_ALIVE = server.url() + "/nothing";
		SlotMgr.getInstance().sendLoginLog(role("acc3", "3"), "1.0");
		SlotTestSupport.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return offCount.getInt(null) == 1;
			}
		});
		// The next heartbeat arrives at /data/alive again, so this call undoes the /nothing URL.
		SlotDataLogMgr.initUrl(null);
		// the count is reset only if the server takes the heartbeat's sign: the role's null name
		// and server are sent, and must be signed, as ""
		SlotMgr.getInstance().sendLoginLog(role("acc3", "3"), "1.0");
		// The earlier failed heartbeat is reported in the next one as offCount=1.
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
		// The calls keep the order they were made in, and the reward and purchase amounts print as
		// doubles.
		assertEquals("[onChargeSuccess O9, onReward 10.0 task, onPurchase sword 2 30.0]", TDGAAccount.calls.toString());
		// An empty app id turns off forwarding, so the extra onReward adds no call and the count
		// stays 3.
		mgr.getJtc().setTalkingDataAppId("");
		mgr.onReward(10, "task");
		assertEquals(3, TDGAAccount.calls.size());
	}
}
