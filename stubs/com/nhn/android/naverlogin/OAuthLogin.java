// Stand-in for the Naver login SDK (OAuthLogin): the login screen answers with the account name
// (AccountManager.KEY_ACCOUNT_NAME) or cancels; an answer without an account fails. The profile
// API answers for the token's account.
package com.nhn.android.naverlogin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OAuthLogin {
    public static final String ACTION_LOGIN = "com.nhn.android.naverlogin.LOGIN";
    private static final OAuthLogin instance = new OAuthLogin();

    private String accessToken;
    private String account;
    private String lastErrorCode = "";
    private int requestCode;
    private OAuthLoginHandler handler;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void startOauthLoginActivity(Activity activity, int requestCode, OAuthLoginHandler handler) {
        this.requestCode = requestCode;
        this.handler = handler;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), requestCode);
    }

    /** The login screen's answer; false when it is not for the login started last. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler == null || requestCode != this.requestCode) return false;
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == Activity.RESULT_CANCELED) {
            lastErrorCode = "user_cancel";
        } else if (TextUtils.isEmpty(name)) {
            lastErrorCode = "login_fail";
        } else {
            lastErrorCode = "";
            account = name;
            accessToken = UUID.randomUUID().toString();
        }
        OAuthLoginHandler h = handler;
        handler = null;
        h.run("".equals(lastErrorCode));
        return true;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public void logout(Context context) {
        accessToken = null;
        account = null;
    }

    /** The profile ("/nid/me") of the token's account, or an error result for another token. */
    public String requestApi(Context context, String token, String url) {
        try {
            if (token == null || !token.equals(accessToken) || !url.endsWith("/nid/me")) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            JSONObject profile = new JSONObject()
                    .put("id", String.valueOf(UUID.nameUUIDFromBytes(("naver:" + account).getBytes()).getMostSignificantBits() & Long.MAX_VALUE))
                    .put("nickname", account.split("@")[0])
                    .put("email", account);
            return new JSONObject().put("resultcode", "00").put("message", "success").put("response", profile).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
