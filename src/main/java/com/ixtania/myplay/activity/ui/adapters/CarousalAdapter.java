/*
 * Drives an endlessly looping image carousel in a RecyclerView. The constructor drops content
 * whose type the carousel cannot show, and the adapter then reports the filtered count times
 * loopMultiplier, mapping each virtual position back to a real item with modulo. Binding loads a
 * banner image asynchronously, and each holder's boundUrl lets late callbacks notice when the view
 * was rebound. Clicks on items other than view_only tag the item as spotlight, log analytics and
 * pass it to the listener from setItemClickListener.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class CarousalAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final RecyclerView recyclerView;
    /**
     * Static and public, so a change applies to the count of every instance; for example, 5 items
     * give 5 × 1000 = 5000 scrollable positions.
     */
    public static int loopMultiplier = 1000;
    /**
     * Fixed at construction as the number of items left after filtering; both getItemCount and the
     * modulo in bindCarousalCard depend on it.
     */
    private int originalCount = 0;
    private ContentClickListener itemClickListener;

    private ImageLoader imageLoader;
    private List<HomeListingContent> items = new ArrayList<>();

    public CarousalAdapter(Context context, RecyclerView recyclerView, List<HomeListingContent> carousalContents) {
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
        // Removes unsupported entries from the caller's own list in place. The i-- makes the loop
        // re-check the index that the next element shifted into, so consecutive invalid entries
        // are all removed.
        for (int i = 0; i < carousalContents.size(); i++) {
            if (!isValidType(carousalContents.get(i).getTypeId())) {
                carousalContents.remove(i);
                i--;
            }
        }
        // The filtered entries go into a separate ArrayList, so later additions to the caller's
        // list do not reach items.
        items = new ArrayList<>(carousalContents);

        this.recyclerView = recyclerView;
        this.originalCount = items.size();
    }

    // Content types the carousel can display.
    private boolean isValidType(String type) {
        if (TextUtils.isEmpty(type))
            return false;

        return type.equals("playlist")
                || type.equals("1")
                || type.equals("22")
                || type.equals("video_pl")
                || type.equals("live_radio")
                || type.equals("21")
                || type.equals("artist_detail")
                || type.equals("tp_link")
                || type.equals("view_only");
    }

    public int getOriginalCount() {
        return originalCount;
    }

    public CarousalViewHolder createCarousalViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_carousal_card_pre_lolli, parent, false);
        return new CarousalViewHolder(itemView);
    }

    public void bindCarousalCard(final CarousalViewHolder holder, int pos) {
        // Maps the virtual position to a real index; with 5 items, position 2503 becomes 3. With
        // no items, getItemCount is 0, so no position is bound.
        final int newPos = pos % originalCount;
        Logger.logWarning("CarousalPos", "CarousalPos :::: " + pos + " :: New Pos:" + newPos + " :: count:" + originalCount);
        HomeListingContent item = items.get(newPos);
        // The banner URL is preferred, and the plain image URL is used when the banner is empty.
        String finalUrl = item.getBannerUrl();
        if (TextUtils.isEmpty(finalUrl)) {
            finalUrl = item.getImageUrl();
        }

        final String requestUrl = finalUrl;
        // The URL is recorded on the holder before the load starts, so both callbacks can tell
        // whether the holder still shows this item.
        holder.boundUrl = requestUrl;
        imageLoader.loadBitmap(finalUrl, new ImageLoader.ImageLoadCallback2() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A recycled holder may have been rebound to another URL before this load
                // finished; returning here stops the older image from replacing the newer one.
                if (!TextUtils.equals(holder.boundUrl, requestUrl)) {
                    return;
                }
                try {
                    holder.imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailed(Drawable drawable) {
                if (!TextUtils.equals(holder.boundUrl, requestUrl)) {
                    return;
                }
                // A failed load falls back to the default tile only if the holder still belongs to
                // this request.
                holder.imageView.setImageResource(R.drawable.background_home_tile_default);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeListingContent item = items.get(newPos);
                // view_only items show but ignore clicks. getTypeId is non-empty here because
                // isValidType removed empty types.
                if (!item.getTypeId().equals("view_only")) {
                    item.setScreenSource(AnalyticsKeys.ScreenSource.spotlight.toString());
                    item.setSourceSection("spotlight");
                    // Spotlight click event
                    AppboyTracker.logEvent(context, AppboyTracker.SpotlightClicked, "");
                    CommonAnalytics.trackSpotlightClicked();
                    if (itemClickListener != null) {
                        String screenSource = AnalyticsKeys.ScreenSource.spotlight.toString();
                        // newPos + 1 reports a 1-based position within the real list, not the
                        // looped one.
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), screenSource, AppUtils.getSourceName(item), newPos + 1);
                        itemClickListener.handleContentClick(item);
                    }
                }
            }
        });
    }

    /**
     * listener to handle content item clicks.
     */
    public void setItemClickListener(ContentClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return originalCount * loopMultiplier;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindCarousalCard((CarousalViewHolder) viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCarousalViewHolder(parent, viewType);
    }

    public static class CarousalViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        /**
         * Holds the URL of the most recent bind. The image callbacks compare against it to drop
         * results for a previous item.
         */
        String boundUrl;

        public CarousalViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivCarousal);
        }
    }
}
