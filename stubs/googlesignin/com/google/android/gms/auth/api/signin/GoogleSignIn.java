// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn; the library is not served.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Google sign-in on a machine without Google accounts: a sign-in result never holds an account.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** A failed task: no account was signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Always fails, whatever the intent holds; the library reads the account or the error from
        // it.
        return new Task<GoogleSignInAccount>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }
        };
    }
}
