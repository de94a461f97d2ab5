/*
 * A Unity player activity that wires the SDK to the Android lifecycle. onCreate records the
 * activity for the static SDK methods, sets up LorreRel, registers each ad network and login
 * channel whose module is in use, and installs a purchase listener that reports results to Unity.
 * The later lifecycle callbacks forward to chat, LorreRel, the ad module and the channels, so each
 * one must keep its super call.
 */
package io.lorrerel.unity.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.adjust.LorreRelAdAdjust;
import io.lorrerel.ad.facebook.LorreRelAdFacebook;
import io.lorrerel.ad.igaworks.LorreRelAdIgaworks;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.facebook.LorreRelFacebook;
import io.lorrerel.channel.google.playgame.LorreRelGooglePlaygame;
import io.lorrerel.channel.google.signin.LorreRelGoogleSignin;
import io.lorrerel.channel.naver.LorreRelNaver;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelChat;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelLocale;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;
import io.lorrerel.logger.LorreRelLogger;
import io.lorrerel.navercafe.LorreRelNaverCafe;

public class LorreRelSDKActivity extends UnityPlayerActivity implements Const {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate and before anything else, so that SDK methods can use it.
        // The reference is replaced whenever the activity is created again.
        LorreRelSDK.SDK.m_activity = this;

        // Needs the string resource lorrerel_unity_bridge_version in this package's R.
        Log.i("version", "LorreRelUnityBridge : " + getResources().getString(R.string.lorrerel_unity_bridge_version));

        // LorreRel is set up with the application context, not the activity, before any module
        // below is registered.
        LorreRel.getInstance().setup(getApplicationContext());
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD))
        {
            // The activity is handed to LorreRelAd before any ad network is added.
            LorreRelAd.getInstance().setActivity(this);

            // Each ad network is added only when both the ad core and its own module are in use,
            // in the order Igaworks, Adjust, Facebook.
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD_IGAW))
            {
                LorreRelAd.getInstance().addAd(new LorreRelAdIgaworks());
            }

            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD_ADJUST))
            {
                LorreRelAd.getInstance().addAd(new LorreRelAdAdjust());
            }

            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD_FACEBOOK))
            {
            	LorreRelAd.getInstance().addAd(new LorreRelAdFacebook());
            }
        }

        // Screenshots and video recording start switched off here; SDK.naverCafeSetUseScreenshot
        // and naverCafeSetUseVideoRecord can turn them on later.
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE))
        {
            LorreRelNaverCafe.getInstance().init(this);
            LorreRelNaverCafe.getInstance().setUseScreenshot(this, false);
            LorreRelNaverCafe.getInstance().setUseVideoRecord(this, false);
        }
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_LOGGER))
        {
            LorreRelLogger.init(getApplication());
        }
        // Each channel is registered under a LorreRelChannelType, and SDK.login later picks the
        // channel by that type.
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_SIGN_GOOGLE_PLAY))
        {
            LorreRelChannel.getInstance().addChannel(this, LorreRelChannelType.GOOGLEPLAY, new LorreRelGooglePlaygame());
        }
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_SIGN_GOOGLE))
        {
            LorreRelChannel.getInstance().addChannel(this, LorreRelChannelType.GOOGLE, new LorreRelGoogleSignin());
        }
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_SIGN_FACEBOOK))
        {
            LorreRelChannel.getInstance().addChannel(this, LorreRelChannelType.FACEBOOK, new LorreRelFacebook());
        }
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_SIGN_NAVER))
        {
            LorreRelChannel.getInstance().addChannel(this, LorreRelChannelType.NAVER, new LorreRelNaver());
        }

            // Results go to the Unity object "LorreRelAndroidManager". The method names must match
            // its handlers, and a cancel carries an empty string.
            LorreRel.getInstance().setPurchaseListener(new LorreRelPurchaseListener<LorreRelPurchaseInfo>() {
                @Override
                public void onCancel() {
				    UnityPlayer.UnitySendMessage("LorreRelAndroidManager", "onPurchaseCancel", "");
                }

				@Override
				public void onSuccess(LorreRelPurchaseInfo nPurchaseInfo) {

                    // The BILLING tracking below runs whenever the ad module is in use, and always
                    // before Unity receives onPurchaseSuccess.
                    if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) {
                        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD_IGAW)) {
                            if (LorreRelSDK.SDK.adjustDatas != null && LorreRelSDK.SDK.adjustDatas.size() > 0) {
                                // Map keys are unique, so at most one key matches. Example:
                                // product id "gem_100" with adjustDatas {"gem_100":"abc123"} calls
                                // setAdjustKey("abc123"), and with no match the purchase keeps
                                // whatever adjust key it already had.
                                for (String key : LorreRelSDK.SDK.adjustDatas.keySet()) {
                                    if (nPurchaseInfo.getProductId().equals(key)) {
                                        nPurchaseInfo.setAdjustKey(LorreRelSDK.SDK.adjustDatas.get(key).toString());
                                    }
                                }
                            }
                        }
                        LorreRelAd.getInstance().tracking(LorreRelAdActions.BILLING, nPurchaseInfo);
                    }

                    // The success payload is the purchase info as JSON, sent after any adjust key
                    // has been set on it.
                    UnityPlayer.UnitySendMessage("LorreRelAndroidManager", "onPurchaseSuccess", nPurchaseInfo.toJSONString());
				}

				@Override
				public void onFailure(LorreRelError error) {
                    // A failure sends the error's JSON form.
                    UnityPlayer.UnitySendMessage("LorreRelAndroidManager", "onPurchaseFailure", error.toJSONString());
				}
            });
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the channels first and then to LorreRel, whatever the request code.
        LorreRelChannel.getInstance().onActivityResult(this, requestCode, resultCode, data);

        // LorreRel always sees the result, even if a channel already handled it.
        LorreRel.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the activity is built on the context
        // LorreRelLocale.onAttach returns.
        super.attachBaseContext(LorreRelLocale.onAttach(base));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Chat is started here and stopped in onStop, so it runs only while the activity is
        // visible.
        LorreRelChat.getInstance().start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The activity is handed to LorreRel on every resume, followed by a RESUME tracking event
        // when the ad module is in use.
        LorreRel.getInstance().onResume(this);
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) LorreRelAd.getInstance().tracking(LorreRelAdActions.RESUME);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // PAUSE is tracked after super.onPause, mirroring the RESUME event in onResume.
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) LorreRelAd.getInstance().tracking(LorreRelAdActions.PAUSE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LorreRelChat.getInstance().stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Channels and ads are torn down before LorreRel itself.
        LorreRelChannel.getInstance().onDestroy();
        // Ad teardown is skipped when the ad module is not in use, matching the gate used when ads
        // were added.
        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) LorreRelAd.getInstance().onDestroy();
        LorreRel.getInstance().onDestroy();
    }
}
