/*
 * Carries one logo from ActivityUtil.setLogo to the handler's message 1. It holds the ImageView,
 * already added at 0 by 0, the full-size layout params to apply, and the decoded bitmap.
 */
package com.jalrimex.slot.common.param;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * SlotActivity 消息 1 的内容：要显示的 logo
 */
public class SDKLogoItem {
	private ImageView imageView;
	/**
	 * Kept apart from the view's own params, so the view takes no space until the message handler
	 * applies these.
	 */
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * Null when BitmapFactory cannot decode the asset.
	 */
	private Bitmap bitmap;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
