/* Stand-in for Google Play Games sign-in, achievements and leaderboards (a sign-in service, not
 * served here): only the members GooglePlayService calls, answering through real Tasks. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    private static final String TAG = "AchievementsClient";
    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String id) {
        Log.i(TAG, (unlocked.add(id) ? "unlocked " : "already unlocked ") + id);
        return Tasks.forResult(null);
    }

    /** Steps only rise; the task tells whether they did. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Integer old = steps.get(id);
        boolean raised = old == null || numSteps > old;
        if (raised)
            steps.put(id, numSteps);
        Log.i(TAG, "steps " + id + " " + steps.get(id));
        return Tasks.forResult(raised);
    }
}
