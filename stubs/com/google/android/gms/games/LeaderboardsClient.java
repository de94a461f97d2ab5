// Stand-in for Google Play Games' leaderboards client: keeps each player's best score per board.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    /** Best score per "player/leaderboard". */
    public static final Map<String, Long> scores = new HashMap<>();
    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.later(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        String key = playerId + "/" + leaderboardId;
        synchronized (scores) {
            // Keeps the higher score only; real leaderboards may rank lower scores as better.
            if (!scores.containsKey(key) || scores.get(key) < score) scores.put(key, score);
        }
    }
}
