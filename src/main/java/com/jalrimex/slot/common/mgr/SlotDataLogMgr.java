/*
 * Reports login, heartbeat and purchase events to a data center over HTTP and to TalkingData.
 * initUrl must run after SlotMgr holds its JsonToClient, since it builds the login and heartbeat
 * URLs from that object's server host. sendLoginLogNew posts the login log on a new thread and
 * feeds one long-lived heartbeat thread. When a login post fails, saveLogs stores it in shared
 * preferences under "logsHistroy", and the loop started by sendLostLogs retries it. Both sides
 * lock on this instance, so the stored list is read and rewritten by one thread at a time.
 */
package com.jalrimex.slot.common.mgr;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.utils.AndroidUtil;
import com.jalrimex.slot.common.utils.GetMacUtil;
import com.jalrimex.slot.common.utils.HttpHelper;
import com.jalrimex.slot.common.utils.SLog;
import com.jalrimex.slot.common.utils.SPUtil;
import com.jalrimex.slot.common.utils.SignatureUtil;
import com.jalrimex.slot.common.utils.StringUtils;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlotDataLogMgr
{
	
	private static SlotDataLogMgr instance = null;
	private static String URL_NEWDC_HOST;
	private static String URL_NEWDC_LOGIN_LOG;
	
	private static String URL_DC_HOST;
	private static String URL_DC_STARTUP_LOG;
	private static String URL_DC_LOGIN_LOG_UPDATE;
	private static String URL_DC_LOGIN_LOG;
	private static String URL_DC_PAY_LOG;
	
	// 心跳连续失败次数
	private static int offCount=0;
	// the heartbeat thread and the latest login's info that it sends
	private Thread aliveThread;
	private volatile GameInfo aliveInfo;
	private volatile String aliveVer;
	
	public static SlotDataLogMgr getIns()
	{
		if (null == instance)
			instance = new SlotDataLogMgr();
		return instance;
	}
	
	/**
	 * 初始化数据中心相关链接，地址取自sdkServer
	 * 
	 * @param dcHost
	 */
	public static void initUrl(String dcHost)
	{
		// Both URLs come from the server host of the JsonToClient already set on SlotMgr: for a
		// host "h", login logs go to "h/data/loginLog" and heartbeats to "h/data/alive".
		URL_NEWDC_HOST = SlotMgr.getInstance().getJtc().getServerHost();
		URL_NEWDC_LOGIN_LOG = URL_NEWDC_HOST + "/data/loginLog";
		SlotInnerConst.DCB_ALIVE = URL_NEWDC_HOST + "/data/alive";
	}
	
	/*****************************************************************************************************************
	 * 
	 * 新增接口
	 * 
	 ******************************************************************************************************************/
	/**
	 * 发送登录日志并定时发送心跳到新版Dc中心
	 * 
	 * @param gameInfo
	 *            登录信息
	 * @param gameVer
	 */
	public void sendLoginLogNew(final GameInfo gameInfo, final String gameVer)
	{
		String userId=gameInfo.getAccountId();
		// Role level must be a decimal integer string; a null or non-numeric level throws here,
		// outside the try, so neither the login log nor the heartbeat starts.
		int userLv=Integer.valueOf(gameInfo.getRoleLevel());

		try{
			// 调用Talking Data设置用户账号
			if (StringUtils.isNotEmpty(SlotMgr.getInstance().getJtc().getTalkingDataAppId())) {
				TDGAAccount account = TDGAAccount.setAccount(userId);

				// 设置用户为匿名用户
				account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
				// 设置用户级别
				if (userLv >= 1000) {
					account.setLevel(0);
				} else {
					account.setLevel(userLv);
				}

			}

			SLog.i("talkingdata登录统计  userId:" + userId + " gameVer" + gameVer);
		}catch (Exception e){
			e.printStackTrace();
			SLog.i("Talking Data sendLoginLog : " + e.getMessage());
		}


		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					sendLoginLogNewTrue(gameInfo, gameVer);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SLog.i("sendLoginLog : " + e.getMessage());
				}
			}
		}).start();
		
		// One endless heartbeat thread sends the latest login's info. A later login interrupts its
		// wait, so the new info is sent at once; the interrupt never ends the loop.
		aliveInfo = gameInfo;
		aliveVer = gameVer;
		// The fields are set before the interrupt, so the woken thread reads the new values; they
		// are volatile, so the heartbeat thread sees them.
		if (aliveThread != null)
		{
			aliveThread.interrupt();
			return;
		}
		aliveThread = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						sendAliveMsg(aliveInfo, aliveVer);
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						SLog.i("sendAliveLog : " + e.getMessage());
					}
					
					try
					{
						// Heartbeats go every 5 minutes (300000 ms); a caught interrupt only cuts
						// this wait short.
						Thread.sleep(5 * 60 * 1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		aliveThread.start();
	}
	
	/**
	 * 定时补发登录失败时保存的日志
	 */
	public void sendLostLogs()
	{
		// Each call starts another endless thread that retries every 10 minutes (600000 ms).
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					
					try
					{
						// saveLogs waits for this round, so a log it saves is not overwritten
						synchronized (SlotDataLogMgr.this)
						{
							// The default here is empty, so a round with nothing stored does no
							// work; saveLogs uses "[]" instead because it always parses the value.
							String logsHistroy = SPUtil.readString(SlotMgr.getInstance().getCtx(), "logsHistroy", "");
							if (StringUtils.isNotEmpty(logsHistroy))
							{
								List<String> logs = JSON.parseArray(logsHistroy, String.class);
								for (int i = 0; i < logs.size(); i++)
								{
								
									SLog.i("补发参数：" + logs.get(i));
									// Each stored entry is the query string built by mapToUrlStr
									// and is posted as it is.
									String resJson = HttpHelper.URLPost(URL_NEWDC_LOGIN_LOG, logs.get(i));
									// Only a JSON object whose code is "S" counts as sent; any
									// other reply leaves the entry for the next round.
									if (StringUtils.isNotEmpty(resJson) && resJson.contains("code") && JSON.isValidObject(resJson))
									{
										JSONObject json = JSON.parseObject(resJson);
										if ("S".equals(json.getString("code"))) // 成功
										{
											// Stepping i back keeps the entry that moved into this
											// slot from being skipped: for [A, B] with A accepted,
											// A is removed, i goes to -1 then 0, and B is tried
											// next.
											logs.remove(i);
											i--;
											SLog.i("SlotServer", "sendLostLoginLog suc");
										}
									}
								}
							
								// Only unsent entries are written back; if all were sent, an empty
								// array "[]" is stored.
								SPUtil.writeString(SlotMgr.getInstance().getCtx(), "logsHistroy", JSON.toJSONString(logs));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						SLog.i("sendLostLogs:" + e.getMessage());
					}
					
					try
					{
						Thread.sleep(10 * 60 * 1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	// 发送登陆日志
	private void sendLoginLogNewTrue(GameInfo info, String gameVer)
	{
		String mac = GetMacUtil.getMac(SlotMgr.getInstance().getCtx());
		String netName = AndroidUtil.getNetType(SlotMgr.getInstance().getCtx());
		String gameId = String.valueOf(SlotMgr.getInstance().getJtc().getDcGameKindId());
		String channel = SlotMgr.getInstance().getJtc().getDcChannel();
		String diyChid = SlotMgr.getInstance().getJtc().getDiyChId();
		String deviceBrand = AndroidUtil.getMobileBrand();
		String channelId=SlotMgr.getInstance().getJtc().getChId();
		
		// Same device and role fields as the heartbeat, plus role creation time, guild fields and
		// extra data; no signature is added here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameId", gameId);
		params.put("gameVer", gameVer);
		params.put("gameCh", channel);
		params.put("deviceNum", mac);
		params.put("deviceSys", "android");
		params.put("deviceNet", netName);
		params.put("deviceName", AndroidUtil.getModel());
		params.put("deviceOsVer", AndroidUtil.getAndroidVer());
		params.put("diyChid", diyChid);
		params.put("accountId", info.getAccountId());
		params.put("vipLevel", String.valueOf(info.getVipLevel()));
		params.put("userId", info.getRoleId());
		params.put("userName", info.getRoleName());
		params.put("userLv", info.getRoleLevel());
		params.put("userMoney", String.valueOf(info.getUserMoney()));
		params.put("serverId", info.getZoneId());
		params.put("serverName", info.getZoneName());
		params.put("roleCreateTime", info.getRoleCTime());
		params.put("guildId", info.getGuildId());
		params.put("guildName", info.getGuildName());
		params.put("guildLevel", info.getGuildLevel());
		params.put("guildLeader", info.getGuildLeader());
		params.put("extraData", info.getExtraData());
		params.put("deviceBrand", deviceBrand);
		params.put("channelId", channelId);
		
		// If the post throws, resJson stays empty and the finally block saves the log for retry.
		String resJson = "";
		try
		{
			resJson = HttpHelper.URLPost(URL_NEWDC_LOGIN_LOG, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SlotMgr.getInstance().showTip("sendLoginLog fai");
		}
		finally
		{
			// A response without "code", or no JSON object, counts as a failure, and the log is saved.
			if (StringUtils.isNotEmpty(resJson) && resJson.contains("code") && JSON.isValidObject(resJson))
			{
				JSONObject json = JSON.parseObject(resJson);
				if ("S".equals(json.getString("code"))) // 成功
				{
					SLog.i("SlotServer", "sendLoginLog suc");
					
				}
				else
				{
					SLog.i("SlotServer", "sendLoginLog fail:" + json.getString("code"));
					SlotMgr.getInstance()
							.showTip("sendLoginLog fail:code:" + json.getString("code") + "msg:" + json.getString("error"));
					
					// logTime is added only to the saved copy and holds the time of the failed
					// attempt.
					params.put("logTime", String.valueOf(System.currentTimeMillis()));
					saveLogs(params);
				}
			}
			else
			{
				params.put("logTime", String.valueOf(System.currentTimeMillis()));
				saveLogs(params);
			}
		}
	}
	
	/**
	 * 保存待补发日志
	 * 
	 * @param params
	 */
	private synchronized void saveLogs(Map<String, String> params)
	{
		// Shares this instance's monitor with the retry loop; the "[]" default lets the first save
		// parse to an empty list and append to it.
		String logsHistroy = SPUtil.readString(SlotMgr.getInstance().getCtx(), "logsHistroy", "[]");
		List<String> logs = JSON.parseArray(logsHistroy, String.class);
		logs.add(mapToUrlStr(params));
		
		SPUtil.writeString(SlotMgr.getInstance().getCtx(), "logsHistroy", JSON.toJSONString(logs));
	}
	
	/**
	 * map转成URL参数
	 * 
	 * @param params
	 * @return
	 */
	private String mapToUrlStr(Map<String, String> params)
	{
		// This joins entries as key=value with "&" in HashMap order, for example {a=1, b=2} gives
		// "a=1&b=2" in no fixed order. Values are URL-encoded, and null becomes "null".
		StringBuffer sb = new StringBuffer();
		for (String strKey : params.keySet())
		{
			sb.append("&");
			sb.append(strKey);
			sb.append("=");
			sb.append(Uri.encode(String.valueOf(params.get(strKey))));
		}
		
		// substring(1) drops the leading "&"; every caller here passes a non-empty map, and an
		// empty one would make this throw.
		return sb.substring(1);
	}
	
	// 发送心跳包
	private void sendAliveMsg(GameInfo info, String gameVer)
	{
		String mac = GetMacUtil.getMac(SlotMgr.getInstance().getCtx());
		String netName = AndroidUtil.getNetType(SlotMgr.getInstance().getCtx());
		String gameId = String.valueOf(SlotMgr.getInstance().getJtc().getDcGameKindId());
		String channel = SlotMgr.getInstance().getJtc().getDcChannel();
		String diyChid = SlotMgr.getInstance().getJtc().getDiyChId();
		String deviceBrand = AndroidUtil.getMobileBrand();
		String channelId=SlotMgr.getInstance().getJtc().getChId();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameId", gameId);
		params.put("gameVer", gameVer);
		params.put("gameCh", channel);
		params.put("deviceNum", mac);
		params.put("deviceSys", "android");
		params.put("deviceNet", netName);
		params.put("deviceName", AndroidUtil.getModel());
		params.put("deviceOsVer", AndroidUtil.getAndroidVer());
		params.put("diyChid", diyChid);
		params.put("accountId", info.getAccountId());
		params.put("vipLevel", String.valueOf(info.getVipLevel()));
		params.put("userId", info.getRoleId());
		params.put("userName", info.getRoleName());
		params.put("userLv", info.getRoleLevel());
		params.put("userMoney", String.valueOf(info.getUserMoney()));
		params.put("serverId", info.getZoneId());
		params.put("serverName", info.getZoneName());
		params.put("deviceBrand", deviceBrand);
		params.put("channelId", channelId);
		
		// offCount counts the heartbeat thread's consecutive failures and is sent with each
		// heartbeat.
		params.put("offCount", String.valueOf(offCount));
		
		// The signature covers every field above, offCount included, and is added afterwards, so
		// it is not part of its own input.
		String sign = SignatureUtil.getSign(params, SlotInnerConst.SIGN_KEY);
		System.out.println("sign:" + sign);
		params.put("sign", sign);
		
		try
		{
			String resJson = HttpHelper.URLPost(SlotInnerConst.DCB_ALIVE, params);

			JSONObject json = JSON.parseObject(resJson);
			// This endpoint reports status under "ret", not "code"; a null reply or a missing ret
			// throws, reaches the catch and counts as a failure, like a reply other than "S".
			if (json.getString("ret").equals("S")) // 成功
			{
				SLog.i("DataCenter", "sendAliveLog suc");
				// After two failures the next heartbeat sends 2; a success sets the count back to
				// 0.
				offCount=0;
			}
			else
			{
				SLog.i("DataCenter", "sendAliveLog fail:" + json.getString("ret"));
				SlotMgr.getInstance()
						.showTip("sendAliveLog fail:code:" + json.getString("ret") + "msg:" + json.getString("msg"));
				
				offCount++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SLog.i("发送心跳响应出错");
			
			offCount++;
		}
		
	}
	
	
	
	/*****************************************************************************************************************
	 * 
	 * 以下为充值相关
	 * 
	 ******************************************************************************************************************/
	
	public void sendPayLog(final String userId, final int userMoney, final int userLv,
			final String gameVer, final String orderId, 
			final String orderPayType, final int orderPrice,
			final String orderGetType, final int orderGetCount)
	{
		// Only the order id is passed on, as a completed TalkingData charge, and only when an app
		// id is configured; nothing goes to the data center.
		try{

			if (StringUtils.isNotEmpty(SlotMgr.getInstance().getJtc().getTalkingDataAppId())){
                TDGAVirtualCurrency.onChargeSuccess(orderId);
			}

		}catch (Exception e){
			e.printStackTrace();
			SLog.i("Talking Data sendPayLog : " + e.getMessage());
		}
	}
	
	
	/**
	 * Like onPurchase below, this forwards to TalkingData only when an app id is configured, and
	 * it logs and swallows any failure.
	 */
	public void onReward(double virtualCurrencyAmount, String reason){

		try{

			if (StringUtils.isNotEmpty(SlotMgr.getInstance().getJtc().getTalkingDataAppId())) {
				TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
			}
		}catch (Exception e){
			e.printStackTrace();
			SLog.i("Talking Data onReward : " + e.getMessage());
		}
	}


	public void onPurchase(String item, int itemNumber, double priceInVirtualCurrency){

		try{

			if (StringUtils.isNotEmpty(SlotMgr.getInstance().getJtc().getTalkingDataAppId())) {
                TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
			}
		}catch (Exception e){
			e.printStackTrace();
			SLog.i("Talking Data onPurchase : " + e.getMessage());
		}
	}

}
