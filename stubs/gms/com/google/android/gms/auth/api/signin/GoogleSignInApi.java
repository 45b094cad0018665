/* Stand-in for Google Play Games sign-in, achievements and leaderboards (a sign-in service, not
 * served here): only the members GooglePlayService calls, answering through real Tasks. */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInApi {
    /**
     * Reads the sign-in screen's answer: it names an account under AccountManager.KEY_ACCOUNT_NAME;
     * one without it is a cancelled sign-in, and no intent gives no result. A success is
     * remembered for silentSignIn.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null)
            return null;
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty())
            return new GoogleSignInResult(null);
        GoogleSignIn.store.edit().putString(GoogleSignIn.KEY_ACCOUNT, name).apply();
        return new GoogleSignInResult(new GoogleSignInAccount(name));
    }
}
