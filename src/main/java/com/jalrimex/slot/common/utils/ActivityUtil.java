/*
 * Schedules the splash logos. For each item, it adds a hidden ImageView to the root layout,
 * decodes the asset, and posts message 1 to the handler with the item's start time. The handler
 * then shows the logo.
 */
package com.jalrimex.slot.common.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrimex.slot.common.param.SDKLogoItem;
import com.jalrimex.slot.common.param.SdkSplashItem;

import java.io.InputStream;
import java.util.List;

public class ActivityUtil {

	/**
	 * 按列表顺序显示 logo：每张图片加入 slot_logorootLayout，在前面各图的 delayTIme 之和之后以消息 1 显示
	 */
	public static void setLogo(Activity activity, Handler handler, List<SdkSplashItem> splashList) {
		ViewGroup root = activity.findViewById(ResUtil.getId(activity, "slot_logorootLayout"));
		// Running start time. For example, delays 1000, 2000 and 1500 send messages at 0, 1000 and
		// 3000 ms.
		int delay = 0;
		for (SdkSplashItem item : splashList) {
			try (InputStream in = activity.getAssets().open(item.getImgName())) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Added at 0 by 0, so it takes no space until message 1 applies the MATCH_PARENT
				// params kept in the item.
				root.addView(imageView, new FrameLayout.LayoutParams(0, 0));
				SDKLogoItem logoItem = new SDKLogoItem();
				logoItem.setImageView(imageView);
				logoItem.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				logoItem.setBitmap(BitmapFactory.decodeStream(in));
				handler.sendMessageDelayed(handler.obtainMessage(1, logoItem), delay);
			} catch (Exception e) {
				// A missing or unreadable asset skips only that image.
				SLog.i("logo 读取失败:" + item.getImgName());
			}
			// This is outside the try, so a failed image still keeps its time slot and later logos
			// keep their schedule.
			delay += item.getDelayTIme();
		}
	}
}
