/*
 * Wraps LebianSdk update calls in a lazily created singleton that uses a Context stored by Init.
 * Init must run before QueryUpdate, DownloadFullRes or GetDownloadProportion; without it each only
 * logs and returns. Update query results are only logged, while download progress goes to the
 * Unity object named by SetUnityObjName.
 */
package com.telvonor.xgamecq;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zentavo.sdk.IDownloadProportionCallback;
import com.zentavo.sdk.IQueryUpdateCallback;
import com.zentavo.sdk.LebianSdk;
import com.unity3d.player.UnityPlayer;

public class LeBianMgr {

	private LeBianMgr() {}
	private static LeBianMgr Instance;
	/**
	 * The instance is created on the first call and then reused for the life of the process.
	 */
	public static LeBianMgr getInstance() {
		if (Instance == null) {
			Instance = new LeBianMgr();
		}

		return Instance;
	}

	private Context context = null;

	public void Init(Activity pActivity) {
		context = pActivity;
	}

	/**
	 * Read each time progress arrives, so it must be set before GetDownloadProportion's callback
	 * fires and can be changed between calls.
	 */
	private String UnityObjName;
	public void SetUnityObjName(String pObjName) {
		UnityObjName = pObjName;
	}

	public void QueryUpdate() {
		Log.d("MainActivity", "queryUpdate");
		IQueryUpdateCallback queryCallback = new IQueryUpdateCallback() {

			@Override
			public void onUpdateResult(int result) {
				// The result code is only logged, and nothing is forwarded to Unity.
				Log.d("MainActivity", "queryUpdate result=" + result);
			}
		};
		if (context != null) {
			LebianSdk.queryUpdate(context, queryCallback, null);
		} else {
			Log.d("MainActivity", "QueryUpdate failed ,context null");
		}
	}

	public void DownloadFullRes() {
		if (context != null) {
			LebianSdk.downloadFullRes(context);
		} else {
			Log.d("MainActivity", "DownloadFullRes failed ,context null");
		}
	}

	public void GetDownloadProportion() {
		if (context == null) {
			Log.d("MainActivity", "GetDownloadProportion failed ,context null");
			return;
		}
		IDownloadProportionCallback callback = new IDownloadProportionCallback() {

			@Override
			public void onDownloadProportion(int result) {
				Log.d("MainActivity", "LeBian GetDownloadProportion" + result);
				// Sends the value as decimal text to method OnDownloadProportion, so a result of
				// 37 arrives as "37".
				UnityPlayer.UnitySendMessage(UnityObjName,"OnDownloadProportion", String.valueOf(result));
			}
		};
		LebianSdk.getDownloadProportion(context, callback);

	}
}
