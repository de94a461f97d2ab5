// Stand-in for the Facebook SDK's Graph API "me" request: answers, on the main thread, the
// requested fields (id, name, email, picture) of the token's user; null without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No network is used here: the answer is built from the token and posted to the main looper,
     * so it arrives only when that looper runs. Without a token the object is null and the
     * response carries no error, where the Graph API would return one.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = accessToken == null ? null : me();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject me() {
        // The name is the account's part before the @, and the picture URL uses a made-up scheme
        // with the user id rather than a real image address.
        String name = accessToken.accountName.split("@")[0];
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                // Modifiers such as picture.type(large) are cut off and unknown fields are
                // skipped, where the Graph API would apply the modifier or reject the field.
                String key = field.split("[.(]")[0].trim();
                if ("id".equals(key)) me.put("id", accessToken.getUserId());
                else if ("name".equals(key)) me.put("name", name);
                else if ("email".equals(key)) me.put("email", accessToken.accountName);
                else if ("picture".equals(key)) me.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", "fb-picture://" + accessToken.getUserId())));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
