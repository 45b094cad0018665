/* Stand-in for Google Play Games sign-in, achievements and leaderboards (a sign-in service, not
 * served here): only the members GooglePlayService calls, answering through real Tasks. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** The sign-in screen belongs to the host; its answer goes to GoogleSignInApi. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null)
            return Tasks.forException(new IllegalStateException("sign-in required"));
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.store.edit().remove(GoogleSignIn.KEY_ACCOUNT).apply();
        return Tasks.forResult(null);
    }
}
