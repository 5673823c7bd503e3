/*
 * Full-screen host for the AppboyFeedFragment news feed inside MainActivity. onCreate readies the
 * activity's toolbar and disables the left menu; on HomeActivity it also clears the transit flag
 * and selects the first tab. It then sets the toolbar title and wires the navigation button to
 * handleBackPress. onCreateView inflates a container and adds the feed as a child fragment. The
 * host must be a MainActivity, since every toolbar call casts to it.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appboy.ui.AppboyFeedFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

public class NewsFeedFragment extends BaseFragment2{

    public void updateActionBar(boolean resetState, boolean isBackstack) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(getActivity(),"News Feed"),"");
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
    }

    /**
     * A back press first collapses an expanded player bar (skipping the collapse while it
     * animates) and reports the press as handled. Otherwise, if the player bar does not take the
     * press itself, the activity's back stack is popped, or this fragment is removed when the
     * stack is empty. Returns false when there is no player bar, when the player bar consumed the
     * press, or on an exception.
     */
    @Override
    public boolean handleBackPress() {
        try {
            if (((MainActivity)getActivity()).playerBar != null && ((MainActivity)getActivity()).playerBar.isExpanded()) {
                if (!((MainActivity)getActivity()).playerBar.isAnimating()) {
                    ((MainActivity)getActivity()).playerBar.collapse();
                }
                return true;
            }
            if (((MainActivity)getActivity()).playerBar != null && !((MainActivity)getActivity()).playerBar.handleBackPress()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }

                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }
        updateActionBar(false,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_braze_news_feed, container, false);
        // The tag check keeps a recreated view from adding a second feed, since the child fragment
        // manager keeps the earlier one. commitAllowingStateLoss lets the add go through after
        // state was saved.
        if (getChildFragmentManager().findFragmentByTag("AppboyFeedFragment") == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.frame_news_feed, new AppboyFeedFragment(), "AppboyFeedFragment");
            transaction.commitAllowingStateLoss();
        }
        return view;
    }
}
