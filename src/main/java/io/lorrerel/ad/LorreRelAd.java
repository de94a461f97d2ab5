package io.lorrerel.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;

import java.util.ArrayList;

/**
 * This class is a interface to apply or call same methods on each ad SDKs.
 */
public class LorreRelAd {

	/**
	 * Built when the class is first initialized. The constructor reads LorreRel's application
	 * context, so LorreRel needs its context before anything touches LorreRelAd.
	 */
	private static final LorreRelAd ourInstance = new LorreRelAd();

	private boolean sandbox = false;
	private Activity activity;				// IGAWorks 사용 떄문에 필요
	private ArrayList<LorreRelAdInterface> ads;

	static public LorreRelAd getInstance() {
		return ourInstance;
	}

	private LorreRelAd() {
		Log.i("version", "LorreRelAd : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adbase_version));
		ads = new ArrayList<>();
	}

	/**
	 * Add `LorreRelAdInterface`
	 * @param ad
	 */
	public void addAd(@NonNull LorreRelAdInterface ad){
		LorreRelLog.d("addAd - " + ad.getClass().toString());
		// Duplicates are kept, so an ad added twice receives each action twice.
		ads.add(ad);
		LorreRelLog.d("ads count - " + ads.size());
	}

	/**
	 * Removes all registered ads and turns sandbox mode off.
	 */
	public void onDestroy() {
		LorreRelLog.d("onDestroy");
		// Ads must be added again afterwards. The stored activity is kept.
		ads.clear();
		sandbox = false;
	}

	/**
	 * Tracking for specific action
	 * @param action
	 */
	public void tracking(LorreRelAdActions action){
		LorreRelLog.d("tracking - " + action.name());
		// An exception from an ad is logged, and ads later in the list still get the action.
		for(LorreRelAdInterface ad : ads){
			try {
				if(ad != null) {
					ad.update(action);
				}
			} catch (Exception e) {
				LorreRelLog.e("tracking", e);
			}
		}
	}

	/**
	 * Tracking for spec action
	 * @param action
	 * @param object
	 */
	public void tracking(LorreRelAdActions action, Object object){
		LorreRelLog.d("tracking with object - " + action.name());
		for(LorreRelAdInterface ad : ads){
			try {
				if(ad != null) {
					ad.update(action, object);
				}
			} catch (Exception e) {
				LorreRelLog.e("tracking with object", e);
			}
		}
	}

	public boolean isSandbox() {
		return sandbox;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
