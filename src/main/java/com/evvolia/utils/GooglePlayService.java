/*
 * Connects an activity to Google Play Games sign-in, achievements and leaderboards, and reports
 * the outcomes to native code through JNIManager. onResume starts a silent sign-in and signIn
 * starts the interactive one, whose result must come back through onActivityResult. Both paths end
 * in onConnect, which builds the achievement and leaderboard clients, or in onDisconnected, which
 * clears them. Those two client fields double as the signed-in flag: unlock and submit calls
 * return quietly while they are null. The show methods instead record the request in _signInWith,
 * so onConnect can open the screen after sign-in. Match-state fields and wait-dialog helpers sit
 * alongside, with all dialog work posted to the UI thread.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evvolia.minesweeper.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;

public class GooglePlayService
{
    /**
     * Tag used by debugToast for its Log.i output.
     */
    final private String TAG = "GooglePlayService";
    /**
     * Activity that launches the sign-in and Games screens and owns the wait dialog; it is set
     * once in the constructor, and every UI call and resource lookup goes through it.
     */
    private Activity _activity = null;

    /**
     * Progress dialog currently shown, or null; the show methods return early while it is set, and
     * DismissWaitDialog clears it on the UI thread.
     */
    private ProgressDialog _waitDialog = null;

    /**
     * Request codes passed to startActivityForResult. onActivityResult matches RC_ACHIEVEMENT,
     * RC_LEADERBOARDS and RC_SIGNIN, so each must stay different from any code the host activity
     * uses for its own screens.
     */
    private final int RC_ACHIEVEMENT = 6001;
    private final int RC_LEADERBOARDS = 6002;
    private final int RC_WAITROOM = 6003;
    private final int RC_QUEST = 6004;
    private final int RC_INVITE_INBOX = 6005;
    private final int RC_INVITE = 6006;
    private final int RC_SAVEDGAMES = 6007;
    private final int RC_SIGNIN = 6008;
    private String _roomID = null;
    private String _myPlayerId = null;
    private List<String>	_participantIDs= null;
    private String _myParticipantId = null;	// 나의 ParticipantId
    private String _inviteID = null;

    /**
     * The _myUserLevel and _enemyUserLevel arrays are four bytes long, and resetData's loop clears
     * exactly 4 entries, so the length must stay 4.
     */
    private byte[] _myUserLevel = new byte[4];
    private byte _myNetVersion = 0;
    private byte _myMode = 0;
    private byte _myMapLevel = 0;
    private byte _myMaxBomb = 0;

    /**
     * resetData returns these opponent values to zero, except _enemyMaxBomb, which it leaves as it
     * is.
     */
    private byte _enemyNetVersion = 0;
    private byte[] _enemyUserLevel = new byte[4];
    private byte _enemyMode = 0;
    private byte _enemyMapLevel = 0;
    private byte _enemyMaxBomb = 0;

    /**
     * Match-state flags; resetData sets all five back to false.
     */
    private boolean _playing = false;
    private boolean _isSendInfo = false;
    private boolean _isReceivedInfo = false;
    private boolean _isSendRematch = false;
    private boolean _isReceivedRematch = false;


    // The currently signed in account, used to check whether the account has changed.
    private GoogleSignInAccount mSignedInAccount = null;
    /**
     * Created in the constructor and not reassigned afterwards; it drives silent sign-in,
     * interactive sign-in and sign-out.
     */
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Non-null only after onConnect. Every achievement and leaderboard method treats null as
     * signed out, and either skips the call or starts sign-in.
     */
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;

    private RoomConfig _roomConfig = null;
    /**
     * Ordinal of the AppActivity.MESSAGE whose screen should open once sign-in completes.
     * showAchievement and showLeaderboards set it, and onConnect acts on it and then resets it to
     * 0.
     */
    private int _signInWith = 0;

    /**
     * Builds the sign-in client with the default games sign-in options; no sign-in happens until
     * onResume or signIn is called.
     */
    public GooglePlayService( Activity activity )
    {
        _activity = activity;
        mGoogleSignInClient = GoogleSignIn.getClient(_activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    //region ##### signIn #############################################

    private void onConnect(GoogleSignInAccount signedInAccount)
    {
        // Compares by reference, so a call with the same account object as the stored one does
        // nothing: no clients are rebuilt, no pending screen opens and native code gets no
        // GPLUS_SIGNIN.
        if (mSignedInAccount != signedInAccount)
        {
            mSignedInAccount = signedInAccount;
            // Both clients are bound to this account, so they are rebuilt whenever a different
            // account object arrives.
            mAchievementsClient = Games.getAchievementsClient(_activity, signedInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(_activity, signedInAccount);


            // Opens the screen that triggered sign-in. The clients were assigned just above, so
            // showAchievement or showLeaderboards takes its signed-in path instead of calling
            // signIn again.
            if(_signInWith == AppActivity.MESSAGE.SHOW_ACHIEVEMENT.ordinal())
                showAchievement();
            else if(_signInWith == AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal())
                showLeaderboards();


            // Native code hears of the sign-in only after the pending screen has been requested.
            // _signInWith is then cleared, so a later connect opens nothing.
            JNIManager.receiveData(AppActivity.MESSAGE.GPLUS_SIGNIN.ordinal());
            _signInWith = 0;
        }
    }

    /**
     * Clears the account and both clients so every achievement and leaderboard method sees the
     * signed-out state, then tells native code with GPLUS_SIGNOUT. It runs after each failed
     * silent or interactive sign-in as well as after sign-out, so native code can receive it
     * several times in a row.
     */
    private void onDisconnected()
    {
        mSignedInAccount = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;

        JNIManager.receiveData(AppActivity.MESSAGE.GPLUS_SIGNOUT.ordinal());
    }

    /** @return whether the user is signed in. */
    private boolean isSignedIn()
    {
        // Asks the sign-in library for its cached account rather than reading mSignedInAccount, so
        // the answer reflects that cache, not whether onConnect has run.
        if (_activity == null )
            return false;
        return GoogleSignIn.getLastSignedInAccount(_activity) != null;
    }

    /**
     * Each resume tries a silent sign-in, which ends in either onConnect or onDisconnected.
     */
    public void onResume()
    {
        signInSilently();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The achievements and leaderboards screens return RESULT_RECONNECT_REQUIRED when the
        // games session is no longer valid; signing out resets the clients, so the next show call
        // starts sign-in again.
        if (requestCode == RC_LEADERBOARDS || requestCode == RC_ACHIEVEMENT)
        {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // The game connection was lost; sign out.
                signOut();
            }
        }
        // The sign-in result arrives here only if the host activity forwards its onActivityResult
        // calls to this method.
        if (requestCode == RC_SIGNIN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // A null or failed result, such as the user backing out of the sign-in screen, goes to
            // onDisconnected. That path does not clear _signInWith, so the screen requested
            // earlier still opens after a later successful connect.
            if (result != null && result.isSuccess())
            {
                // The signed in account is stored in the result.
                onConnect(result.getSignInAccount());
            }
            else
            {
                onDisconnected();
            }
        }
    }

    private void signInSilently()
    {
        if (_activity == null )
            return;
        // The listener is tied to the activity, and the Tasks API removes such listeners when the
        // activity stops; a result that arrives after that reaches neither onConnect nor
        // onDisconnected.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener( _activity,
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete( @NonNull Task<GoogleSignInAccount> task )
                    {
                        // Success with a cached account connects without any UI, while any
                        // failure, such as no earlier sign-in, reports sign-out to native code.
                        if (task.isSuccessful())
                        {
                            onConnect(task.getResult());
                        }
                        else
                        {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Launches the interactive sign-in screen, whose result comes back through onActivityResult
     * with RC_SIGNIN. An exception while launching is only printed, and _signInWith stays set.
     */
    public void signIn()
    {
        try
        {
            Intent intent = mGoogleSignInClient.getSignInIntent();
            _activity.startActivityForResult(intent, RC_SIGNIN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void signOut()
    {
        // onDisconnected runs once the task finishes, whether it succeeded or not, so local state
        // and native code are reset either way.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener( _activity, new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        onDisconnected();
                    }
                });
    }
    //endregion ############################################

    //region ##### achievement ##############################

    public void showAchievement()
    {
        // While signed out, sign-in runs first and onConnect shows them; only success is handled,
        // so a failed intent request shows nothing.
        if (mAchievementsClient == null)
        {
            // The request is recorded before signIn, so onConnect can open the achievements screen
            // once the account arrives.
            _signInWith = AppActivity.MESSAGE.SHOW_ACHIEVEMENT.ordinal();
            signIn();
            return ;
        }
        // The intent is fetched asynchronously and started with RC_ACHIEVEMENT, so
        // onActivityResult can react to a lost connection.
        mAchievementsClient
                        .getAchievementsIntent()
                        .addOnSuccessListener( new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        try {
                            _activity.startActivityForResult(intent, RC_ACHIEVEMENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unlocks the one achievement named by type. While signed out the call returns without queuing
     * anything, so the unlock is lost unless the caller sends it again later.
     */
    public void sendAchievement(final AppActivity.MESSAGE type)
    {
        if( mAchievementsClient == null )
            return ;

        // Each case looks up the achievement ID in a string resource and unlocks it immediately;
        // MESSAGE values without a case do nothing.
        switch(type)
        {
            // Every case has the same shape, so a new achievement needs a string resource and a
            // case that passes the same type on to callbackAchievement.
            case ACHI_STAGE_1:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_1) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Native code is notified only of a successful unlock.
                                if (task.isSuccessful())
                                {
                                    // type is final so the anonymous listener can capture it and
                                    // report its ordinal back to native code.
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_3:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_3) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_5:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_5) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_10:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_10) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_30:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_30) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_50:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_50) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_100:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_100) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_300:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_300) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_STAGE_500:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_stage_500) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_TIME_MASTER:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_time_master) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            // The multiplayer unlocks follow the same pattern; the largest multiplayer count is
            // tracked as steps in sendAchievementStep instead.
            case ACHI_MULTI_1:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_multi_1) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;
            case ACHI_MULTI_3:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_multi_3) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;
            case ACHI_MULTI_10:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_multi_10) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

            case ACHI_MULTI_100:
                mAchievementsClient
                        .unlockImmediate(_activity.getResources().getString(R.string.achievement_multi_100) )
                        .addOnCompleteListener( new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    JNIManager.callbackAchievement(type.ordinal());
                                }
                                else
                                {
                                    if (task.isSuccessful()) {
                                        JNIManager.callbackAchievement(type.ordinal());
                                    } else {

                                    }
                                }
                            }
                        });
                break;

        }

    }

    /**
     * Sets progress on an incremental achievement; a step of zero or less is ignored, and so is
     * any call made while signed out.
     */
    public void sendAchievementStep(final AppActivity.MESSAGE type, final int step)
    {
        if( step <= 0 )
            return ;
        if( mAchievementsClient == null )
            return ;
        switch(type)
        {
            // setStepsImmediate raises progress to at least step and never lowers it, so step is a
            // running total, not an increment: sending 40 and then 25 leaves progress at 40.
            case ACHI_STAGE_1000:
                mAchievementsClient
                        .setStepsImmediate(_activity.getResources().getString(R.string.achievement_stage_1000), step )
                        .addOnCompleteListener( new OnCompleteListener<Boolean>() {
                            // Success is reported whatever the task's Boolean says about
                            // unlocking, so native code is called after each accepted update.
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task)
                            {
                                // As with unlocks, only a successful update is notified.
                                if (task.isSuccessful()) {
                                    JNIManager.callbackAchievement(type.ordinal());
                                } else {
                                    if (task.isSuccessful()) {
                                    } else {
                                    }
                                }
                            }
                        });

                break;

            case ACHI_MULTI_10000:
                mAchievementsClient
                        .setStepsImmediate(_activity.getResources().getString(R.string.achievement_multi_10000), step )
                        .addOnCompleteListener( new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task)
                            {
                                if (task.isSuccessful()) {
                                    JNIManager.callbackAchievement(type.ordinal());
                                } else {
                                    if (task.isSuccessful()) {
                                    } else {
                                    }
                                }
                            }
                        });

                // The same step value is also submitted as a score to the multiplayer leaderboard,
                // whatever the achievement task's outcome. No listener is attached, so the
                // submission's result is not reported to native code.
                if( mLeaderboardsClient != null )
                {
                    mLeaderboardsClient.submitScore( _activity.getResources().getString(R.string.leaderboard_multi), step );
                }
                break;


        }

    }

    //endregion ##########################################################

    //region ##### leaderboards ############################################

    public void showLeaderboards()
    {
        // While signed out, sign-in runs first and onConnect shows them.
        if( mLeaderboardsClient == null )
        {
            // Works as in showAchievement: the leaderboard request waits in _signInWith until
            // onConnect runs.
            _signInWith = AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal();
            signIn();
            return ;
        }
        // Opens the list of all leaderboards rather than a single one; RC_LEADERBOARDS lets
        // onActivityResult catch a reconnect-required result.
        mLeaderboardsClient
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            _activity.startActivityForResult(intent, RC_LEADERBOARDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Submits time as a score to the time-master leaderboard and does nothing while signed out.
     * The leaderboard's own sort order decides whether a lower or a higher value ranks better.
     */
    public void sendLeaderboards( int time )
    {
        if( mLeaderboardsClient == null )
            return;
        mLeaderboardsClient.submitScore( _activity.getResources().getString(R.string.leaderboard_time_master), time );
    }

    //endregion ###################################################################

    private byte[] getNationalCode()
    {
        // getBytes uses the platform default charset, so a character outside ASCII can take more
        // than one byte.
        byte[] b = AppActivity.getNationalCode().getBytes();

        // One extra byte is allocated and never written, so the array ends with a zero byte: a
        // two-byte code yields three bytes, the last of them 0.
        ByteBuffer buffer = ByteBuffer.allocate(b.length+1);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(b);
        return buffer.array();
    }

    /**
     * Clears the match flags and the opponent's data before a new exchange; this device's own
     * settings stay as they were.
     */
    private void resetData()
    {
        _isSendInfo = false;
        _isSendRematch = false;
        _isReceivedInfo = false;
        _isReceivedRematch = false;
        _playing = false;
        _enemyNetVersion = 0;
        _enemyMapLevel = 0;
        _enemyMode = 0;
        for( int i = 0; i < 4; i++ )
            _enemyUserLevel[i] = 0;
    }

    /**
     * ProgressDialog must be created on the UI thread, so creation is posted there; the null check
     * keeps a second dialog from stacking on one already shown.
     */
    private void showWaitDialog()
    {
        if( _waitDialog != null)
            return ;
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                _waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
            }
        });

    }

    /**
     * Works like showWaitDialog, but back can dismiss the dialog. The cancel listener is empty, so
     * after a cancel _waitDialog keeps its reference, and both show methods keep returning early
     * until DismissWaitDialog runs.
     */
    private void showWaitDialogCancelable()
    {
        if( _waitDialog != null )
            return ;
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _waitDialog = ProgressDialog.show(_activity, "", "please wait", true);
                _waitDialog.setCancelable(true);
                _waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                    }
                });

            }
        });
    }

    /**
     * Public so other code can end the wait state; like the show methods, it posts its work to the
     * UI thread.
     */
    public void DismissWaitDialog()
    {
        if( _waitDialog == null )
            return ;
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Checked again inside the runnable because the dialog may have been cancelled or
                // cleared between posting and running. Clearing the field lets the next show call
                // create a new dialog.
                if(_waitDialog!=null && _waitDialog.isShowing())
                {
                    _waitDialog.dismiss();
                }
                _waitDialog=null;

            }
        });
    }
    /**
     * Shows a short toast on the activity; Toast needs a thread with a Looper, so callers on other
     * threads must post to the UI thread first.
     */
    private void toast(String str)
    {
        Toast.makeText(_activity, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Despite its name, it only writes to the log under TAG and shows nothing on screen.
     */
    private void debugToast(String str)
    {
        Log.i(TAG,str);
    }

}
