/*
 * Exercises the package-check library. TpPkgCheckMgr.initTpPkgCheck asks the server at
 * Constants.SLOTBASE and reports onSuc or onFal. The remaining tests cover its helpers: error-code
 * toasts, the resend countdown, the statistics table, the dashed MAC and parameter signing. Each
 * check test points the static SLOTBASE at a local HTTP server whose reply it controls, so the
 * outcome depends only on that reply.
 */
package com.pelnemex.tp.pkgcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.pelnemex.tp.pkgcheck.constant.Constants;
import com.pelnemex.tp.pkgcheck.face.ICheckResult;
import com.pelnemex.tp.pkgcheck.json.JsonBase;
import com.pelnemex.tp.pkgcheck.mgr.TpPkgCheckMgr;
import com.pelnemex.tp.pkgcheck.utils.AndroidUtil;
import com.pelnemex.tp.pkgcheck.utils.DataBaseHelper;
import com.pelnemex.tp.pkgcheck.utils.ErrorHandleUtil;
import com.pelnemex.tp.pkgcheck.utils.GetMacUtil;
import com.pelnemex.tp.pkgcheck.utils.SignatureUtil;
import com.pelnemex.tp.pkgcheck.utils.TimeCountUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CheckServer;

@RunWith(RobolectricTestRunner.class)
public class PkgCheckTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
	}

	/**
	 * Runs one check and blocks for its single callback. The queue holds the one expected result.
	 * poll returns null if no callback arrives within 15 seconds, so a lost callback fails the
	 * assertion instead of hanging the test.
	 */
	private String check() throws InterruptedException {
		BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
		TpPkgCheckMgr.getInstance().initTpPkgCheck(activity, 1001, 2, new ICheckResult() {
			@Override
			public void onSuc() {
				result.add("suc");
			}

			@Override
			public void onFal() {
				result.add("fal");
			}
		});
		return result.poll(15, TimeUnit.SECONDS);
	}

	@Test
	public void checkPassesOnlyWhenServerAnswersS() throws Exception {
		// The CheckServer is given this build's version name and file MD5, so its expectation
		// matches what the check sends.
		CheckServer server = new CheckServer(AndroidUtil.getVerName(activity), AndroidUtil.getFileMd5(activity));
		Constants.SLOTBASE = server.url();
		try {
			assertEquals("suc", check());
			// Expecting a version the app doesn't have turns the same check into a failure.
			server.expectedVer = "9.9";
			assertEquals("fal", check());
		} finally {
			server.stop();
		}
	}

	@Test
	public void checkFailsOnEmptyOrFailedReply() throws Exception {
		// Port 0 lets the system choose a free port. A length of -1 in sendResponseHeaders means
		// no body, so the reply is 200 and empty.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		Constants.SLOTBASE = "http://127.0.0.1:" + empty.getAddress().getPort();
		assertEquals("fal", check());
		// Once stopped, the port refuses connections, and a failed request must also end in onFal.
		empty.stop(0);
		assertEquals("fal", check());
	}

	@Test
	public void checkFailsOnAnErrorPageOrAReplyWithoutACode() throws Exception {
		// The reply is held in a one-element array so the handler's answer can change between
		// checks, since a lambda may only capture effectively final locals.
		String[] reply = {"<html>error code 502</html>"};
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		Constants.SLOTBASE = "http://127.0.0.1:" + page.getAddress().getPort();
		try {
			// Neither an HTML error page nor a JSON object without a code field counts as a pass.
			assertEquals("fal", check());
			reply[0] = "{\"error\":\"no code\"}";
			assertEquals("fal", check());
		} finally {
			page.stop(0);
		}
	}

	/**
	 * Builds a reply with only its error code set, which is all handleError is given to work with
	 * here.
	 */
	private static JsonBase error(int code) {
		JsonBase reply = new JsonBase();
		reply.setErrcode(code);
		return reply;
	}

	@Test
	public void errorCodesShowTheirText() {
		TpPkgCheckMgr.getInstance().setCtx(activity);
		ErrorHandleUtil.getInstance().handleError(activity, error(13));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		ErrorHandleUtil.getInstance().handleError(activity, error(100));
		assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		ErrorHandleUtil.getInstance().handleError(activity, error(102));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The toast record is reset so that the count below sees only what code 0 produces; code 0
		// shows no toast.
		ShadowToast.reset();
		ErrorHandleUtil.getInstance().handleError(activity, error(0));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void countDownTicksThenOffersResend() {
		TpPkgCheckMgr.getInstance().setCtx(activity);
		TextView view = new TextView(activity);
		view.setClickable(false);
		// The countdown runs 3000 ms in 1000 ms steps. After 1100 ms of idling, the first tick has
		// written the countdown text with a single digit.
		new TimeCountUtil(3000, 1000, view).start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(view.getText().toString(), view.getText().toString().matches("重新发送\\(\\d\\)s"));
		// Three more seconds pass the 3000 ms end, so the finish step writes the resend prompt and
		// makes the view clickable again after it was disabled above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("重新获取验证码", view.getText().toString());
		assertTrue(view.isClickable());
	}

	@Test
	public void statisticsTableIsCreated() {
		// Opening the readable database makes the helper create its schema, so a row in
		// sqlite_master for tp_statistics_logs shows the table was made.
		try (Cursor c = DataBaseHelper.getInstance(activity).getReadableDatabase()
				.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tp_statistics_logs"})) {
			assertTrue(c.moveToFirst());
		}
	}

	@Test
	public void macIsDashedAndStable() {
		String mac = GetMacUtil.getMac(activity);
		// Six hex pairs joined by dashes, and a second call must give the same value.
		assertTrue(mac, mac.matches("([0-9a-fA-F]{2}-){5}[0-9a-fA-F]{2}"));
		assertEquals(mac, GetMacUtil.getMac(activity));
	}

	@Test
	public void signChecksOnlyUntamperedParams() {
		Map<String, String> params = new HashMap<>();
		params.put("gameId", "1001");
		params.put("chId", "2");
		// The sign is computed over the other two entries with key "secret". checkSign must reject
		// a different key and a changed value, and a blank key yields no sign at all.
		params.put("sign", SignatureUtil.getSign(params, "secret"));
		assertTrue(SignatureUtil.checkSign(params, "secret"));
		assertFalse(SignatureUtil.checkSign(params, "other"));
		params.put("chId", "3");
		assertFalse(SignatureUtil.checkSign(params, "secret"));
		assertNull(SignatureUtil.getSign(params, " "));
	}
}
