package com.jalrimex.slot.common.face;

/**
 * 结果回调，retType 取 SlotConst 中对应的结果类型
 */
public interface ISlotCallback {
	void onCallback(int retType, Object dataObj, String desc);
}
