// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInOptions; the library is not served.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for. */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Records nothing, unlike the library's builder, which adds the email scope.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
