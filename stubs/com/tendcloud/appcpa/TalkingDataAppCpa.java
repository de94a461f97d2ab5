// Stand-in for TalkingData Ad Tracking's com.tendcloud.appcpa.TalkingDataAppCpa (vendor jar, no
// registry): records each call in TalkingDataAppCpa.calls.
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call only adds a line to calls, where the real SDK would report it to TalkingData.
 */
public class TalkingDataAppCpa {

	public static final List<String> calls = new ArrayList<>();

	public static void init(Context context, String appId, String channelId) {
		calls.add("init " + appId + " " + channelId);
	}

	public static void onPay(String userId, String orderId, int amount, String currency, String payType) {
		calls.add("onPay " + userId + " " + orderId + " " + amount + " " + currency + " " + payType);
	}

	public static void onLogin(String userId) {
		calls.add("onLogin " + userId);
	}

	public static void onCreateRole(String roleName) {
		calls.add("onCreateRole " + roleName);
	}

	public static void onRegister(String userId) {
		calls.add("onRegister " + userId);
	}
}
