package com.ixtania.myplay.activity.ui.fragments.social;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.social.LeaderBoardUser;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileLeaderboard;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.ui.FragmentHost;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.adapters.EmptyStateAdapter;
import com.ixtania.myplay.activity.ui.widgets.LanguageButton;
import com.ixtania.myplay.activity.ui.widgets.TextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.EndlessScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.image.ImageRequest;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link Fragment} that retrieves and presents the top users of this profile's
 * leaderboard.
 */
public class LeaderboardFragment extends Fragment implements View.OnClickListener, ResponseListener {

	/**
	 * An object converting callback methods to actions implemented by an
	 * external object .<br />
	 * In order to initiate this callback make sure to call
	 * {@link LeaderboardFragment#setUserClickListener(UserClickListener)} with
	 * this object.
	 */
	public interface UserClickListener {

		/**
		 * Called when a user in the list is clicked.
		 * 
		 * @param userId the id of the user clicked.
		 */
		void onUserClicked(String userId);
	};

	/**
	 * A utility class collecting the views of each user in the list.
	 * The holder is used to enhance performance while navigating the list.
	 */
	private static class ViewHolder {

		android.widget.TextView rankView;
		ImageView thumbnailView;
		android.widget.TextView nameView;
		android.widget.TextView scoreView;
	}

	/**
	 * The adapter used by this {@link Fragment} to present the users.
	 */
	private class LeaderboardAdapter extends BaseAdapter {

		/**
		 * Uses the context field set in onCreate. The adapter is built in bindViews, which runs
		 * from onCreateView after onCreate.
		 */
		private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public LeaderboardAdapter() {
			
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return users!=null?users.size():0;
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the leaderboard user's id. Any exception here falls back to the row
			// position.
			try {
				return users.get(position).id;
			} catch (Exception e) {
				return position;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;

			/*[ Get the holder for the list view ]*/
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_social_leaderboard_user, parent, false);

				holder = new ViewHolder();
				holder.rankView = (android.widget.TextView) convertView.findViewById(R.id.leaderboard_user_item_rank);
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.leaderboard_user_item_thumbnail);
				holder.nameView = (android.widget.TextView) convertView.findViewById(R.id.leaderboard_user_item_name);
				holder.scoreView = (android.widget.TextView) convertView.findViewById(R.id.leaderboard_user_item_total_score);
				
				// The holder is stored under a keyed tag, which leaves the plain tag free.
				convertView.setTag(R.id.view_tag_object, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.view_tag_object);
			}
			
