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
        AppUtils.refreshActionBar((MainActivity) getActivity());
    }

    @Override
    public boolean handleBackPress() {
        try {
            if (((MainActivity)getActivity()).QUEUE_PAGE != null && ((MainActivity)getActivity()).QUEUE_PAGE.isExpanded()) {
                if (!((MainActivity)getActivity()).QUEUE_PAGE.isAnimating()) {
                    ((MainActivity)getActivity()).QUEUE_PAGE.collapse();
                }
                return true;
            }
            if (((MainActivity)getActivity()).QUEUE_PAGE != null && !((MainActivity)getActivity()).QUEUE_PAGE.isBlockingBack()) {
                if (getActivity().getSupportFragmentManager().e() > 0) {
                    getActivity().getSupportFragmentManager().c();
                    return true;
                }

                getActivity().getSupportFragmentManager().a().a(this).d();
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
        ((MainActivity) getActivity()).prepareForFragment();
        ((MainActivity) getActivity()).updateToolbarForFragment();
        ((MainActivity) getActivity()).setRootScreen(false);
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
        FragmentTransaction transaction = getChildFragmentManager().a();
        transaction.a(R.id.frame_news_feed, new AppboyFeedFragment(), "AppboyFeedFragment");
        transaction.e();
        return view;
    }
}
