// Stand-in for the Papaya Social score service. No network is reached: the scores set are kept
// per board in memory, and showing the social page or a board shows them in a Toast.
package com.papaya.social;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.TreeMap;

public class PPYSocial {

    /** What the app tells the service about itself. */
    public abstract static class Config {
        public abstract String getApiKey();

        public abstract String getPreferredLanguage();
    }

    private static final Map<String, Integer> scores = new TreeMap<String, Integer>();
    private static Config config;

    public static synchronized void initWithConfig(Context context, Config c) {
        config = c;
    }

    /** Keeps the latest score set for the board. */
    public static synchronized void setScore(int score, String board) {
        scores.put(board, score);
    }

    /** Shows every board's score; page is the social page asked for. */
    public static synchronized void showSocial(Activity activity, int page) {
        StringBuilder text = new StringBuilder("Social page " + page + ":");
        if (scores.isEmpty()) {
            text.append(" no scores yet");
        }
        for (Map.Entry<String, Integer> e : scores.entrySet()) {
            text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
        }
        show(activity, text.toString());
    }

    /** Shows one board's score. The callers do not tell what the flag means; it changes nothing here. */
    public static synchronized void showLeaderboard(Activity activity, String board, boolean flag) {
        Integer score = scores.get(board);
        show(activity, "Leaderboard " + board + ": " + (score == null ? "no score yet" : score.toString()));
    }

    private static void show(Activity activity, String text) {
        if (config == null) {
            text = "Score service not initialised";
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
