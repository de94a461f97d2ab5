// Stand-in for the update SDK's background service from its downloadable runtime (lbsdk.jar, which
// cannot be had). On com.excelliance.open.action.gameverchk with queryUpdate or startQuery it asks
// the update server at the SDK's URL root (BaseUtil.getUrlRoot, from the sDomain setting;
// standin.UpdateServer in tests) for the latest version, compares it with the running game's
// version and broadcasts com.excelliance.open.action.updateInfo to the host: 3 when newer, 2
// otherwise. No answer, no broadcast (the host's timeout then reports). On
// com.excelliance.open.action.bwbxdla it drives BwbxUtil: cancel stops the download, downloadingCheck
// resumes an unfinished one. Other intents are only logged.
package com.zentavo.sdk.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavo.sdk.IQueryUpdateCallback;
import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.base.GameDownloadInfo;
import com.zentavo.sdk.base.VersionManager;
import com.zentavo.sdk.main.bwbx.BwbxUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BGService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.d("BGService", "start " + intent);
		if (intent != null && "com.excelliance.open.action.gameverchk".equals(intent.getAction())
				&& (intent.getBooleanExtra("queryUpdate", false) || intent.getBooleanExtra("startQuery", false))) {
			new Thread("BGServiceQuery") {
				@Override
				public void run() {
					checkVersion();
				}
			}.start();
		} else if (intent != null && "com.excelliance.open.action.bwbxdla".equals(intent.getAction())) {
			if (intent.getBooleanExtra("cancel", false)) {
				BwbxUtil.downloadAllControl(this, true);
			} else if (intent.getBooleanExtra("downloadingCheck", false) && !BwbxUtil.isDownloadFinished(this)
					&& new File(getFilesDir(), "lebian/fullres.zip").exists()) {
				BwbxUtil.downloadAllControl(this, false);
			}
		}
		return START_NOT_STICKY;
	}

	private void checkVersion() {
		JSONObject latest = fetchLatest(this);
		if (latest == null) {
			return;
		}
		Intent result = new Intent("com.excelliance.open.action.updateInfo");
		result.setPackage(getPackageName());
		result.putExtra("result", latest.getIntValue("version") > currentVersion() ? IQueryUpdateCallback.QUR_HAS_UPDATE : IQueryUpdateCallback.QUR_NO_UPDATE);
		sendBroadcast(result);
	}

	/** The current game package's version when there is one, else the installed app's. */
	private int currentVersion() {
		VersionManager vm = VersionManager.getInstance();
		vm.setContext(this);
		GameDownloadInfo info = vm.getCurrentConfig();
		try {
			if (info != null && info.version != null) {
				return Integer.parseInt(info.version);
			}
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The server's {"version","md5","size"}, or null when it cannot be had. */
	public static JSONObject fetchLatest(Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BaseUtil.getInstance(context).getUrlRoot() + "version").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return JSON.parseObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.d("BGService", "version query failed: " + e);
			return null;
		}
	}
}
