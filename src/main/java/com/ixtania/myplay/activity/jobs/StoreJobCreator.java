/*
 * Maps the "store_check_job" tag to a fresh StoreCheckJob and returns null for every other tag.
 */
package com.ixtania.myplay.activity.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class StoreJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "store_check_job":
                return new StoreCheckJob();
            default:
                return null;
        }
    }
}
