/*
 * Records one login's outcome: the slot account's openid and token, the channel SDK's openid and
 * parameters, when it happened and its status, and the ids of the SDK, child and game. It is a
 * plain bean with a getter and setter per field.
 */
package com.jalrimex.slot.common.param;

import java.util.Date;

/**
 * 登录结果
 */
public class LoginInfo {
	private String slotOpenid;
	private String slotToken;
	private String sdkOpenid;
	private String sdkParam;
	/**
	 * getLoginTime returns the stored Date object itself, so a caller that changes that Date
	 * changes this record too.
	 */
	private Date loginTime;
	/**
	 * The int fields start at 0, so a 0 status, sdkId or childId looks the same as one that was
	 * never set.
	 */
	private int loginStatus;
	private int sdkId;
	private int childId;
	private String gameId;
	/**
	 * Stored as raw text. Nothing in this class parses it.
	 */
	private String dataJson;

	public String getSlotOpenid() {
		return slotOpenid;
	}

	public void setSlotOpenid(String slotOpenid) {
		this.slotOpenid = slotOpenid;
	}

	public String getSlotToken() {
		return slotToken;
	}

	public void setSlotToken(String slotToken) {
		this.slotToken = slotToken;
	}

	public String getSdkOpenid() {
		return sdkOpenid;
	}

	public void setSdkOpenid(String sdkOpenid) {
		this.sdkOpenid = sdkOpenid;
	}

	public String getSdkParam() {
		return sdkParam;
	}

	public void setSdkParam(String sdkParam) {
		this.sdkParam = sdkParam;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public int getSdkId() {
		return sdkId;
	}

	public void setSdkId(int sdkId) {
		this.sdkId = sdkId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}
}
