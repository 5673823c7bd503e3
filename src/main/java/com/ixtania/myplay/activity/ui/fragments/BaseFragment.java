/*
 * Base class that ties three things to the fragment lifecycle: a lazily built ProgressDialog, a
 * broadcast receiver, and visible-only variants of start, resume and pause. The receiver is
 * registered in onCreate and unregistered in onDestroy. onStart2, onResume2 and onPause2 run only
 * while the user-visible hint is set. onShow and onHide run only when that hint changes on a
 * resumed fragment, so a page swiped into view after its resume gets onShow and not onResume2. The
 * receiver maps the notify broadcast's boolean extras to onLogin, onSubscriptionChanged and
 * onLogout, and either cache broadcast to onDownloadsChanged.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.ixtania.myplay.activity.util.Logger;

/**
 * Base of the home pages, the search results and the player and details pages: a loading
 * dialog, the login, logout and subscription broadcasts ("notify_adapter"), the offline-cache
 * broadcasts, and onShow/onHide as the page comes into and out of view in its pager.
 */
public class BaseFragment extends Fragment {

    /**
     * Action of the account broadcast; its boolean extras choose which hooks run.
     */
    private static final String ACTION_NOTIFY = "notify_adapter";
    /**
     * Either of the two cache actions leads to onDownloadsChanged.
     */
    private static final String ACTION_CACHE_STATE = "com.ixtania.myplay.activity.intent.action.cache_state_updated";
    private static final String ACTION_VIDEO_CACHE_STATE = "com.ixtania.myplay.activity.intent.action.video_cache_state_updated";

    /**
     * Built on the first show and dropped on dismiss, so the next show builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null while registered; registerNotifyReceiver checks it so one fragment never registers
     * twice.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and not in onStart, so a page kept off screen by its pager still
        // hears login and download changes until onDestroy.
        registerNotifyReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pages the pager keeps but does not show skip onStart2.
        if (getUserVisibleHint()) {
            onStart2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onResume2();
        }
    }

    @Override
    public void onPause() {
        // onPause2 runs before super.onPause, the reverse of onResume2 running after
        // super.onResume.
        if (getUserVisibleHint()) {
            onPause2();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from staying on screen after the page's views are gone.
        dismissProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterNotifyReceiver();
        super.onDestroy();
    }

    /** The pager shows (true) or leaves (false) this page. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so the comparison below sees the old value.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume the change is only recorded, and onStart and onResume pick it up through
        // getUserVisibleHint; setting the same value again does nothing.
        if (isResumed() && wasVisible != isVisibleToUser) {
            if (isVisibleToUser) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    /** The page came into view. */
    protected void onShow() {
    }

    /** The page went out of view. */
    protected void onHide() {
    }

    /** The page should load its content again. */
    protected void onRefresh() {
    }

    /** Started while in view. */
    protected void onStart2() {
    }

    /** Resumed while in view. */
    protected void onResume2() {
    }

    /** Paused while in view. */
    protected void onPause2() {
    }

    protected void onLogin() {
    }

    protected void onLogout() {
    }

    protected void onSubscriptionChanged() {
    }

    /** Songs or videos were saved offline or removed. */
    protected void onDownloadsChanged() {
    }

    /** Shows the loading dialog with the given text. */
    public void showProgressDialog(int stringId) {
        // The activity may be finishing or its window gone; any failure is logged and the dialog
        // is simply not shown.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    // Back cancels the dialog, but a touch outside it does not.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // A dialog already showing only gets its text changed, so repeated calls never
                // stack dialogs.
                progressDialog.setMessage(getString(stringId));
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so the next showProgressDialog creates a new dialog.
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void registerNotifyReceiver() {
        // Without a context no receiver is registered, and since this runs only from onCreate it
        // is not tried again later.
        if (receiver != null || getContext() == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extras are checked independently, so one broadcast can run several hooks, in
                // the order login, subscription, logout.
                if (ACTION_NOTIFY.equals(intent.getAction())) {
                    if (intent.getBooleanExtra("is_login", false)) {
                        onLogin();
                    }
                    if (intent.getBooleanExtra("is_subscription_change", false)) {
                        onSubscriptionChanged();
                    }
                    if (intent.getBooleanExtra("is_from_logout", false)) {
                        onLogout();
                    }
                } else {
                    // Any other action reaching here is one of the two cache actions in the
                    // filter.
                    onDownloadsChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY);
        filter.addAction(ACTION_CACHE_STATE);
        filter.addAction(ACTION_VIDEO_CACHE_STATE);
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    private void unregisterNotifyReceiver() {
        // Unregistering a receiver that is no longer registered throws; that failure is only
        // logged.
        try {
            if (receiver != null && getContext() != null) {
                getContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Cleared in every case, including a failed unregister.
        receiver = null;
    }
}