			/*[ Update the fields of the user record ]*/
			if (users != null && users.size() > 0) {
				LeaderBoardUser user = users.get(position);

				holder.rankView.setText(Integer.toString(user.rank));
				holder.nameView.setText(DeviceInfo.sanitize(user.name));
				// A missing score is shown as "0" and written back into the user object.
				if(TextUtils.isEmpty(user.totalPoint))
					user.totalPoint="0";
				holder.scoreView.setText(user.totalPoint);
				// A recycled row may still have an image loading for a previous user. Cancelling
				// it first and showing the placeholder keeps that image out of this row.
				ImageLoader.getInstance(getActivity()).cancelLoad(holder.thumbnailView);
				holder.thumbnailView.setImageResource(R.drawable.background_home_tile_default);
				if (context != null && user.profileImageUrl != null &&
						!TextUtils.isEmpty(user.profileImageUrl)){
					ImageLoader.getInstance(context).loadImage(null,
							user.profileImageUrl ,
							holder.thumbnailView, 
							-1);					
				}

			}
			return convertView;
		}
	}
	
	/*[ Views ]*/
	View rootView;
	LinearLayout tabsLayout;
	private TextView expandTab;
	private LanguageButton sevenDaysTab;
	private LanguageButton allTimeTab;
	private LinearLayout periodLayout;
	
	private ListView usersList;
	private AdapterView.OnItemClickListener userItemClickListener;
	
	/*[ Adapter ]*/
	private LeaderboardAdapter adapter;
	
	/*[ Toolbox ]*/
	private Context context;
	/**
	 * Optional. Item clicks are ignored while it is null.
	 */
	private UserClickListener userClickListener;
	private DataManager dataStore;
	private ProgressBar progressBar;

	/*[ Fields ]*/
	private String sevenDaysTitle;
	private String allTimeTitle;
	
	/*[ Retrieved Data ]*/
	private List<LeaderBoardUser> users = new ArrayList<LeaderBoardUser>();
	private String userId;
	/**
	 * The period of the leaderboard request still awaiting a result, or null.
	 */
	private ProfileLeaderboard.PERIOD pendingPeriod;
	/**
	 * Set when onStop cancelled a pending request, so onStart asks for it again.
	 */
	private boolean reloadOnStart;

	FragmentHost navigator;
	
	/**
	 * Identifies the {@link Fragment} local Views.
	 */
	private void bindViews(View rootView) {
		
		expandTab = (TextView)rootView.findViewById(R.id.social_leaderboard_tab2);
		sevenDaysTab = (LanguageButton) rootView.findViewById(R.id.social_leaderboard_tab2_period_seven);
		allTimeTab = (LanguageButton) rootView.findViewById(R.id.social_leaderboard_tab2_period_all);
		
		periodLayout = (LinearLayout) rootView.findViewById(R.id.social_leaderboard_tab2_period);
		usersList = (ListView) rootView.findViewById(R.id.social_leaderboard_users);
		progressBar = (android.widget.ProgressBar) rootView.findViewById(R.id.progress_bar);
		// The three tabs share this fragment's onClick, which dispatches on the view id.
		expandTab.setOnClickListener(LeaderboardFragment.this);
		sevenDaysTab.setOnClickListener(LeaderboardFragment.this);
		allTimeTab.setOnClickListener(LeaderboardFragment.this);
		userItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (userClickListener != null) {
					// The id from getItemId is passed as the user id string, so id 42 becomes
					// "42".
					userClickListener.onUserClicked(Long.toString(id));
				}
			}
		};
		usersList.setOnItemClickListener(userItemClickListener);
		
		/*[ Take care of networked images ]*/
		new ImageRequest.Builder(getActivity(),"social_friends_thumbnail").setMemoryCacheFraction(getActivity(), 0.1f);
		
		/*[ Prepare the list details ]*/
		adapter = new LeaderboardAdapter();
		usersList.setAdapter(adapter);
		
		tabsLayout = ((LinearLayout) rootView.findViewById(R.id.social_leaderboard_tabs));
		/*[ Apply the top padding to the tabs and the bottom padding to the list ]*/
		int padding = AppUtils.getActionBarHeight(getActivity());
		tabsLayout.setPadding(tabsLayout.getPaddingLeft(), padding, tabsLayout.getPaddingRight(), tabsLayout.getPaddingBottom());
		usersList.setPadding(usersList.getPaddingLeft(), usersList.getPaddingTop(), usersList.getPaddingRight(), AppUtils.getBottomPadding(getActivity()));
		// Lets rows scroll into the list's bottom padding area instead of being cut off at it.
		usersList.setClipToPadding(false);
		usersList.setOnScrollListener(new EndlessScrollListener() {
			
			@Override
			public void onScrollUp() {
				// HomeActivity.instance is static and may be null, so each scroll callback checks
				// it before forwarding.
				if(HomeActivity.instance!=null){
					HomeActivity.instance.handleScrollUp();
				}		
			}
			
			@Override
			public void onScrollDown() {
				if(HomeActivity.instance!=null){
					HomeActivity.instance.handleScrollDown();
				}		
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);	
			}			
		});		
		
	}
	
	/**
	 * Toggles the view state of the period panel (expanded/ collapsed).
	 */
	private void togglePeriodPanel() {
		// Decides based on the panel's current visibility rather than on a stored flag.
		if (isPeriodVisible()) {
			collapsePeriod();
		} else {
			expandPeriod();
		}
	}
	
	/**
	 * Retrieve the top leaderboard users during the last 7 days.
	 */
	private void showLastSevenDays() {
		expandTab.setText(sevenDaysTitle);
		if (isPeriodVisible()) {
			collapsePeriod();
		}
		// Drops any request still in flight before asking for the new period, so only the latest
		// period request is outstanding.
		dataStore.cancelLeaderboardRequest();
		pendingPeriod = ProfileLeaderboard.PERIOD.SEVEN;
		dataStore.getLeaderboard(userId, ProfileLeaderboard.TYPE.EVERYONE, ProfileLeaderboard.PERIOD.SEVEN, this);
	}

	/**
	 * Retrieve the top leaderboard users during all time.
	 */
	private void showAllTime() {
		expandTab.setText(allTimeTitle);
		if (isPeriodVisible()) {
			collapsePeriod();
		}
		dataStore.cancelLeaderboardRequest();
		pendingPeriod = ProfileLeaderboard.PERIOD.ALL;
		dataStore.getLeaderboard(userId, ProfileLeaderboard.TYPE.EVERYONE, ProfileLeaderboard.PERIOD.ALL, this);
	}

	/**
	 * Returns if the period panel is visible or collapsed.
	 * 
	 * @return true if visible.
	 */
	private boolean isPeriodVisible() {
		return periodLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hide the period panel.
	 */
	private void collapsePeriod() {
		periodLayout.setVisibility(View.GONE);
		// Index 2 is the right-hand compound drawable. Its bounds are copied onto the new icon
		// because setCompoundDrawables uses the drawable's own bounds and does not apply intrinsic
		// ones.
		Drawable image = expandTab.getCompoundDrawables()[2];
		if (image != null) {
			Rect bounds = image.getBounds();
			image = getResources().getDrawable(R.drawable.icon_white_content_collapse_down);
			image.setBounds(bounds);
			expandTab.setCompoundDrawables(null, null, image, null);
		}
	}

	/**
	 * Show the period panel.
	 */
	private void expandPeriod() {
		periodLayout.setVisibility(View.VISIBLE);
		// Same bounds handling as collapsePeriod, with the up arrow.
		Drawable image = expandTab.getCompoundDrawables()[2];
		if (image != null) {
			Rect bounds = image.getBounds();
			image = getResources().getDrawable(R.drawable.icon_white_content_collapse_up);
			image.setBounds(bounds);
			expandTab.setCompoundDrawables(null, null, image, null);
		}
	}

	/**
	 * Returns the parent component controlling this {@link Fragment}.
	 *
     * @return the current parent component.
	 */
	public FragmentHost getNavigator() {
		return navigator;
	}

	/**
	 * Assign the {@link UserClickListener} used as the callback method of this
	 * {@link Fragment} when a user is clicked.
	 * 
	 * @param userClickListener the callback listener of this
	 *            {@link Fragment}.
	 */
	public void setUserClickListener(UserClickListener userClickListener) {
		this.userClickListener = userClickListener;
	}
	
	public void setNavigator(FragmentHost navigator) {
		this.navigator = navigator;
	}

	/**
	 * Refresh the data-set of this fragment.
	 */
	public void refresh() {
		if (navigator != null) {
			navigator.refresh(true);
		}
	}
	
	/*
	 * Interface Callbacks.
	 */

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.social_leaderboard_tab2) {
			
			togglePeriodPanel();
			
		} else if (id == R.id.social_leaderboard_tab2_period_seven) {
			
			showLastSevenDays();
						
		} else if (id == R.id.social_leaderboard_tab2_period_all) {
			
			showAllTime();
		}
	}
	
	/*
	 * Derived Methods.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept so that image loading and the data manager do not hold
		// on to the activity.
		context = getActivity().getApplicationContext();
		dataStore = DataManager.getInstance(context);
		sevenDaysTitle = AppUtils.getLocalizedText(context, getResources().getString(R.string.social_leaderboard_last_seven_days_top));
		allTimeTitle = AppUtils.getLocalizedText(context, getResources().getString(R.string.social_leaderboard_all_time_top));
		Bundle bundle = getArguments();
		// userId is set only when the argument key is present. An empty value falls back to the
		// logged-in user's id, and an absent key leaves it null.
		if (bundle != null && bundle.containsKey("fragment_argument_user_id")) {
			userId = bundle.getString("fragment_argument_user_id");
			if (TextUtils.isEmpty(userId)) {
				userId = dataStore.getAppPreferences().getUserId();
			}
		}
		AnalyticsTracker.logFragmentScreen(getActivity(), LeaderboardFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. A view can have only one parent, so on
		// reuse it is detached from the old container before being returned.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_social_leaderboard, container, false);			
			if(AppPreferences.getInstance(getActivity()).getLanguageId() != 0){
				AppUtils.applyLanguage(rootView, getActivity());
			}
			
			bindViews(rootView);

			/*[ Tabs default value ]*/
			showAllTime();
			collapsePeriod();
			
		} else {
			/*[ Detach the cached view from its previous parent. ]*/
			((ViewGroup) AppUtils.getParentView(rootView)).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/*[ Release the view's resources. ]*/
		try {
			  if(rootView != null){
				   int sdkVersion = Integer.parseInt(""+Build.VERSION.SDK_INT);
				   AppUtils.unbindDrawables(rootView,sdkVersion);
			  }
			  
			 } catch (Exception e) {
				 Logger.logException(e);
			 }
	}

	@Override
	public void onFailure(int requestId, ApiClient.ErrorType errorType, String message) {
		try {
			// Only request id 200096 drives the progress bar. Other ids still reach the toast
			// below.
			if (requestId == 200096 && progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (requestId == 200096 && errorType != ApiClient.ErrorType.OPERATION_CANCELLED) {
				pendingPeriod = null;
			}
			// Cancelled requests fail quietly. This class cancels requests on every period switch
			// and in onStop.
			if (errorType != ApiClient.ErrorType.OPERATION_CANCELLED) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		String fragmentTitle = AppUtils
				.formatTitle(
                        context,
						getResources().getString(
								R.string.social_leaderboard_title));

		// setNavigator must be called before the fragment starts, because navigator is used here
		// without a null check.
		navigator.setTitle(fragmentTitle);

		if (reloadOnStart && pendingPeriod != null) {
			reloadOnStart = false;
			dataStore.getLeaderboard(userId, ProfileLeaderboard.TYPE.EVERYONE, pendingPeriod, this);
		}

		AnalyticsTracker.startSession(getActivity(), this);
		AnalyticsTracker.release();
	     Map<String, String> eventValue = new HashMap<String, String>();                                                                                                        
		 eventValue.put(AnalyticsKeys.AnalyticsKey2.Source.toString(), "My Profile");
		 AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey2.Leaderboard.toString(), eventValue);
	}

	@Override
	public void onStart(int requestId) {
		if (requestId == 200096 && progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		// Pending leaderboard requests are cancelled when the fragment stops. Their failures
		// arrive as OPERATION_CANCELLED and raise no toast, and onStart asks for them again.
		reloadOnStart = pendingPeriod != null;
		dataStore.cancelLeaderboardRequest();
		super.onStop();
				
		AnalyticsTracker.stopSession(getActivity());
	}

	@Override
	public void onSuccess(int requestId, Map<String, Object> keyValues) {
		try {
			if (requestId == 200096 && keyValues.containsKey("result_key_profile_leaderboard")) {
				ProfileLeaderboard profileLeaderboard = (ProfileLeaderboard) keyValues.get("result_key_profile_leaderboard");
				pendingPeriod = null;
				users = new ArrayList<LeaderBoardUser>();
				users.clear();
				// The adapter reads the users field on every call, so pointing the field at the
				// server's list and then notifying is enough to redraw the rows.
				users = profileLeaderboard.leaderBoardUsers;
				// An earlier empty result left the message adapter in the list: the users'
				// adapter and its click listener come back first.
				usersList.setAdapter(adapter);
				usersList.setOnItemClickListener(userItemClickListener);
				adapter.notifyDataSetChanged();
				
				// An empty result swaps in an EmptyStateAdapter showing a message chosen from the
				// type and period echoed back in the result map. The item click listener is also
				// removed, so tapping the message reports no user id.
				if (AppUtils.isListEmpty(users)) {
					String message = this.getString(R.string.result_no_content);
					ProfileLeaderboard.TYPE type = (ProfileLeaderboard.TYPE)keyValues.get("result_key_profile_leaderboard_type");
					if(type == ProfileLeaderboard.TYPE.FRIENDS)
						message = getString(R.string.social_leaderboard_error_message_no_friends);
					else{
						ProfileLeaderboard.PERIOD period = (ProfileLeaderboard.PERIOD)keyValues.get("result_key_profile_leaderboard_period");
						if(period == ProfileLeaderboard.PERIOD.ALL)
							message = getString(R.string.social_leaderboard_error_message_no_all_time_users);
						else if(period == ProfileLeaderboard.PERIOD.SEVEN)
							message = getString(R.string.social_leaderboard_error_message_no_last_seven_days_users);
					}
					EmptyStateAdapter empty = new EmptyStateAdapter(message, getActivity());
					usersList.setAdapter(empty);
					usersList.setOnItemClickListener(null);
				}
			}	
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Runs after every success, whatever the request id, and also after an exception in the
		// block above.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	
}
