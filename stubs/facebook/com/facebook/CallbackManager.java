// Stands in for the Facebook SDK's com.facebook.CallbackManager; the SDK is not served.
package com.facebook;

import android.content.Intent;

/**
 * Hands an activity result to the sign-in that started it. No sign-in screen runs here, so no
 * result is ever its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This is always false. The SDK's manager returns true for results its sign-in
                    // started.
                    return false;
                }
            };
        }
    }
}
