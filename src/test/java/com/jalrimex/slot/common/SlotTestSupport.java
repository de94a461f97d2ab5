package com.jalrimex.slot.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.mgr.SlotDataLogMgr;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.jalrimex.slot.common.mgr.SlotParamMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.SlotServer;

/** Starts the slot as the app does: config at application start, server host pointed at the stand-in. */
public class SlotTestSupport {

	/** Fresh singletons (Robolectric keeps statics between tests), then SlotParamMgr.initInApp. */
	public static SlotServer startApp() throws Exception {
		clearStatic(SlotMgr.class, "instance");
		clearStatic(SlotParamMgr.class, "instance");
		SlotMgr.isInit = false;
		SlotMgr.slotLogin = 0;
		SlotMgr.slotPay = 0;
		SlotServer server = new SlotServer("1001", SlotInnerConst.SIGN_KEY);
		SlotParamMgr.getInstance().initInApp(RuntimeEnvironment.getApplication());
		SlotMgr.getInstance().getJtc().setServerHost(server.url());
		SlotDataLogMgr.initUrl(null);
		return server;
	}

	/** startApp, then initSlot on a running activity, waiting for the first server params. */
	public static SlotServer startSlot() throws Exception {
		SlotServer server = startApp();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlotMgr.getInstance().initSlot(activity, "1.0", false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return SlotMgr.isInit;
			}
		});
		return server;
	}

	public static void clearStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until cond holds (10 s at most). */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Keeps the last result a callback was given. */
	public static class Rec implements ISlotCallback {
		public volatile Integer ret;
		public Object data;
		public String desc;

		@Override
		public void onCallback(int retType, Object dataObj, String d) {
			data = dataObj;
			desc = d;
			ret = retType;
		}

		/** Waits for the next result and returns it. */
		public int next() throws Exception {
			await(new Callable<Boolean>() {
				public Boolean call() {
					return ret != null;
				}
			});
			int r = ret;
			ret = null;
			return r;
		}
	}
}
