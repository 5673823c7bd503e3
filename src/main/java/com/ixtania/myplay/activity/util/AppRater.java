/*
 * Decides when to ask the user to rate the app, keeping per-version counters of launches and
 * significant events in a SharedPreferences file named after the package. The constructor loads
 * that state into fields, and every change to a field is followed by savePreferences.
 * checkInBackground runs RatingCheckTask, which checks the network off the UI thread and then
 * counts a launch and maybe shows the dialog on the UI thread, while onSignificantEvent counts an
 * event and checks on the calling thread. The dialog's three buttons set ratedCurrentVersion,
 * reminderRequestDate or declinedToRate, and shouldShowRatingDialog reads those fields.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageButton;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.Date;

public class AppRater {

	private final static String FIRST_USE_DATE = "APPIRATER_FIRST_USE_DATE";
	private final static String USE_COUNT = "APPIRATER_USE_COUNT";
	private final static String SIG_EVENT_COUNT = "APPIRATER_SIG_EVENT_COUNT";
	private final static String RATED_CURRENT_VERSION = "APPIRATER_RATED_CURRENT_VERSION";
	private final static String DECLINED_TO_RATE = "APPIRATER_DECLINED_TO_RATE";
	private final static String REMINDER_REQUEST_DATE = "APPIRATER_REMINDER_REQUEST_DATE";
	private final static String CURRENT_VERSION = "APPIRATER_CURRENT_VERSION";

	/**
	 * Minimum milliseconds since firstUseDate after which the dialog may show even without enough
	 * launches or events.
	 */
	private final static long FIRST_USE_DELAY_MILLIS = 500654080L;
	/**
	 * 1000 * 60 * 60 * 24 * 2 = 172,800,000, which fits in int arithmetic, so the product does not
	 * overflow before widening to long.
	 */
	private final static long TWO_DAYS_IN_MILLIS = 1000 * 60 * 60 * 24 * 2;
	/**
	 * Launch count that, together with at least one significant event, allows the dialog before
	 * the first-use delay has passed.
	 */
	private final static int DEFAULT_USE_COUNT = 4;

	private Context context;
	private Date firstUseDate;
	private int useCount;
	private int significantEventCount;
	private boolean ratedCurrentVersion;
	private boolean declinedToRate;
	private Date reminderRequestDate;
	/**
	 * Version code the counters belong to. It stays 0 until loaded or set, so on a fresh install
	 * the first trackLaunch normally takes the reset branch, setting firstUseDate to now and
	 * useCount to 1.
	 */
	private int currentVersion;

	public AppRater(Context context) {
		this.context = context;
		loadPreferences();
	}

	/**
	 * Treats connecting as available. Otherwise it logs either the network's reason or that no
	 * network exists, and returns false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = false;

		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			isConnected = true;
		} else {
			if (activeNetworkInfo != null && !activeNetworkInfo.isConnectedOrConnecting()) {
				String reason = activeNetworkInfo.getReason();
				Logger.logInfo("ERROR: ", reason);
			} else if (activeNetworkInfo == null) {
				String reason = "No available network";
				Logger.logInfo("ERROR: ", reason);
			}
		}

		return isConnected;
	}

	/**
	 * Any exception while building or showing the dialog is swallowed, so the dialog simply does
	 * not appear.
	 */
	private void showRatingDialog() {
		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Resources res = context.getResources();

			try {
				context.getPackageManager().getApplicationLabel(
						context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
			} catch (final PackageManager.NameNotFoundException e) {
			}

			final AppPreferences prefs = AppPreferences.getInstance(context);

			dialog.setContentView(R.layout.dialog_appirater_new);
			// Applies the app's language handling to the dialog views only when RTL mode is
			// non-zero.
			if (prefs.getRtlMode() != 0) {
				AppUtils.applyLanguage(dialog.getWindow().getDecorView(), context);
			}

			// A colour of 0 is fully transparent, so only the inflated layout's own background
			// shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			LanguageTextView title = (LanguageTextView) dialog.findViewById(R.id.appirater_title);

			// Title and rate button share the same text: the localized rate label, a space, then
			// the localized app name.
			title.setText(AppUtils.getLocalizedText(context, res.getString(R.string.APPIRATER_RATE_BUTTON_NEW)) + " "
					+ AppUtils.getLocalizedText(context, res.getString(R.string.app_name)));

			LanguageTextView message = (LanguageTextView) dialog.findViewById(R.id.appirater_message_area);

			message.setText(AppUtils.getLocalizedText(context, res.getString(R.string.APPIRATER_MESSAGE)));

			final LanguageButton rateStoreButton = (LanguageButton) dialog.findViewById(R.id.appirater_rate_button);

			rateStoreButton.setText(AppUtils.getLocalizedText(context, res.getString(R.string.APPIRATER_RATE_BUTTON_NEW)) + " "
					+ AppUtils.getLocalizedText(context, res.getString(R.string.app_name)));

			final LanguageButton rateLaterButton = (LanguageButton) dialog.findViewById(R.id.appirater_rate_later_button);

			final LanguageButton cancelButton = (LanguageButton) dialog.findViewById(R.id.appirater_cancel_button);

			rateStoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// openAppStore catches its own exceptions and marks the version as rated
						// only when an activity started, so dismiss runs either way.
						openAppStore(context);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			rateLaterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Stores the current time, which makes shouldShowRatingDialog return false
						// for the next 172,800,000 ms.
						reminderRequestDate = new Date();
						savePreferences();
						dialog.dismiss();
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Persists the decline until the version code changes, when trackLaunch or
					// trackSignificantEvent clears it.
					declinedToRate = true;
					savePreferences();
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Counts the event even when showIfNeeded is false, and checks the network only after the
	 * cheaper conditions pass.
	 */
	private void maybeShowRatingDialog(boolean showIfNeeded) {
		trackSignificantEvent();
		if (showIfNeeded && shouldShowRatingDialog() && isNetworkAvailable()) {
			showRatingDialog();
		}
	}

	/**
	 * Requires not declined, not rated, and no reminder in the last two days, then either the
	 * first-use delay elapsed or useCount >= 4 with at least one event. For example useCount 4 and
	 * one event pass even a day after first use, while useCount 3 waits for the delay. A null
	 * firstUseDate makes getTime throw, and the catch returns false.
	 */
	private boolean shouldShowRatingDialog() {
		try {
			if (!declinedToRate && !ratedCurrentVersion) {
				Date now = new Date();

				if (reminderRequestDate == null || (now.getTime() - reminderRequestDate.getTime() >= TWO_DAYS_IN_MILLIS)) {
					if ((now.getTime() - firstUseDate.getTime() >= FIRST_USE_DELAY_MILLIS)
							|| (useCount >= DEFAULT_USE_COUNT && significantEventCount >= 1)) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception ex) {
			Logger.logException(ex);
			return false;
		}
	}

	private void trackLaunch() {
		// If the package lookup fails, version stays -1 and the counters are compared against -1.
		int version = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// A stored -1 adopts the current version instead of resetting the counters.
		if (currentVersion == -1) {
			currentVersion = version;
		}

		if (currentVersion == version) {
			if (firstUseDate == null) {
				firstUseDate = new Date();
			}

			++useCount;
		} else {
			currentVersion = version;

			firstUseDate = new Date();
			useCount = 1;
			significantEventCount = 0;
			ratedCurrentVersion = false;
			declinedToRate = false;
			reminderRequestDate = null;
		}

		savePreferences();
	}

	private void trackSignificantEvent() {
		int version = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (currentVersion == -1) {
			currentVersion = version;
		}
		if (currentVersion == version) {
			if (firstUseDate == null) {
				firstUseDate = new Date();
			}

			++significantEventCount;
		} else {
			currentVersion = version;

			firstUseDate = null;
			useCount = 0;
			significantEventCount = 1;
			ratedCurrentVersion = false;
			declinedToRate = false;
			reminderRequestDate = null;
		}

		savePreferences();
	}

	private void loadPreferences() {
		Resources res = context.getResources();
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		// Fields are read only when a first-use entry exists; otherwise they keep their Java
		// defaults, null and 0.
		if (prefs.contains(FIRST_USE_DATE)) {
			long dateMillis = prefs.getLong(FIRST_USE_DATE, -1);

			// -1 is the stored marker for a null date, as written by savePreferences.
			if (-1 != dateMillis) {
				this.firstUseDate = new Date(dateMillis);
			}

			dateMillis = prefs.getLong(REMINDER_REQUEST_DATE, -1);

			if (-1 != dateMillis) {
				this.reminderRequestDate = new Date(dateMillis);
			}

			this.useCount = prefs.getInt(USE_COUNT, 0);
			this.significantEventCount = prefs.getInt(SIG_EVENT_COUNT, 0);
			this.currentVersion = prefs.getInt(CURRENT_VERSION, 0);
			this.ratedCurrentVersion = prefs.getBoolean(RATED_CURRENT_VERSION, false);
			this.declinedToRate = prefs.getBoolean(DECLINED_TO_RATE, false);
		}
	}

	/**
	 * Writes every field each time, with null dates stored as -1, and apply commits
	 * asynchronously.
	 */
	private void savePreferences() {
		Resources res = context.getResources();
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(FIRST_USE_DATE, this.firstUseDate != null ? this.firstUseDate.getTime() : -1);
		editor.putLong(REMINDER_REQUEST_DATE, this.reminderRequestDate != null ? this.reminderRequestDate.getTime() : -1);

		editor.putInt(USE_COUNT, this.useCount);
		editor.putInt(SIG_EVENT_COUNT, this.significantEventCount);

		editor.putInt(CURRENT_VERSION, this.currentVersion);

		editor.putBoolean(RATED_CURRENT_VERSION, this.ratedCurrentVersion);
		editor.putBoolean(DECLINED_TO_RATE, this.declinedToRate);
		editor.apply();
	}

	/**
	 * Splits the check so that only isNetworkAvailable runs in doInBackground, while state changes
	 * and the dialog run in onPostExecute on the UI thread.
	 */
	private class RatingCheckTask extends AsyncTask<Void, Void, Void> {

		private boolean showRequested;
		private boolean networkAvailable;

		public RatingCheckTask(boolean showRequested) {
			this.showRequested = showRequested;
		}

		@Override
		protected Void doInBackground(Void... params) {
			this.networkAvailable = isNetworkAvailable();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Every background check counts a launch, even when showRequested is false.
			trackLaunch();

			if (showRequested && shouldShowRatingDialog() && this.networkAvailable) {
				showRatingDialog();
			}
		}

	}

	/**
	 * Tries the store app's market URI first and falls back to the web store page when no activity
	 * handles it. If the fallback also fails, the outer catch logs it and ratedCurrentVersion is
	 * left unchanged.
	 */
	public void openAppStore(Context context) {
		try {
			String appId = context.getPackageName();
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
			} catch (android.content.ActivityNotFoundException anfe) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
						+ appId)));
			}

			ratedCurrentVersion = true;
			savePreferences();
		} catch (Exception e) {
			Logger.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new task on each call, so each call counts one launch.
	 */
	public void checkInBackground(boolean showRequested) {
		new RatingCheckTask(showRequested).execute();
	}

	/**
	 * Runs on the calling thread, including the network check and any dialog, so it must be called
	 * from the UI thread when showRequested is true.
	 */
	public void onSignificantEvent(boolean showRequested) {
		maybeShowRatingDialog(showRequested);
	}

}
