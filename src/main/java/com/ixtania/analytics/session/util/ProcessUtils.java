/*
 * Finds this process's name by matching its pid among the app processes the ActivityManager lists.
 */
package com.ixtania.analytics.session.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here, so it is checked before looping; when no entry has this
        // pid, null is returned too.
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid())
                    return info.processName;
            }
        }
        return null;
    }
}
