/*
 * Holds the settings of the parameter config file as a plain bean with a getter and setter per
 * field. SlotPayHelper reads serverHost, dcGameKindId and chId from it for each request, and
 * ActivityUtil.setLogo walks splashList.
 */
package com.jalrimex.slot.common.param;

import java.util.List;

/**
 * 参数配置文件（SlotInnerConst.PARAM_CONFIG_FILE）的内容
 */
public class JsonToClient {
	/**
	 * Each item gives one logo's asset and delay. ActivityUtil.setLogo follows this list's order.
	 */
	private List<SdkSplashItem> splashList;
	/**
	 * Joined directly with the path constants in SlotPayHelper, so any trailing slash here must
	 * match those paths.
	 */
	private String serverHost;
	private String dcHostUrl;
	private String chDetailJson;
	private String dcChannel;
	private String talkingDataAppId;
	/**
	 * Sent as gameId with each order. Being an int, it reads 0 until set.
	 */
	private int dcGameKindId;
	private String diyChId;
	/**
	 * Sent as chId with each order.
	 */
	private String chId;

	public List<SdkSplashItem> getSplashList() {
		return splashList;
	}

	public void setSplashList(List<SdkSplashItem> splashList) {
		this.splashList = splashList;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getDcHostUrl() {
		return dcHostUrl;
	}

	public void setDcHostUrl(String dcHostUrl) {
		this.dcHostUrl = dcHostUrl;
	}

	public String getChDetailJson() {
		return chDetailJson;
	}

	public void setChDetailJson(String chDetailJson) {
		this.chDetailJson = chDetailJson;
	}

	public String getDcChannel() {
		return dcChannel;
	}

	public void setDcChannel(String dcChannel) {
		this.dcChannel = dcChannel;
	}

	public String getTalkingDataAppId() {
		return talkingDataAppId;
	}

	public void setTalkingDataAppId(String talkingDataAppId) {
		this.talkingDataAppId = talkingDataAppId;
	}

	public int getDcGameKindId() {
		return dcGameKindId;
	}

	public void setDcGameKindId(int dcGameKindId) {
		this.dcGameKindId = dcGameKindId;
	}

	public String getDiyChId() {
		return diyChId;
	}

	public void setDiyChId(String diyChId) {
		this.diyChId = diyChId;
	}

	public String getChId() {
		return chId;
	}

	public void setChId(String chId) {
		this.chId = chId;
	}
}
