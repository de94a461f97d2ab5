/*
 * The order the server returns when a payment is prepared. SlotMgr passes it with the game's
 * request to the channel's ISlotPay.pay.
 */
package com.jalrimex.slot.common.entry;

/**
 * 服务器下的订单
 */
public class ServerPayInfo {
	private String orderId;
	/**
	 * The unit of price is not defined here.
	 */
	private int price;
	private String productId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
