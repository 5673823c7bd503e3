/*
 * Shows media items in a RecyclerView as round artist tiles, each of which opens similar artists
 * when tapped. onCreateViewHolder inflates a tile and sizes it from the screen width.
 * onBindViewHolder marks the item as an ARTIST_OLD media type, sets the title, wires the clicks
 * and calls bindArtistImage, which picks an image URL and loads it asynchronously. Each load
 * result is checked against a URL tag stored on the poster view, so a recycled holder ignores
 * results for a URL it no longer shows. Clicks go to the listener given through setListener.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.listeners.MediaActionListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.List;

public class ArtistRadioAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<MediaItem> items;
    private MediaActionListener listener;
    private ImageLoader imageLoader;
    private DataManager dataManager;
    private String imageKey;

    public ArtistRadioAdapter(Activity activity, List<MediaItem> items) {
        this.items = items;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(activity);
        dataManager = DataManager.getInstance(activity);
        imageKey = ImageLoader.DEFAULT_TAG;
    }

    /**
     * Prefers the first URL that ImageUrlHelper returns for the current screen class. It falls
     * back to the item's own image URL when that array is null or empty or its first entry is
     * empty. When neither URL is usable, the tag is cleared and the default artist drawable is
     * shown.
     */
    public void bindArtistImage(final ArtistViewHolder holder, MediaItem item) {
        String imageUrl = "";
        String[] urls = ImageUrlHelper.getImageUrls(item.getImages(), 0, DataManager.getScreenClass());
        if (urls != null && urls.length > 0) {
            imageUrl = urls[0];
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = item.getImageUrl();
        }
        if (imageUrl != null && imageUrl.length() > 0) {
            final String requestedUrl = imageUrl;
            // Stores the requested URL on the poster, because both callbacks compare against it:
            // the holder may be rebound to another item before this load finishes.
            holder.poster.setTag(R.id.iv_poster, requestedUrl);
            ImageLoader.getInstance(activity).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {

                @Override
                public void onLoaded(Bitmap image) {
                    if (!requestedUrl.equals(holder.poster.getTag(R.id.iv_poster))) {
                        return;
                    }
                    // Any exception while cropping or rounding is logged, and the poster keeps
                    // whatever it showed before.
                    try {
                        // Crop to a centered square
                        if (image.getWidth() < image.getHeight()) {
                            // The crop keeps the shorter side. A 200x300 image becomes 200x200
                            // starting at y=50, a 300x200 image becomes 200x200 starting at x=50,
                            // and a square image skips both branches.
                            image = Bitmap.createBitmap(image, 0, (image.getHeight() - image.getWidth()) / 2, image.getWidth(),
                                    image.getWidth());
                        } else if (image.getWidth() > image.getHeight()) {
                            image = Bitmap.createBitmap(image, (image.getWidth() - image.getHeight()) / 2, 0, image.getHeight(),
                                    image.getHeight());
                        }
                        // Removes any placeholder background so that only the circular bitmap is
                        // visible.
                        holder.poster.setBackgroundResource(0);
                        holder.poster.setImageBitmap(AppUtils.getCircularBitmap(image, activity));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onFailed(Drawable drawable) {
                    if (!requestedUrl.equals(holder.poster.getTag(R.id.iv_poster))) {
                        return;
                    }
                    // Clears a stale bitmap so the default artist background set next is what
                    // shows.
                    holder.poster.setImageBitmap(null);
                    holder.poster.setBackgroundResource(R.drawable.ic_artist_default);
                }
            });
        } else {
            // A null tag makes any still-pending callback from an earlier bind of this view fail
            // its URL check, since requestedUrl.equals(null) is false.
            holder.poster.setTag(R.id.iv_poster, null);
            ImageLoader.getInstance(activity).loadImage(null, null, holder.poster, R.drawable.ic_artist_default);
        }
    }

    public void setListener(MediaActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        final MediaItem item = items.get(position);
        // Mutates the shared list entry, so every bound item is re-tagged ARTIST_OLD before it
        // reaches the listener.
        item.setMediaType(MediaType.ARTIST_OLD);
        final ArtistViewHolder holder = (ArtistViewHolder) baseHolder;
        holder.title.setText(item.getTitle());
        bindArtistImage(holder, item);
        // Listeners are reattached on every bind so they capture the current item rather than the
        // one from the recycled holder's previous binding.
        holder.selector.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.openSimilarArtist(item);
            }
        });
        holder.title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title routes through the selector's handler, so both views open the
                // same item.
                holder.selector.performClick();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_home_listing_category_artist_radio, parent, false));
    }

    private class ArtistViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView title;
        ImageView poster, selector;

        public ArtistViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
            // Tiles are square. The screen width minus the content padding is divided by 3.5, then
            // two margins are removed. For example, a 1080 px screen with 40 px padding gives
            // (int)(1040 / 3.5) = 297, and with an 8 px margin the result is 297 - 16 = 281.
            int screenWidth = AppUtils.getScreenWidth(activity);
            int contentPadding = (int) activity.getResources().getDimension(R.dimen.content_padding);
            int width = (int) ((screenWidth - contentPadding) / 3.5)
                    - (int) activity.getResources().getDimension(R.dimen.margin_4dp) * 2;
            RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
            rlParent.getLayoutParams().height = width;
            rlParent.getLayoutParams().width = width;
            title.getLayoutParams().width = width;
        }
    }
}
