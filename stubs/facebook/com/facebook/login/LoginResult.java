// Stands in for the Facebook SDK's com.facebook.login.LoginResult; the SDK is not served.
package com.facebook.login;

/** A completed sign-in. The stand-in never makes one. */
public class LoginResult {

    private LoginResult() {
    }
}
