// Stands in for the Facebook SDK's com.facebook.login.LoginManager; the SDK is not served.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Facebook sign-in on a machine without Facebook: every sign-in ends cancelled, so nobody is
 * signed in.
 */
public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored. The SDK registers the callback with it.
        this.callback = callback;
    }

    /** Ends cancelled at once: there is no Facebook account to sign in with. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
