/*
 * Maps SDK actions to Facebook app events. RESUME and PAUSE activate and deactivate the app.
 * Level, event, tutorial and billing objects each become one logged event built from a fresh
 * parameter Bundle. An action paired with an object of the wrong type logs nothing.
 */
package io.lorrerel.ad.facebook;

import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.LorreRelAdInterface;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelPurchaseInfo;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook app events: app activation, levels, events, tutorials and purchases.
 */
public class LorreRelAdFacebook implements LorreRelAdInterface {
	private final Application application;
	private final AppEventsLogger logger;

	public LorreRelAdFacebook() {
		// The cast requires the application context to be an Application instance.
		application = (Application) LorreRel.getInstance().getApplicationContext().getApplicationContext();
		logger = AppEventsLogger.newLogger(application);
	}

	@Override
	public void update(LorreRelAdActions action) {
		LorreRelLog.d("update - " + action);
		// Only RESUME and PAUSE have an effect here; other lifecycle actions are only logged.
		switch (action) {
			case RESUME:
				AppEventsLogger.activateApp(application);
				break;
			case PAUSE:
				AppEventsLogger.deactivateApp(application);
				break;
		}
	}

	@Override
	public void update(LorreRelAdActions action, Object object) {
		LorreRelLog.d("update - " + action);
		Bundle params = new Bundle();
		if (action == LorreRelAdActions.LEVEL && object instanceof LorreRelAdLevelBuilder) {
			// The level is sent as text; level 7 becomes fb_level "7".
			params.putString("fb_level", String.valueOf(((LorreRelAdLevelBuilder) object).getLevel()));
			logger.logEvent("fb_mobile_level_achieved", params);
		} else if (action == LorreRelAdActions.EVENT && object instanceof LorreRelAdEventBuilder) {
			// The event name comes from the builder, and no parameters are attached.
			logger.logEvent(((LorreRelAdEventBuilder) object).getEvent(), params);
		} else if (action == LorreRelAdActions.TUTORIAL_COMPLETE && object instanceof LorreRelAdTutorialBuilder) {
			LorreRelAdTutorialBuilder tutorial = (LorreRelAdTutorialBuilder) object;
			params.putString("fb_content_id", tutorial.getContentId());
			params.putString("fb_content", tutorial.getContentData());
			// Success is encoded as "1" or "0".
			params.putString("fb_success", tutorial.isSuccess() ? "1" : "0");
			logger.logEvent("fb_mobile_tutorial_completion", params);
		} else if (action == LorreRelAdActions.BILLING && object instanceof LorreRelPurchaseInfo) {
			LorreRelPurchaseInfo info = (LorreRelPurchaseInfo) object;
			params.putString("fb_content_id", info.getProductId());
			params.putString("fb_order_id", info.getOrderId());
			try {
				// BigDecimal needs a plain numeric price, and Currency.getInstance needs an ISO
				// 4217 code such as "USD". If either fails, the purchase is logged as an error and
				// not sent.
				logger.logPurchase(new BigDecimal(info.getPrice()), Currency.getInstance(info.getCurrency()), params);
			} catch (Exception e) {
				LorreRelLog.e("facebook purchase", e);
			}
		}
	}
}
