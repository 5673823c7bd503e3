/*
 * Shows a list of artists as rows with a name, a poster and a follow button, reading each
 * MediaItem from a list it shares with the caller. onBindViewHolder tags each item with analytics
 * fields through prepareItem and fills the row in bindArtistViewHolder. When the adapter is built
 * with the four-argument constructor, it also calls the fragment's onSelected each time the last
 * row is bound, so more artists can be fetched. Taps on the poster or the name open the artist in
 * the hosting activity, which must be a HomeActivity for the cast to succeed. Follow taps are
 * passed to an optional OnFollowListener.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.RecommendedArtistFragment;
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
import java.util.List;

public class MyMusicArtistAdapter  extends RecyclerView.Adapter {
    private int startPosition = 0;
    private Activity activity;
    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same additions
     * and clears.
     */
    private List<MediaItem> items;
    private ImageLoader imageLoader;
    private String imageFolder;
    private OnFollowListener followListener;
    /**
     * Set only by the four-argument constructor; while it is null, binding never asks for more
     * items.
     */
    private RecommendedArtistFragment loadMoreListener;
    private boolean isLoading = false;

    public MyMusicArtistAdapter(Activity activity, List<MediaItem> artists) {
        this.activity = activity;
        this.items = artists;
        imageLoader = ImageLoader.getInstance(activity);
        imageFolder = ImageLoader.IMAGE_FOLDER;
    }

    /**
     * Does the same setup as the two-argument constructor, and also stores a start position and
     * the fragment that is asked for more items when the last row binds.
     */
    public MyMusicArtistAdapter(Activity activity, List<MediaItem> artists, int siPosition, RecommendedArtistFragment loadMoreListener) {
        this.activity = activity;
        this.items = artists;
        imageLoader = ImageLoader.getInstance(activity);
        imageFolder = ImageLoader.IMAGE_FOLDER;
        startPosition = siPosition;
        this.loadMoreListener = loadMoreListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  new ArtistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_music_artist,parent,false));
    }

    /**
     * Writes the sub-section, screen source and source onto the list's own item at every bind, so
     * the click handlers and analytics below see those fields already set.
     */
    private MediaItem prepareItem(int position) {
        MediaItem item = items.get(position);
        item.setSubSection("Artists");
        item.setScreenSource(AnalyticsKeys.ScreenSource.my_music_artist_radio.toString());
        item.setSource("my_music_artists");

        return item;
    }

    private void bindArtistViewHolder(ArtistViewHolder holder, int position) {
        MediaItem item = prepareItem(position);
        if (item != null) {
            holder.titleText.setText(item.getTitle());

            try {
                String imageUrl = ImageUrlHelper.getImageUrl(item.getImages());
                // Uses the item's single image URL only when the image list gives no URL; if both
                // are empty, the default artist drawable is shown instead.
                if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(item.getImageUrl())) {
                    imageUrl = item.getImageUrl();
                }
                // Cleared first because rows are recycled; without this, a reused row would keep
                // showing the previous artist's poster until the new image arrives.
                holder.posterImage.setImageBitmap(null);
                if ((activity != null) && (!TextUtils.isEmpty(imageUrl))) {
                    imageLoader.loadImage(activity, new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    },imageUrl, holder.posterImage,R.drawable.ic_artist_default, imageFolder);
                } else {
                    holder.posterImage.setImageResource(R.drawable.ic_artist_default);
                }
            } catch (Error e) {
                // An Error thrown while resolving or loading the image is logged, so the click and
                // follow wiring below still runs for this row.
                Logger.logInfo(getClass() + ":701", e.toString());
            }

            holder.selectorImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports a one-based position, so the first row is sent as 1, then opens the
                    // artist through HomeActivity.
                    CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),"Artists","Artist",position + 1);
                    ((HomeActivity) activity).openArtistDetail(item);
                }
            });
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name hands its tap to the poster, so both share the same analytics and
                    // navigation.
                    holder.selectorImage.performClick();
                }
            });

            holder.followButton.setData(item.getId(), MediaType.ARTIST_OLD);

            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow state is read fresh from FavoriteArtistService using the id as a
                    // string, so a stale favorite flag on the item does not decide what happens.
                    boolean isFollowing = FavoriteArtistService.isFollowing("" + item.getId());
                    item.setFavorite(isFollowing);

                    // Only an artist not followed yet is switched to followed here
                    if(!item.isFavorite()) {
                        item.setFavorite(!item.isFavorite());
                        if (item.isFavorite()) {
                            holder.followButton.setImageResource(R.drawable.ic_artist_followed);
                        } else {
                            holder.followButton.setImageResource(R.drawable.ic_artist_add_follow);
                        }
                        if (followListener != null) {
                            // The listener receives the position that was captured when this row
                            // was bound.
                            followListener.onFollowChanged(item, position);
                        }
                    }
                }
            });
        }
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void updateItem(MediaItem updatedArtist, int position){
        // Ignores the update when the list is empty or the entry at position has a different id;
        // for example, if position 3 holds id 42 and the update carries id 57, nothing changes.
        if (AppUtils.isListEmpty(items) || items.get(position).getId() != updatedArtist.getId()){
         return;
        }
        items.set(position, updatedArtist);
        notifyItemChanged(position);
    }

    public void setFollowListener(OnFollowListener listener) {
        followListener = listener;
    }

    public interface OnFollowListener {
        void onFollowChanged(MediaItem item, int position);
    }
    
    public void setItems(List<MediaItem> items) {
        // Swaps in the given list by reference and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading){
        this.isLoading = loading;
    }

    public void clearItems() {
        // Empties the shared list in place without sending a change notice, so the rows refresh
        // only on a later notify, such as the one in appendItems or setItems.
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    public void appendItems(List<MediaItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<MediaItem>();
        }
        // Copies the incoming list before adding it, then redraws all rows; if no list exists yet,
        // an empty one is created first.
        this.items.addAll(new ArrayList<MediaItem>(items));
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindArtistViewHolder((ArtistViewHolder) holder, position);
        int size = getItemCount();
        // Ask for more items once the last one is bound
        if ((loadMoreListener != null) && (size > 0) && (position == --size)) {
            loadMoreListener.onSelected();
        }
    }
    /**
     * Looks up the four row views once per inflated row, so later binds do not repeat
     * findViewById.
     */
    private class ArtistViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView titleText;
        ImageView posterImage;
        ImageView selectorImage;
        CustomFavoriteView followButton;


        public ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text_title);
            posterImage = itemView.findViewById(R.id.iv_poster);
            selectorImage = itemView.findViewById(R.id.iv_selector);
            followButton = itemView.findViewById(R.id.iv_follow_state);
        }
    }

}
