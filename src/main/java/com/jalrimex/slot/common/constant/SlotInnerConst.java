package com.jalrimex.slot.common.constant;

/**
 * SDK 内部常量。服务器地址取自配置文件的 serverHost，这里只有路径。
 */
public class SlotInnerConst {

	// SlotActivity 的 meta-data：启动完成后打开的主 Activity 类名
	public static final String MAIN_ACTIVITY_META = "slot_main_activity";
	// assets 中的参数配置文件（JsonToClient）
	public static final String PARAM_CONFIG_FILE = "slot_config.json";
	// assets 中的加密参数文件 {"sdkId":"..."}
	public static final String PARAM_ECN_FILE = "slot_enc.json";

	public static final String PAY_ORDER_URL = "/slot/order";
	public static final String TIPS_URL = "/subpkg/config";
	public static final String PARAMS_URL = "/slot/params";
	public static final String UPDATE_CLICK_URL = "/subpkg/clickCount";
	// 心跳地址，由 SlotDataLogMgr.initUrl 按 serverHost 设置
	public static String DCB_ALIVE;

	// 签名密钥
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	// SdkParam.supportType 中的功能类型
	public static final int SUPPORT_LOGIN = 1;
	public static final int SUPPORT_PAY = 2;
}
