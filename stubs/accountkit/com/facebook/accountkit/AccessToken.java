// Stands in for Facebook Account Kit's com.facebook.accountkit.AccessToken (the token of a signed-in account); the SDK is not served.
package com.facebook.accountkit;

/**
 * The access token of a signed-in account. The stand-in {@link AccountKit} is signed out, so
 * none is ever handed out.
 */
public final class AccessToken {
}
