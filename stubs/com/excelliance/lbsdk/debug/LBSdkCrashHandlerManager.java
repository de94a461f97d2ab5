// Stand-in for the update SDK maker's crash reporter (com.excelliance.lbsdk.debug), which cannot be
// had: init chains an uncaught-exception handler that writes each crash's stack trace to
// <filesDir>/lebian_crash/ before the previous handler runs.
package com.excelliance.lbsdk.debug;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LBSdkCrashHandlerManager {

	private static final LBSdkCrashHandlerManager instance = new LBSdkCrashHandlerManager();

	private boolean installed;

	public static LBSdkCrashHandlerManager getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (installed) {
			return;
		}
		installed = true;
		final File dir = new File(context.getFilesDir(), "lebian_crash");
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					dir.mkdirs();
					PrintStream out = new PrintStream(new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt")));
					e.printStackTrace(out);
					out.close();
				} catch (Exception ignored) {
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
