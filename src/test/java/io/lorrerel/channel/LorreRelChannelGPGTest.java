/*
 * Robolectric tests for Play Games support in LorreRelChannel. With enableGPG(true), a guest login
 * or a showLeaderboard call first starts a sign-in screen under REQUESTCODE_BASE + 2. Achievement
 * and score calls reach the games clients only after that sign-in. guestWithGPG drives such a
 * login, waits for the screen to appear, checks its request code and answers it.
 */
package io.lorrerel.channel;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LorreRelChannelGPGTest extends ChannelTestBase {

    /** A guest login with GPG on: the Play Games sign-in screen follows, answered as given. */
    private Login guestWithGPG(int resultCode, String account) throws InterruptedException {
        // GPG is enabled before each login so that the Play Games screen joins the guest flow.
        channel.enableGPG(true);
        Login login = new Login();
        channel.login(activity, LorreRelChannelType.GUEST, login);
        // The screen may not be started by the time login returns, so the helper polls for it
        // before reading its request code.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(LorreRelChannel.REQUESTCODE_BASE + 2, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(resultCode, account);
        return await(login);
    }

    @Test
    public void loginWithGPGSignsInToPlayGamesToo() throws Exception {
        ready();
        // a cancelled Play Games sign-in still completes the login
        Login cancelled = guestWithGPG(RESULT_CANCELED, null);
        // The guest is signed in as the sdk's own member.
        assertEquals(sdk.getMemberId(), cancelled.user().getMemberid());

        Login login = guestWithGPG(RESULT_OK, "kim@example.com");
        // Signing in to Play Games afterwards keeps the same member.
        assertEquals(cancelled.user().getMemberid(), login.user().getMemberid());
        // signed in to Play Games now: the next login shows no screen
        Login again = new Login();
        channel.login(activity, LorreRelChannelType.GUEST, again);
        assertEquals("success", await(again).event);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void achievementsAndLeaderboards() throws Exception {
        ready();
        Login off = new Login();
        // Before any Play Games sign-in, loadAchievements gets no answer and unlockAchievement is
        // dropped.
        channel.loadAchievements(activity, off);
        channel.unlockAchievement(activity, "ignored");
        assertNull(off.event);

        guestWithGPG(RESULT_OK, "gpg-player@example.com");
        channel.unlockAchievement(activity, "first_win");
        channel.incrementAchievement(activity, "ten_wins", 3);
        // Increments accumulate steps. The 3 is kept and the -5 is ignored, so ten_wins shows 3
        // steps and stays locked.
        channel.incrementAchievement(activity, "ten_wins", -5);
        Login loaded = new Login();
        channel.loadAchievements(activity, loaded);
        // Achievements come back as a JSON array string in the listener's value.
        assertEquals("[{\"id\":\"first_win\",\"unlocked\":true,\"steps\":0},{\"id\":\"ten_wins\",\"unlocked\":false,\"steps\":3}]", await(loaded).value);

        channel.showAchievement(activity);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        channel.submitScoreLeaderboard(activity, "stage", 50);
        // The stored score stays 50 after a later 30, and the negative score is never stored.
        channel.submitScoreLeaderboard(activity, "stage", 30);
        channel.submitScoreLeaderboard(activity, "negative", -1);
        assertEquals(50L, (long) LeaderboardsClient.scores.get(playerKey("stage")));
        assertNull(LeaderboardsClient.scores.get(playerKey("negative")));
    }

    @Test
    public void showLeaderboardSignsInToPlayGamesFirst() throws Exception {
        ready();
        channel.enableGPG(true);
        // With GPG on and no Play Games sign-in, showLeaderboard starts the sign-in screen first.
        // Answering it leads on to the leaderboards screen.
        channel.showLeaderboard(activity);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(LorreRelChannel.REQUESTCODE_BASE + 2, signIn.requestCode);
        answer(RESULT_OK, "gpg-board@example.com");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Scores are keyed by the signed-in account id and the board name.
     */
    private String playerKey(String board) {
        return com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(activity).getId() + "/" + board;
    }
}
