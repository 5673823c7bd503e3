/*
 * Hosts the help screens in one fragment container. onCreate places the FAQ list fragment there.
 * showFaqFragment and openWebPage each replace the container's content with a sliding animation
 * and push the change onto the back stack, so Back returns to the previous screen. A web page
 * fragment, found by its "fragment_webview" tag, gets the first chance to handle Back before the
 * activity does.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.HelpFaqListFragment;
import com.ixtania.myplay.activity.ui.fragments.HelpHomeFragment;
import com.ixtania.myplay.activity.ui.fragments.ShowDetailsReceiver;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

public class HelpAndFAQActivity extends SecondaryActivity{

	private FragmentManager fragmentManager;
	private DataManager dataManager;
	private AppPreferences preferences;
	
	public void showFaqFragment(){
		FragmentTransaction ft = fragmentManager.beginTransaction();
        // The four animations cover entering, exiting, and then the reverse pair played when the
        // back stack pops this transaction.
        ft.setCustomAnimations(R.anim.slide_left_enter,R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        ft.replace(R.id.main_fragmant_container, new HelpHomeFragment());
        ft.addToBackStack(null);
        ft.commit();
	}
	
	public void openWebPage(String linkUrl){

		FragmentTransaction ft = fragmentManager.beginTransaction();

        // Show fragment
        ShowDetailsReceiver hft = new ShowDetailsReceiver();

        Bundle b = new Bundle();
        b.putString("fragment_argument_url", linkUrl);
        hft.setArguments(b);
        ft.setCustomAnimations(R.anim.slide_left_enter,R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        // The tag is what onBackPressed uses to find this fragment again, so it must match the
        // lookup string there.
        ft.replace(R.id.main_fragmant_container, hft , "fragment_webview");
        ft.addToBackStack(null);
        ft.commit();

	}
	
	@Override
	public void onBackPressed() {
		// Only openWebPage uses this tag, so a fragment found by it is a ShowDetailsReceiver and
		// the cast holds; if that fragment returns true, the press is consumed and the activity
		// does not pop or finish.
		Fragment targetFragment = fragmentManager.findFragmentByTag("fragment_webview");
        if (targetFragment == null || !((ShowDetailsReceiver) targetFragment).handleBackPressed()) {
            super.onBackPressed();
        }
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ixtania_pay_actionbar, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The close action finishes the activity but still passes the item to the superclass, so
        // the result comes from there.
        if (item.getItemId() == R.id.action_close) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Window features must be requested before content is attached, so this comes ahead of
		 // setContentView.
		 getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_title);
		setUpActionBar();

        dataManager = DataManager.getInstance(getApplicationContext());
        preferences = dataManager.getAppPreferences();
        // Any non-zero RTL mode reapplies the language to the whole decor view.
        if(preferences.getRtlMode() != 0)
            AppUtils.applyLanguage(getWindow().getDecorView(),this);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// add rather than replace and no back stack, so this list is the base screen that Back
		// ends on.
		ft.add(R.id.main_fragmant_container, new HelpFaqListFragment());
        ft.commit();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		setActionBarTitle(getString(R.string.help_faq_title));
	}
	
}
