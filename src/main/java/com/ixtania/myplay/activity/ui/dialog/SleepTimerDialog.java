/*
 * DialogFragment for picking a sleep timer of 15, 30, 45 or 60 minutes and starting it through
 * SleepTimerManager. While a timer runs, it instead shows the remaining time and lets the start
 * button cancel it. onCreate fetches the manager, onCreateView inflates and wires the views and
 * picks the mode, and onStart stretches the window to the screen width. Taps on a radio button or
 * its label go through optionClickListener, which maps a label to its radio, sets selectedMinutes
 * via onCheckedChanged and checks only that radio; onClick reads selectedMinutes when starting.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageButton;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.SleepTimerManager;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.Map;

public class SleepTimerDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageButton closeButton;
	private LanguageButton startButton;
	private TextView remainingTimeText;
	private RadioGroup timesGroup;
	/**
	 * Starts at 15 to match radio15, which setupViews checks; onCheckedChanged updates it.
	 */
	private int selectedMinutes = 15;
	private SleepTimerManager timerManager;
	
	/**
	 * Kept so that optionClickListener can look up the radio to check by its id.
	 */
	private View rootView;
	RadioButton radio15,radio30,radio45,radio60;
	
	public static SleepTimerDialog newInstance() {
		SleepTimerDialog frag = new SleepTimerDialog();
		
		return frag;
	}
	
	/**
	 * Binds the duration options and checks the 15 minutes one.
	 * @param v the dialog's root view
	 */
	private void setupViews(View v){
		
		radio15=(RadioButton) v.findViewById(R.id.radio15);
		radio30=(RadioButton) v.findViewById(R.id.radio30);
		radio45=(RadioButton) v.findViewById(R.id.radio45);
		radio60=(RadioButton) v.findViewById(R.id.radio60);
		radio15.setOnClickListener(optionClickListener);
		radio30.setOnClickListener(optionClickListener);
		radio45.setOnClickListener(optionClickListener);
		radio60.setOnClickListener(optionClickListener);
		TextView radio_txt_15 = (TextView)v.findViewById(R.id.radio_txt_15);
		// Each label gets its text from a string resource and sends taps to the same listener as
		// the radio buttons.
		radio_txt_15.setText(getActivity().getString(R.string.sleep_mode_15_mins));
		radio_txt_15.setOnClickListener(optionClickListener);
		TextView radio_txt_30 = (TextView)v.findViewById(R.id.radio_txt_30);
		radio_txt_30.setText(getActivity().getString(R.string.sleep_mode_30_mins));
		radio_txt_30.setOnClickListener(optionClickListener);
		TextView radio_txt_45 = (TextView)v.findViewById(R.id.radio_txt_45);
		radio_txt_45.setText(getActivity().getString(R.string.sleep_mode_45_mins));
		radio_txt_45.setOnClickListener(optionClickListener);
		TextView radio_txt_60 = (TextView)v.findViewById(R.id.radio_txt_60);
		radio_txt_60.setText(getActivity().getString(R.string.sleep_mode_60_mins));
		radio_txt_60.setOnClickListener(optionClickListener);		

		
		// Clearing all four before checking one leaves exactly one checked. This runs on every
		// view creation, so each new dialog opens at 15 minutes.
		uncheckAll();
		radio15.setChecked(true);
		
	}
	
	private void resizeToScreenWidth() {
		// Called from onStart, when the dialog window exists; on a display 720 pixels wide the
		// window width becomes 720.
		if (getDialog() != null) {
			// get device width and height
			DisplayMetrics metrics = new DisplayMetrics();
			getDialog().getWindow()
						.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			// set the dialog's width to device's width
			WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
			lp.width = width;
			getDialog().getWindow().setAttributes(lp);			
		}

	}
	
	private void uncheckAll(){
		
		radio15.setChecked(false);
		radio30.setChecked(false);
		radio45.setChecked(false);
		radio60.setChecked(false);	
		
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the times group counts, and an id matching none of the four radios leaves
		// selectedMinutes unchanged.
		if (group.getId() == R.id.times_radio_group) {
			if (checkedId == R.id.radio15){
				selectedMinutes=15;}

			else if (checkedId == R.id.radio30){
				selectedMinutes=30;}
			
			else if (checkedId == R.id.radio45){
				selectedMinutes=45;}
			
			else if (checkedId == R.id.radio60){
				selectedMinutes=60;}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_button || v.getId() == R.id.cancel_timer_button) {
			dismiss();
		} else if (v.getId() == R.id.start_timer_button) {
			// While a timer runs, the start button carries the reset text and cancels the timer
			// instead of starting another.
			if (timerManager.isTimerRunning()) {
				timerManager.cancelTimer();
				dismiss();
			} else {
				timerManager.startTimer(selectedMinutes);
				dismiss();
				
				Map<String, String> data = new HashMap<String, String>();
				data.put(AnalyticsKeys.AnalyticsKey.TimeOfDay.toString(),AppUtils.getTimeOfDay());
				// Duration is logged as text, for example "30" after choosing radio30, together
				// with the current time of day.
				data.put(AnalyticsKeys.AnalyticsKey.Duration.toString(),""+selectedMinutes);
				AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.SleepModeUsed.toString(), data);
			}
			// In both branches a fresh instance is shown under the tag "ShareDialogFragment"; it
			// reads the timer state again in onCreateView to choose its mode.
			SleepTimerDialog.newInstance().show(getFragmentManager(),"ShareDialogFragment");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The manager is fetched with the application context rather than with the activity.
		timerManager = SleepTimerManager.getInstance(getActivity().getApplicationContext());
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		AppPreferences sp = AppPreferences.getInstance(getActivity());
		View v = inflater.inflate(R.layout.dialog_sleep_mode_timer, container);

		// Theme implementation here
		if (sp.isDarkTheme()) {
			// Theming is applied only for the dark theme; the light theme uses the layout as
			// inflated.
			AppUtils.applyTheme(v, getActivity());
		}
		
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		closeButton = (ImageButton) v.findViewById(R.id.close_button);
		startButton = (LanguageButton) v.findViewById(R.id.start_timer_button);
		remainingTimeText = (TextView) v.findViewById(R.id.remaining_time_text);
		timesGroup = (RadioGroup) v.findViewById(R.id.times_radio_group);
		Button cancelButton = (Button)v.findViewById(R.id.cancel_timer_button);

		closeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		timesGroup.setOnCheckedChangeListener(this);

		// In the running state the radio group is hidden and the remaining time is shown. The
		// manager receives the text view and this dialog as a listener.
		if (timerManager.isTimerRunning()) {
			remainingTimeText.setVisibility(View.VISIBLE);
			timesGroup.setVisibility(View.GONE);
			String remaining = timerManager.getRemainingTime();
			remainingTimeText.setText(remaining);
			timerManager.setRemainingTimeView(remainingTimeText);
			timerManager.addListener(this);
			startButton.setText(AppUtils.getLocalizedText(getActivity(),
					getString(R.string.reset_timer_button_text)));
		}
		
		this.rootView=v;
		
		// setupViews runs in both states, so the hidden radios are still wired and radio15 is
		// still checked.
		setupViews(v);
				
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Because the resize happens here, it is applied again each time the dialog starts.
		resizeToScreenWidth();
	}
	
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // RadioButton is itself a TextView, so radio taps also enter the branch below but
            // match no label id and keep their own id. Example: tapping radio_txt_45 maps to
            // radio45, selectedMinutes becomes 45, and radio45 alone ends up checked.
            int checkedId = v.getId();

            if (v instanceof TextView) {
                if (v.getId() == (R.id.radio_txt_15)) {
                	checkedId = radio15.getId();
                } else if (v.getId() == (R.id.radio_txt_60)) {
                	checkedId = radio60.getId();
                } else if (v.getId() == (R.id.radio_txt_30)) {
                	checkedId = radio30.getId();
                } else if (v.getId() == (R.id.radio_txt_45))
                	checkedId = radio45.getId();
            }

            // onCheckedChanged is called directly with timesGroup, so selectedMinutes follows the
            // tap even though the checked state is set by hand below.
            onCheckedChanged(timesGroup, checkedId);

            uncheckAll();
            ((RadioButton)rootView.findViewById(checkedId)).setChecked(true);
        }
    };

	
	
	
	
}
