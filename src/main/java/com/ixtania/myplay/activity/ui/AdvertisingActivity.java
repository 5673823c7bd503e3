/*
 * Shows a full-screen audio-ad screen while PlayerService plays an ad, counting down until the
 * music resumes. onCreate requires PlayerService.instance and its ad data, otherwise it closes at
 * once. It then squares the ad area, loads the banner through showAd and starts countdownTask.
 * That task re-posts itself each second and finishes the activity when the playing item has less
 * than a second left. The static activeInstance points at the live screen from onCreate until
 * finish or onDestroy clears it.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.widgets.TextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.tritondigital.ads.SyncBannerView;
import com.vvproduction.jiosaavn.R;

public class AdvertisingActivity extends FragmentActivity {
    /**
     * Static reference to the screen currently shown, null when none is; set in onCreate, cleared
     * in both finish and onDestroy.
     */
    public static AdvertisingActivity activeInstance = null;

    private TextView adTimeText;
    private Handler handler = new Handler();
    private AdData adData;
    private SyncBannerView bannerView;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Remaining whole seconds by integer division; for example a 30000 ms item at
                // position 12500 gives 17500 / 1000 = 17.
                int media_seek = (PlayerService.instance.getDuration() - PlayerService.instance.getCurrentPosition()) / 1000;
                if (media_seek > 0) {
                    adTimeText.setText("Your music starts in " + media_seek + " seconds");
                    // Reschedules only while time remains; an exception skips this line, so the
                    // countdown stops after logging it.
                    handler.postDelayed(countdownTask, 1000);
                } else {
                    handler.removeCallbacks(countdownTask);
                    if (!isFinishing())
                        finish();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    private void showAd(final AdData adData) {
        if (adData != null) {
            try {

                // Reuses metrics saved by HomeActivity when present, else reads them from this
                // window's display.
                DisplayMetrics metrics = HomeActivity.displayMetrics;
                if (metrics == null) {
                    metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                }
                if (AppUtils.resolveAdBanner(metrics, adData) != null) {

                    // The banner is hidden and loaded with the ad's extras as a cue point, sized
                    // 300 by 250.
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                        bannerView.setBannerSize(300, 250, 300, 300);
                        Logger.logWarning("adImageUrl", "adImageUrl:" + adData.getExtras().toString());
                        bannerView.loadCuePoint(adData.getExtras());
                        bannerView.setListener(new com.tritondigital.ads.BannerView.BannerViewListener() {

                            @Override
                            public void onBannerLoaded(com.tritondigital.ads.BannerView bannerView) {

                            }

                            @Override
                            public void onBannerLoadFailed(com.tritondigital.ads.BannerView bannerView, int errorCode) {

                            }

                            @Override
                            public void b(com.tritondigital.ads.BannerView bannerView) {

                            }
                        });
                    }
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            } catch (Error e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public void finish() {
        activeInstance = null;
        try {
            // Removing pending ticks before finishing keeps countdownTask from running against a
            // closing activity.
            handler.removeCallbacks(countdownTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        setContentView(R.layout.activity_advertising);

        getIntent().getExtras();
        if (PlayerService.instance != null && PlayerService.instance.getAdData() != null) {
            adTimeText = (TextView) findViewById(R.id.tv_ad_time_count);
            bannerView = (SyncBannerView) findViewById(R.id.main_player_content_media_art);
            adData = PlayerService.instance.getAdData();
            final RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.rlAds);
            // Posted so it runs after layout, when getWidth is known; setting height to width
            // makes the ad area square before the labels appear.
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    adLayout.getLayoutParams().height = adLayout.getWidth();
                    findViewById(R.id.tv_advetisement).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_ad_time_count).setVisibility(View.VISIBLE);
                }
            });
            showAd(adData);
            // The first tick runs right away, so the countdown text shows without a one-second
            // delay.
            handler.post(countdownTask);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeInstance = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the application that an activity paused; onResume reports the matching resume.
        IxtaniaApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IxtaniaApplication.activityResumed();
    }
}
