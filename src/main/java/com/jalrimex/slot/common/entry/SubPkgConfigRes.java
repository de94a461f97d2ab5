/*
 * Plain bean for one sub-package configuration. It holds an id, a tip page URL, the sub-package
 * jump URL, and two int flags for state and whether the page can be closed. Getters and setters
 * pass values through unchanged.
 */
package com.jalrimex.slot.common.entry;

public class SubPkgConfigRes {
	//配置id
	private int configId;
	//提示页面
	private String tipPageUrl;
	//子包跳转路径
	private String subPkgUrl;
	//状态
	private int state;
	//是否可关闭
	private int ifCanClose;
	public String getSubPkgUrl() {
		return subPkgUrl;
	}
	public void setSubPkgUrl(String subPkgUrl) {
		this.subPkgUrl = subPkgUrl;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getConfigId() {
		return configId;
	}
	public void setConfigId(int configId) {
		this.configId = configId;
	}
	public String getTipPageUrl() {
		return tipPageUrl;
	}
	public void setTipPageUrl(String tipPageUrl) {
		this.tipPageUrl = tipPageUrl;
	}
	/**
	 * The close flag is an int, not a boolean, and nothing here limits its values.
	 */
	public int getIfCanClose() {
		return ifCanClose;
	}
	public void setIfCanClose(int ifCanClose) {
		this.ifCanClose = ifCanClose;
	}
	/**
	 * Prints all five fields, including null URLs as the text null.
	 */
	@Override
	public String toString() {
		return "SubPkgConfigRes [configId=" + configId + ", tipPageUrl=" + tipPageUrl + ", subPkgUrl=" + subPkgUrl
				+ ", state=" + state + ", ifCanClose=" + ifCanClose + "]";
	}
	
	
	
}
