package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.effects.AudioEffectsManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.ThreeStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;

/**
 * Full-screen player page. It listens to the player service, the seek bar, popups and gym mode,
 * and drives a four-page pager whose swipe offsets fade and slide the artwork, shadow and bottom
 * bar.
 */
public class FullMusicPlayerFragment extends BaseFragment
    implements
    ServiceConnection,
    View.OnClickListener,
    SeekBar.OnSeekBarChangeListener,
    ResponseListener,
    PlayerService.PlayerEventListener,
    PlayerService.PlayerStateListener,
    PlayerService.PlayerProgressListener,
    GymModeFragment.GymModeListener,
    AppUtilsHost.ActivityListener,
    MediaOptionsPopup.OptionSelectionListener,
    PlayerSettingsPopup.MenuListener,
    FullPlayerOptionsPopup2.OnOptionSelectedListener {

    private FavoriteStateReceiver mBroadcastReceiver;

    private EqualiserAlertDialog dialogHelper;

    private boolean tempPlayerIsPlaying;

    private FragmentActivity activity;

    private View rootView;
    private RelativeLayout seekBarContainer;
    private SeekBar seekBar;
    private TextView titleView;
    private TextView totalTimeText;
    private TwoStatesActiveButton shuffleButton;
    private ThreeStatesActiveButton favoriteButton2;
    private ActiveButton likeButton;
    private ActiveButton likeButton2;
    private ActiveButton nextButton;
    private ImageView artworkImage;
    private ImageView favoriteImage;
    private ActiveButton playButton;
    private TwoStatesActiveButton equalizerToggle;
    public static boolean isFullPlayerShown;

    /**
     * Holds the internal state of the audio effects button.
     */
    private static TwoStatesActiveButton.State currentButtonState = TwoStatesActiveButton.State.ACTIVE;
    public static int PAGE_NOW_PLAYING = 0,PAGE_LYRICS = 1,PAGE_ARTIST =2, PAGE_RADIO=3;
    private AudioEffectsManager mPlayerListener;
    /** Reference to the player service. */
    public PlayerService playerService;

    private String currentSongTitle;
    private String backgroundText;
    private LinearLayout controlsLayout;
    private TextView titleText;
    private TextView albumText;
    private TextView artistText;
    private Button closeButton;
    CustomCacheStateProgressBar cacheProgressBar;
    private RelativeLayout bannerAdLayout;
    private RelativeLayout bannerAdLayoutSecondary;
    int bufferPercent;
    private ImageView lyricsImage;
    private LinearLayout bottomControls;
    private TwoStatesButton favoriteButton;
    private TwoStatesButton lyricsOptionButton;
    private String currentSongId;
    boolean isExpandHandleHidden;
    boolean stateFlag;
    private RelativeLayout cacheContainer;
    private RelativeLayout actionContainer;
    private RelativeLayout additionalContainer;
    private LinearLayout actionsLayout;
    int autoRotateDelay;
    Handler handler;
    private boolean isTrackLoaded;

    boolean isExpanded;

    private ViewPager viewPager;

    private ImageView backgroundImage;
    private View bottomShadow;
    ProgressBar pbToolTip;
    private String mLastSearchQuery;
    private PlayerPagerAdapter pagerAdapter;

    private ViewGroup bottomPanel;

    private int currentPosition;
    GymModeFragment gymModeFragment;
    private Runnable pendingRunnable;
    private View.OnClickListener clickListener;
    private Discover discover;

    LiveStationDetails liveStationDetails,liveStationDetails2;

    private ImageView ivArtwork;

    /**
     * Fills the title and subtitle lines from the current track according to the playback mode.
     * playerService is dereferenced without a null check, so it must already be bound.
     */
    private void updateTitleText() {
        String title = "", subtitle = "";
        // Both the attached activity and the cached activity field must be present, otherwise
        // nothing is updated.
        if (getActivity() == null) { return; }
        if (activity == null) { return; }
        final PlayerMode mode = getPlaybackMode();
        Track item = playerService.getCurrentTrack();
        if (item == null) {
            titleText.setText("");
            artistText.setText("");
            return;
        }
        if (mode == PlayerMode.MUSIC) {
            title = item.getTitle();
            subtitle = item.getArtistName();

        } else if (mode == PlayerMode.LIVE_STATION_RADIO) {
            title = item.getTitle();
            // Live radio shows the station name as the title and "songId - trackTitle" as the
            // subtitle. Without station details it falls back to track title over songId.
            subtitle = currentSongId;
            if(liveStationDetails !=null){
                subtitle = currentSongId+" - "+ title;
                title = liveStationDetails.getStationName();
            }

        } else if (mode == PlayerMode.TOP_ARTISTS_RADIO) {
            // Artist radio takes the title from currentSongTitle, not from the track, and falls
            // back from album to artist when the album is empty.
            title = currentSongTitle;
            subtitle =item.getAlbumName();
            if (TextUtils.isEmpty(subtitle))
                subtitle = item.getArtistName();

        } else if (mode == PlayerMode.DISCOVERY_MUSIC) {
            title = item.getTitle();
            subtitle = item.getArtistName();
        }
        Logger.logWarning("updateTitleText","updateTitleText Called::::"+title);
        // An empty title clears both lines. This also covers any mode not listed above, where the
        // title stays "".
        if (TextUtils.isEmpty(title)) {
            titleText.setText("");
            artistText.setText("");
            return;
        }
        titleText.setText(title);
        if (!TextUtils.isEmpty(subtitle)) {
            artistText.setText(subtitle);
        } else {
            artistText.setText("");
        }
    }

    private void clearPlaybackState() {
    }

    private void resetAdapterState() {
    }

    private Bitmap albumBitmap;

    private void releaseViews() {
    }

    /**
     * Reacts to wired-headset plug events. Only an unplug (state 0) refreshes the play/pause icon
     * and shows a toast. A missing "state" extra reads as -1 and is ignored.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // skipping the sticky "is unplugged" event.
                if ( !isInitialStickyBroadcast() ) {

                    switch (intent.getIntExtra("state", -1)) {
                        case 0:
                            Logger.logSevere("PlayerBarFragment", "Headset unplugged");
                            try {
                                updatePlayPauseIcon();

                                Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Logger.logException(e);
                            }

                            break;
                        case 1:
                            Logger.logSevere("PlayerBarFragment", "Headset plugged");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Looks up and wires every view under rootView, so rootView must be inflated first. setupPager
     * runs last because it relies on the handler and on fields set here.
     */
    private void bindViews() {
        additionalContainer = (RelativeLayout) rootView.findViewById(R.id.main_player_drawer_header_new);
        // init shared fields
        seekBarContainer = (RelativeLayout) rootView.findViewById(R.id.main_player_bar_progress_bar);
        seekBar = (SeekBar) rootView.findViewById(R.id.main_player_bar_progress_bar_seek_bar);
        titleView = (TextView) rootView.findViewById(R.id.main_player_bar_progress_bar_scale_text_current);
        totalTimeText = (TextView) rootView.findViewById(R.id.main_player_bar_progress_bar_scale_text_length);
        shuffleButton = (TwoStatesActiveButton) rootView.findViewById(R.id.main_player_bar_button_shuffle);
        favoriteButton2 = (ThreeStatesActiveButton) rootView.findViewById(R.id.main_player_bar_button_loop);
        shuffleButton.setOnClickListener(this);
        favoriteButton2.setOnClickListener(this);

        likeButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_play);
        likeButton2 = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_previous);
        nextButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_next);

        favoriteImage = (ImageView) rootView.findViewById(R.id.main_player_bar_button_add_to_favorites);
        favoriteImage.setOnClickListener(this);

        rootView.findViewById(R.id.main_player_bar_button_add_to_favorites_parent).setOnClickListener(this);

        rootView.findViewById(R.id.main_player_bar_button_add_to_favorites_).setOnClickListener(this);

        playButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_settings);
        equalizerToggle = (TwoStatesActiveButton) rootView.findViewById(R.id.main_player_bar_button_audio_effects);

        RelativeLayout downArraow = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandle);
        downArraow.setOnClickListener(this);

        ImageView ivDownArrow = (ImageView) rootView.findViewById(R.id.ivDownArrow);
        ivDownArrow.setOnClickListener(this);

        // setup listeners
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(this);
        likeButton.setOnClickListener(this);
        likeButton2.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        likeButton.setSelected(false);
        equalizerToggle.setOnClickListener(this);

        // The button state is static, so the last toggle survives when the fragment is recreated.
        if (!isEqualizerAvailable()) {
            equalizerToggle.setVisibility(View.GONE);
        } else {
            equalizerToggle.setState(currentButtonState);
        }

        // init and set properties for cache-state progress-bar
        cacheProgressBar = (CustomCacheStateProgressBar) rootView.findViewById(R.id.main_player_bar_progress_cache_state);
        // Every bind starts the cache indicator at NOT_CACHED with zero progress, whatever the
        // track's real state is.
        cacheProgressBar.setWhiteIconOnly(true);
        cacheProgressBar.setNotCachedStateVisibility(true);
        cacheProgressBar.setCacheState(CacheStatus.CacheState.NOT_CACHED);
        cacheProgressBar.setProgress(0);

        // Init player fragments fields
        controlsLayout = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions);
        controlsLayout.setVisibility(View.INVISIBLE);
        titleText = (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_title_handle);
        albumText = (TextView) rootView.findViewById(R.id.tvComingUpNextLbl);
        artistText = (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_additional_handle);
        artworkImage = (ImageView) rootView.findViewById(R.id.main_player_content_info_bar_button_view_settings);
        AppUtils.applyIconStyle(artworkImage, activity);
        closeButton = (Button) rootView.findViewById(R.id.main_player_content_info_bar_button_favorite);

        artworkImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        lyricsImage = (ImageView) rootView.findViewById(R.id.main_player_content_actions_bar_button_header_info);
        favoriteButton = (TwoStatesButton) rootView.findViewById(R.id.main_player_content_actions_bar_button_trivia);

        actionsLayout = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions_bar_button_more);

        bottomControls = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions_bar_button_playlist);
        lyricsOptionButton = (TwoStatesButton) rootView.findViewById(R.id.main_player_content_actions_bar_button_lyrics);
        cacheContainer = (RelativeLayout) rootView.findViewById(R.id.main_player_bar_button_rl_save_offline);
        cacheContainer.setVisibility(View.VISIBLE);
        actionContainer = (RelativeLayout) rootView.findViewById(R.id.rl_progress_cache_state);
        actionContainer.setVisibility(View.VISIBLE);

        lyricsImage.setOnClickListener(this);
        bottomControls.setOnClickListener(this);
        cacheContainer.setOnClickListener(this);

        lyricsImage.setVisibility(View.GONE);
        bottomControls.setVisibility(View.VISIBLE);
        favoriteButton.setVisibility(View.GONE);
        lyricsOptionButton.setVisibility(View.GONE);

        favoriteButton.setTag(Integer.valueOf(1004));
        lyricsOptionButton.setTag(Integer.valueOf(1003));

        // These views use the clickListener field instead of this fragment. Whatever that field
        // holds at bind time is what they get, including null.
        actionsLayout.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        lyricsOptionButton.setOnClickListener(clickListener);

        setupCastButton();
        // The fragment's own discover value wins and is pushed to the service. Only when it has
        // none is the service's value pulled in.
        if(PlayerService.instance!=null && discover!=null){
            PlayerService.instance.discover = discover;
        }else if(PlayerService.instance!=null &&discover==null)
            discover = PlayerService.instance.discover;

        setupPager();
    }

    /**
     * Once albumBitmap is set, it is reused as is and never rebuilt here. Errors, including a
     * missing HomeActivity instance, are swallowed by the outer catch.
     */
    private void updateBackgroundArt() {
        try {
            if (backgroundImage == null) { return; }
            if (albumBitmap == null) {
                if (HomeActivity.instance.playerBarFragment != null) {
                    Bitmap thumbnail = HomeActivity.instance.playerBarFragment.getBlurredBitmap();
                    if (thumbnail != null) {
                        // Tints the blurred player-bar bitmap with a translucent overlay colour
                        // before caching it.
                        albumBitmap = AppUtils.overlayBitmap(getActivity(), thumbnail, getActivity().getResources().getColor(R.color.white_transparant_artist));
                        backgroundImage.setImageBitmap(albumBitmap);
                    }
                } else {
                    showDefaultArtwork();
                }
            } else {

                if (getActivity() == null) { return; }
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try{
                            backgroundImage.setImageBitmap(albumBitmap);
                        }catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showDefaultArtwork() {
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.ic_default_blur_music);
        }
    }

    private void setupPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side alive, so with four page types none is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new PlayerPagerAdapter(getChildFragmentManager());
        pagerAdapter.setTabsEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        // One-shot flag: it is cleared before posting, so only the first setup after a track load
        // jumps to the last page. The jump is skipped if an ad is playing when the delay ends.
        if(isTrackLoaded){
            isTrackLoaded = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(playerService==null || !playerService.isAdPlaying() ){
                        try {
                            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            },500);
        }
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager,true);
        final ViewGroup rl3Dot = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
        int screenHeight = AppUtils.getScreenHeight(getActivity());
        int imageWidth = AppUtils.getArtworkHeight(getActivity());
        ivArtwork = (ImageView) rootView.findViewById(R.id.ivArtwork);
        ViewGroup rlArtwork = (ViewGroup) rootView.findViewById(R.id.rlArtwork);
        // The artwork block is sized from getArtworkHeight, despite the local variable's name.
        rlArtwork.getLayoutParams().height = imageWidth;
        backgroundImage = (ImageView) rootView.findViewById(R.id.ivDark);
        bottomShadow = (View) rootView.findViewById(R.id.ivBottomShadow);
        // Vertical space left below the artwork and above the player bar. For example, 1920 - 1080
        // - 200 = 640 px. Swipe translations scale by this.
        currentPosition = screenHeight - imageWidth -AppUtils.getPlayerBarHeight(getActivity());

        bottomPanel = (ViewGroup) rootView.findViewById(R.id.main_player_bar);
        bottomPanel.getLayoutParams().height = AppUtils.getPlayerBarHeight(getActivity());
        rl3Dot.getLayoutParams().height= AppUtils.getPlayerBarHeight(getActivity());
        final RelativeLayout playerBarLayout = (RelativeLayout) rootView.findViewById(R.id.main_player_bar);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming the touch blocks swiping during an ad. Every touch event, including
                // each move, shows the toast.
                if (playerService != null && playerService.isAdPlaying()) {
                    String message = getContext().getString(R.string.txt_playing_advertisement);
                    AppUtils.makeToast(getContext(), message, Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
                // Scroll callbacks can arrive before the adapter reports ready. Without this check
                // the page-type lookups below would run against it.
                if(pagerAdapter == null || !pagerAdapter.isReady()) return;
                float realOffset = position + positionOffset;
                // Combined scroll position in pixels. For example, position 1, offset 0.5,
                // currentPosition 640 gives 960.
                int value = (int) (realOffset * currentPosition);
                // Runs from 1 at rest down toward 0 as the next page slides in.
                float transValue = 1- Math.abs(positionOffset);
                if(positionOffset>0 ){
                    if( pagerAdapter.isPageAt(position,PAGE_NOW_PLAYING)){
                        // The 1.5 factor keeps alpha at or above 1 for the first third of the
                        // swipe (offset 1/3 gives 1.5 * 2/3 = 1). After that it fades to 0.
                        backgroundImage.setAlpha((float)(1.5*transValue));
                        bottomShadow.setAlpha((float)(1.5*transValue));

                        Logger.logWarning("onPageScrolled","ViewPager onPageScrolled: 1");
                        setPlayerAlpha(1-transValue);
                    }
                    else if( pagerAdapter.isPageAt(position,PAGE_LYRICS)){

                        // The player bar and 3-dot bar fade out only when the page being revealed
                        // is the radio page.
                        if( pagerAdapter.isPageAt(position+1,PAGE_RADIO)) {
                            playerBarLayout.setAlpha(transValue );
                            rl3Dot.setAlpha(transValue);
                        }

                        // The mirror of the fade above: alpha equals 1.5 * offset, so it reaches 1
                        // at two thirds of the swipe.
                        backgroundImage.setAlpha((float)(1.5*(1-transValue)));
                        bottomShadow.setAlpha((float)(1.5*(1-transValue)));

                        Logger.logWarning("onPageScrolled","ViewPager onPageScrolled: 2");
                        setPlayerAlpha(transValue);
                    }

                    Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:"+positionOffset + " :: transValue:"+transValue);
                }

                if(pagerAdapter.isPageAt(position,PAGE_LYRICS)){
                    // An offset of exactly 0 means the pager has settled on this page. The stored
                    // search source is tracked once and then cleared.
                    if(positionOffset==0) {
                        if(!isExpanded){
                            value = value*-1;
                            backgroundImage.setAlpha(0);
                            bottomShadow.setAlpha(0);
                            Logger.logWarning("onPageScrolled","ViewPager onPageScrolled: 3"+" :: CurrentPOs:"+viewPager.getCurrentItem());

                            setPlayerAlpha(1);
                        }

                        if (!TextUtils.isEmpty(mLastSearchQuery)) {
                            ScreenTracker.trackSource(mLastSearchQuery);
                            mLastSearchQuery = null;
                        }
                    }else if(positionOffset>0.0){
                        // Reduces to (offset - 1) * currentPosition. For example, offset 0.25 with
                        // 640 gives -480, give or take the integer truncation above.
                        value = value - (position * currentPosition) - currentPosition;
                    }
                }else if(pagerAdapter.isPageAt(position,PAGE_ARTIST) || pagerAdapter.isPageAt(position,PAGE_RADIO)){
                        if(positionOffset==0){
                            value = 0;
                            // Sets the queue source only when none is pending, so repeated settle
                            // frames do not overwrite it.
                            if(pagerAdapter.isPageAt(position,PAGE_ARTIST) &&TextUtils.isEmpty(mLastSearchQuery)) {
                                mLastSearchQuery = "player_queue";
                                ScreenTracker.setSource(mLastSearchQuery);
                            }

                        }
                }else{
                    value =-value ;
                }

                Logger.logMessage("FullPlayer Source :::::::: " + mLastSearchQuery);
                Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:"+positionOffset + " :: value:"+value);

                // the bottom panel moves at half the speed of the 3-dot bar
                int halfValue = value != 0 ? value / 2 : value;
                // Translations are written only while moving. At rest the views keep the last
                // frame's offset.
                if(positionOffset>0.0) {
                    rl3Dot.setTranslationY(value);
                    bottomPanel.setTranslationY(halfValue);

                    if (pagerAdapter.getPageType(position) == PAGE_LYRICS && pagerAdapter.getPageType(position + 1) == PAGE_RADIO) {

                        // Zero means not yet computed. The player bar height in pixels is read
                        // once and then reused.
                        if (bufferPercent == 0)
                            bufferPercent = (int) (activity.getResources().getDimension(R.dimen.main_player_bar_height));
                        // Equals (1 - transValue) * height. For example, offset 0.5 and height 150
                        // gives 75 px.
                        float trnsY = 100.0F * (1.0F - transValue) * bufferPercent / 100.0F;
                        controlsLayout.setTranslationY(trnsY);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("Demo", "onPageSelected :: position "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                Log.i("Demo", "onPageScrollStateChanged :: state "+state);
                // State 0 is ViewPager.SCROLL_STATE_IDLE: the swipe has fully settled.
                if (state == 0) {
                    try{
                        int pageIndex = viewPager.getCurrentItem();

                        // The casts assume each page type maps to that fragment class. A mismatch
                        // throws into the catch below, which also skips the analytics call.
                        if (pagerAdapter.getPageType(pageIndex) == PAGE_ARTIST) {
                            updatePageVisuals(false);
                            ((PlayerQueueFragment)pagerAdapter.getFragmentAt(pageIndex)).scrollToCurrentTrack();
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                    AnalyticsKeys.AnalyticsAction.SwipeToPlayerQueue.toString(), "", 0);
                        } else if (pagerAdapter.getPageType(pageIndex) == PAGE_NOW_PLAYING ) {
                            disableLyricsAutoRotate();

                            updatePageVisuals(false);
                            AnalyticsHelper2.logEventWithParams("dynamic_lyrics", (HashMap) null);

                            resumeLyrics();

                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                    AnalyticsKeys.AnalyticsAction.SwipeToDynamicLyrics.toString(), "", 0);
                        } else if (pagerAdapter.getPageType(pageIndex) == PAGE_RADIO ) {
                            updatePageVisuals(false);
                            ((DiscoverOptionsFragment)pagerAdapter.getFragmentAt(pageIndex)).refresh();
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                    AnalyticsKeys.AnalyticsAction.SwipeToMoodOptions.toString(), "", 0);
                        }
                        else {
                            updatePageVisuals(false);

                            stopLyricsSync();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
           }});
        // Order matters here. The page is selected first, then the visuals are set for it, then
        // the background is loaded.
        selectPagerPage(false);
        updatePageVisuals(false);
        updateBackgroundArt();
        // Posted on every pager setup, so repeated setups queue it again unless it is removed
        // elsewhere.
        handler.postDelayed(pendingRunnable, 6000);
    }
}
