/*
 * Shows a vertical list of home listings for the user, loaded through DataManager. onCreateView
 * inflates the layout, and initViews sets up the RecyclerView and calls loadData. loadData
 * installs an empty UserForYouAdapter and requests bucket "27"; onShow and onRefresh reload the
 * same way. The ResponseListener callbacks toggle the progress bar, and onSuccess fills the
 * adapter or shows the error text. onDestroyView drops the adapter, dataManager and rootView, and
 * onSuccess checks these so late responses are ignored.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.vvproduction.jiosaavn.R;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.adapters.UserForYouAdapter;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForYouFragment extends BaseFragment implements ResponseListener {
    private RecyclerView recyclerView;
    private UserForYouAdapter adapter;
    View rootView;
    private DataManager dataManager;
    private ProgressBar progressBar;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    /**
     * Set once any response with a body and a bucket id arrives, even if its listing list is
     * empty; this class never resets it.
     */
    public boolean dataLoaded = false;

    public ForYouFragment() {
    }

    /**
     * A null or empty list leaves the screen unchanged. Because loadData always installs an
     * adapter first, this normally takes the updateData branch and passes the current login state
     * along.
     */
    private void showListings(List<HomeListingData> listings) {
        if (!AppUtils.isListEmpty(listings)) {
            if (adapter == null) {
                adapter = new UserForYouAdapter(getActivity(), listings, dataManager.getAppPreferences().isUserLoggedIn());
                recyclerView.setAdapter(adapter);
            } else {
                adapter.updateData(listings, dataManager.getAppPreferences().isUserLoggedIn());
            }
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Turning clip-to-padding off lets items scroll into the list's padding.
        recyclerView = (RecyclerView) rootView.findViewById(com.vvproduction.jiosaavn.R.id.recyclerView);
        recyclerView.setClipToPadding(false);
        // The hide and show callbacks are empty; only the scroll offset is logged.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onOffsetChanged(int offSet) {
                Log.i("onMoved", "onMoved:" + offSet);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loadData();
    }

    private void showProgress() {
        // Only switches between GONE and VISIBLE; a bar set to INVISIBLE is left alone.
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * showError and hideError swap the error text and the list, so each call leaves exactly one of
     * them visible.
     */
    private void showError() {
        if (recyclerView.getVisibility() == View.VISIBLE)
            recyclerView.setVisibility(View.GONE);

        rootView.findViewById(com.vvproduction.jiosaavn.R.id.text_error).setVisibility(View.VISIBLE);
    }

    private void hideError() {
        if (rootView.findViewById(com.vvproduction.jiosaavn.R.id.text_error).getVisibility() == View.VISIBLE)
            rootView.findViewById(com.vvproduction.jiosaavn.R.id.text_error).setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
    }

    public void refresh(){
        // Before onCreateView, or after onDestroyView, adapter is null and this does nothing.
        if(adapter != null)
            adapter.refreshAdBanners();
    }

    public void setMenuItemClickListener(Toolbar.OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * Replaces the adapter with an empty one before each request, so the old listings disappear
     * until the response arrives. Failures are logged instead of thrown, so a call made while
     * recyclerView or dataManager is null is skipped.
     */
    public void loadData() {
        try {
            List<HomeListingData> listings = new ArrayList<HomeListingData>();
            adapter = new UserForYouAdapter(getActivity(), listings, dataManager.getAppPreferences().isUserLoggedIn());
            recyclerView.setAdapter(adapter);
            dataManager.getBucketList(ForYouFragment.this, 1, "27", null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getContext());
    }

    @Override
    protected void onShow() {
        super.onShow();
       loadData();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadData();
    }

    @Override
    protected void onHide() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.vvproduction.jiosaavn.R.layout.fragment_user_for_you, container, false);
        // Fetched again here because onDestroyView clears it, and onCreate does not run when only
        // the view is recreated.
        dataManager = DataManager.getInstance(getContext());
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        dataManager = null;
        adapter = null;
        rootView = null;
    }

    @Override
    public void onFailure(int requestID, ApiClient.ErrorType errorType, String responseMessage) {
        // Only the spinner is hidden; the list and the error text keep their current state.
        hideProgress();
    }

    @Override
    public void onStart(int requestID) {
        showProgress();
    }

    @Override
    public void onSuccess(int requestID, Map<String, Object> map) {
        hideProgress();
        // hideProgress runs first, so the spinner goes away even when the view has been torn down
        // and the rest is skipped.
        if (rootView == null || dataManager == null)
            return;
        // Only request ID 200409 is handled; other IDs are ignored. A response with no body or an
        // empty bucket_id is dropped.
        if (requestID == 200409) {
            HomeListingResponse responseData = (HomeListingResponse) map.get("response");
            String bucketId = (String)map.get("bucket_id");
            if (null != responseData && !TextUtils.isEmpty(bucketId)) {
                dataLoaded = true;
                List<HomeListingData> homeListingDataList = responseData.getListings();
                if (!AppUtils.isListEmpty(homeListingDataList)) {
                    hideError();
                    showListings(homeListingDataList);
                } else {
                    // An empty result shows the error text only for a logged-in user; a logged-out
                    // user keeps the empty list.
                    if (AppPreferences.getInstance(getActivity()).isUserLoggedIn())
                        showError();
                }
            }
        }
    }
}
