// Stand-in for TalkingData Game Analytics' com.tendcloud.tenddata.TDGAVirtualCurrency (vendor jar, no
// registry): records each call in TDGAAccount.calls.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

	public static void onChargeSuccess(String orderId) {
		TDGAAccount.calls.add("onChargeSuccess " + orderId);
	}

	public static void onReward(double amount, String reason) {
		TDGAAccount.calls.add("onReward " + amount + " " + reason);
	}
}
