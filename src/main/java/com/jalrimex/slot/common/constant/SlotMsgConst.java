/*
 * Message type ids: requests with their callback ids (login 1/2, pay 3/5, share 6/7, logout 9/10,
 * ads 16/17), plus logging, login-check, game-info and init messages. Each id is unique, though
 * they are declared out of numeric order and jump from 25 to 50.
 */
package com.jalrimex.slot.common.constant;

public interface SlotMsgConst {

	//登入msg
	public static int MSG_LOGIN = 1;
	//支付Msg
	public static int MSG_PAY = 3;
	//预支付完成
	public static int MSG_PRE_PAY_FINISH = 4;
	//支付结果msg
	public static int MSG_PAY_BACK = 5;
	//分享Msg
	public static int MSG_SHARE = 6;
	//分享结果msg
	public static int MSG_SHARE_BACK = 7;
	//提示msg
	public static int MSG_TIP = 8;
	//logining back
	public static int MSG_LOGIN_BACK = 2;
	//注销msg
	public static int MSG_LOGOUT = 9;
	//注销回调接口
	public static int MSG_LOGOUT_BACK = 10;
	
	/**
	 * Ids 11 to 13, 22 and 23 each request a log write.
	 */
	public static int MSG_WRITE_LOGIN_LOG = 11;
	
	public static int MSG_WRITE_PAY_LOG = 12;
	//记录启动log
	public static int MSG_WRITE_STARTUP_LOG = 13;
	/**
	 * Login check pairs a start id with a finish id, as init does with 24 and 25.
	 */
	public static int MSG_CHECK_LOGIN_START = 14;
	public static int MSG_CHECK_LOGIN_FINSH = 15;

	public static int MSG_ADS = 16;
	public static int MSG_ADS_BACK = 17;
	/**
	 * Ids 18 to 20 match the query, display and reward stages coded in AdsRetType.
	 */
	public static int MSG_ADS_QUERY = 18;
	public static int MSG_ADS_CONSUME = 19;
	public static int MSG_ADS_AWARD = 20;

	public static int MSG_SUBMIT_GAMEINFO = 21;
	public static int MSG_WRITE_REWARD_LOG = 22;
	public static int MSG_WRITE_PURCHASE_LOG = 23;
	public static int MSG_INIT_CON = 24;
	public static int MSG_INIT_CON_FINISH = 25;
	//显示玩家中心
	public static int MSG_SHOWACCOUNTCENT = 50;
}
