package com.ixtania.myplay.activity.ui.fragments.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vvproduction.jiosaavn.R;

/**
 * The friends screen. It hosts one child screen in its container; HomeActivity makes that child
 * the current screen and reloads it when this screen comes back to the top of the back stack.
 */
public class FriendsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout childContainer = new FrameLayout(inflater.getContext());
        childContainer.setId(R.id.hosted_fragment_container);
        return childContainer;
    }

    /** The child screen in the container, or null when none is there. */
    public Fragment getContentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.hosted_fragment_container);
    }

    /** Re-creates the child's views, so that it loads its content again. */
    public void refresh() {
        Fragment child = getContentFragment();
        if (child != null) {
            getChildFragmentManager().beginTransaction().detach(child).attach(child).commitAllowingStateLoss();
        }
    }
}
