/*
 * Passes LorreRelAd's tracked actions to the IGAWorks SDK. The constructor checks the two IGAWorks
 * keys and the shared activity before anything else. The two update methods switch on the action:
 * session start and end, purchases through Adbrix, and firstTimeExperience plus retention calls
 * whose names come from the builder passed as the object. Event names must pass validateEvent
 * before they are sent.
 */
package io.lorrerel.ad.igaworks;

import android.text.TextUtils;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.LorreRelAdInterface;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelPurchaseInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is a interface for perform methods on IGAWorks SDK.
 */
public class LorreRelAdIgaworks implements LorreRelAdInterface{

	/**
	 * Throws unless both IGAWorks keys are non-empty and LorreRelAd already holds an activity, so
	 * setActivity must run before this is constructed.
	 */
	public LorreRelAdIgaworks() {
		// Reads the version from resources, so LorreRel must already hold an application context.
		Log.i("version", "LorreRelAdIgaworks : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adigaworks_version));

		// Check igaworks key and hash to perform igaworks sdk.
		String appKey = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_igaworks_app_key);
		String hashKey = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_igaworks_hash_key);
		// TextUtils.isEmpty is true for both null and "", so either key missing or blank throws
		// here before the activity check.
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(hashKey)) {
			throw new IllegalArgumentException("If use IGAW that you must input both 'lorrerel_igaworks_app_key' and 'lorrerel_igaworks_hash_key' in build.gradle!");
		}

		// The activity is checked now because RESUME and BILLING pass LorreRelAd's stored activity
		// to the SDK.
		if (LorreRelAd.getInstance().getActivity() == null) {
			throw new IllegalStateException("If use IGAW that you must call 'LorreRelAd.getInstance().setActivity(this)' on onCreate in each Activities.");
		}
	}

	/**
	 * Tracking important activity for using IGAWorks API server
	 * @param action
	 */
	@Override
	public void update(LorreRelAdActions action) {
		LorreRelLog.d("update - " + action.toString());
		// Only these three actions do anything in the one-argument form; any other action falls
		// through the switch with no call.
		switch (action) {
			case APPLICATION_START:
				// Firsttime conversion tracking
				IgawAdbrix.firstTimeExperience("application_start");
				IgawAdbrix.retention("application_start");
				break;
			case RESUME:
				// 어플리케이션의 시작시점에서 호출
				IgawCommon.startSession(LorreRelAd.getInstance().getActivity());
				break;
			case PAUSE:
				// 어플리케이션의 종료시점에서 호출
				IgawCommon.endSession();
				break;
		}
	}

	/**
	 * Tracking important activity for using IGAWorks API server
	 * @param action
	 * @param object
	 */
	@Override
	public void update(LorreRelAdActions action, Object object) {
		LorreRelLog.d("update - " + action.toString());
		switch (action) {
			case APPLICATION_START:
				// Firsttime conversion tracking
				IgawAdbrix.firstTimeExperience("application_start");
				IgawAdbrix.retention("application_start");
				break;
			// The name comes from the level, e.g. level 3 gives "level_3".
			case LEVEL:
				// An object of any other type is ignored without logging.
				if (object != null && object instanceof LorreRelAdLevelBuilder) {
					LorreRelAdLevelBuilder levelBuilder = (LorreRelAdLevelBuilder) object;
					LorreRelLog.i("levelBuilder - " + levelBuilder.toString());

					// Firsttime conversion tracking
					IgawAdbrix.firstTimeExperience("level_" +levelBuilder.getLevel());
					IgawAdbrix.retention("level_" +levelBuilder.getLevel());
				}
				break;
			case BILLING:
				if (object != null && object instanceof LorreRelPurchaseInfo) {
					LorreRelPurchaseInfo chargeInfo = (LorreRelPurchaseInfo) object;
					LorreRelLog.i("chargeInfo - " + chargeInfo.toString());

					// 매출 API Version
					try {
						// The price string is parsed here, e.g. "1.99" gives 1.99; a non-numeric
						// price throws NumberFormatException and the purchase is not sent.
						// Discount, quantity, category and extra attributes are fixed at 0, 1, an
						// empty category and null.
						IgawAdbrix.purchase(
								LorreRelAd.getInstance().getActivity(),
								chargeInfo.getOrderId(),
								IgawCommerceProductModel.create(
										chargeInfo.getProductId(),
										chargeInfo.getProductName(),
										Double.parseDouble(chargeInfo.getPrice()),
										0d,
										1,
										chargeInfo.getCurrency(),
										IgawCommerceProductCategoryModel.create(""),
										null),
								IgawCommerce.IgawPaymentMethod.MobilePayment);
					} catch (Exception e) {
						// The failure is logged and not rethrown, so LorreRelAd's loop never sees
						// it.
						LorreRelLog.e("IGAW purchase exception", e);
					}

				}
				break;

			case EVENT:
				if (object != null && object instanceof LorreRelAdEventBuilder) {
					LorreRelAdEventBuilder eventBuilder = (LorreRelAdEventBuilder) object;
					LorreRelLog.i("eventBuilder - " + eventBuilder.toString());

					// Event tracking
					if(!TextUtils.isEmpty(validateEvent(eventBuilder.getEvent()))) {

						// The raw event name is sent only when validateEvent returned it
						// unchanged; an empty result means it was rejected.
						IgawAdbrix.firstTimeExperience(eventBuilder.getEvent());
						IgawAdbrix.retention(eventBuilder.getEvent());
					}
				}

				break;
			case TUTORIAL_COMPLETE:
				if (object != null && object instanceof LorreRelAdTutorialBuilder) {
					LorreRelAdTutorialBuilder tutorialBuilder = (LorreRelAdTutorialBuilder) object;
					LorreRelLog.i("tutorialBuilder - " + tutorialBuilder.toString());

					// A content id of 7 gives "tutorial_complete_7".
					IgawAdbrix.firstTimeExperience("tutorial_complete_" + tutorialBuilder.getContentId());
					IgawAdbrix.retention("tutorial_complete_" + tutorialBuilder.getContentId());
				}
				break;
		}
	}


	/**
	 * Validate event string.
	 *
	 * @param originEvent
	 * @return
	 */
	private String validateEvent(String originEvent) {
		String result = "";

		// The "event" prefix is checked case-insensitively, so "EventStart" is rejected before the
		// pattern is tried.
		if (originEvent.toLowerCase().startsWith("event")) {
			LorreRelLog.w("event was wrong because of invalid format. It will ignored! - " + originEvent);
		} else {
			// The name must be 2 to 40 letters, digits, hyphens or underscores: "stage_clear"
			// passes, while "a" and "stage clear" fail.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\-\\_]{2,40}$");
			Matcher matcher = pattern.matcher(originEvent);
			if (matcher.matches()) {
				result = originEvent;
			} else {
				LorreRelLog.w("event was wrong because of invalid format. It will ignored! - " + originEvent);
			}
		}

		// Returns either the input unchanged or "", which the caller treats as rejection.
		return result;
	}

}
