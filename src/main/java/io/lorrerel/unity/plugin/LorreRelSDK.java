/*
 * Static entry points that forward calls to the ad, login, Naver Cafe, logger and language
 * modules. Each module-specific method first asks Common.isUseLibrary whether that module's class
 * is in use, and does nothing otherwise. Most calls pass the shared m_activity, which
 * LorreRelSDKActivity sets in onCreate, so they work only after that point. setAdjustData fills
 * adjustDatas, which the activity's purchase listener later reads to attach an adjust key to a
 * successful purchase.
 */
package io.lorrerel.unity.plugin;

import android.app.Activity;
import android.support.annotation.UiThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.adjust.LorreRelAdAdjust;
import io.lorrerel.ad.facebook.LorreRelAdFacebook;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelPermission;
import io.lorrerel.logger.LorreRelLogger;
import io.lorrerel.navercafe.LorreRelNaverCafe;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class LorreRelSDK implements Const
{
	/**
	 * The fields are protected static so LorreRelSDKActivity, in the same package, can set
	 * m_activity and read adjustDatas.
	 */
	public static class SDK {
        /**
         * Set in LorreRelSDKActivity.onCreate. Methods that use it throw NullPointerException if
         * called before then.
         */
        protected static Activity m_activity = null;
        protected static LorreRelPermission mPermission = null;
        /**
         * Maps a product id to a value; it stays null until setAdjustData parses JSON, and each
         * successful parse replaces the whole map.
         */
        protected static Map<String, Object> adjustDatas;

        /**
         * If the ad module is not in use, the sandbox flag is dropped silently rather than stored
         * for later.
         */
        public static void setSandbox(boolean sandbox) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) {
                LorreRelAd.getInstance().setSandbox(sandbox);
            }
        }

        /**
         * Same gate as setSandbox: with no ad module in use, the action and target are discarded.
         */
        public static void tracking(LorreRelAdActions action, Object target) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD))
            {
                LorreRelAd.getInstance().tracking(action, target);
            }
        }

        public static void addAd(String adType) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD))
            {
                // A null adType throws NullPointerException in a String switch. onCreate already
                // adds these ads when their modules are present, so calling this as well passes a
                // second instance to LorreRelAd.addAd.
                switch (adType) {
                    case AD_ADJUST:
                        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD_ADJUST)) {
                            LorreRelAd.getInstance().addAd(new LorreRelAdAdjust());
                        }
                        break;
                    case AD_FACEBOOK:
                        if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD_FACEBOOK)) {
                            LorreRelAd.getInstance().addAd(new LorreRelAdFacebook());
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @UiThread
        public static void login(final LorreRelChannelType channelType, final LorreRelChannelListener<LorreRelUserInfo> listener) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRelChannel.getInstance().login(m_activity, channelType, listener);
                }
            });

        }
        /**
         * This and the naverCafe methods below are no-ops when the Naver Cafe module is not in
         * use. Those that pass m_activity need onCreate to have run first.
         */
        public static void naverCafeInit() {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
               LorreRelNaverCafe.getInstance().init(m_activity);
            }
        }
        public static void naverCafeInitGlobal()
        {
             if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().initGlobal(m_activity);
            }
        }
        public static void naverCafeSetChannelCode(String channelCode) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().setChannelCode(channelCode);
            }
        }

        public static void naverCafeSetUserId(String userId) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().setUserId(m_activity, userId);
            }
        }
        public static void naverCafeSetUseScreenshot(boolean value) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().setUseScreenshot(m_activity, value);
            }
        }

        public static void naverCafeSetWidgetEnable(boolean value) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().setWidgetEnable(m_activity, value);
            }
        }
        
        public static void naverCafeStartAllImages() {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startAllImages(m_activity);
            }
        }
        public static void naverCafeStartHome() {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startHome(m_activity);
            }
        }

        public static void naverCafeStartImageWrite(String path) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startImageWrite(m_activity, path);
            }
        }

        public static void naverCafeStartMenu(int menuId) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startMenu(m_activity, menuId);
            }
        }

        public static void naverCafeStartVideoWrite(String path) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startVideoWrite(m_activity, path);
            }
        }
        public static void naverCafeStartWrite() {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startWrite(m_activity);
            }
        }
        public static void naverCafeStartAllVideos() {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().startAllVideos(m_activity);
            }
        }
        public static void naverCafeSetUseVideoRecord(boolean value) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_NAVERCAFE)) {
                LorreRelNaverCafe.getInstance().setUseVideoRecord(m_activity, value);
            }
        }
        /**
         * Uses the activity's Application rather than the activity itself, as onCreate does when
         * it initialises the logger.
         */
        public static void loggerInit() {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_LOGGER)) {
                LorreRelLogger.init(m_activity.getApplication());
            }
        }

        /**
         * Example: index 1 selects Locale.ENGLISH, and 0, 5 or -1 all select Locale.KOREAN. Unlike
         * the other methods, this one is not gated on any module.
         */
        public static void setLanguage( int index )
        {
            Locale locale = null;
            switch( index )
            {
                case LOCALE_KOREAN:
                    locale = Locale.KOREAN;
                    break;
                case LOCALE_ENGLISH:
                    locale = Locale.ENGLISH;
                    break;
                default:
                    locale = Locale.KOREAN;
                    break;
            }
            LorreRel.getInstance().setLanguage(locale);
        }
        /**
         * Parses only when both the ad core and the Adjust module are in use. A parse failure is
         * printed and swallowed, leaving the previous adjustDatas in place.
         */
        public static void setAdjustData(String json) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD) && Common.getInstance().isUseLibrary(LIB_LORREREL_AD_ADJUST)) {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // Map<String, Object> instead of a raw map.
                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    // Example: {"gem_100":"abc123"} maps gem_100 to "abc123". With Gson's default
                    // handling for Object values, {"gem_100":7} stores the Double 7.0, and its
                    // toString in the purchase listener gives "7.0".
                    adjustDatas = gson.fromJson(json, type);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
	}
}
