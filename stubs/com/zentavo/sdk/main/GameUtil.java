// Stand-in for the update SDK runtime's GameUtil (lbsdk.jar, which cannot be had): switching to the
// full-resource download starts it as LebianSdk.downloadFullRes would.
package com.zentavo.sdk.main;

import android.content.Context;
import android.os.Bundle;

import com.zentavo.sdk.main.bwbx.BwbxUtil;

public class GameUtil {

	public static void switchToDownloadFullRes(Context context, int showNotifyStyle, Bundle extraDatas) {
		BwbxUtil.downloadFullRes(context);
	}
}
