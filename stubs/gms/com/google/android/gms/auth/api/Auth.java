/* Stand-in for Google Play Games sign-in, achievements and leaderboards (a sign-in service, not
 * served here): only the members GooglePlayService calls, answering through real Tasks. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
