/*
 * Turns a list of HomeListingData listings into one flat, mixed list of rows for a RecyclerView
 * and draws each row with its own view holder. buildItems fills items with String markers
 * (sign-in, main title, ad ids), HomeListingData headers, UserForYouContent rows of up to three
 * tiles and UserForYouVideoContent rows of up to two tiles. getItemViewType turns each entry's
 * class or marker into a type number, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Tile clicks go to HomeActivity, and ad views are kept in layoutCache
 * by ad id so a recycled row reuses an ad that was already requested.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.UserForYouContent;
import com.ixtania.myplay.activity.data.dao.ixtania.UserForYouVideoContent;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.widgets.BoldItalicTitleTextView;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Display order of every row. Each entry is one of the shapes buildItems produces, and
     * getItemViewType and onBindViewHolder cast entries by that shape, so anything added here must
     * be a shape those two methods handle.
     */
    private List<Object> items = new ArrayList<Object>();
    /**
     * Decides whether buildItems puts the "signin" row at the top, and whether an empty data list
     * clears items entirely or leaves only that row.
     */
    private boolean loggedIn;
    private ImageLoader imageLoader;
    private AdManager adManager;

    /**
     * Maps an ad marker string such as AD_UNIT_PREFIX + "2" to the layout an ad was requested
     * into. This lets a scrolled-back ad row show the same ad instead of starting a new request.
     * refreshAdBanners clears it.
     */
    private HashMap<String,RelativeLayout> layoutCache = null;
    /**
     * Prefix of the ad marker strings in items. The listing index is appended after it, and
     * getItemViewType recognises ad rows by startsWith on this prefix.
     */
    private static String AD_UNIT_PREFIX = "ad_unit_id_";

    /**
     * Row shown above everything when the user is not logged in. It is an inner, non-static class
     * because its click handler needs the adapter's activity.
     */
    private class SignInViewHolder extends RecyclerView.ViewHolder {
        public SignInViewHolder(final View itemView) {
            super(itemView);

            itemView.findViewById(R.id.button_signin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started for result with request code 1002, so the hosting activity's
                    // onActivityResult gets the login outcome under that code. The extras tell the
                    // login screen where the request came from.
                    Intent login = new Intent(activity, LoginActivity.class);
                    login.putExtra("login_source", "Recommended For You");
                    login.putExtra("argument_home_activity", "home_activity");
                    login.putExtra("flurry_source", "Recommended For You");
                    login.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivityForResult(login, 1002);
                }
            });
        }
    }

    /**
     * Header row of one listing. onBindViewHolder stores the listing as the tag of moreButton and
     * reads it back in the click handler.
     */
    public static class ListingTitleViewHolder extends RecyclerView.ViewHolder {
        public BoldItalicTitleTextView title;
        public LanguageTextView moreButton;

        public ListingTitleViewHolder(final View itemView) {
            super(itemView);
            title = (BoldItalicTitleTextView) itemView.findViewById(R.id.text_title);
            moreButton = (LanguageTextView) itemView.findViewById(R.id.text_more);
        }
    }

    public static class MainTitleViewHolder extends RecyclerView.ViewHolder {
        public BoldItalicTitleTextView title;

        public MainTitleViewHolder(final View itemView) {
            super(itemView);
            title = (BoldItalicTitleTextView) itemView.findViewById(R.id.text_title);
        }
    }

    /**
     * Ad row. adContainer is emptied and given the cached or new ad view on every bind.
     */
    public static class BannerAdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;

        public BannerAdViewHolder(final View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
        }
    }

    /**
     * Row of two side-by-side video tiles. content is replaced on every bind and read by the click
     * listeners, so after recycling a click always acts on the row currently shown.
     */
    public class UserForYouVideoViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout item1;
        public ImageView poster1;
        public LanguageTextView title1;
        public LanguageTextView subTitle1;

        public LinearLayout item2;
        public ImageView poster2;
        public LanguageTextView title2;
        public LanguageTextView subTitle2;

        private UserForYouVideoContent content;

        public UserForYouVideoViewHolder(final View view) {
            super(view);
            item1 = (LinearLayout) view.findViewById(R.id.ll_item1);
            poster1 = (ImageView) item1.findViewById(R.id.iv_poster);
            title1 = (LanguageTextView) item1.findViewById(R.id.text_title);
            subTitle1 = (LanguageTextView) item1.findViewById(R.id.text_sub_title);

            item2 = (LinearLayout) view.findViewById(R.id.ll_item2);
            poster2 = (ImageView) item2.findViewById(R.id.iv_poster);
            title2 = (LanguageTextView) item2.findViewById(R.id.text_title);
            subTitle2 = (LanguageTextView) item2.findViewById(R.id.text_sub_title);

            RelativeLayout rlItem1 = (RelativeLayout) item1.findViewById(R.id.rlParent);
            RelativeLayout rlItem2 = (RelativeLayout) item2.findViewById(R.id.rlParent);

            // Tile width is the screen minus two outer margins and one half-margin gap, split in
            // two. The height keeps a 16:9 ratio.
            int padding = (int) activity.getResources().getDimension(R.dimen.margin_16dp);
            // Example: a screen 1080 px wide with a 48 px margin gives (1080 - 96 - 24) / 2 = 480,
            // and then 480 * 9 / 16 = 270 px high.
            int itemWidth = (AppUtils.getScreenWidth(activity) - padding * 2 - padding/2)/2;
            int itemHeight = itemWidth*9/16;

            rlItem1.getLayoutParams().width = itemWidth;
            rlItem2.getLayoutParams().width = itemWidth;
            rlItem1.getLayoutParams().height = itemHeight;
            rlItem2.getLayoutParams().height = itemHeight;

            // The caption areas get the same width as the posters so titles wrap inside their own
            // tile.
            RelativeLayout rlBottom1 = (RelativeLayout) item1.findViewById(R.id.rlBottom);
            RelativeLayout rlBottom2 = (RelativeLayout) item2.findViewById(R.id.rlBottom);

            rlBottom1.getLayoutParams().width = itemWidth;
            rlBottom2.getLayoutParams().width = itemWidth;

            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bind leaves the second slot null for an odd last video. The instanceof check
                    // guards the cast, so nothing happens when the adapter sits in another
                    // activity.
                    if (null != content && null != content.getFirst() && activity instanceof HomeActivity) {
                        ((HomeActivity)activity).handleContentClick(content.getFirst());
                    }
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getSecond() && activity instanceof HomeActivity) {
                        ((HomeActivity)activity).handleContentClick(content.getSecond());
                    }
                }
            });
        }

        /**
         * Every view property is set in both branches because holders are recycled: a subtitle or
         * visibility left over from an earlier row would otherwise stay on screen.
         */
        public void bind(UserForYouVideoContent c) {
            this.content = c;

            if (null != c && null != c.getFirst()) {
                item1.setVisibility(View.VISIBLE);
                title1.setText(c.getFirst().getContentTitle());
                imageLoader.loadImage(null, c.getFirst().getImageUrl(), poster1, R.drawable.background_home_tile_video_default);
                String artist = c.getFirst().getSubtitle();
                // An empty or null subtitle hides the subtitle view with GONE, so the title is not
                // followed by a blank line.
                if (!TextUtils.isEmpty(artist)) {
                    subTitle1.setText(artist);
                    subTitle1.setVisibility(View.VISIBLE);
                }else{
                    subTitle1.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space. A lone last tile then
                // stays on the left at the same size and the row keeps its height.
                item1.setVisibility(View.INVISIBLE);
            }

            if (null != c && null != c.getSecond()) {
                item2.setVisibility(View.VISIBLE);
                title2.setText(c.getSecond().getContentTitle());
                imageLoader.loadImage(null, c.getSecond().getImageUrl(), poster2, R.drawable.background_home_tile_video_default);
                String artist = c.getSecond().getSubtitle();
                if (!TextUtils.isEmpty(artist)) {
                    subTitle2.setText(artist);
                    subTitle2.setVisibility(View.VISIBLE);
                }else{
                    subTitle2.setVisibility(View.GONE);
                }
            } else {
                item2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Row of up to three square artist tiles. Each has a follow button, and a selector image that
     * forwards its click to the tile.
     */
    public class UserForYouArtistViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout item1;
        public ImageView poster1;
        public ImageView selector1;
        public LanguageTextView title1;
        CustomFavoriteView follow1;

        public LinearLayout item2;
        public ImageView poster2;
        public ImageView selector2;
        public LanguageTextView title2;
        CustomFavoriteView follow2;

        public LinearLayout item3;
        public ImageView poster3;
        public ImageView selector3;
        public LanguageTextView title3;
        CustomFavoriteView follow3;

        private UserForYouContent content;

        /**
         * Returns the index of item within its own bucket items, matched by id. It returns 0
         * both for the first entry and when item is null or no id matches.
         */
        public int indexOfContent(HomeListingContent item){

            // Example: bucket items are A (id 5), B (id 7) and C (id 9); for C the loop stops at i
            // = 2 and returns 2. For A it returns 0 as well, as it does when nothing matches.
            int result = 0;

            if (item!=null) {
                List<HomeListingContent> contentList = item.getBucketItems();
                for (int i = 0; i < contentList.size(); i++) {
                    // buildItems gives each tile a bucket list made of the first totalItems
                    // contents of its listing, and the tile itself is among them. So for tiles
                    // built there, a match is always found.
                    if (contentList.get(i).getContentId() == item.getContentId()) {
                        result = i;
                        break;
                    }
                }
            }

            return result;
        }


        public UserForYouArtistViewHolder(final View view) {
            super(view);
            item1 = (LinearLayout) view.findViewById(R.id.ll_item1);
            poster1 = (ImageView) item1.findViewById(R.id.iv_poster);
            selector1 = (ImageView) item1.findViewById(R.id.iv_selector);
            title1 = (LanguageTextView) item1.findViewById(R.id.text_title);
            follow1 = (CustomFavoriteView) item1.findViewById(R.id.iv_follow_state);

            item2 = (LinearLayout) view.findViewById(R.id.ll_item2);
            poster2 = (ImageView) item2.findViewById(R.id.iv_poster);
            selector2 = (ImageView) item2.findViewById(R.id.iv_selector);
            title2 = (LanguageTextView) item2.findViewById(R.id.text_title);
            follow2 = (CustomFavoriteView) item2.findViewById(R.id.iv_follow_state);

            item3 = (LinearLayout) view.findViewById(R.id.ll_item3);
            poster3 = (ImageView) item3.findViewById(R.id.iv_poster);
            selector3 = (ImageView) item3.findViewById(R.id.iv_selector);
            title3 = (LanguageTextView) item3.findViewById(R.id.text_title);
            follow3 = (CustomFavoriteView) item3.findViewById(R.id.iv_follow_state);

            // The follow button is always shown in artist rows. bind only updates what it refers
            // to.
            follow1.setVisibility(View.VISIBLE);
            follow2.setVisibility(View.VISIBLE);
            follow3.setVisibility(View.VISIBLE);

            // Four paddings are subtracted: one on each screen edge and one in each of the two
            // gaps. For example, a 1080 px screen with 30 px padding gives (1080 - 120) / 3 = 320
            // px square tiles.
            int padding = (int) view.getResources().getDimension(R.dimen.content_padding);
            int width = (AppUtils.getScreenWidth(activity) - padding*4)/3;

            // The poster frame is made square, and the title gets the same width so long names
            // wrap under their own tile.
            RelativeLayout rlBottom1 = (RelativeLayout) item1.findViewById(R.id.rlParent);
            rlBottom1.getLayoutParams().width = width;
            rlBottom1.getLayoutParams().height = width;
            title1.getLayoutParams().width = width;

            RelativeLayout rlBottom2 = (RelativeLayout) item2.findViewById(R.id.rlParent);
            rlBottom2.getLayoutParams().width = width;
            rlBottom2.getLayoutParams().height = width;
            title2.getLayoutParams().width = width;

            RelativeLayout rlBottom3 = (RelativeLayout) item3.findViewById(R.id.rlParent);
            rlBottom3.getLayoutParams().width = width;
            rlBottom3.getLayoutParams().height = width;
            title3.getLayoutParams().width = width;

            // Tapping the selector overlay runs the tile's own click listener, so both paths share
            // the navigation and analytics below.
            selector1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item1.performClick();
                }
            });
            selector2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item2.performClick();
                }
            });
            selector3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item3.performClick();
                }
            });

           // Opens the tapped artist together with its listing's tile list and its index in that
           // list. This goes through the static HomeActivity.instance, but only when the adapter's
           // activity is a HomeActivity. The artwork-tap analytics event is sent even when it is
           // not.
           item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getFirst()) {
                        if (activity instanceof HomeActivity) {
                            int indexOfItem = indexOfContent(content.getFirst());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.handleContentClickInList(content.getFirst(), content.getFirst().getBucketItems(), indexOfItem);
                            }
                        }
                        // The tile's 1-based position set in buildItems goes into the analytics
                        // event with the listing title and the source name.
                        String source = AppUtils.getSourceName(content.getFirst());
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), content.getFirst().getBucketTitle(), source, content.getFirst().getPosition());
                    }
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getSecond()) {
                        if (activity instanceof HomeActivity) {
                            int indexOfItem = indexOfContent(content.getSecond());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.handleContentClickInList(content.getSecond(), content.getSecond().getBucketItems(), indexOfItem);
                            }
                        }
                        String source = AppUtils.getSourceName(content.getSecond());
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), content.getSecond().getBucketTitle(), source, content.getSecond().getPosition());
                    }
                }
            });
            item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getThird()) {
                        if (activity instanceof HomeActivity) {
                            int indexOfItem = indexOfContent(content.getThird());
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.handleContentClickInList(content.getThird(), content.getThird().getBucketItems(), indexOfItem);
                            }
                        }
                        String source = AppUtils.getSourceName(content.getThird());
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), content.getThird().getBucketTitle(), source, content.getThird().getPosition());
                    }
                }
            });

            // First refreshes the tile's stored follow state from FavoriteArtistService, keyed by
            // the content id as a string. Only when that says the artist is not followed does it
            // set the state to 1, switch the icon to followed and ask HomeActivity to follow the
            // artist. When already followed, only the stored state is refreshed.
            follow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // content and its first entry are not null-checked here. bind makes item1
                    // INVISIBLE when the first entry is null, and invisible views receive no
                    // clicks.
                    HomeListingContent data = content.getFirst();
                    data.setFollowState(FavoriteArtistService.isFollowing(data.getContentId()+"")?1:0);

                    if (data.getFollowState() != 1) {
                        data.setFollowState( (data.getFollowState()==0?1:0) );

                        if (data.getFollowState() == 1) {
                            follow1.setImageResource(R.drawable.ic_artist_followed);
                        } else {
                            follow1.setImageResource(R.drawable.ic_artist_add_follow);
                        }

                        // The tile is converted to a MediaItem for HomeActivity, and its index
                        // within its own bucket list is passed along.
                        final MediaItem artistItem = AppUtils.toMediaItem(data);
                        if (HomeActivity.instance!=null) {
                            HomeActivity.instance.toggleArtistFollow(artistItem, indexOfContent(data));
                        }
                    }
                }
            });
            // Same steps as the first follow button, applied to the second tile.
            follow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeListingContent data = content.getSecond();
                    data.setFollowState(FavoriteArtistService.isFollowing(data.getContentId()+"")?1:0);

                    if (data.getFollowState() != 1) {
                        data.setFollowState( (data.getFollowState()==0?1:0) );
                        if (data.getFollowState() == 1) {
                            follow2.setImageResource(R.drawable.ic_artist_followed);
                        } else {
                            follow2.setImageResource(R.drawable.ic_artist_add_follow);
                        }

                        final MediaItem artistItem = AppUtils.toMediaItem(data);
                        if (HomeActivity.instance!=null) {
                            HomeActivity.instance.toggleArtistFollow(artistItem, indexOfContent(data));
                        }
                    }
                }
            });
            // Same steps as the first follow button, applied to the third tile.
            follow3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeListingContent data = content.getThird();
                    data.setFollowState(FavoriteArtistService.isFollowing(data.getContentId()+"")?1:0);

                    if (data.getFollowState() != 1) {
                        data.setFollowState( (data.getFollowState()==0?1:0) );
                        if (data.getFollowState() == 1) {
                            follow3.setImageResource(R.drawable.ic_artist_followed);
                        } else {
                            follow3.setImageResource(R.drawable.ic_artist_add_follow);
                        }

                        final MediaItem artistItem = AppUtils.toMediaItem(data);
                        if (HomeActivity.instance!=null) {
                            HomeActivity.instance.toggleArtistFollow(artistItem, indexOfContent(data));
                        }
                    }
                }
            });

        }


        /**
         * Each present slot gets its title, its image with the default artist drawable, and the
         * artist id plus ARTIST_OLD handed to its follow view. A missing slot is made INVISIBLE so
         * the remaining tiles keep their columns.
         */
        public void bind(UserForYouContent c) {
            this.content = c;

            if (null != c && null != c.getFirst()) {
                item1.setVisibility(View.VISIBLE);
                title1.setText(c.getFirst().getContentTitle());
                imageLoader.loadImage(activity, null, c.getFirst().getImageUrl(), poster1, R.drawable.ic_artist_default,null);
                follow1.setData(c.getFirst().getContentId(), MediaType.ARTIST_OLD);
            } else {
                item1.setVisibility(View.INVISIBLE);
            }

            if (null != c && null != c.getSecond()) {
                item2.setVisibility(View.VISIBLE);
                title2.setText(c.getSecond().getContentTitle());
                imageLoader.loadImage(activity, null, c.getSecond().getImageUrl(), poster2, R.drawable.ic_artist_default,null);
                follow2.setData(c.getSecond().getContentId(), MediaType.ARTIST_OLD);
            } else {
                item2.setVisibility(View.INVISIBLE);
            }
            if (null != c && null != c.getThird()) {
                item3.setVisibility(View.VISIBLE);
                title3.setText(c.getThird().getContentTitle());
                imageLoader.loadImage(activity, null, c.getThird().getImageUrl(), poster3, R.drawable.ic_artist_default,null);
                follow3.setData(c.getThird().getContentId(), MediaType.ARTIST_OLD);
            } else {
                item3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Row of up to three square tiles for non-artist, non-video listings. A play overlay is shown
     * on some tiles according to their type id.
     */
    public class UserForYouAlbumViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout item1;
        public ImageView poster1;
        public LanguageTextView title1;
        public ImageView play1;

        public RelativeLayout item2;
        public ImageView poster2;
        public LanguageTextView title2;
        public ImageView play2;

        public RelativeLayout item3;
        public ImageView poster3;
        public LanguageTextView title3;
        public ImageView play3;

        private UserForYouContent content;

        public UserForYouAlbumViewHolder(final View view) {
            super(view);
            item1 = (RelativeLayout) view.findViewById(R.id.ll_item1);
            poster1 = (ImageView) item1.findViewById(R.id.iv_poster);
            title1 = (LanguageTextView) item1.findViewById(R.id.text_title);
            play1 = (ImageView)item1.findViewById(R.id.iv_play);

            item2 = (RelativeLayout) view.findViewById(R.id.ll_item2);
            poster2 = (ImageView) item2.findViewById(R.id.iv_poster);
            title2 = (LanguageTextView) item2.findViewById(R.id.text_title);
            play2 = (ImageView)item2.findViewById(R.id.iv_play);

            item3 = (RelativeLayout) view.findViewById(R.id.ll_item3);
            poster3 = (ImageView) item3.findViewById(R.id.iv_poster);
            title3 = (LanguageTextView) item3.findViewById(R.id.text_title);
            play3 = (ImageView)item3.findViewById(R.id.iv_play);

            // Same sizing as the artist row: the screen width minus four paddings, split in three,
            // used as both width and height.
            int padding = (int) view.getResources().getDimension(R.dimen.content_padding);
            int width = (AppUtils.getScreenWidth(activity) - padding*4)/3;

            RelativeLayout rlBottom1 = (RelativeLayout) item1.findViewById(R.id.rlParent);
            rlBottom1.getLayoutParams().width = width;
            rlBottom1.getLayoutParams().height = width;
            // The title area under each poster gets the tile width so captions stay within their
            // column.
            RelativeLayout rlTitle = (RelativeLayout) item1.findViewById(R.id.rlBottom);
            rlTitle.getLayoutParams().width = width;

            RelativeLayout rlBottom2 = (RelativeLayout) item2.findViewById(R.id.rlParent);
            rlBottom2.getLayoutParams().width = width;
            rlBottom2.getLayoutParams().height = width;
            RelativeLayout rlTitle2 = (RelativeLayout) item2.findViewById(R.id.rlBottom);
            rlTitle2.getLayoutParams().width = width;

            RelativeLayout rlBottom3 = (RelativeLayout) item3.findViewById(R.id.rlParent);
            rlBottom3.getLayoutParams().width = width;
            rlBottom3.getLayoutParams().height = width;
            RelativeLayout rlTitle3 = (RelativeLayout) item3.findViewById(R.id.rlBottom);
            rlTitle3.getLayoutParams().width = width;

            // Same flow as the artist tiles: navigate through HomeActivity.instance with the
            // bucket list and index, then record the artwork tap whatever the host activity is.
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getFirst()) {
                        if (activity instanceof HomeActivity) {
                            int indexOfItem = indexOfContent(content.getFirst());
                            if (HomeActivity.instance != null)
                                HomeActivity.instance.handleContentClickInList(content.getFirst(), content.getFirst().getBucketItems(), indexOfItem);
                        }
                        String source = AppUtils.getSourceName(content.getFirst());
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), content.getFirst().getBucketTitle(), source, content.getFirst().getPosition());
                    }
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getSecond()) {
                        if (activity instanceof HomeActivity) {
                            int indexOfItem = indexOfContent(content.getSecond());
                            if (HomeActivity.instance != null)
                                HomeActivity.instance.handleContentClickInList(content.getSecond(), content.getSecond().getBucketItems(), indexOfItem);
                        }
                        String source = AppUtils.getSourceName(content.getSecond());
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), content.getSecond().getBucketTitle(), source, content.getSecond().getPosition());
                    }
                }
            });
            item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != content && null != content.getThird()) {
                        if (activity instanceof HomeActivity) {
                            int indexOfItem = indexOfContent(content.getThird());
                            if (HomeActivity.instance != null)
                                HomeActivity.instance.handleContentClickInList(content.getThird(), content.getThird().getBucketItems(), indexOfItem);
                        }
                        String source = AppUtils.getSourceName(content.getThird());
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), content.getThird().getBucketTitle(), source, content.getThird().getPosition());
                    }
                }
            });

        }

        /**
         * Same lookup as in the artist holder: the index by id in the bucket items, or 0 when
         * item is null or not found.
         */
        public int indexOfContent(HomeListingContent item){

            int result = 0;

            if (item!=null) {
                List<HomeListingContent> contentList = item.getBucketItems();
                for (int i = 0; i < contentList.size(); i++) {
                    if (contentList.get(i).getContentId() == item.getContentId()) {
                        result = i;
                        break;
                    }
                }
            }

            return result;
        }

        /**
         * getTypeId must be non-null for every present tile because equals is called on it. The
         * play overlay is visible only for type id "21", and it is reset to GONE otherwise so a
         * recycled holder does not keep it.
         */
        public void bind(UserForYouContent c) {
            this.content = c;

            if (null != c && null != c.getFirst()) {
                if (c.getFirst().getTypeId().equals("21")){
                    play1.setVisibility(View.VISIBLE);
                }else{
                    play1.setVisibility(View.GONE);
                }
                item1.setVisibility(View.VISIBLE);
                title1.setText(c.getFirst().getContentTitle());
                // INVISIBLE for empty slots keeps a short last row aligned to the left.
                imageLoader.loadImage(null, c.getFirst().getImageUrl(), poster1, R.drawable.background_home_tile_album_default);
            } else {
                item1.setVisibility(View.INVISIBLE);
            }

            if (null != c && null != c.getSecond()) {
                if (c.getSecond().getTypeId().equals("21")){
                    play2.setVisibility(View.VISIBLE);
                }else{
                    play2.setVisibility(View.GONE);
                }
                item2.setVisibility(View.VISIBLE);
                title2.setText(c.getSecond().getContentTitle());
                imageLoader.loadImage(null, c.getSecond().getImageUrl(), poster2, R.drawable.background_home_tile_album_default);
            } else {
                item2.setVisibility(View.INVISIBLE);
            }
            if (null != c && null != c.getThird()) {
                if (c.getThird().getTypeId().equals("21")){
                    play3.setVisibility(View.VISIBLE);
                }else{
                    play3.setVisibility(View.GONE);
                }
                item3.setVisibility(View.VISIBLE);
                title3.setText(c.getThird().getContentTitle());
                imageLoader.loadImage(null, c.getThird().getImageUrl(), poster3, R.drawable.background_home_tile_album_default);
            } else {
                item3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * activity and loggedIn are assigned before buildItems runs because it reads both. The image
     * loader, ad manager and cache are only needed later, by bind and onBindViewHolder.
     */
    public UserForYouAdapter(Activity activity, List<HomeListingData> items, boolean isLoggedIn) {
        this.activity = activity;
        this.loggedIn = isLoggedIn;
        buildItems(items);
        imageLoader = ImageLoader.getInstance(activity);
        adManager = AdManager.getInstance(activity);
        layoutCache = new HashMap<>();
    }

    /**
     * Builds the new rows in providedContents and copies them into items at the end. The caller
     * must follow with a notify call, as updateData does, before RecyclerView sees the change.
     */
    public void buildItems(List<HomeListingData> data){
        List<Object> providedContents = new ArrayList<Object>();

        // When logged out, items becomes just the sign-in row at once. With empty data it stays
        // that way; otherwise it is replaced below by a list that still starts with that row.
        if (!loggedIn){
            providedContents.add("signin");
            items.clear();
            items.addAll(providedContents);
        }

        if (!AppUtils.isListEmpty(data)) {
            providedContents.add("maintitle");

            // Network availability is checked once per build. When it is false, no ad markers are
            // added at all.
            boolean loadAd = Logger.canUseNetwork(activity);
            for (int i = 0; i < data.size(); i++) {

                // The first ad goes before the second listing, between listing 0 and listing 1.
                // Its id ends in "1", which onBindViewHolder maps to Home_User_For_Banner_1.
                if ((i == 1) && loadAd) {
                    String id = AD_UNIT_PREFIX + i;
                    providedContents.add(id);
                }

                providedContents.add(data.get(i));
                final List<HomeListingContent> contents = data.get(i).getContent();
                UserForYouContent content = null;
                List<UserForYouContent> newContent = new ArrayList<>();

                UserForYouVideoContent videoContent = null;
                List<UserForYouVideoContent> newVideoContent = new ArrayList<>();

                // jPos is the slot the next tile fills. It cycles 1 to 3 for normal rows and 1 to
                // 2 for video rows, and slot 1 starts a new row object.
                int jPos = 1;
                // video listings show up to four items in pairs, the others up to six in rows of three
                int totalItems = 6;
                boolean isVideos = false;
                if (data.get(i).getType().equals("22")) {
                    totalItems = 4;
                    isVideos = true;
                }
                for (int j = 0; j < totalItems && j < contents.size(); j++) {
                    HomeListingContent item = contents.get(j);
                    // Position is 1-based within the listing and is reported in the artwork-tap
                    // analytics.
                    item.setPosition(j + 1);
                    //add related content
                    try {
                        // Every tile gets the same list of the first few tiles of its listing (at
                        // most totalItems). handleContentClickInList receives this list, and indexOfContent
                        // finds the tile's place in it.
                        List<HomeListingContent> members = new ArrayList<HomeListingContent>();
                        // Takes at most totalItems entries, so for 10 contents in a normal listing
                        // each tile gets the same 6-entry list.
                        for (int index = 0; (index < contents.size()) && (index < totalItems); index++) {
                            members.add(contents.get(index));
                        }
                        item.setBucketItems(members);
                    }catch (Exception ex){

                    }
                    // applyListingType sets the tile's analytics source from its type id, and the
                    // listing title is stored on each tile for the same analytics call.
                    applyListingType(item);
                    item.setBucketTitle(data.get(i).getTitle());
                    // Example: 5 tiles give two rows, [1, 2, 3] and [4, 5, empty]; the empty slot
                    // stays null and bind hides it.
                    if (!isVideos) {
                        //normal tile
                        if (jPos == 1) {
                            content = new UserForYouContent();
                            content.setFirst(item);
                            newContent.add(content);
                            jPos++;
                        } else if (jPos == 2) {
                            content.setSecond(item);
                            jPos++;
                        } else if (jPos == 3) {
                            content.setThird(item);
                            jPos = 1;
                        }
                    } else {
                        // Example: 3 video tiles give [1, 2] and [3, empty]. A fourth tile would
                        // complete the second pair, and the loop bound stops there.
                        if (jPos == 1) {
                            videoContent = new UserForYouVideoContent();
                            videoContent.setFirst(item);
                            jPos++;
                            newVideoContent.add(videoContent);
                        } else if (jPos == 2) {
                            videoContent.setSecond(item);
                            jPos = 1;
                        }
                    }
                }

                // A listing with no contents still has its header added above, but gets no rows.
                if (!isVideos) {
                    if (!AppUtils.isListEmpty(newContent)) {
                        providedContents.addAll(newContent);
                    }
                } else {
                    if (!AppUtils.isListEmpty(newVideoContent)) {
                        providedContents.addAll(newVideoContent);
                    }
                }

                // More ads follow listings with even index from 2 upward. With three listings and
                // the network up, the rows run: main title, listing 0 and its rows, ad 1, listing
                // 1 and its rows, listing 2 and its rows, ad 2.
                if ((i > 1) && (i % 2 == 0) && loadAd) {
                    String id = AD_UNIT_PREFIX + i;
                    providedContents.add(id);
                }

            }

            // providedContents always holds at least "maintitle" at this point, so items is
            // replaced on every non-empty build.
            if (!AppUtils.isListEmpty(providedContents)) {
                items.clear();
                items.addAll(providedContents);
            }
        }else if (loggedIn) {
                // Logged in with no data leaves no rows at all. The logged-out case was already
                // reduced to the sign-in row above.
                items.clear();
        }
    }

    /**
     * Maps the tile's type id to an analytics source and section name; any id not listed keeps
     * music and "music_home". getTypeId must be non-null because equals is called on it.
     */
    private void applyListingType(HomeListingContent content){
        AnalyticsKeys.ScreenSource source = AnalyticsKeys.ScreenSource.music;
        String sourceValue = "music_home";

        if (content.getTypeId().equals("1")){
            source = AnalyticsKeys.ScreenSource.recommended_album;
            sourceValue = "recommended_albums";
        }else if (content.getTypeId().equals("playlist")){
            source = AnalyticsKeys.ScreenSource.recommended_playlist;
            sourceValue = "recommended_playlists";
        }else if (content.getTypeId().equals("artist_detail")){
            source = AnalyticsKeys.ScreenSource.recommended_artist_radio;
            sourceValue = "recommended_artists";
        }else if (content.getTypeId().equals("21")){
            source = AnalyticsKeys.ScreenSource.recommended_song;
            sourceValue = "recommended_songs";
        }

        content.setSource(source.toString());
        content.setSourceSection(sourceValue);
    }

    /**
     * Rebuilds all rows and redraws everything. layoutCache is left intact, so ads already
     * requested stay attached to their ids.
     */
    public void updateData(List<HomeListingData> data, boolean isLoggedIn) {
        loggedIn = isLoggedIn;
        buildItems(data);
        notifyDataSetChanged();
    }

    /**
     * Types used: 0 main title, 1 album grid row, 2 video pair, 3 listing header, 4 sign-in, 5
     * artist grid row, 6 ad. Anything else gets RecyclerView's default type, which is 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            if (items.get(position).equals("maintitle")) {
                return 0;
            } else if (items.get(position).equals("signin")) {
                return 4;
            } else if (((String)items.get(position)).startsWith(AD_UNIT_PREFIX)){
                return 6;
            }
        } else if (items.get(position) instanceof UserForYouContent) {
            int result = 1;
            // A row's kind is decided by its first tile alone; buildItems always creates a row
            // with its first slot filled. The type id "artist_detail" selects the artist grid.
            if(((UserForYouContent)items.get(position)).getFirst().getTypeId().equals("artist_detail")){
                result = 5;
            }

            return  result;
        } else if (items.get(position) instanceof UserForYouVideoContent){
            return 2;
        } else if (items.get(position) instanceof HomeListingData){
            return 3;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;
        if (viewType == 3) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_for_you_like_title,null);
            vh = new ListingTitleViewHolder(v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_for_you_like_grid,null);
            vh = new UserForYouAlbumViewHolder(v);
        } else if (viewType == 5) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_for_you_like_artist_grid, null);
            vh = new UserForYouArtistViewHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_for_you_like_video_grid, null);
            vh = new UserForYouVideoViewHolder(v);
        } else if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_for_you_like_main_title,null);
            vh = new MainTitleViewHolder(v);
        }else if (viewType == 4) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_for_listing_signin,null);
            vh = new SignInViewHolder(v);
            vh.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 6) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_listing_banner_ad,null);
            vh = new BannerAdViewHolder(v);
            vh.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each branch casts the entry at position to the class getItemViewType matched for it, so
        // the two methods must stay in step.
        if (viewHolder instanceof ListingTitleViewHolder) {
            final HomeListingData listingData = (HomeListingData) items.get(position);
            final List<HomeListingContent> c = listingData.getContent();
            ((ListingTitleViewHolder) viewHolder).title.setText(listingData.getTitle());
            ((ListingTitleViewHolder) viewHolder).moreButton.setTag(listingData);

            // Example: a normal listing with 5 contents shows all 5 tiles, so the more button is
            // hidden; with 6 or more some may be cut, and it is shown.
            int min_c = listingData.getType().equalsIgnoreCase("22")?4:6;

            // The listener is set again on each bind because the holder may have shown another
            // listing before. GONE in the else branch clears a button left visible by that
            // listing.
            if(c.size() >= (min_c)) {
                ((ListingTitleViewHolder) viewHolder).moreButton.setVisibility(View.VISIBLE);

                ((ListingTitleViewHolder) viewHolder).moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != v.getTag()) {

                            // Video listings open their full list through the overload that also
                            // takes "home"; all others use the two-argument form.
                            if(listingData.getType().equalsIgnoreCase("22")){
                                if (activity instanceof HomeActivity) {
                                    ((HomeActivity) activity).showMoreBucket((HomeListingData) v.getTag(), "home", true);
                                }
                            } else if (activity instanceof HomeActivity) {
                                ((HomeActivity) activity).showMoreBucket((HomeListingData) v.getTag(), true);
                            }
                        }
                    }
                });
            } else {
                ((ListingTitleViewHolder) viewHolder).moreButton.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof UserForYouAlbumViewHolder) {
            UserForYouContent data = (UserForYouContent)items.get(position);
            ((UserForYouAlbumViewHolder)viewHolder).bind(data);
        } else if (viewHolder instanceof UserForYouArtistViewHolder) {
            UserForYouContent data = (UserForYouContent)items.get(position);
            ((UserForYouArtistViewHolder)viewHolder).bind(data);
        } else if (viewHolder instanceof UserForYouVideoViewHolder){
            UserForYouVideoContent data = (UserForYouVideoContent)items.get(position);
            ((UserForYouVideoViewHolder)viewHolder).bind(data);
        } else if (viewHolder instanceof SignInViewHolder){

        } else if (viewHolder instanceof BannerAdViewHolder){
            // The container is forced visible on each bind, and its top padding follows whether ad
            // content exists.
            final BannerAdViewHolder adHolder = (BannerAdViewHolder)viewHolder;

            adHolder.adContainer.setVisibility(View.VISIBLE);

            final String id = (String)items.get(position);
            RelativeLayout adView = null;

            // A cached layout means an ad was already requested for this id, possibly still
            // loading.
            if (layoutCache.containsKey(id)) {
                adView = layoutCache.get(id);
            }

            if (null == adView) {
                adView = new RelativeLayout(activity);

                // Ids ending in "1" and "2" have their own slots; every later ad, such as the one
                // after listing 4, shares Home_User_For_Banner_3.
                AdUnits.AdSlot adSlot = AdUnits.AdSlot.Home_User_For_Banner_3;

                if (id.equals(AD_UNIT_PREFIX+"1")) {
                    adSlot = AdUnits.AdSlot.Home_User_For_Banner_1;
                } else if (id.equals(AD_UNIT_PREFIX+"2")) {
                    adSlot = AdUnits.AdSlot.Home_User_For_Banner_2;
                }

                // On load the container gets a 16dp top gap, and on failure the gap is removed.
                // The callbacks use the holder captured here, which may be showing another row by
                // the time they run.
                adManager.loadAd(activity, adView, adSlot, new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnits.AdSlot adSlot,
                                               RelativeLayout adView) {
                        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");

                        // Top padding only once an ad has been loaded.
                        if (null != activity && null != adHolder.adContainer) {
                            adHolder.adContainer.setPadding(0,(int)activity.getResources().getDimension(R.dimen.margin_16dp),0,0);
                        }
                    }

                    @Override
                    public void onloadfail(AdUnits.AdSlot adSlot, RelativeLayout adView) {
                        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
                        if (null != adHolder.adContainer) {
                            adHolder.adContainer.setPadding(0, 0, 0, 0);
                        }
                    }
                });
                // Stored right away, before the load finishes, so a quick rebind reuses this
                // layout and starts no second request.
                layoutCache.put(id, adView);
            }else{
                // Any child in the cached layout is taken as a loaded ad, so the gap is applied;
                // an empty one means nothing loaded yet or a failed load.
                if(adView.getChildCount()>0) {
                    // We want padding whenever there is an embedded ad.
                    if (null != activity) {
                        adHolder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                    }
                }else{
                    adHolder.adContainer.setPadding(0, 0, 0, 0);
                }
            }

            // A view can have only one parent. The cached ad may still sit in another holder's
            // container, so it is detached before being added here.
            if(adView.getParent()!=null)
                ((RelativeLayout) adView.getParent()).removeView(adView);
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(adView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Forces new ad requests: with the cache cleared, each rebound ad row finds no layout and
     * calls loadAd again. It only acts when the network is usable and there are more than two
     * rows. Any exception is swallowed.
     */
    public void refreshAdBanners(){
        try {
            if (Logger.canUseNetwork(activity) && null != items && items.size() > 2) {
                layoutCache.clear();
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof String) {
                        String itemName = (String) item;
                        if (itemName.startsWith(AD_UNIT_PREFIX)){
                            // Rebinds only the ad rows, leaving the content rows as they are.
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        } catch (Exception ux){

        }
    }
}
