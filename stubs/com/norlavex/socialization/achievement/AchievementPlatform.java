// Stand-in for the achievements platform, which cannot be had here. It keeps each player's
// unlocked achievements and step counts (SharedPreferences) and shows them in a plain dialog.
package com.norlavex.socialization.achievement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

public class AchievementPlatform {
    private final SharedPreferences prefs;
    private String playerId = null;

    public AchievementPlatform(Context context) {
        prefs = context.getSharedPreferences("ags_stub_achievements", Context.MODE_PRIVATE);
    }

    public void signIn(String playerId) {
        this.playerId = playerId;
    }

    public void signOut() {
        playerId = null;
    }

    public boolean isSignedIn() {
        return playerId != null;
    }

    public void unlock(String achievementId) {
        prefs.edit().putBoolean(playerId + "/unlocked/" + achievementId, true).apply();
    }

    public void increment(String achievementId, int count) {
        String key = playerId + "/steps/" + achievementId;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + count).apply();
    }

    /**
     * One line per achievement of the signed-in player: "id: unlocked" or "id: n steps".
     */
    public void show(Activity activity) {
        Map<String, String> lines = new TreeMap<String, String>();
        String prefix = playerId + "/";
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }
            String[] parts = entry.getKey().substring(prefix.length()).split("/", 2);
            String state = parts[0].equals("unlocked") ? "unlocked" : entry.getValue() + " steps";
            lines.put(parts[1], lines.containsKey(parts[1]) ? lines.get(parts[1]) + ", " + state : state);
        }
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> line : lines.entrySet()) {
            message.append(line.getKey()).append(": ").append(line.getValue()).append('\n');
        }
        new AlertDialog.Builder(activity)
                .setTitle("Achievements")
                .setMessage(message.toString().trim())
                .setPositiveButton("Close", null)
                .show();
    }
}
