// Stand-in for Google Play Games services: achievements and leaderboards of the signed-in
// player, kept in memory per account. Sign-in goes through the Google Sign-In stand-in. Tasks
// complete later on the main thread, as the real client's do.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("games_lite");

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getId());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account.getId());
    }

    /** A task that gets its result on the main thread's next turn. */
    static <T> Task<T> later(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }
}
