/*
 * Pairs an SdkParam with an accompanying string, orgStr; both are set and read through plain
 * accessors without checks.
 */
package com.jalrimex.slot.common.param;

public class SdkParamServer {
	private SdkParam sdkParam;
	private String orgStr;

	public SdkParam getSdkParam() {
		return sdkParam;
	}

	public void setSdkParam(SdkParam sdkParam) {
		this.sdkParam = sdkParam;
	}

	public String getOrgStr() {
		return orgStr;
	}

	public void setOrgStr(String orgStr) {
		this.orgStr = orgStr;
	}

}
