/*
 * Sends the game and channel IDs, the app's version name, a file MD5 and the device type to the
 * check endpoint, then reports the server's verdict through ICheckResult. The request runs on
 * AsyncTask's background executor, so both callbacks arrive off the main thread. The manager's
 * stored Activity must already be set, because the task reads it.
 */
package com.pelnemex.tp.pkgcheck.mgr;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pelnemex.tp.pkgcheck.constant.Constants;
import com.pelnemex.tp.pkgcheck.face.ICheckResult;
import com.pelnemex.tp.pkgcheck.utils.AndroidUtil;
import com.pelnemex.tp.pkgcheck.utils.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class AsyncTaskProxy {

	public static void initSdk(final int gameId,final int chId,final ICheckResult checkResult){

		AsyncTask.execute(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> hashMap = new HashMap<>();
				
				hashMap.put("gameId", gameId+"");
				hashMap.put("chId", chId+"");
				hashMap.put("gameVerCode", AndroidUtil.getVerName(TpPkgCheckMgr.getInstance().getCtx()));
				String md5Uni=AndroidUtil.getFileMd5(TpPkgCheckMgr.getInstance().getCtx());
				hashMap.put("md5Uni",md5Uni);
				hashMap.put("device", "android");
				// Stays empty if the post throws, so the test below fails and onFal runs instead
				// of a null dereference.
				String out="";
				try {
					out = HttpHelper.URLPost(Constants.SLOTBASE+Constants.CHECKPKGURL, hashMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 if(out.contains("code") && JSONObject.isValidObject(out)){
					 JSONObject j=JSONObject.parseObject(out);
					 // Only a code of exactly S counts as success; any other value, including a
					 // missing code, is logged and leads to onFal.
					 if("S".equals(j.getString("code"))){ checkResult.onSuc(); }else{
						 Log.d(Constants.TAG, "初始化失败");
						 Log.d(Constants.TAG, "state:"+j.getString("code"));
						 Log.d(Constants.TAG, "Msg:"+j.getString("error"));
						 checkResult.onFal(); }
				}else{
					Log.d(Constants.TAG, "初始化失败,服务器未知错误");
					checkResult.onFal();
				}
			}
		});

	}

}
