/*
 * Describes one fixed charging point of a channel. SdkParam.findFpi picks one, and getSlotOrder
 * sends its productId with the order.
 */
package com.jalrimex.slot.common.param;

/**
 * 渠道的固定计费点：diyId 对应 UserPayInfo.fixProductDiyId
 */
public class SdkFixPayItem {
	private String diyId;
	private String productId;
	private int price;

	public String getDiyId() {
		return diyId;
	}

	public void setDiyId(String diyId) {
		this.diyId = diyId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Shows all three fields, for log output.
		return "SdkFixPayItem [diyId=" + diyId + ", productId=" + productId + ", price=" + price + "]";
	}
}
