/*
 * Shows the login screen: login buttons plus a cover that is either an auto-scrolling three-page
 * image pager or one static image, chosen by AppPreferences flags read in onCreate. onCreate must
 * run before onCreateView, because building the buttons and cover reads configManager and
 * arguments. Each button click becomes a LoginListener call, and no such call is made while no
 * listener is set. The inflated root view is cached, so a later onCreateView only detaches and
 * returns it. The pager's auto-scroll is stopped in onPause and restarted in onResume.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.data.dao.ixtania.SocialNetwork;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AutoScrollViewPager;
import com.ixtania.myplay.activity.util.LoginPageIndicator;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.List;

/**
 * Displays the Login screen fragment.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set through setListener and may stay null; every listener call in onClick is guarded, so
	 * clicks then reach no handler.
	 */
	private LoginListener listener;
	/**
	 * Kept so enableMiButton can re-enable it after onClick disabled it for a pending Mi login;
	 * null before onCreateView and after onDestroy.
	 */
	private ImageView miLoginButton;
	private DataManager dataManager;
	/**
	 * Flags that decide which buttons show, which cover is used and whether status bar padding is
	 * added; taken from the DataManager in onCreate.
	 */
	private AppPreferences configManager;

	/**
	 * Handles actions made by the user.
	 */
	public interface LoginListener {
		/**
		 * Gets call back once user selects social login i.e. FB, Google Plus etc.
		 * @param socialNetwork SocialNetwork.
		 */
		public void onSocialLoginSelected(SocialNetwork socialNetwork);
		/**
		 * Gets call back once user selects ixtania login i.e. Ixtania Myplay, Mobile Number.
		 * @param ixtaniaLoginType IxtaniaLoginType.
		 */
		public void onLoginTypeSelected(IxtaniaLoginType ixtaniaLoginType);
		/**
		 * Gets call back once user has asked to login to MI account.
		 */
		public void onMiLoginRequested();
		public void onSignupFieldsReady(List<IxtaniaSignupField> signupFields);
		public void onSignupFieldsUpdated(List<IxtaniaSignupField> signupFields);
		public void onLoginPageReset();
	}
	/**
	 * Captured in onCreate; setupLoginButtons checks which caller key it holds to decide which
	 * buttons stay visible.
	 */
	private Bundle arguments;

	/**
	 * Undoes the disable done by an Mi click; does nothing if the view was never built or was
	 * released in onDestroy.
	 */
	public void enableMiButton() {
		if (miLoginButton != null) {
			miLoginButton.setEnabled(true);
		}
	}

	private AutoScrollViewPager viewPager;
	private LoginPageIndicator indicator;
	/**
	 * One pager page per drawable: the adapter's page count is this array's length, and page
	 * titles are looked up by the same index.
	 */
	private int coverImages[] = new int[] { R.drawable.login_pager_itemone,
			R.drawable.login_pager_itemtwo, R.drawable.login_pager_itemthree };
	View rootView;

	/**
	 * Builds the pager cover and hides the static cover image. With child clipping off and a page
	 * margin set, pages may draw outside the pager's bounds, and an offscreen limit of 3 keeps all
	 * three pages built at once.
	 */
	private void initViewPager(View view) {
		viewPager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
		viewPager.setClipChildren(false);
		viewPager
				.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
		viewPager.setOffscreenPageLimit(3);
		view.findViewById(R.id.img_login_cover).setVisibility(View.GONE);
		initIndicator(view);

	}

	/**
	 * Serves one inflated cover layout per image. The page view itself is the key returned by
	 * instantiateItem, so isViewFromObject compares by identity and destroyItem removes that same
	 * view.
	 */
	public class LoginPagerAdapter extends PagerAdapter {

		int[] imageResIds;
		/**
		 * Indexed by page position, so it needs at least as many entries as imageResIds.
		 */
		private String[] pageTitles = {"We reward you for listening",
				"Make it your home for music",
				"Explore.Discover.Share." };
		Context context;

		public LoginPagerAdapter(Context context, int[] imageResIds) {
			this.context = context;
			this.imageResIds = imageResIds;
		}

		@Override
		public int getCount() {
			return imageResIds.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = null;
			try {
				// Inflated without a parent and attached to the container by hand below, since
				// instantiateItem is responsible for adding its own page.
				imageLayout = LayoutInflater.from(context).inflate(
						R.layout.login_pager_item_cover, null);

				TextView title = (TextView) imageLayout.findViewById(R.id.txtTitle);
				title.setText(pageTitles[position]);

				RelativeLayout linMain = (RelativeLayout) imageLayout.findViewById(R.id.linMain);
				ImageView imgCover = (ImageView) imageLayout.findViewById(R.id.imageCover);

				// The page index is stored on the layout as its tag, and its background is cleared
				// so only the cover image shows.
				linMain.setTag(position);

				linMain.setBackgroundResource(0);
				imgCover.setImageResource(imageResIds[position]);

				container.addView(imageLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Binds the adapter and indicator to the pager, marks the cover visible on a hosting
	 * LoginActivity, and starts auto-scroll, which onPause and onResume then stop and restart.
	 */
	private void initIndicator(View view) {

		LoginPagerAdapter coverPagerAdapter = new LoginPagerAdapter(getActivity(),
				coverImages);
		viewPager.setAdapter(coverPagerAdapter);

		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity != null
				&& fragmentActivity instanceof LoginActivity) {
			((LoginActivity) fragmentActivity).setCoverVisible(true);
		}

		indicator = (LoginPageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private int selectedPage = 0;

			@Override
			public void onPageSelected(int arg0) {
				selectedPage = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	
	viewPager.startAutoScroll();

	}

	private void setupLoginButtons(View view) {
		miLoginButton = (ImageView) view.findViewById(R.id.login_btn_mi);
		// The Mi button gets a listener and is shown only when Mi login is supported.
		if (AppUtils.isMiLoginSupported()) {
			miLoginButton.setOnClickListener(this);
			miLoginButton.setVisibility(View.VISIBLE);
		} else {
			miLoginButton.setVisibility(View.GONE);
		}
		View buttonFacebook = (View) view.findViewById(R.id.login_btn_fb);
		buttonFacebook.setOnClickListener(this);
		View buttonGooglePlus = (View) view.findViewById(R.id.login_btn_gp);
		buttonGooglePlus.setOnClickListener(this);
		View buttonIxtania = (View) view.findViewById(R.id.login_btn_ixtania);
		buttonIxtania.setOnClickListener(this);
		View btnLoginMi = (View) view.findViewById(R.id.login_btn_mi);
		btnLoginMi.setOnClickListener(this);
		View btnLoginMobile = (View) view.findViewById(R.id.text_mobile_login);
		btnLoginMobile.setOnClickListener(this);

		// With mobile login hidden, both the mobile login row and the Ixtania button are removed.
		if (configManager.isMobileLoginHidden()) {
			view.findViewById(R.id.llmobilelogin).setVisibility(View.GONE);
			buttonIxtania.setVisibility(View.GONE);
			// Removes the Google Plus button's right margin once the Ixtania button beside it is
			// gone.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.login_btn_gp).getLayoutParams();
			params.rightMargin = 0;

		}

		// && binds tighter than ||, so each clause does its own null check. Any of these five
		// caller keys keeps every button; the settings key hides Mi, Facebook and Google Plus; no
		// arguments or no known key leaves the buttons as set above.
		if (arguments != null
				&& arguments.getString("argument_upgrade_activity") != null
				|| arguments != null && arguments.getString("argument_download_activity") != null
				|| arguments != null && arguments.getString("argument_profile_activity") != null
				|| arguments != null && arguments.getString("argument_home_activity") != null
				|| arguments != null && arguments.getString("argument_on_application_start_activity") != null) {
		// Show all buttons
		} else if (arguments != null && arguments.getString("argument_settings_activity") != null) {
			view.findViewById(R.id.login_btn_mi).setVisibility(View.GONE);
			view.findViewById(R.id.login_btn_fb).setVisibility(View.GONE);
			view.findViewById(R.id.login_btn_gp).setVisibility(View.GONE);
		}
	}

	/**
	 * Setup views in the cover according to config settings
	 */
	private void setupCover() {
		// Either branch marks the cover visible on a hosting LoginActivity; the static branch also
		// hides the pager and its indicator.
		if (configManager.isCoverPagerEnabled()) {
			initViewPager(rootView);
		} else {
			FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null
					&& fragmentActivity instanceof LoginActivity) {
				((LoginActivity) fragmentActivity).setCoverVisible(true);
			}
			rootView.findViewById(R.id.img_login_cover).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.viewpager).setVisibility(View.GONE);
			
			rootView.findViewById(R.id.indicator).setVisibility(View.GONE);
		}
	}

	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Both visibility methods do nothing before the view is first created.
	 */
	public void hideContent() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	public void showContent() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn_fb) {
			// Facebook and Google Plus clicks show an interstitial ad before the listener call,
			// whether or not a listener is set.
			AdManager.getInstance(getActivity()).showInterstitial();
			if (listener != null) {
				listener.onSocialLoginSelected(SocialNetwork.FACEBOOK);

			}
		} else if (id == R.id.login_btn_gp) {
			AdManager.getInstance(getActivity()).showInterstitial();
			if (listener != null) {
				listener.onSocialLoginSelected(SocialNetwork.GOOGLEPLUS);
			}
		} else if (id == R.id.login_btn_ixtania) {
			Logger.logWarning("LoginFragment", "Email Login.");
			if (listener != null) {
				listener.onLoginTypeSelected(IxtaniaLoginType.myplay_login);
			}
		} else if (id == R.id.text_mobile_login) {
			Logger.logWarning("LoginFragment", "Mobile Login.");
			if (listener != null) {
				listener.onLoginTypeSelected(IxtaniaLoginType.mobile_login);
			}
		} else if (id == R.id.login_btn_mi) {
			if (listener != null) {
				// Stays disabled until enableMiButton is called, so repeated taps cannot start
				// more Mi requests; without a listener the button is left enabled.
				miLoginButton.setEnabled(false);
				listener.onMiLoginRequested();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsTracker.logFragmentScreen(getActivity(), LoginFragment.class.getName());
		// Needs an attached activity; the DataManager singleton is given the application context.
		dataManager = DataManager.getInstance(getActivity()
				.getApplicationContext());
		configManager = dataManager.getAppPreferences();
		arguments = this.getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logInfo("onCreateView","onCreateView");
		// The first call builds and configures the view; later calls reuse it, removing it from
		// its old parent first because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_login_new, container,
					false);
			// A login theme id of 0 means no status bar padding is added.
			if (configManager.getLoginThemeId() != 0) {
				AppUtils.applyStatusBarPadding(rootView, getActivity());
			}
			setupLoginButtons(rootView);
			setupCover();
		} else {
			ViewGroup parentLayout=(ViewGroup)AppUtils.getParentView(rootView);
			if (parentLayout != null) {
				parentLayout.removeView(rootView);
			}

		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// After this, enableMiButton and the pause and resume checks see null and skip their work.
		miLoginButton = null;
		dataManager = null;
		viewPager = null;
		indicator = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// viewPager is null when the static cover was chosen or after onDestroy, so auto-scroll is
		// then left alone; onResume uses the same check.
		if(viewPager!=null&&configManager.isCoverPagerEnabled()){
			viewPager.stopAutoScroll();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(viewPager!=null&&configManager.isCoverPagerEnabled()){
			viewPager.startAutoScroll();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.logInfo("onviewCreated","onviewCreated");
	}

}
