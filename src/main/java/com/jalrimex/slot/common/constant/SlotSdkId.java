/*
 * Immutable wrapper for a channel SDK's numeric id, as listed by SlotMgr.getSupportLoginTypes.
 */
package com.jalrimex.slot.common.constant;

/**
 * 渠道 sdk 的编号（SdkParam.sdkId）
 */
public class SlotSdkId {
	private final int id;

	public SlotSdkId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
