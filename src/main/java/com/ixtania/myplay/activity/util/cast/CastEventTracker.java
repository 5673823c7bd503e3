/*
 * Records when a cast video starts and, when it stops, posts play analytics using the stop
 * position. startTracking stores a VideoPlayInfo keyed by media id, and stopTracking looks it up,
 * logs events and removes it, so one stop consumes one start. A second start with the same id
 * replaces the first. A ReentrantLock guards the map in both methods, and getInstance lazily
 * creates one shared instance.
 */
package com.ixtania.myplay.activity.util.cast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ShareHelper;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.analytics.IxtaniaTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CastEventTracker {

	private static CastEventTracker instance;
	/**
	 * The field is static, so it is shared by every instance; both the constructor and the first
	 * getInstance call set it.
	 */
	private static Context appContext;
	DataManager dataManager;
	public static String TAG = "CastPlayEventTracking";
	/**
	 * Holds at most one entry per media id and is accessed under lock in both tracking methods.
	 */
	public HashMap<String, VideoPlayInfo> trackingDetails = new HashMap<String, VideoPlayInfo>();
	private Lock lock = new ReentrantLock();

	/**
	 * sessionId holds the device hardware id passed in as deviceId, not a playback session.
	 */
	public class VideoPlayInfo {
	
		public String mediaId;
		public String sessionId;
		public String title;
		public long playStartTime;

		public VideoPlayInfo(String mediaId, String deviceId, String title,
				long playStartTime) {
			super();
			this.mediaId = mediaId;
			this.sessionId = deviceId;
			this.title = title;
			this.playStartTime = playStartTime;
		}

	}

	public CastEventTracker(Context mAppContext) {
		appContext = mAppContext;
		dataManager = DataManager.getInstance(mAppContext);
		getDeviceId();

	}

	/**
	 * Only the context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static CastEventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new CastEventTracker(context);
			appContext = context;

		}

		return instance;
	}

	public String getDeviceId() {
		String deviceId = DeviceInfo.getInstance(appContext).getHardwareId();
		return deviceId;
	}

	/**
	 * Puts a new entry for mediaId, replacing any earlier one, so only the latest start time is
	 * kept per id.
	 */
	public void startTracking(String mediaId, String title, long playStartTime) {
		try {
			lock.lockInterruptibly();
			dataManager = DataManager.getInstance(appContext);
			String sessionId = getDeviceId();
			VideoPlayInfo info = new VideoPlayInfo(mediaId, sessionId, title,
					playStartTime);

			Logger.logWarning(TAG, "start Tracking Video Play Event1: " + mediaId
					+ " ::: Size: mediaDetail:" + trackingDetails.size()
					+ " has:" + trackingDetails.containsKey(mediaId));
			trackingDetails.put(mediaId, info);
			Logger.logWarning(TAG, "start Tracking Video Play Event2: " + mediaId
					+ " ::: Size: mediaDetail:" + trackingDetails.size()
					+ " has:" + trackingDetails.containsKey(mediaId));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.unlock();
	}

	/**
	 * Returns without logging anything if the map is empty or holds no entry for mediaId. An entry
	 * with an empty mediaId is left in the map.
	 */
	public void stopTracking(boolean processed, int currentPosition,
			String mediaId) {
		try {
			lock.lockInterruptibly();
			if (trackingDetails.size() == 0) {
				lock.unlock();
				return;
			}
			VideoPlayInfo info = trackingDetails.get(mediaId);
			if (info == null || TextUtils.isEmpty(info.mediaId)) {
				lock.unlock();
				return;
			}
			// The VideoPlayed event with title and duration is posted whenever a sessionId exists,
			// even at position 0.
			String sessionId = info.sessionId;
			if (sessionId != null) {
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put(
							AnalyticsKeys.AnalyticsKey2.Title.toString(), info.title);
					Logger.logWarning(TAG, "PlayEvent playCurrentPostion Duration: 1 "
							+ currentPosition);
					parameters.put(AnalyticsKeys.AnalyticsKey2.Duration.toString(),
							String.valueOf(currentPosition));
					AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.VideoPlayed
							.toString(), parameters);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			// The full play-event set is posted only when the position is positive. A non-numeric
			// mediaId makes Long.parseLong throw, and the catch below then skips the rest of this
			// block.
			if (sessionId != null && currentPosition > 0) {

				try {
					long play;
					try {
						play = info.playStartTime;
					} catch (Exception e) {
						play = 0;
					}

					HashMap<String, String> data = new HashMap<String, String>();
					AnalyticsHelper2.addUserProperties(appContext, data);
					data.put("cast_device", "chromecast");
					AnalyticsHelper2.logMediaEvent(Long.parseLong(info.mediaId), ContentType.video,String.valueOf(play), data,
							currentPosition,processed);
					Bundle params = new Bundle();
					params.putString("stream_type", "online");
					params.putString("content_type", "video");
					params.putString("subscription_type", dataManager
							.getAppPreferences().getSubscriptionPlanType());
					params.putString("app_version", DataManager
							.getAppVersion(appContext));
					params.putString("content_id", info.mediaId);

					// Login type is logged_in for a logged-in user. Otherwise it is logged_out
					// when the stored status matches AppboyTracker.LoggedOut (ignoring case), and
					// silent in every other case.
					if (dataManager.getAppPreferences().isUserLoggedIn()) {
						params.putString("login_type", "logged_in");
					} else {
						if (dataManager
								.getAppPreferences()
								.getLoginStatus()
								.equalsIgnoreCase(
										AppboyTracker.LoggedOut)) {
							params.putString("login_type", "logged_out");
						} else {
							params.putString("login_type", "silent");
						}
					}

					Analytics.logPlayEvent(appContext, params);
					CommonAnalytics.trackStreamStart(appContext, "Video", info.mediaId);
					IxtaniaTracker.sendMediaStreamStartEvent(
							String.valueOf(info.mediaId), "", "22", "", "1",
							(int) (PlayerBarFragment.getPlayDuration()/1000), "");
					try {
						Logger.logInfo(TAG, "Play Apsalar event posted");
						ShareHelper.shareTextWithSubject(appContext,
								"VPO", "ChromeCast");
						ShareHelper.shareText(appContext, "MPO");
					} catch (Exception e) {
						Logger.logException(e);
					}
					Logger.logInfo(TAG, "Play event posted");
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			// The entry is removed even when the analytics calls failed, so a repeated stop for
			// the same id returns early.
			trackingDetails.remove(mediaId);
			Logger.logWarning(TAG, "Stop Video Play Event: " + info.mediaId
					+ " ::: Size: mediaDetail:" + trackingDetails.size());

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.unlock();
	}

}
