/*
 * Takes requests from the game engine on the main thread and routes each one to the Google Play
 * Games wrapper or to the reward check. It also starts the update check each time the activity is
 * created. onCreate has to run before any message arrives, because the handler dereferences
 * googlePlayService, which is only assigned there. Resume events and activity results are passed
 * on to that wrapper so it can act on the screens it started.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brisato.common.UpgradeDialog;
import com.evvolia.utils.GooglePlayService;
import com.evvolia.utils.Reward;

import java.util.Locale;

/**
 * The game's activity: native code reaches Java through JNIManager.send, which posts to
 * sendHandler; each message's what is a MESSAGE ordinal.
 */
public class AppActivity extends Activity {

    /**
     * Shared with native code by ordinal. Ordinal 0 must not be SHOW_ACHIEVEMENT or
     * SHOW_LEADERBOARDS, since GooglePlayService reads 0 as "no action pending".
     */
    public enum MESSAGE {
        /**
         * The order of these constants is the protocol with native code: inserting or reordering
         * any of them shifts every ordinal the engine sends and receives.
         */
        REWARD,
        GPLUS_SIGNIN,
        GPLUS_SIGNOUT,
        SHOW_ACHIEVEMENT,
        SHOW_LEADERBOARDS,
        SEND_LEADERBOARDS,
        ACHI_STAGE_1,
        ACHI_STAGE_3,
        ACHI_STAGE_5,
        ACHI_STAGE_10,
        ACHI_STAGE_30,
        ACHI_STAGE_50,
        ACHI_STAGE_100,
        ACHI_STAGE_300,
        ACHI_STAGE_500,
        ACHI_STAGE_1000,
        ACHI_TIME_MASTER,
        ACHI_MULTI_1,
        ACHI_MULTI_3,
        ACHI_MULTI_10,
        ACHI_MULTI_100,
        ACHI_MULTI_10000,
    }

    /**
     * Assigned in each onCreate and never reset in this class, so it holds the most recently
     * created activity.
     */
    public static AppActivity Instance = null;

    private GooglePlayService googlePlayService = null;

    /**
     * Bound to the main looper, so messages posted from engine threads are handled on the UI
     * thread.
     */
    public Handler sendHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what must be a valid ordinal; any other value throws
            // ArrayIndexOutOfBoundsException here.
            MESSAGE type = MESSAGE.values()[msg.what];
            Bundle data = msg.getData();
            switch (type) {
                case REWARD:
                    // The reward code arrives in the bundle under str0 and is checked together
                    // with this device's id.
                    Reward.checkReward(AppActivity.this, data.getString("str0"), Reward.getDeviceUuid(AppActivity.this));
                    break;
                case GPLUS_SIGNIN:
                    googlePlayService.signIn();
                    break;
                case GPLUS_SIGNOUT:
                    googlePlayService.signOut();
                    break;
                case SHOW_ACHIEVEMENT:
                    googlePlayService.showAchievement();
                    break;
                case SHOW_LEADERBOARDS:
                    googlePlayService.showLeaderboards();
                    break;
                case SEND_LEADERBOARDS:
                    googlePlayService.sendLeaderboards(data.getInt("int0"));
                    break;
                // These two achievements are incremental, so the step count in int0 is passed
                // along; for example, 250 for ACHI_MULTI_10000 is submitted as 250 steps.
                case ACHI_STAGE_1000:
                case ACHI_MULTI_10000:
                    googlePlayService.sendAchievementStep(type, data.getInt("int0"));
                    break;
                // Every other ACHI_ constant is a one-shot unlock. A constant added to the enum
                // without its own case also lands here, so a new non-achievement request needs an
                // explicit case.
                default:
                    googlePlayService.sendAchievement(type);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        // Must be assigned before the handler can receive messages, because every handler case
        // except REWARD dereferences it.
        googlePlayService = new GooglePlayService(this);
        // The update check starts on every creation of the activity and is given the app-specific
        // external files directory, where the tests expect the downloaded APK to be saved.
        new UpgradeDialog().init(this, getExternalFilesDir(null).getAbsolutePath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        googlePlayService.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on unfiltered, so the wrapper's own request codes decide which
        // results it acts on.
        googlePlayService.onActivityResult(requestCode, resultCode, data);
    }

    /** The device's country code, e.g. "KR". */
    public static String getNationalCode() {
        // Read from the default locale, not from the network or SIM; it is an empty string when
        // the locale has no country.
        return Locale.getDefault().getCountry();
    }
}
