// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient; the library is not served.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Starts a sign-in. */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * The sign-in screen's intent. No app on this machine answers it, so starting it fails and
     * nobody is signed in.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
