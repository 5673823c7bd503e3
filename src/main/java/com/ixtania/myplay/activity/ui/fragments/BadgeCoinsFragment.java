/*
 * Shows a badge-and-coins notice inside BadgesAndCoinsActivity and dismisses it after four seconds
 * or on a tap. onCreate stores the host in a static weak reference. onCreateView reads the
 * BadgesAndCoins argument and picks a layout variant from its display case. showNotification fills
 * the texts and starts the timer. Both ways out remove the fragment, then either call the
 * DismissListener (display cases 3 and 4) or finish the host activity.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtania.myplay.activity.data.dao.ixtania.BadgesAndCoins;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.BadgesAndCoinsActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.lang.ref.WeakReference;

public class BadgeCoinsFragment extends Fragment {

	/**
	 * Static, so every instance shares it and the latest onCreate wins. The timer reads it because
	 * getActivity may already be null when the four seconds end, and a weak reference does not
	 * keep a finished activity alive.
	 */
	private static WeakReference<BadgesAndCoinsActivity> activityRef = null;
	private View rootView;
	private Bundle arguments;
	private LinearLayout notificationLayout;
	private DismissListener dismissListener;
	private BadgesAndCoins badgesAndCoins;
	

	public BadgeCoinsFragment() {
	}

	/**
	 * nType 2 hides the bottom message row; any other value shows it with getBottomMessage. Must
	 * run after rootView and badgesAndCoins are set, as onCreateView does.
	 */
	private void showNotification(int nType) {
		LanguageTextView textTop = ((LanguageTextView) rootView.findViewById(R.id.coins_notification_text_top));
		textTop.setText(badgesAndCoins.getMessage());
		
		LanguageTextView coins = ((LanguageTextView) rootView
				.findViewById(R.id.coins_image));
		coins.setText(String.valueOf(badgesAndCoins.getCoins()));
		
		
		LinearLayout bottomLayout = (LinearLayout)rootView.findViewById(R.id.coins_notification_bottom);
		if (nType == 2) {
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			LanguageTextView textBottom = (LanguageTextView)rootView.findViewById(R.id.coins_notification_bottom_text);
			textBottom.setText(badgesAndCoins.getBottomMessage());
		}
		
		notificationLayout = (LinearLayout) rootView
				.findViewById(R.id.coins_notification);
		
		// Runs onFinish once after 4000 ms; the 1000 ms ticks do nothing.
		final CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				this.cancel();
				try {
					if (activityRef.get() != null) {
						if (!((BadgesAndCoinsActivity) activityRef.get()).isFinishing()) {
							FragmentManager fragmentManager = ((BadgesAndCoinsActivity) activityRef.get()).getSupportFragmentManager();
							fragmentManager.popBackStack();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							// commitAllowingStateLoss is used because the timer can fire after the
							// activity saved its state, where commit would throw. Any failure here
							// is swallowed, so the listener or finish step below still runs.
							fragmentTransaction.remove(BadgeCoinsFragment.this).commitAllowingStateLoss();
						}
					}
				} catch (Exception e) {
				}
				
				// Cases 3 and 4 with a listener leave the host running and hand control back
				// through onDismiss. Every other case, or a missing listener, finishes the whole
				// BadgesAndCoinsActivity.
				if (dismissListener != null && (badgesAndCoins.getDisplayCase() == 3 || badgesAndCoins.getDisplayCase() == 4)) {
					dismissListener.onDismiss();	
				} else {
					if ((BadgesAndCoinsActivity) getActivity() != null) {
						((BadgesAndCoinsActivity) getActivity()).finish();
					}
				}
			}
		};
		countDownTimer.start();

		notificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first keeps onFinish from running the same removal a second time.
				countDownTimer.cancel();
				if ((BadgesAndCoinsActivity) getActivity() != null) {
					getFragmentManager().popBackStack();
					FragmentManager fragmentManager = ((BadgesAndCoinsActivity) getActivity()).getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(BadgeCoinsFragment.this).commit();
				}
			
				if (dismissListener != null && (badgesAndCoins.getDisplayCase() == 3 || badgesAndCoins.getDisplayCase() == 4)) {
					dismissListener.onDismiss();	
				} else {
					if ((BadgesAndCoinsActivity) getActivity() != null) {
						((BadgesAndCoinsActivity) getActivity()).finish();
					}
				}
			}
		});

	}

	public void setListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must set arguments; onCreateView reads them without a null check.
		arguments = getArguments();
		activityRef = new WeakReference<BadgesAndCoinsActivity>(((BadgesAndCoinsActivity) getActivity()));
		AnalyticsTracker.logFragmentScreen(getActivity(), BadgeCoinsFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
		rootView = inflater.inflate(R.layout.badge_coins_notification, container,
				false);
		if (appPreferences.getLanguageId() != 0) {
			AppUtils.applyLanguage(rootView,getActivity());
		}

		badgesAndCoins = (BadgesAndCoins)arguments.getSerializable("fragment_argument_badges_and_coins");
		if (badgesAndCoins != null) {
			// Cases 1 and 3 show the short form, and cases 2 and 4 the form with a bottom message.
			// Any other case fills nothing and starts no timer, so the fragment stays until
			// something outside removes it.
			if (badgesAndCoins.getDisplayCase() == 1) {
				showNotification(2);
			} else if (badgesAndCoins.getDisplayCase() == 2) {
				showNotification(3);
			} else if (badgesAndCoins.getDisplayCase() == 3) {
				showNotification(2);
			} else if (badgesAndCoins.getDisplayCase() == 4) {
				showNotification(3);
			} 
		}		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public interface DismissListener {
		void onDismiss();
	}

}
