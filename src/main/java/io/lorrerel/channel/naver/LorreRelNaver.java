/*
 * Signs in through the Naver OAuthLogin singleton and reads the signed-in user's profile. doLogin
 * starts the SDK's login activity and turns its callback into success, cancel or failure on the
 * listener kept in mLoginListener. doActivityResult must pass activity results on so the SDK can
 * finish. A session counts as valid while the SDK holds a non-empty access token. doLocalUser
 * fetches the profile on a new thread and hands the result back on the UI thread.
 */
package io.lorrerel.channel.naver;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import io.lorrerel.channel.LorreRelChannelError;
import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import org.json.JSONObject;

/**
 * Naver login channel. The profile is read from Naver's profile API on a worker thread.
 */
public class LorreRelNaver implements LorreRelChannelInterface {
    private static final String PROFILE_URL = "https://openapi.naver.com/v1/nid/me";

    /**
     * Replaced on every doLogin. The SDK callback reads this field at call time, not the
     * parameter, so a pending callback reports to whichever listener was set last.
     */
    private LorreRelChannelListener mLoginListener;

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("doInit");
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        return !TextUtils.isEmpty(OAuthLogin.getInstance().getAccessToken(activity));
    }

    @Override
    public void doLogin(final Activity activity, int requestCode, LorreRelChannelListener loginListener) {
        LorreRelLog.d("doLogin - " + requestCode);
        mLoginListener = loginListener;
        OAuthLogin.getInstance().startOauthLoginActivity(activity, requestCode, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                // With no listener the login result is dropped.
                if (mLoginListener == null) return;
                // Read before branching. Only the code "user_cancel" counts as a cancel; any other
                // code is passed on as the failure message.
                String code = OAuthLogin.getInstance().getLastErrorCode(activity);
                // No token is passed on; the caller reads it from the SDK, as doValidLogin does.
                if (success) mLoginListener.onSuccess("");
                else if ("user_cancel".equals(code)) mLoginListener.onCancel();
                else mLoginListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR, code));
            }
        });
    }

    @Override
    public void doLocalUser(final Activity activity, final LorreRelListener localUserListener) {
        final String token = OAuthLogin.getInstance().getAccessToken(activity);
        // Checked on the calling thread, so a missing session fails at once without starting a
        // thread.
        if (TextUtils.isEmpty(token)) {
            localUserListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_LOGIN, "not logined. Did you call login api?"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The API request runs on this worker thread, off the UI thread.
                String body = OAuthLogin.getInstance().requestApi(activity, token, PROFILE_URL);
                JSONObject profile = null;
                // A parse exception is logged and leaves profile null. A body without a "response"
                // object also gives null; both end in onFailure.
                try {
                    profile = new JSONObject(body).optJSONObject("response");
                } catch (Exception e) {
                    LorreRelLog.e("naver profile", e);
                }
                // A final copy so the UI-thread runnable can capture it.
                final JSONObject p = profile;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (p == null) {
                            localUserListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR, "profile failed"));
                        } else {
                            // optString gives "" for a field the profile lacks, so a missing email
                            // becomes an empty string, not null.
                            localUserListener.onSuccess(new LorreRelUserInfo(p.optString("id"), p.optString("nickname"), p.optString("profile_image"), p.optString("email")));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener logoutListener) {
        LorreRelLog.d("doLogout");
        OAuthLogin.getInstance().logout(activity);
        // The listener is optional and is told of success right after the SDK logout call.
        if (logoutListener != null) logoutListener.onSuccess("");
    }

    @Override
    public void doUnregister(Activity activity) {
        OAuthLogin.getInstance().logout(activity);
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The SDK's return value tells the caller whether it handled this result.
        return OAuthLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
