// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.media.widget.MiniControllerFragment (no cast device on this machine).
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The cast mini controller. Without a cast session it has nothing to control and shows nothing:
 * its view (a layout's fragment must have one) stays hidden.
 */
public class MiniControllerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setVisibility(View.GONE);
        return view;
    }
}
