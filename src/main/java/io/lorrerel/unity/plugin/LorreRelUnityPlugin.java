/*
 * Exposes static methods that Unity scripts call to drive the SDK's login, account, linking,
 * coupon, purchase, push, ad tracking and web-view features. Asynchronous calls wrap their result
 * in a listener that forwards it to one Unity GameObject through UnitySendMessage, using a
 * separate method name for each outcome and a JSON string or an empty string as payload. Calls
 * that open UI or start linking are posted to the activity's UI thread with runOnUiThread; the
 * rest call the SDK on the caller's thread. Enum arguments arrive as constant-name strings and are
 * converted with valueOf. SDK.m_activity must be set before any method that uses it.
 */
package io.lorrerel.unity.plugin;

import android.support.annotation.UiThread;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.channel.LorreRelAppStatusChannelListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppCloseListener;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLocalPushBuilder;
import io.lorrerel.common.LorreRelPurchaseDetailList;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelUnityPlugin implements Const
{

	/**
	 * Every UnitySendMessage call targets this name, so the running scene needs a GameObject named
	 * exactly this for any callback to arrive.
	 */
	static final String ListenerNameForUnity = "LorreRelAndroidManager";

	/**
	 * Static calls not declared here, such as the two-argument SDK.login and
	 * LorreRelSDK.SDK.tracking, resolve to the parent class.
	 */
	public static class SDK extends LorreRelSDK.SDK {

		private static String[] PERMISSIONS;
		private static final String TAG = "LorreRelUnityPlugin";
		private static int grantedPermissionCount = 0;
		private static int deniedPermissionCount = 0;

		@UiThread
		public static String getLastLoginType() {
			// Returns the enum constant's name, the same form that login, isLinked and the linking
			// methods accept, so the value can be passed straight back.
			return LorreRelChannel.getInstance().getLastLoginType().name();
		}

		/**
		 * loginType must be an exact LorreRelChannelType constant name. valueOf throws on any other
		 * string or on null, and this happens before any login starts.
		 */
		public static void login(final String loginType) {
			// The app-status listener adds onNeedUpdate and onMainternance, so one login ends in
			// one of five Unity messages; onLoginCancel sends an empty string and the others send
			// the object's toJSONString.
			LorreRelChannelListener listener = new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {

				@Override
				public void onNeedUpdate(LorreRelAppStatus lorreRelAppStatus) {
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onNeedUpdate", lorreRelAppStatus.toJSONString());
				}

				@Override
				public void onMainternance(LorreRelAppStatus lorreRelAppStatus) {
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onMainternance", lorreRelAppStatus.toJSONString());
				}

				@Override
				public void onCancel() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginCancel", "");
				}

				@Override
				public void onSuccess(LorreRelUserInfo userInfo) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginSuccess", userInfo.toJSONString());
				}

				@Override
				public void onFailure(LorreRelError error) {

					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginFailure", error.toJSONString());
				}
			};

			LorreRelChannelType eLoginType = LorreRelChannelType.valueOf(loginType);

			// Runs on the caller's thread; unlike the linking methods, login is not posted through
			// runOnUiThread here.
			SDK.login(eLoginType, listener);
		}

		public static void deleteMember() {

			// Runs on the caller's thread and reports only through the onDeleteMember* messages.
			LorreRelChannel.getInstance().deleteMember(SDK.m_activity, new LorreRelCommonListener() {
				@Override
				public void onSuccess() {
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onDeleteMemberSuccess","");
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onDeleteMemberFailure", error.toJSONString());
				}
			});
		}
			
		public static void logout() {
			LorreRelChannel.getInstance().logout(SDK.m_activity, new LorreRelCommonListener() {
				@Override
				public void onSuccess() {

					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onLogoutSuccess", "");
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onLogoutFailure", error.toJSONString());

				}
			});
		}

		public static void tracking(String adAction, String data) {

			// When the ad library is not in use the event is logged and dropped, and no Unity
			// message is sent.
			if(!Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) {
				Log.e(TAG, "Not set ad library yet. ignored!");
			} else {

				try {


					// adAction must be a LorreRelAdActions constant name. An unknown name throws
					// IllegalArgumentException, which the JSONException catch below does not
					// cover.
					LorreRelAdActions adActions = LorreRelAdActions.valueOf(adAction);
					// data must be JSON object text; malformed text throws JSONException, which is
					// caught and printed, and nothing is tracked. Missing keys take opt* defaults:
					// 0, "" or false. For example, {"level":5} tracks level 5 with adjustKey "".
					JSONObject object = new JSONObject(data);
					// Only these three actions build a payload; any other constant the enum may
					// hold is parsed but not tracked.
					switch(adActions) {
						case LEVEL:
							LorreRelSDK.SDK.tracking(LorreRelAdActions.LEVEL,
									new LorreRelAdLevelBuilder()
										.setLevel(object.optInt("level"))
										.setAdjustKey(object.optString("adjustKey"))
										.build());
							break;
						case EVENT:
							LorreRelSDK.SDK.tracking(LorreRelAdActions.EVENT,
									new LorreRelAdEventBuilder()
										.setEvent(object.optString("event"))
										.setAdjustKey(object.optString("adjustKey"))
										.build());
							break;
						case TUTORIAL_COMPLETE:
							// Success is read from the "isSuccess" key, and a missing key counts
							// as false.
							LorreRelSDK.SDK.tracking(LorreRelAdActions.TUTORIAL_COMPLETE,
									new LorreRelAdTutorialBuilder()
										.setContentId(object.optString("contentId"))
										.setContentData(object.optString("contentData"))
										.setSuccess(object.optBoolean("isSuccess"))
										.setAdjustKey(object.optString("adjustKey"))
										.build());
							break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Synchronous getters like this return their value directly to the Unity caller instead of
		 * through UnitySendMessage.
		 */
		public static String getConfigs() {
			return LorreRel.getInstance().getConfigs().toString();
		}

		public static String getConfig(String key) {
			return LorreRel.getInstance().getConfig(key);
		}

		public static void coupon(String coupon) {
			LorreRel.getInstance().coupon(coupon, new LorreRelListener<String>() {
				@Override
				public void onSuccess(String message) {
					// Success sends the raw message string, not JSON, while failure sends the
					// error's JSON.
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onCouponSuccess", message);
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onCouponFailure", error.toJSONString());
				}
			});
		}

		public static void purchase(final String productId, final String uniqueId) {
			// No listener is passed, so this method sends no Unity message of its own.
			SDK.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LorreRel.getInstance().purchase(productId, uniqueId);
				}
			});
		}

		public static String getLanguage() {
			return LorreRel.getInstance().getLanguage();
		}

		public static String getPurchaseItems() {
			LorreRelPurchaseDetailList details = LorreRel.getInstance().getPurchaseDetailList();
			// No billing before the first sign-in: an empty list.
			return details == null ? "[]" : details.toJSONString();
		}

		public static boolean isLinked(String linkType) {
			// An unknown linkType throws from valueOf before the SDK is asked.
			return LorreRelChannel.getInstance().isLinked(LorreRelChannelType.valueOf(linkType));
		}

		public static String getLinkedList() {
			return LorreRelChannel.getInstance().getLinkedList().toString();
		}

		public static void createLinking(String linkType) {
			// valueOf runs on the caller's thread before posting, so a bad name throws to the
			// Unity caller and not inside the UI-thread task.
			final LorreRelChannelType type = LorreRelChannelType.valueOf(linkType);
			SDK.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// m_activity here is the same field as SDK.m_activity; linking ends in one of
					// three messages: cancel, success with user JSON, or failure with error JSON.
					LorreRelChannel.getInstance().createLinking(m_activity, type, new LorreRelChannelListener<LorreRelUserInfo>() {


						@Override
						public void onCancel() {
							UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onCreateLinkingCancel", "");
						}

						@Override
						public void onSuccess(LorreRelUserInfo userInfo) {
							UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onCreateLinkingSuccess", userInfo.toJSONString());
						}

						@Override
						public void onFailure(LorreRelError error) {
							UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onCreateLinkingFailure", error.toJSONString());

						}
					});
				}
			});
		}

		public static void deleteLinking(String linkType) {
			final LorreRelChannelType type = LorreRelChannelType.valueOf(linkType);
			SDK.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LorreRelChannel.getInstance().deleteLinking(m_activity, type, new LorreRelCommonListener() {
						@Override
						public void onSuccess() {
							UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onDeleteLinkingSuccess", "");
						}

						@Override
						public void onFailure(LorreRelError error) {
							UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onDeleteLinkingFailure", error.toJSONString());
						}
					});
				}
			});
		}

		public static int sendLocalPush(String date, String title, String message) {
			// Returns the SDK's int result synchronously; cancelLocalPush takes an int push id.
			return LorreRel.getInstance().sendLocalPush(
					new LorreRelLocalPushBuilder(SDK.m_activity)
							.setTitle(title)
							.setMessage(message)
							.setDateString(date)
							.build()
			);
		}

		public static boolean cancelLocalPush(int pushId) {
			LorreRel.getInstance().cancelLocalPush(SDK.m_activity, pushId);
			// Returns true whatever the SDK did, so the caller cannot learn from it whether a push
			// was cancelled.
			return true;
		}

		public static void setPush(boolean pushEnable) {
			// Each push setter has its own message pair (onPush*, onPushNight*, onPushAd*,
			// onPushStatus*), so Unity can tell which request finished.
			LorreRel.getInstance().setPushEnable(pushEnable, new LorreRelCommonListener() {
				@Override
				public void onSuccess() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushSuccess", "");
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushFailure", error.toJSONString());
				}
			});
		}

		public static void setPushNightStatus(boolean pushEnable) {
			LorreRel.getInstance().setNightPushEnable(pushEnable, new LorreRelCommonListener() {
				@Override
				public void onSuccess() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushNightSuccess", "");
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushNightFailure", error.toJSONString());
				}
			});
		}

		public static void setPushAdStatus(boolean pushEnable) {
			LorreRel.getInstance().setAdPushEnable(pushEnable, new LorreRelCommonListener() {
				@Override
				public void onSuccess() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushAdSuccess", "");
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushAdFailure", error.toJSONString());
				}
			});
		}

		public static void setPushStatus(boolean pushEnable, boolean nightPushEnable, boolean adPushEnable) {
			// Sets all three flags in one SDK call and reports once through onPushStatus*.
			LorreRel.getInstance().setPushEnable(pushEnable, nightPushEnable, adPushEnable, new LorreRelCommonListener() {
				@Override
				public void onSuccess() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushStatusSuccess", "");
				}

				@Override
				public void onFailure(LorreRelError error) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushStatusFailure", error.toJSONString());
				}
			});
		}

		public static String getPushStatus() {
			return LorreRel.getInstance().getPushStatus().toString();
		}

		public static void showNoticeWebView() {
			// These web-view methods log under "unity-bridge", not under TAG.
			Log.i("unity-bridge", "showNoticeWebView");
			SDK.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LorreRel.getInstance().showNoticeWebView(SDK.m_activity);
				}
			});
		}

		public static void showWebView(final String url) {
			Log.i("unity-bridge", "showWebView " + url);
			SDK.m_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LorreRel.getInstance().showWebView(SDK.m_activity, url, true);
				}
			});
		}

		public static void showCSWebView() {
			Log.i("unity-bridge", "showCSWebView");
			SDK.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LorreRel.getInstance().showCSWebView(SDK.m_activity);
				}
			});
		}

		public static void showAppStatusPopup(final String status) {
			Log.i("unity-bridge", "showAppStatusPopup - " + status);
			SDK.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The "type" field selects the popup: "maintenance" uses message and url;
						// "needupdate" uses message, both version strings and both version codes.
						// For example, {"type":"maintenance","message":"m"} gets url "". Any other
						// or missing type leaves appStatus null, so nothing is shown and no
						// message is sent. Malformed JSON is caught and printed.
						JSONObject statusObj = new JSONObject(status);

						LorreRelAppStatus appStatus = null;

						if( statusObj.optString("type").equals("maintenance")) {
							appStatus = new LorreRelAppStatus(statusObj.optString("message"), statusObj.optString("url") );
						} else if( statusObj.optString("type").equals("needupdate")) {
							appStatus = new LorreRelAppStatus( statusObj.optString("message")
									, statusObj.optString("currentAppVersion")
									, statusObj.optString("updateAppVersion")
									, statusObj.optInt("currentAppVersionCode")
									, statusObj.optInt("updateAppVersionCode") );
						}

						if( appStatus != null ) {
							LorreRel.getInstance().showAppStatusPopup(SDK.m_activity, appStatus, new LorreRelAppCloseListener() {
								@Override
								public void onClose() {
									// Sent when the user closes the popup, with an empty payload.
									UnityPlayer.UnitySendMessage( ListenerNameForUnity, "onAppClose", "");
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
