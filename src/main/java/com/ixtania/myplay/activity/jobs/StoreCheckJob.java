/*
 * Runs a background job every six hours that sends two requests in turn: a device identity call,
 * then a preferences save call, both built from URLs held in the app preferences. scheduleJob
 * registers the periodic request under the tag "store_check_job", and StoreJobCreator turns that
 * tag back into this class when the job manager fires it. Each request runs in its own try block,
 * so a failure of the first still lets the second run. The job reports success whatever happens.
 */
package com.ixtania.myplay.activity.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.exception.ApiRequestException;
import com.ixtania.myplay.activity.api.exception.ApiResponseException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.CallbackRequest;
import com.ixtania.myplay.activity.request.DeviceIdentity;
import com.ixtania.myplay.activity.request.PreferencesSaveRequest;
import com.ixtania.myplay.activity.util.Logger;

import java.util.concurrent.TimeUnit;

public class StoreCheckJob extends Job {

    // Schedules the store check only when no request with this tag exists yet.
    public static void scheduleJob() {
        Logger.logMessage("store_check_job :::::::::::::::::scheduleJob:::::::::::::::: 0");
        if (JobManager.instance().getAllJobRequestsForTag("store_check_job").isEmpty()) {
            Logger.logMessage("store_check_job :::::::::::::::::scheduleJob:::::::::::::::: 1");
            // The period is 360 minutes (six hours) with a 10-minute flex window, so each run may
            // start within the last 10 minutes of its period. A connected network is requested,
            // but because requirements are not enforced the job may still run offline; both
            // requests then fail and are only logged.
            new JobRequest.Builder("store_check_job")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(360), TimeUnit.MINUTES.toMillis(10))
                    .setUpdateCurrent(true)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setRequirementsEnforced(false)
                    .build().schedule();
        }
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        Logger.logMessage("store_check_job :::::::::::::::::onRunJob:::::::::::::::: ");
        try {
            // A failure to get the data manager or the preferences skips both requests and lands
            // in the outer catch, which only logs.
            DataManager dataManager = DataManager.getInstance(getContext());
            AppPreferences appPreferences = dataManager.getAppPreferences();
            try {
                ApiClient client = new ApiClient();
                DeviceIdentity deviceIdentityRequest = new DeviceIdentity(appPreferences.getDeviceIdentityUrl());
                // The device identity URL comes from the stored preferences. Any exception from
                // this call is logged, and the second request still runs.
                client.execute(new CallbackRequest(null, getContext(), deviceIdentityRequest), getContext());
                Logger.logMessage("store_check_job :::::::::::::::::onRunJob:::::::::::::::: 1");
            } catch (ApiResponseException e) {
                Logger.logException(e);
            } catch (ApiTimeoutException e) {
                Logger.logException(e);
            } catch (NetworkRequestException e) {
                Logger.logException(e);
            } catch (ApiRequestException e) {
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            }
            Logger.logMessage("store_check_job :::::::::::::::::onRunJob:::::::::::::::: 2");
            try {
                ApiClient client2 = new ApiClient();
                // The preferences save URL and user id also come from the stored preferences.
                // PreferencesSaveRequest fills in the user, store and country placeholders when
                // its URL is built.
                PreferencesSaveRequest preferencesSaveRequest = new PreferencesSaveRequest(
                        appPreferences.getPreferencesSaveUrl(),
                        appPreferences.getUserId());
                client2.execute(new CallbackRequest(null, getContext(), preferencesSaveRequest), getContext());
                Logger.logMessage("store_check_job :::::::::::::::::onRunJob:::::::::::::::: 3");
            } catch (ApiResponseException e) {
                Logger.logException(e);
            } catch (ApiTimeoutException e) {
                Logger.logException(e);
            } catch (NetworkRequestException e) {
                Logger.logException(e);
            } catch (ApiRequestException e) {
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            }
            Logger.logMessage("store_check_job :::::::::::::::::onRunJob:::::::::::::::: 4");
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.logMessage("store_check_job :::::::::::::::::onRunJob:::::::::::::::: 5");
        // SUCCESS is returned even when both requests failed, so a run is never treated as failed
        // and the next attempt is simply the next period.
        return Job.Result.SUCCESS;
    }
}
