/*
 * The game's payment request. SlotMgr keeps it from pay until the server order arrives, then hands
 * it with the ServerPayInfo to the channel's ISlotPay.pay.
 */
package com.jalrimex.slot.common.entry;

/**
 * 游戏的支付请求
 */
public class UserPayInfo {
	/**
	 * Extra text passed along unchanged.
	 */
	private String ext;
	private String callbackUrl;
	private String fixProductDiyId;
	private String productName;
	private String orderNum;
	private String moneyCardNum;
	/**
	 * price and count are ints that default to 0 when unset; no range is checked here.
	 */
	private int price;
	private int count;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getFixProductDiyId() {
		return fixProductDiyId;
	}

	public void setFixProductDiyId(String fixProductDiyId) {
		this.fixProductDiyId = fixProductDiyId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getMoneyCardNum() {
		return moneyCardNum;
	}

	public void setMoneyCardNum(String moneyCardNum) {
		this.moneyCardNum = moneyCardNum;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
