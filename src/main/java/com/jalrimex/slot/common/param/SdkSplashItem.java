/*
 * One entry of JsonToClient's splash list, read by ActivityUtil.setLogo.
 */
package com.jalrimex.slot.common.param;

/**
 * 启动 logo：seq 为显示顺序，imgName 为 assets 中的图片，delayTIme 为显示毫秒数
 */
public class SdkSplashItem {
	/**
	 * setLogo does not sort by seq; it goes by list order.
	 */
	private int seq;
	/**
	 * setLogo adds this to the start time of every later logo.
	 */
	private int delayTIme;
	private String imgName;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getDelayTIme() {
		return delayTIme;
	}

	public void setDelayTIme(int delayTIme) {
		this.delayTIme = delayTIme;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
}
