package com.jalrimex.slot.common.face;

import android.app.Activity;

import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;

import java.util.Map;

/**
 * 渠道支付
 */
public interface ISlotPay {
	/**
	 * 下单时随订单请求发给服务器的渠道参数
	 */
	Map<String, String> prePayOtherParam();

	/**
	 * 用服务器订单调起渠道支付，结果用 SlotConst.PayRet 回调
	 */
	void pay(Activity activity, ServerPayInfo info, UserPayInfo upi, GameInfo gameInfo, ISlotCallback callback);
}
