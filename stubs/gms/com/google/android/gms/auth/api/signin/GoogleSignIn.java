/* Stand-in for Google Play Games sign-in, achievements and leaderboards (a sign-in service, not
 * served here): only the members GooglePlayService calls, answering through real Tasks. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    static final String KEY_ACCOUNT = "account";
    /** The signed-in account is kept in the prefs of the app that last asked for a client. */
    static SharedPreferences store;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        store = prefs(activity);
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
