/*
 * Implements a login channel over Google Play Games sign-in. doInit must run first, since it
 * builds the client used by login and logout. doLogin starts the sign-in screen and stores the
 * listener, and doActivityResult later completes that listener from the result. The other methods
 * look up the signed-in account each time. When there is no account with the games scope, they
 * fail through a listener or do nothing.
 */
package io.lorrerel.channel.google.playgame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelError;
import io.lorrerel.channel.LorreRelChannelGPGInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Google Play Games channel: the games sign-in, achievements and leaderboards.
 */
public class LorreRelGooglePlaygame implements LorreRelChannelGPGInterface {
    /**
     * GOOGLEPLAY is ordinal 2, so this is REQUESTCODE_BASE + 2.
     */
    private static final int RC_LOGIN = LorreRelChannel.REQUESTCODE_BASE + LorreRelChannelType.GOOGLEPLAY.ordinal();
    /**
     * Used for the achievement and leaderboard screens; doActivityResult does not claim this code.
     */
    private static final int RC_UI = 39790;

    /**
     * Null until doInit runs.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Kept between doLogin and the matching activity result; a later doLogin replaces it.
     */
    private LorreRelChannelListener mLoginListener;

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("doInit");
        mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    private GoogleSignInAccount account(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Returns the last account only when it holds the games-lite scope, else null.
        return GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE) ? account : null;
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        return account(activity) != null;
    }

    @Override
    public void doLogin(Activity activity, int requestCode, LorreRelChannelListener loginListener) {
        LorreRelLog.d("doLogin - " + requestCode);
        mLoginListener = loginListener;
        // The result is recognised only when requestCode equals RC_LOGIN, since doActivityResult
        // matches that code alone.
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), requestCode);
    }

    @Override
    public void doLocalUser(Activity activity, LorreRelListener localUserListener) {
        GoogleSignInAccount account = account(activity);
        if (account == null) {
            localUserListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_LOGIN, "not logined. Did you call login api?"));
        } else {
            Uri photo = account.getPhotoUrl();
            // A missing photo becomes an empty string, not null.
            localUserListener.onSuccess(new LorreRelUserInfo(account.getId(), account.getDisplayName(), photo != null ? photo.toString() : "", account.getEmail()));
        }
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener logoutListener) {
        LorreRelLog.d("doLogout");
        // Sign-out runs asynchronously; the listener is told success with "" without waiting for
        // it.
        mGoogleSignInClient.signOut();
        if (logoutListener != null) logoutListener.onSuccess("");
    }

    @Override
    public void doUnregister(Activity activity) {
        mGoogleSignInClient.signOut();
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // false lets other channels handle results that are not this sign-in.
        if (requestCode != RC_LOGIN) return false;
        // The result is consumed even when no listener is waiting.
        if (mLoginListener == null) return true;
        if (resultCode == Activity.RESULT_CANCELED) {
            mLoginListener.onCancel();
        } else {
            try {
                // getResult throws ApiException when sign-in failed; on success the account itself
                // is discarded and only "" is delivered.
                GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                mLoginListener.onSuccess("");
            } catch (ApiException e) {
                // Only the numeric status code is passed on, as text.
                mLoginListener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR, "" + e.getStatusCode()));
            }
        }
        return true;
    }

    @Override
    public void doLoadAchievements(Activity activity, final LorreRelChannelListener listener) {
        GoogleSignInAccount account = account(activity);
        if (account == null) {
            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_ACHEIVEMENT_ERROR, "not logined."));
            return;
        }
        // load(false) allows cached data rather than forcing a reload from the server.
        Games.getAchievementsClient(activity, account).load(false).addOnCompleteListener(new OnCompleteListener<List<AchievementsClient.Achievement>>() {
            @Override
            public void onComplete(Task<List<AchievementsClient.Achievement>> task) {
                try {
                    JSONArray arr = new JSONArray();
                    // getResult throws if the load failed, which the catch turns into a failure
                    // callback.
                    for (AchievementsClient.Achievement a : task.getResult()) {
                        // Each achievement becomes an object such as
                        // {"id":"a1","unlocked":true,"steps":3}; steps is the current step count.
                        arr.put(new JSONObject().put("id", a.getAchievementId())
                                .put("unlocked", a.getState() == AchievementsClient.Achievement.STATE_UNLOCKED)
                                .put("steps", a.getCurrentSteps()));
                    }
                    listener.onSuccess(arr.toString());
                } catch (Exception e) {
                    listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_ACHEIVEMENT_ERROR, e.getMessage()));
                }
            }
        });
    }

    /**
     * Only success is handled, so a failure to get the screen's intent shows nothing and reports
     * nothing.
     */
    private void show(final Activity activity, Task<Intent> intentTask) {
        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent result) {
                activity.startActivityForResult(result, RC_UI);
            }
        });
    }

    @Override
    public void doAchievement(Activity activity) {
        GoogleSignInAccount account = account(activity);
        // Without a signed-in games account this and the methods below do nothing.
        if (account != null) show(activity, Games.getAchievementsClient(activity, account).getAchievementsIntent());
    }

    @Override
    public void doAchievementUnlock(Activity activity, String achievementId) {
        GoogleSignInAccount account = account(activity);
        if (account != null) Games.getAchievementsClient(activity, account).unlock(achievementId);
    }

    @Override
    public void doAchievementIncrement(Activity activity, String achievementId, int count) {
        GoogleSignInAccount account = account(activity);
        // count is added to the achievement's current steps.
        if (account != null) Games.getAchievementsClient(activity, account).increment(achievementId, count);
    }

    @Override
    public void doLeaderboard(Activity activity) {
        GoogleSignInAccount account = account(activity);
        if (account != null) show(activity, Games.getLeaderboardsClient(activity, account).getAllLeaderboardsIntent());
    }

    @Override
    public void doLeaderboardSubmitScore(Activity activity, String leaderboardId, int score) {
        GoogleSignInAccount account = account(activity);
        // The score is submitted without waiting for a result.
        if (account != null) Games.getLeaderboardsClient(activity, account).submitScore(leaderboardId, score);
    }
}
