/* Stand-in for Google Play Games sign-in, achievements and leaderboards (a sign-in service, not
 * served here): only the members GooglePlayService calls, answering through real Tasks. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
