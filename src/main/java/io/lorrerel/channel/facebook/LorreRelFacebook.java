/*
 * Implements the login channel interface on top of the Facebook SDK's LoginManager. doInit must
 * run first: it creates the CallbackManager and registers the callback that relays login success,
 * cancel and error to the listener stored by the latest doLogin. doLogin asks for the email and
 * public_profile read permissions. The host activity must then pass its result to doActivityResult
 * so the CallbackManager can fire that callback. doLocalUser reads the profile through a Graph me
 * request on the current access token, and doValidLogin only checks that such a token exists.
 */
package io.lorrerel.channel.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.lorrerel.channel.LorreRelChannelError;
import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import java.util.Arrays;

import org.json.JSONObject;

public class LorreRelFacebook implements LorreRelChannelInterface{

    private CallbackManager callbackManager;
    private LorreRelChannelListener mLoginListener;

    public LorreRelFacebook()
    {
        // Reading the version resource needs LorreRel's application context, so LorreRel must be set
        // up before this is constructed.
        Context context =  LorreRel.getInstance().getApplicationContext();
        String strVersion = context.getResources().getString(R.string.lorrerel_channelfacebook_version);
        Log.i("version", "LorreRelFacebook : " + strVersion );
    }

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("doInit");
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if(mLoginListener!=null) {
                            // Success reports an empty string rather than the token or the
                            // profile; the profile is read separately by doLocalUser.
                            mLoginListener.onSuccess("");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(mLoginListener!=null) mLoginListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Every SDK failure maps to the unknown-error code, with the exception
                        // message as its text.
                        if(mLoginListener!=null) mLoginListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR,exception.getMessage()));
                    }
                });
    }

    @Override
    public void doLogin(Activity activity, int requestCode, @NonNull LorreRelChannelListener loginListener) {
        LorreRelLog.d("doLogin - " + requestCode);
        // Only the latest listener is kept, so a second doLogin before the first completes sends
        // the callbacks to the new listener.
        mLoginListener = loginListener;
        // requestCode is not used here
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email","public_profile"));
    }

    @Override
    public void doLocalUser(final Activity activity, @NonNull final LorreRelListener localUserListener) {
        LorreRelLog.d("doLocalUser");
        Log.d(LorreRelFacebook.class.getSimpleName(), "localuser");
        // The callback runs when the asynchronous request completes, so the listener is called
        // after doLocalUser has returned.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // optString yields "" for missing keys, which the LorreRelUserInfo
                        // constructor keeps as its default.
                        final String id = object.optString("id"); //fbuid
                        final String name = object.optString("name");
                        final String email = object.optString("email");
                        // The picture URL is nested as picture.data.url because the fields
                        // parameter below requests picture.type(large).
                        final String profileUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");

                        if(localUserListener!=null) {
                            localUserListener.onSuccess(new LorreRelUserInfo(id, name, profileUrl, email));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Fields not listed here are absent from the response, and optString turns them into empty
        // strings.
        parameters.putString("fields", "picture.type(large),name,id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void doLogout(Activity activity, @NonNull LorreRelListener logoutListener) {
        LorreRelLog.d("doLogout");
        // Success is reported immediately after logOut returns.
        LoginManager.getInstance().logOut();
        if(logoutListener!=null) logoutListener.onSuccess("");
    }

    @Override
    public void doUnregister(Activity activity) {
        // Nothing is revoked here; only a debug log is written.
        LorreRelLog.d("doUnregister");
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        LorreRelLog.d("doValidLogin");
        // Any non-null current token counts as logged in; its expiry is not checked here.
        if(AccessToken.getCurrentAccessToken()!=null)
            return true;
        return false;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LorreRelLog.d("doActivityResult - " + requestCode + ", " + resultCode);
        // Every result is forwarded regardless of request code, and true is returned each time.
        // callbackManager is null until doInit has run.
        callbackManager.onActivityResult(requestCode,resultCode,intent);
        return true;
    }

}
