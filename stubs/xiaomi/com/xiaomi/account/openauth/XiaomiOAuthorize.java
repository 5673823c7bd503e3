// Stands in for the Xiaomi OpenAuth SDK's com.xiaomi.account.openauth.XiaomiOAuthorize (Mi account sign-in and open API calls); the SDK is not served.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

/**
 * Builds a Mi account authorisation or an open API call. There is no Mi account on this machine:
 * every request's future ends cancelled, so nobody is signed in and no token is handed out.
 */
public class XiaomiOAuthorize {

    /**
     * The setters store these values but nothing reads them; in the SDK the app id, redirect URL
     * and scope shape the authorisation request, while here they change no result.
     */
    private long appId;
    private String redirectUrl;
    private int[] scope;
    private boolean keepCookies;
    private boolean noMiui;
    private boolean skipConfirm;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        this.noMiui = noMiui;
        return this;
    }

    public XiaomiOAuthorize setSkipConfirm(boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
        return this;
    }

    /** Asks the user to sign in with a Mi account; with none on this machine the result is a cancel. */
    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return cancelled();
    }

    /** Calls an open API path with a token; without a signed-in account the result is a cancel. */
    public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, String path, String accessToken,
            String macKey, String macAlgorithm) {
        return cancelled();
    }

    private static <V> XiaomiOAuthFuture<V> cancelled() {
        return new XiaomiOAuthFuture<V>() {
            @Override
            public V getResult() throws OperationCanceledException {
                throw new OperationCanceledException("no Mi account on this device");
            }
        };
    }
}
