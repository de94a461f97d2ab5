package io.lorrerel.channel;

import android.app.Activity;

/**
 * Google Play Games achievements and leaderboards, offered by the GOOGLEPLAY channel.
 */
public interface LorreRelChannelGPGInterface extends LorreRelChannelInterface {
    /** Success delivers the achievements as a JSON array string. */
    void doLoadAchievements(Activity activity, LorreRelChannelListener listener);

    void doAchievement(Activity activity);

    void doAchievementUnlock(Activity activity, String achievementId);

    void doAchievementIncrement(Activity activity, String achievementId, int count);

    void doLeaderboard(Activity activity);

    void doLeaderboardSubmitScore(Activity activity, String leaderboardId, int score);
}
