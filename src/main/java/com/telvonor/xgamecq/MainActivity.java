package com.telvonor.xgamecq;

import android.view.MotionEvent;

import io.lorrerel.unity.plugin.LorreRelSDKActivity;

/**
 * The game's Unity activity: the platform SDK's, handing touch events and permission results to
 * Helper.
 */
public class MainActivity extends LorreRelSDKActivity {

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return Helper.dispatchTouchEvent(ev) && super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Helper.OnRequestPermissionsResult1(requestCode, permissions, grantResults);
	}
}
