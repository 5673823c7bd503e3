/*
 * Declares four one-method callback interfaces that hand a result object back to a caller, one
 * adding an item index and count, another a progress value.
 */
package com.ixtania.myplay.activity.util;

public interface Callbacks 
{
	public static interface CompletionCallback
	{ public void onComplete( Object result ); }
	
	public static interface ResultCallback
	{ public void onResult( Object result ); }

	
	public static interface ItemCheckCallback
	{ public boolean check( Object result, int index, int count ); }

	
	public static interface ProgressCallback
	{ public void onProgress( Object result, int progress ); }

}
