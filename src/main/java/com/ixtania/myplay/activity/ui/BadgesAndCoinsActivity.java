/*
 * Wraps a BadgeCoinsFragment: onCreate copies the one Serializable extra into the fragment's
 * arguments under the same key and adds the fragment to the container.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixtania.myplay.activity.ui.fragments.BadgeCoinsFragment;
import com.vvproduction.jiosaavn.R;

/**
 * A see-through screen over the app that shows earned coins or a badge in a BadgeCoinsFragment;
 * the fragment closes it. The BadgesAndCoins item comes in the intent under the same key the
 * fragment reads from its arguments.
 */
public class BadgesAndCoinsActivity extends FragmentActivity {

	public static final String EXTRA_BADGES_AND_COINS = "fragment_argument_badges_and_coins";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badges_and_coins);
		// Skipped on recreation, because the restored fragment already has its arguments and
		// adding it again would stack a second one.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			// A missing extra is passed on as null, so the fragment finds the key with no item.
			arguments.putSerializable(EXTRA_BADGES_AND_COINS,
					getIntent().getSerializableExtra(EXTRA_BADGES_AND_COINS));
			BadgeCoinsFragment fragment = new BadgeCoinsFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.badges_and_coins_container, fragment).commit();
		}
	}
}
