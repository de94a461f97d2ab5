// Stand-in for Google Play Games' achievements client: unlocks and steps are kept per player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final Map<String, Map<String, Achievement>> players = new HashMap<>();
    private final Map<String, Achievement> achievements;

    AchievementsClient(String playerId) {
        synchronized (players) {
            if (!players.containsKey(playerId)) players.put(playerId, new LinkedHashMap<String, Achievement>());
            achievements = players.get(playerId);
        }
    }

    private Achievement get(String id) {
        if (!achievements.containsKey(id)) achievements.put(id, new Achievement(id));
        return achievements.get(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.later(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        get(id).state = Achievement.STATE_UNLOCKED;
    }

    /**
     * Steps only add up, with no total, so an incremental achievement never unlocks here; Play
     * Games unlocks it when its steps reach the total.
     */
    public void increment(String id, int steps) {
        get(id).steps += steps;
    }

    /**
     * forceReload is ignored here.
     */
    public Task<List<Achievement>> load(boolean forceReload) {
        return Games.later(new ArrayList<>(achievements.values()));
    }

    public static class Achievement {
        public static final int STATE_UNLOCKED = 0;
        public static final int STATE_REVEALED = 1;
        private final String id;
        int state = STATE_REVEALED;
        int steps;

        Achievement(String id) {
            this.id = id;
        }

        public String getAchievementId() { return id; }

        public int getState() { return state; }

        public int getCurrentSteps() { return steps; }
    }
}
