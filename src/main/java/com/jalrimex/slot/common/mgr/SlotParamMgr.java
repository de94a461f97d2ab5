/*
 * Loads the SDK's parameter files from the app's assets at Application start and keeps the results
 * for the rest of the SDK. initInApp first reads the main JSON into a JsonToClient, hands it to
 * SlotMgr, sets the data center URLs and splits its channel list into SdkParamServer entries. It
 * then reads the encrypted data file into a map keyed by integer, and finally builds one
 * ApplicationBase for each channel that names a class. The last step must come after the first,
 * because it iterates the list the first step fills.
 */
package com.jalrimex.slot.common.mgr;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.base.ApplicationBase;
import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.exp.SlotException;
import com.jalrimex.slot.common.floatwin.SlotFloatWindow;
import com.jalrimex.slot.common.param.JsonToClient;
import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.param.SdkParamServer;
import com.jalrimex.slot.common.utils.AndroidUtil;
import com.jalrimex.slot.common.utils.FileUtil;
import com.jalrimex.slot.common.utils.SLog;
import com.jalrimex.slot.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数表
 *
 */
public class SlotParamMgr
{
	private static SlotParamMgr instance = null;
	private String orgJsonStr = null;
	private List<SdkParamServer> sdkParamList = null;
	private Map<Integer, String> sdkEncDataMap = new HashMap<Integer, String>();
	/**
	 * Filled by initAppli; it stays empty when no channel names a class.
	 */
	private List<ApplicationBase<?>> appliList = new ArrayList<ApplicationBase<?>>();
	
	/**
	 * 得到对象实例
	 *
	 */
	public static SlotParamMgr getInstance()
	{
		if (null == instance)
			instance = new SlotParamMgr();
		return instance;
	}
	
	/**
	 * 初始化参数表
	 * @param app
	 */
	public void initInApp(Application app)
	{
		initSlotJson(app);
		initEncJson(app);
		initAppli(app);
	}
	
	/**
	 * 创建各渠道的 sdkAppliClass，交给它参数
	 * @param app
	 */
	private void initAppli(Application app)
	{
		// sdkParamList is never null here, as initSlotJson always leaves at least an empty list.
		for (SdkParamServer sps : sdkParamList)
		{
			String cls = sps.getSdkParam().getSdkAppliClass();
			if (StringUtils.isEmpty(cls))
				continue;
			try
			{
				// The class needs a public no-argument constructor; a missing class or failed cast
				// is logged and that channel skipped, and each created object gets its channel's
				// raw JSON string.
				ApplicationBase<?> appli = (ApplicationBase<?>) Class.forName(cls).newInstance();
				appli.setParam(sps.getOrgStr());
				appliList.add(appli);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SLog.i(cls + " create fail...");
			}
		}
	}
	
	/**
	 * 初始化
	 * @param app
	 */
	private void initSlotJson(Application app)
	{
		StringBuffer preLog = new StringBuffer();
		try
		{
			// 1.得到字符串
			orgJsonStr = FileUtil.getFromAssets(app.getAssets(), SlotInnerConst.PARAM_CONFIG_FILE);
			if (StringUtils.isEmpty(orgJsonStr))//文件为空
			{
				throw new SlotException("参数为空");
			}
			
			// 2.解析JsonToClient
			JsonToClient jtc = JSON.parseObject(orgJsonStr, JsonToClient.class);
			SlotMgr.getInstance().setJtc(jtc);
			
			
			//初始化相关URL
			SlotDataLogMgr.initUrl(jtc.getDcHostUrl());
			
			preLog.append(SlotFloatWindow.getInstance().genGlobalTxt(JsonToClient.class, jtc));
			
			// 3.解析SdkParamServer
			List<String> list = JSON.parseArray(jtc.getChDetailJson(), String.class);
			// The list is assigned before the loop, so a parse failure part way through keeps the
			// entries added so far.
			sdkParamList = new ArrayList<SdkParamServer>();
			for (String string : list)
			{
				SdkParamServer sdk = new SdkParamServer();
				sdk.setOrgStr(string);
				sdk.setSdkParam(JSON.parseObject(string, SdkParam.class));
				preLog.append(SlotFloatWindow.getInstance().genSdkTxt(SdkParam.class, JSON.parseObject(string, SdkParam.class)));
				
				sdkParamList.add(sdk);
			}
			
			SlotMgr.getInstance().setPreLog(preLog.toString());//设置PreLog
			// This is set after the pre-log text is built, so the channel read from the
			// "slot_dc_channel" meta-data is not in that text; it defaults to an empty string.
			jtc.setDcChannel( AndroidUtil.getMetaDataStringApplication("slot_dc_channel", "", app));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			SLog.i(SlotInnerConst.PARAM_CONFIG_FILE + " read fail...");
			
			// 如果读不出来jtc，仍然为他回填一个初始化的值
			if (null == SlotMgr.getInstance().getJtc())
			{
				// A failure after setJtc keeps the parsed object; only a failure before it
				// installs a blank one.
				SlotMgr.getInstance().setJtc(new JsonToClient());
			}
		}
		
		// 如果读不出来sdkParamList，仍然为他回填一个初始化的List
		if (null == sdkParamList)
		{
			sdkParamList = new ArrayList<SdkParamServer>();
		}
	}
	
	/**
	 * 读取加密参数文件
	 * @param app
	 */
	private void initEncJson(Application app)
	{
		try
		{
			Map<Integer, String> sdkEncDataMapTemp = new HashMap<Integer, String>();
			
			String encJsonAll = FileUtil.getFromAssets(app.getAssets(), SlotInnerConst.PARAM_ECN_FILE);
			JSONObject json = JSON.parseObject(encJsonAll);
			for (String key : json.keySet())
			{
				sdkEncDataMapTemp.put(Integer.valueOf(key), json.getString(key));
			}
			// The new map replaces the old one only after every key has parsed as an integer, so a
			// bad key or any other failure leaves the previous map, which starts out empty.
			sdkEncDataMap = sdkEncDataMapTemp;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SLog.i(SlotInnerConst.PARAM_ECN_FILE + " read fail...");
		}
	}
	
	// GET / SET
	public List<SdkParamServer> getSdkParamList()
	{
		return sdkParamList;
	}
	
	/**
	 * 各渠道的 Application 代理，Application 的生命周期转给它们
	 */
	public List<ApplicationBase<?>> getAppliList()
	{
		return appliList;
	}
	
	public Map<Integer, String> getSdkEncDataMap()
	{
		return sdkEncDataMap;
	}
	
	public void setSdkParamList(List<SdkParamServer> sdkParamList)
	{
		this.sdkParamList = sdkParamList;
	}
}
