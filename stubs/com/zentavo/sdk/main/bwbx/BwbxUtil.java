// Stand-in for the update SDK runtime's BwbxUtil (lbsdk.jar, which cannot be had): the download of
// the full resources of a small package. It asks the update server (BaseUtil.getUrlRoot) for the
// file's md5 and size, runs the download from <root>res through DownloadManager to
// <filesDir>/lebian/fullres.zip, and reports to the host by broadcast: downloadResInfo "result"
// (1 started, -1 no server, -2 not a small package, -3 already done) and downloadProportionInfo
// "proportion" (0..100, or -2 when the download failed). A stop keeps the partial file; the next
// start resumes it.
package com.zentavo.sdk.main.bwbx;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zentavo.sdk.IDownloadFullResCallback;
import com.zentavo.sdk.IDownloadProportionCallback;
import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.base.ResDownload;
import com.zentavo.sdk.main.BGService;

import java.io.File;

public class BwbxUtil {

	private static Context context;
	private static ResDownload running;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static void downloadFullRes(Context ctx) {
		init(ctx);
		start();
	}

	public static void downloadAll(boolean full) {
		if (context != null) {
			start();
		}
	}

	public static void downloadAllControl(Context ctx, boolean stop) {
		init(ctx);
		if (!stop) {
			start();
		} else if (running != null) {
			running.cancel();
		}
	}

	public static boolean isDownloadFinished(Context ctx) {
		return ctx.getSharedPreferences("excl_lb_dloadInfo", 0).getBoolean("finished", false);
	}

	public static void userAction(int appId, int action) {
		Log.d("BwbxUtil", "userAction " + appId + " " + action);
	}

	public static void userClick(int appId, int pos) {
		Log.d("BwbxUtil", "userClick " + appId + " " + pos);
	}

	public static void userDownload() {
		downloadAll(true);
	}

	public static void userRetry() {
		downloadAll(true);
	}

	private static synchronized void start() {
		final Context ctx = context;
		if (isDownloadFinished(ctx)) {
			send(ctx, "com.excelliance.open.action.downloadResInfo", "result", IDownloadFullResCallback.DL_ALREADY);
			return;
		}
		if (!BaseUtil.isSmallPackage(ctx)) {
			send(ctx, "com.excelliance.open.action.downloadResInfo", "result", IDownloadFullResCallback.DL_IS_FULL_PKG);
			return;
		}
		if (running != null && running.isRunning()) {
			send(ctx, "com.excelliance.open.action.downloadResInfo", "result", IDownloadFullResCallback.DL_START);
			return;
		}
		new Thread("BwbxUtilStart") {
			@Override
			public void run() {
				JSONObject latest = BGService.fetchLatest(ctx);
				if (latest == null) {
					send(ctx, "com.excelliance.open.action.downloadResInfo", "result", IDownloadFullResCallback.DL_NET_ERROR);
					return;
				}
				String path = new File(ctx.getFilesDir(), "lebian/fullres.zip").getPath();
				running = new ResDownload("fullres", BaseUtil.getInstance(ctx).getUrlRoot() + "res", latest.getString("md5"), path,
						latest.getLongValue("size"), new ResDownload.Listener() {
							@Override
							public void onProportion(int proportion) {
								send(ctx, "com.excelliance.open.action.downloadProportionInfo", "proportion", proportion);
							}

							@Override
							public void onDone(int status) {
								if (status == 4) {
									ctx.getSharedPreferences("excl_lb_dloadInfo", 0).edit().putBoolean("finished", true).commit();
									send(ctx, "com.excelliance.open.action.downloadProportionInfo", "proportion", 100);
								} else if (status == 5) {
									send(ctx, "com.excelliance.open.action.downloadProportionInfo", "proportion", IDownloadProportionCallback.UNKNOWN_ERROR);
								}
							}
						});
				send(ctx, "com.excelliance.open.action.downloadResInfo", "result", IDownloadFullResCallback.DL_START);
				running.start();
			}
		}.start();
	}

	private static void send(Context ctx, String action, String key, int value) {
		Intent intent = new Intent(action);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(key, value);
		ctx.sendBroadcast(intent);
	}
}
