// Stand-in for TalkingData Game Analytics' com.tendcloud.tenddata.TDGAItem (vendor jar, no registry):
// records each call in TDGAAccount.calls.
package com.tendcloud.tenddata;

public class TDGAItem {

	public static void onPurchase(String item, int number, double price) {
		TDGAAccount.calls.add("onPurchase " + item + " " + number + " " + price);
	}
}
