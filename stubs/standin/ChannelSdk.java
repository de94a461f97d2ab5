// Stand-in for a channel's sign-in, billing and ads SDK, named by the slot config (sdkProxyClass).
// Login gives an account derived from the device; pay answers unpaid (cancel): nothing here sets it
// paid (only a test may, on the field, by reflection). Ads of the types in ADS load into the given
// container, show and close; another type fails to load. Points are kept per ad type.
package standin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalrimex.slot.common.base.SlotSdkBase;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.entry.GameInfo;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.face.ISlotPay;
import com.jalrimex.slot.common.param.LoginInfo;
import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.utils.GetMacUtil;
import com.jalrimex.slot.common.utils.Md5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSdk extends SlotSdkBase<SdkParam> implements ISlotPay {

	private static volatile boolean paid = false;
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	// the ad types this channel serves (banner, video) and the points kept for each
	private static final List<Integer> ADS = Arrays.asList(1, 2);
	private final Map<Integer, Integer> points = new HashMap<>();

	@Override
	public Class<SdkParam> getParamClass() {
		return SdkParam.class;
	}

	@Override
	public void login(Activity activity, ISlotCallback callback) {
		String account = GetMacUtil.getMac(activity);
		LoginInfo info = new LoginInfo();
		info.setSdkOpenid(account);
		info.setSlotOpenid(getParam().getSdkId() + "_" + account);
		info.setSlotToken(Md5Util.getmd5(account + getEncData()));
		info.setLoginTime(new Date());
		info.setLoginStatus(1);
		info.setSdkId(getParam().getSdkId());
		info.setChildId(getParam().getSdkChildId());
		callback.onCallback(SlotConst.LoginRetType.LOGIN_SUC, info, "login ok");
	}

	@Override
	public Map<String, String> prePayOtherParam() {
		Map<String, String> other = new HashMap<>();
		other.put("sdkVer", getParam().getVersion());
		return other;
	}

	@Override
	public void pay(Activity activity, ServerPayInfo info, UserPayInfo upi, GameInfo gameInfo, ISlotCallback callback) {
		calls.add("pay " + info.getOrderId());
		if (paid) {
			callback.onCallback(SlotConst.PayRet.PAY_SUC, info, info.getOrderId());
		} else {
			callback.onCallback(SlotConst.PayRet.PAY_CANCEL, info, "unpaid");
		}
	}

	@Override
	public boolean supportLogout() {
		return true;
	}

	@Override
	public void logout(Activity activity, ISlotCallback callback) {
		callback.onCallback(SlotConst.LogoutRetType.LOGOUT_SUC, null, "logout ok");
	}

	@Override
	public boolean supportAccountCenter() {
		return true;
	}

	@Override
	public void showAccountCenter(Activity activity) {
		calls.add("accountCenter");
	}

	@Override
	public void submitGameInfo(Activity activity, GameInfo gameInfo, ISlotCallback callback) {
		calls.add("submit " + gameInfo.getRoleId());
		callback.onCallback(SlotConst.SubmitRetType.SUBMIT_SUC, null, "");
	}

	@Override
	public void requestAds(Activity activity, ViewGroup adsContainer, int adsType, ISlotCallback callback) {
		if (!ADS.contains(adsType) || adsContainer == null) {
			callback.onCallback(SlotConst.AdsRetType.ADS_FAIL, adsType, "no ad " + adsType);
			return;
		}
		View ad = new View(activity);
		adsContainer.addView(ad);
		adsContainer.removeView(ad);
		callback.onCallback(SlotConst.AdsRetType.ADS_SUC, adsType, "closed");
	}

	@Override
	public void queryPoints(Activity activity, int adsType, ISlotCallback callback) {
		if (ADS.contains(adsType)) {
			callback.onCallback(SlotConst.AdsRetType.ADS_QUERY_SUC, adsType, String.valueOf(pointsOf(adsType)));
		} else {
			callback.onCallback(SlotConst.AdsRetType.ADS_QUERY_FAIL, adsType, "no ad " + adsType);
		}
	}

	@Override
	public void consumePoint(Activity activity, int adsType, int point, ISlotCallback callback) {
		if (ADS.contains(adsType) && pointsOf(adsType) >= point) {
			points.put(adsType, pointsOf(adsType) - point);
			callback.onCallback(SlotConst.AdsRetType.ADS_CONSUME_SUC, adsType, String.valueOf(pointsOf(adsType)));
		} else {
			callback.onCallback(SlotConst.AdsRetType.ADS_CONSUME_FAIL, adsType, "not enough points");
		}
	}

	@Override
	public void awardPoints(Activity activity, int adsType, int point, ISlotCallback callback) {
		if (ADS.contains(adsType)) {
			points.put(adsType, pointsOf(adsType) + point);
			callback.onCallback(SlotConst.AdsRetType.ADS_AWARD_SUC, adsType, String.valueOf(pointsOf(adsType)));
		} else {
			callback.onCallback(SlotConst.AdsRetType.ADS_AWARD_FAIL, adsType, "no ad " + adsType);
		}
	}

	private int pointsOf(int adsType) {
		Integer p = points.get(adsType);
		return p == null ? 0 : p;
	}

	@Override
	public void onExitRealse() {
		calls.add("release");
	}
}
