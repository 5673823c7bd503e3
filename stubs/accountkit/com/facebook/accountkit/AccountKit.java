// Stands in for Facebook Account Kit's com.facebook.accountkit.AccountKit (phone and email sign-in); the SDK is not served.
package com.facebook.accountkit;

/**
 * A sign-in service that is signed out: there is no current access token, and logging out keeps
 * it so. It reaches no server.
 */
public final class AccountKit {

    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void logOut() {
        currentAccessToken = null;
    }
}
