// Stands in for Google Play services' com.google.android.gms.tasks.Task; the library is not served.
package com.google.android.gms.tasks;

/** The outcome of an asynchronous call. */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();
}
