/*
 * Inflates the home screen layout and, once its view exists, asks the hosting HomeActivity to
 * initialize the home, so that setup runs after these views are in place.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.myplay.activity.ui.HomeActivity;
import com.vvproduction.jiosaavn.R;

public class HomeScreenFragment extends Fragment {

    private View rootView;

    /**
     * Returns null before onCreateView; the cast to T is unchecked, so a wrong type fails where
     * the result is used.
     */
    public <T extends View> T findChildView(int viewId) {
        T view = null;
        if (rootView != null) {
            view = (T) rootView.findViewById(viewId);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_screen, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).initializeHome();
        }
    }
}
