package com.ixtania.myplay.activity.util;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;

/**
 * Logging helpers; all logging methods are no-ops.
 */
public class Logger {

    public static final boolean debugEnabled = BuildFlags.isDebugBuild();

	/**
	 * Returns false only when network use is not allowed and an offline mode is active.
	 * @param context
	 * @return
	 */
	public static boolean canUseNetwork(Context context) {
		// Network use is allowed if preferences permit it, or if offline mode is neither active
		// nor required. Any exception during the check yields true.
		try {
			return AppPreferences.getInstance(context).isNetworkAllowed()
					|| (!AudioCacheHelper.isOfflineMode(context) && !AudioCacheHelper.isOfflineModeRequired(context));
		} catch (Exception e) {
			logException(e);
		}

		return true;
	}

	/**
	 * Every method below has an empty body, so tag switches and messages are ignored.
	 */
	public static void setInfoEnabled( String tag, boolean enabled ) { }

	public static void setDebugEnabled( String tag, boolean enabled ) { }

	public static void setWarningEnabled( String tag, boolean enabled ) { }

	public static void setSevereEnabled( String tag, boolean enabled ) { }

	public static void setVerboseEnabled( String tag, boolean enabled ) { }

	public static void logMessage( String msg ) { }

	public static void logException( Exception exception ) { }

	public static void logError( Error msg ) { }

	public static void logFine( String tag, String msg ) { }

	public static void logInfo( String tag, String msg ) { }

	public static void logTagged( String tag, String msg ) { }

	public static void logSevere( String tag, String msg ) { }

	public static void logVerbose( String tag, String msg ) {  }

	public static void logWarning( String tag, String msg ) {  }
	

	/** Logs that an analytics event was posted, and whether it was an offline play; like the other levels, a no-op. */
	public static void logEvent( String msg, boolean offline ) { }

}
