/*
 * Implements the login channel interface with Google Sign-In, using the default sign-in options.
 * doInit builds the GoogleSignInClient that doLogin, doLogout and doUnregister use, so it must be
 * called first. doLogin stores the listener and launches the sign-in intent. The host activity
 * then hands the outcome to doActivityResult, which maps cancel, success, a null account or an
 * ApiException onto that listener. doLocalUser and doValidLogin read the account the library last
 * cached, without starting a new sign-in.
 */
package io.lorrerel.channel.google.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelError;
import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

/**
 * Google Signin Api 구현체
 *
 * 참고사항 : 현재 구글사인 버전에서는 LorreRelUserInfo객체 리턴시, 일부유저는  profileUrl이 없다.
 *
 */
public class LorreRelGoogleSignin implements LorreRelChannelInterface {

    /**
     * Stored by doLogin and passed to startActivityForResult. doActivityResult does not read it;
     * it compares against its own computed code.
     */
    private int mRequestCode;
    private GoogleSignInClient mGoogleSignInClient;
    private LorreRelChannelListener mLoginListener;

    public LorreRelGoogleSignin() {
        Context context =  LorreRel.getInstance().getApplicationContext();
        String strVersion = context.getResources().getString(R.string.lorrerel_googlesignin_version);
        Log.i("version", "LorreRelGoogleSignin : " + strVersion );
    }

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("doInit");
        // Only the default options are used; no extra scopes, ID token or email request is added
        // to the builder.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void doLogin(Activity activity, int requestCode, @NonNull LorreRelChannelListener loginListener) {
        LorreRelLog.d("doLogin - "+requestCode);
        mRequestCode = requestCode;
        mLoginListener = loginListener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in the host activity's onActivityResult, which must forward it to
        // doActivityResult.
        activity.startActivityForResult(signInIntent, mRequestCode);
    }

    @Override
    public void doLocalUser(Activity activity, @NonNull LorreRelListener localUserListener) {
        LorreRelLog.d("doLocalUser");

        if(localUserListener!=null) {
            // Returns the account cached from the last sign-in, or null when nobody is signed in.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if(account!=null) {
                Uri profileUrl = account.getPhotoUrl();
                LorreRelUserInfo lorreRelUserInfo = new LorreRelUserInfo(
                        account.getId(),
                        account.getDisplayName(), // 닉네임
                        profileUrl!=null ? profileUrl.toString() : "",
                        account.getEmail()
                );

                localUserListener.onSuccess(lorreRelUserInfo);

            }else {
                // A missing account is reported as a failure with the not-login code, not as a
                // null user.
                localUserListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_LOGIN,"not logined. Did you call login api?"));
            }
        }
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener logoutListener) {
        LorreRelLog.d("doLogout");
        // The Task returned by signOut is not awaited, so the listener hears success before
        // sign-out has finished.
        mGoogleSignInClient.signOut(); //Task<Void>

        if(logoutListener!=null) logoutListener.onSuccess("");
    }

    @Override
    public void doUnregister(Activity activity) {
        LorreRelLog.d("doUnregister");

        // This makes the same call as doLogout and does not revoke access, so the account is only
        // signed out.
        mGoogleSignInClient.signOut();
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        LorreRelLog.d("doValidLogin");

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(account!=null) return true;
        else return false;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LorreRelLog.d("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);

        // 해당 액티비티에서 사용하는 레이트코드가 아닌경우 즉시 본 클래스에서 사용하지 않는것을 리턴
        int REQ_CD = LorreRelChannel.REQUESTCODE_BASE + LorreRelChannelType.GOOGLE.ordinal();
        // Only results for 39720 plus the GOOGLE ordinal are handled, so doLogin must be given
        // that request code, and reordering LorreRelChannelType changes it. Returning false leaves
        // other results to other handlers.
        if( requestCode !=  REQ_CD)
            return false;

        // RESULT_CANCELED is treated as a user cancel without the intent being inspected.
        if(resultCode == Activity.RESULT_CANCELED) { //고객취소
            if(mLoginListener!=null) mLoginListener.onCancel();
        }else {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when the intent reports a failed sign-in, and the
                // catch below turns that into a failure.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                if(mLoginListener!=null)
                {
                    if(account!=null) {
                        LorreRelLog.v("account - " + account.getId());
                        LorreRelLog.v("account - " + account.getEmail());

                        // Success carries an empty string; profile data is read later through
                        // doLocalUser.
                        mLoginListener.onSuccess("");

                    }else {
                        LorreRelLog.d("account is null");
                        mLoginListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR,"account is null"));
                    }
                }else {
                    LorreRelLog.d("login successful but did not set mLoginLister. so event was ignored!");
                }
            }catch (ApiException e){
                // The failure message is the ApiException status code, converted to a string.
                if(mLoginListener!=null) mLoginListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR,"" + e.getStatusCode()));

            }
        }
        // True is returned for every matching request code, even when no listener was set.
        return true;
    }
}
