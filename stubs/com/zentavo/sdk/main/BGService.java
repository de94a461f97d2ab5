// Stand-in for the update SDK's background service from its downloadable runtime (lbsdk.jar, which
// cannot be had). On com.excelliance.open.action.gameverchk with queryUpdate or startQuery it asks
// the update server at updateUrl (a setting; standin.UpdateServer in tests) for the latest version,
// compares it with the running game's version and broadcasts
// com.excelliance.open.action.updateInfo to the host: 3 when newer, 2 otherwise. No answer, no
// broadcast (the host's timeout then reports). Other intents are only logged.
package com.zentavo.sdk.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavo.sdk.base.GameDownloadInfo;
import com.zentavo.sdk.base.VersionManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BGService extends Service {

	/** Root URL of the update server, e.g. http://127.0.0.1:PORT. */
	public static volatile String updateUrl;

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
		}
		return START_NOT_STICKY;
	}

	private void checkVersion() {
		JSONObject latest = fetchLatest();
		if (latest == null) {
			return;
		}
		Intent result = new Intent("com.excelliance.open.action.updateInfo");
		result.setPackage(getPackageName());
		result.putExtra("result", latest.getIntValue("version") > currentVersion() ? 3 : 2);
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
	public static JSONObject fetchLatest() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(updateUrl + "/version").openConnection();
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
