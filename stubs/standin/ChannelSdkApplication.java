// Stand-in for a channel SDK's Application part, named by the slot config (sdkAppliClass):
// records attachBaseContext and onCreate with its param's sdk id in ChannelSdk.calls.
package standin;

import android.app.Application;
import android.content.Context;

import com.jalrimex.slot.common.base.ApplicationBase;
import com.jalrimex.slot.common.param.SdkParam;

public class ChannelSdkApplication extends ApplicationBase<SdkParam> {

	@Override
	public Class<SdkParam> getParamClass() {
		return SdkParam.class;
	}

	@Override
	public void attachBaseContext(Application application, Context base) {
		ChannelSdk.calls.add("appAttach " + getParam().getSdkId());
	}

	@Override
	public void onCreate(Application application) {
		ChannelSdk.calls.add("appOnCreate " + getParam().getSdkId());
	}
}
