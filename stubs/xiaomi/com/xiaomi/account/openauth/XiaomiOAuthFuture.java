// Stands in for the Xiaomi OpenAuth SDK's com.xiaomi.account.openauth.XiaomiOAuthFuture (the pending result of a request); the SDK is not served.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/** The pending result of a Mi account request. */
public interface XiaomiOAuthFuture<V> {

    /** Blocks until the request ends; throws when it was cancelled or failed. */
    V getResult() throws OperationCanceledException, IOException;
}
