/*
 * Reports sessions and keyed events to Adjust. The constructor configures the SDK from a string
 * resource and the sandbox flag, so LorreRel and LorreRelAd must exist first. Lifecycle actions
 * map to onResume and onPause. Tracked objects are tracked only when they carry an adjust key.
 */
package io.lorrerel.ad.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.LorreRelAdInterface;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelPurchaseInfo;

/**
 * Adjust: sessions, and an event for each tracked object that carries an adjust key (a purchase
 * with its revenue). Starts in the sandbox environment when LorreRelAd is in sandbox mode.
 */
public class LorreRelAdAdjust implements LorreRelAdInterface {

	public LorreRelAdAdjust() {
		Context context = LorreRel.getInstance().getApplicationContext();
		String appToken = context.getResources().getString(R.string.lorrerel_adjust_app_token);
		// Sandbox mode selects Adjust's sandbox environment; otherwise production.
		String environment = LorreRelAd.getInstance().isSandbox() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
		Adjust.onCreate(new AdjustConfig(context, appToken, environment));
	}

	@Override
	public void update(LorreRelAdActions action) {
		LorreRelLog.d("update - " + action);
		// Only RESUME and PAUSE have an effect; other lifecycle actions are logged and ignored.
		switch (action) {
			case RESUME:
				Adjust.onResume();
				break;
			case PAUSE:
				Adjust.onPause();
				break;
		}
	}

	@Override
	public void update(LorreRelAdActions action, Object object) {
		LorreRelLog.d("update - " + action);
		// Each of the four tracked types supplies its own key; any other object leaves key null.
		String key = null;
		if (object instanceof LorreRelAdLevelBuilder) key = ((LorreRelAdLevelBuilder) object).getAdjustKey();
		else if (object instanceof LorreRelAdEventBuilder) key = ((LorreRelAdEventBuilder) object).getAdjustKey();
		else if (object instanceof LorreRelAdTutorialBuilder) key = ((LorreRelAdTutorialBuilder) object).getAdjustKey();
		else if (object instanceof LorreRelPurchaseInfo) key = ((LorreRelPurchaseInfo) object).getAdjustKey();
		// A null or empty key, or an unknown object type, ends here with no event sent.
		if (TextUtils.isEmpty(key)) return;

		AdjustEvent event = new AdjustEvent(key);
		// Revenue is attached only when the action is BILLING and the object is a purchase.
		if (action == LorreRelAdActions.BILLING && object instanceof LorreRelPurchaseInfo) {
			LorreRelPurchaseInfo info = (LorreRelPurchaseInfo) object;
			try {
				// The price string is parsed as a double; for example, "4.99" gives 4.99. A price
				// that does not parse is logged, and the event is still sent with its order id but
				// no revenue.
				event.setRevenue(Double.parseDouble(info.getPrice()), info.getCurrency());
			} catch (Exception e) {
				LorreRelLog.e("adjust revenue", e);
			}
			event.setOrderId(info.getOrderId());
		}
		Adjust.trackEvent(event);
	}
}
