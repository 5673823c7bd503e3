/*
 * Base fragment that links subclasses to their host activity and to app-wide broadcast notices.
 * onCreate passes the fragment to the activity when it implements FragmentListener, then registers
 * a receiver for the "notify_adapter" action. onReceive turns the intent's boolean extras into
 * calls to the overridable onLogin, onSubscriptionChanged and onLogout hooks. The receiver lives
 * until onDestroy, and a lazily built ProgressPopup is dismissed in onDestroyView.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtania.myplay.activity.ui.dialog.ProgressPopup;
import com.ixtania.myplay.activity.util.Logger;

public abstract class BaseFragment2 extends Fragment {
    private ProgressPopup progressDialog;
    protected FragmentListener listener;
    private boolean listenerRegistered = false;

    private NotifyReceiver receiver;

    private void registerNotifyReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        // unregisterReceiver2 clears the field so a later call can register again.
        if (receiver == null) {
            receiver = new NotifyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("notify_adapter");
            // From Android 14 (targetSdk 34) a receiver of app broadcasts must say it is not
            // exported, else registering it throws.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(receiver, filter);
            }
        }
    }

    private void unregisterReceiver2() {
        // Exceptions, such as unregistering a receiver that is not registered, are logged instead
        // of thrown, so onDestroy still reaches super.
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public abstract boolean handleBackPress();

    // Forwards login, subscription and logout broadcasts to the fragment
    private class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each flag is tested on its own, so one broadcast carrying several flags triggers
            // each matching hook in the order login, subscription change, logout.
            if (intent.getBooleanExtra("is_login", false)) {
                onLogin();
            }
            if (intent.getBooleanExtra("is_subscription_change", false)) {
                onSubscriptionChanged();
            }
            if (intent.getBooleanExtra("is_from_logout", false)) {
                onLogout();
            }
        }
    }
    public interface FragmentListener{
       void onFragmentAttached(BaseFragment2 fragment);
    }

    public void showProgressDialog(int stringId) {
        try{
            // The popup is built once, and only while the activity exists and is not finishing. It
            // can be cancelled but ignores touches outside it. Errors are logged as well as
            // exceptions.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressPopup(getActivity());
                    progressDialog.setCancelable(true);
                    progressDialog.setOutsideTouchable(false);
                }
            }
        }catch(Exception e){
            Logger.logException(e);
        }catch(Error e){
            Logger.logError(e);
        }

    }

    protected void dismissProgressDialog(){
        try{
            if(progressDialog != null){
                progressDialog.dismiss();
                // Clearing the field makes the next showProgressDialog build a fresh popup.
                progressDialog = null;
            }
        }catch(Exception e){
            Logger.logException(e);
        }catch(Error e){
            Logger.logError(e);
        }
    }

    /**
     * Empty hooks; subclasses override the ones they need.
     */
    protected void onSubscriptionChanged(){

    }

    protected void onLogin(){

    }

    protected void onLogout(){

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getActivity();
        }
        if (listener!=null && !listenerRegistered) {
            listener.onFragmentAttached(this);
        }
        registerNotifyReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver2();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super so the popup does not outlive the fragment's view.
        dismissProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
