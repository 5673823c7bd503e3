// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount; the library is not served.
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account. The stand-in never makes one. */
public class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }
}
