// Stand-in for a channel's sign-in and billing SDK, named by the slot config (sdkProxyClass).
// Login gives an account derived from the device; pay answers unpaid (cancel): nothing here sets it
// paid (only a test may, on the field, by reflection).
package standin;

import android.app.Activity;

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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSdk extends SlotSdkBase<SdkParam> implements ISlotPay {

	private static volatile boolean paid = false;
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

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
	public void onExitRealse() {
		calls.add("release");
	}
}
