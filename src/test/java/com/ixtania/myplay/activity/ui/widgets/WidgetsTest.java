/*
 * Checks several small player and cache widgets on the application context: the cache mark's icon
 * and progress per cache state, the OTP view's completion report, the two-state button re-enabled
 * by setState, and the three-state button that moves its state before its click listener runs.
 */
package com.ixtania.myplay.activity.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.ui.widgets.otpview.OnOtpCompletionListener;
import com.ixtania.myplay.activity.ui.widgets.otpview.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheMarkShowsTheDownloadIconOnlyWhenAskedAndProgressWhileSaving() {
        CustomCacheStateProgressBar mark = new CustomCacheStateProgressBar(context);
        // The mark's child at index 1 is its icon, and the one at index 0 is its progress bar.
        ImageView icon = (ImageView) mark.getChildAt(1);
        ProgressBar progress = (ProgressBar) mark.getChildAt(0);

        mark.setCacheState(CacheState.NOT_CACHED);
        // In NOT_CACHED the icon stays hidden until it is asked for.
        assertEquals(View.GONE, icon.getVisibility());
        mark.setNotCachedStateVisibility(true);
        mark.setisDefualtImageGray(true);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Grey is shown by a color filter on the icon.
        assertNotNull(icon.getColorFilter());

        mark.setCacheState(CacheState.CACHING);
        mark.setProgress(40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        // Moving to CACHING clears the grey filter.
        assertNull(icon.getColorFilter());
        mark.showProgressOnly(true);
        // showProgressOnly hides the icon while the bar keeps showing.
        assertEquals(View.GONE, icon.getVisibility());

        mark.setCacheState(CacheState.CACHED);
        // Once CACHED, the progress bar is hidden.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void otpViewReportsTheCodeOnceAllDigitsAreTyped() {
        final String[] code = {null};
        OtpView otp = new OtpView(context);
        otp.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                code[0] = otp;
            }
        });
        // Three digits are not a full code, so nothing is reported yet.
        otp.setText("123");
        assertNull(code[0]);
        otp.append("45");
        // The asserted value shows the code holds four digits, reported once the fourth arrives.
        assertEquals("1234", code[0]);
    }

    @Test
    public void aStateButtonIsActiveAgainWhenGivenAState() {
        TwoStatesActiveButton shuffle = new TwoStatesActiveButton(context);
        // deactivate disables the button.
        shuffle.deactivate();
        assertFalse(shuffle.isEnabled());
        shuffle.setState(TwoStatesActiveButton.State.SECOND);
        assertEquals(TwoStatesActiveButton.State.SECOND, shuffle.getState());
        // setState both sets the state and enables the button again.
        assertEquals(true, shuffle.isEnabled());
    }

    @Test
    public void aTapMovesTheRepeatButtonOnBeforeItsListenerReadsTheState() {
        final ThreeStatesActiveButton repeat = new ThreeStatesActiveButton(context);
        final StringBuilder seen = new StringBuilder();
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seen.append(repeat.getState()).append(' ');
            }
        });
        // Each tap moves the state on before the listener runs, so the listener reads the new
        // state.
        repeat.performClick();
        repeat.performClick();
        repeat.performClick();
        // Three taps run SECOND, THIRD and back to ACTIVE, so the cycle has three states.
        assertEquals("SECOND THIRD ACTIVE ", seen.toString());
    }
}
