/*
 * Drives AppActivity under Robolectric as the engine would: it sends MESSAGE ordinals through
 * JNIManager.send and idles the main looper so sendHandler runs. Sign-in screens are answered by
 * hand through the shadow activity's started-for-result intents. Outcomes are read from
 * ShadowJNIManager.calls, which records what the engine was told, and from log lines tagged
 * AchievementsClient and LeaderboardsClient. The request codes here are asserted against the ones
 * the games wrapper uses when starting its screens.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvolia.utils.JNIManager;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ShadowJNIManager;

/** The start and the engine's requests to Google Play Games. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final int RC_ACHIEVEMENT = 6001;
    private static final int RC_LEADERBOARDS = 6002;
    private static final int RC_SIGNIN = 6008;

    private ActivityController<AppActivity> controller;
    private ShadowActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = shadowOf(controller.get());
        // Idling runs the start-up work, which includes telling the engine that nobody is signed
        // in.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String told(MESSAGE m) {
        // The form of a recorded callback; for example, receiveData(2) for GPLUS_SIGNOUT, whose
        // ordinal is 2.
        return "receiveData(" + m.ordinal() + ")";
    }

    /** Answers the started sign-in screen as the user would: with an account, or cancelled. */
    private void answerSignIn(String account) {
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(RC_SIGNIN, started.requestCode);
        Intent answer = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        // The activity passes this result on to the games wrapper, which turns it into a sign-in
        // or a sign-out.
        activity.receiveResult(started.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle();
    }

    private void signIn() {
        JNIManager.send(MESSAGE.GPLUS_SIGNIN.ordinal());
        idle();
        answerSignIn("player@example.com");
        // Cleared so a test that calls signIn sees only the calls its own messages cause.
        ShadowJNIManager.calls.clear();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void startTellsTheEngineNobodyIsSignedIn() {
        // onCreate has set Instance to the activity built in start().
        assertEquals(controller.get(), AppActivity.Instance);
        assertEquals(Arrays.asList(told(MESSAGE.GPLUS_SIGNOUT)), ShadowJNIManager.calls);
    }

    @Test
    public void appNameIsReadThroughTheFixedId() {
        assertEquals("Minesweeper", JNIManager.getAppName());
    }

    @Test
    public void signInIsToldAndResumeSignsInSilently() {
        ShadowJNIManager.calls.clear();
        JNIManager.send(MESSAGE.GPLUS_SIGNIN.ordinal());
        idle();
        answerSignIn("player@example.com");
        assertEquals(Arrays.asList(told(MESSAGE.GPLUS_SIGNIN)), ShadowJNIManager.calls);

        // Pause then resume makes onResume sign in silently with the stored account, and the
        // engine is told GPLUS_SIGNIN a second time.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList(told(MESSAGE.GPLUS_SIGNIN), told(MESSAGE.GPLUS_SIGNIN)), ShadowJNIManager.calls);
    }

    @Test
    public void cancelledSignInIsToldAsSignOut() {
        ShadowJNIManager.calls.clear();
        JNIManager.send(MESSAGE.GPLUS_SIGNIN.ordinal());
        idle();
        // A cancelled sign-in reaches the engine as GPLUS_SIGNOUT.
        answerSignIn(null);
        assertEquals(Arrays.asList(told(MESSAGE.GPLUS_SIGNOUT)), ShadowJNIManager.calls);
    }

    @Test
    public void signOutIsToldAndAchievementsThenDoNothing() {
        signIn();
        JNIManager.send(MESSAGE.GPLUS_SIGNOUT.ordinal());
        idle();
        // Sent after sign-out, an unlock request logs nothing and tells the engine nothing.
        JNIManager.send(MESSAGE.ACHI_STAGE_1.ordinal());
        idle();

        assertEquals(Arrays.asList(told(MESSAGE.GPLUS_SIGNOUT)), ShadowJNIManager.calls);
        assertTrue(logs("AchievementsClient").isEmpty());
    }

    @Test
    public void achievementsAskedSignedOutSignInFirstAndReconnectSignsOut() {
        // Asking for achievements while signed out opens sign-in first; once that succeeds, the
        // achievements screen is started.
        JNIManager.send(MESSAGE.SHOW_ACHIEVEMENT.ordinal());
        idle();
        answerSignIn("player@example.com");

        ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
        assertEquals(RC_ACHIEVEMENT, shown.requestCode);
        ShadowJNIManager.calls.clear();
        // RESULT_RECONNECT_REQUIRED from the shown screen is handled as a sign-out.
        activity.receiveResult(shown.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        idle();
        assertEquals(Arrays.asList(told(MESSAGE.GPLUS_SIGNOUT)), ShadowJNIManager.calls);
    }

    @Test
    public void leaderboardsAskedSignedOutSignInFirst() {
        JNIManager.send(MESSAGE.SHOW_LEADERBOARDS.ordinal());
        idle();
        answerSignIn("player@example.com");

        assertEquals(RC_LEADERBOARDS, activity.getNextStartedActivityForResult().requestCode);
        // Once signed in, a second request opens the leaderboards directly, with no sign-in screen
        // before it.
        JNIManager.send(MESSAGE.SHOW_LEADERBOARDS.ordinal());
        idle();
        assertEquals(RC_LEADERBOARDS, activity.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unlockedAchievementsAreToldToTheEngine() {
        signIn();
        // All three messages are sent before a single idle, and the handler still processes them
        // in order, as both expected lists show.
        for (MESSAGE m : new MESSAGE[]{MESSAGE.ACHI_STAGE_1, MESSAGE.ACHI_MULTI_3, MESSAGE.ACHI_TIME_MASTER})
            JNIManager.send(m.ordinal());
        idle();

        // Each one-shot achievement is unlocked under its resource name and reported back through
        // callbackAchievement with its ordinal.
        assertEquals(Arrays.asList("unlocked achievement_stage_1", "unlocked achievement_multi_3",
                "unlocked achievement_time_master"), logs("AchievementsClient"));
        assertEquals(Arrays.asList("callbackAchievement(" + MESSAGE.ACHI_STAGE_1.ordinal() + ")",
                "callbackAchievement(" + MESSAGE.ACHI_MULTI_3.ordinal() + ")",
                "callbackAchievement(" + MESSAGE.ACHI_TIME_MASTER.ordinal() + ")"), ShadowJNIManager.calls);
    }

    @Test
    public void stepsAreSetAndSubmittedButNotWhenZero() {
        signIn();
        // A step count of 0 sends nothing and tells the engine nothing.
        JNIManager.send(MESSAGE.ACHI_MULTI_10000.ordinal(), 0, 0);
        idle();
        assertTrue(ShadowJNIManager.calls.isEmpty());

        JNIManager.send(MESSAGE.ACHI_MULTI_10000.ordinal(), 250, 0);
        idle();
        assertEquals(Arrays.asList("steps achievement_multi_10000 250"), logs("AchievementsClient"));
        // 250 steps for ACHI_MULTI_10000 also submit 250 to the multi leaderboard, and exactly one
        // callbackAchievement is recorded.
        assertEquals(Arrays.asList("score leaderboard_multi 250 best 250"), logs("LeaderboardsClient"));
        assertEquals(Arrays.asList("callbackAchievement(" + MESSAGE.ACHI_MULTI_10000.ordinal() + ")"), ShadowJNIManager.calls);
    }

    @Test
    public void timeIsSubmittedToTheTimeLeaderboard() {
        signIn();
        // The 95 in int0 goes to the time leaderboard as the submitted score.
        JNIManager.send(MESSAGE.SEND_LEADERBOARDS.ordinal(), 95, 0);
        idle();
        assertEquals(Arrays.asList("score leaderboard_time_master 95 best 95"), logs("LeaderboardsClient"));
    }
}
