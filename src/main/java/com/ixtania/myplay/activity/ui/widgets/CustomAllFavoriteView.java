/*
 * Image view that shows a favourite on/off icon for one media item and toggles it through
 * DataManager when tapped. setData records the item's id and server type and takes the starting
 * state from the content. onClick disables the view and sends an add or remove request with this
 * view as listener. onSuccess re-enables the view and sets the state by request id; onFailure only
 * re-enables it, so the icon stays as it was. Every path that changes favorite or the icon pair
 * ends in showState().
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * The favourite mark of a song, album, playlist or video tile. A tap adds the item to the user's
 * favourites, or removes it when it is marked; the mark changes once the server agrees.
 */
public class CustomAllFavoriteView extends AppCompatImageView implements View.OnClickListener, ResponseListener {

    /**
     * Request ids that onSuccess compares against; any other id leaves the state unchanged.
     */
    private static final int REQUEST_ADD = 200201;
    private static final int REQUEST_REMOVE = 200202;

    /**
     * Artist follow icons by default; setMediaFavouriteIcons swaps in the heart icons.
     */
    private int onIcon = R.drawable.widget_follow_on;
    private int offIcon = R.drawable.widget_follow_off;
    private String itemId;
    private String itemType;
    private boolean favorite;

    public CustomAllFavoriteView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CustomAllFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Shows the media favourite marks (hearts) rather than the artist follow marks. */
    public void setMediaFavouriteIcons() {
        onIcon = R.drawable.widget_favorite_on;
        offIcon = R.drawable.widget_favorite_off;
        showState();
    }

    /**
     * Binds the mark to the tile's content (or to the item when there is no content); a new
     * item starts marked only when its content is known to be a favourite.
     */
    public void setData(HomeListingContent content, MediaItem item, MediaType type, int position) {
        // The content id takes priority over the item id. When both are null the id is null, and
        // taps then do nothing.
        String id = content != null ? String.valueOf(content.getContentId())
                : item != null ? String.valueOf(item.getId()) : null;
        // Rebinding the same id keeps the state known locally, so a change the server confirmed
        // survives a rebind. A new or null id resets the state from the content: false when there
        // is no content or its favourite state is not 1.
        if (id == null || !id.equals(itemId)) {
            favorite = content != null && content.getFavoriteState() == 1;
        }
        itemId = id;
        // The server's name of a track is "song"; other types go by their constant name, as the
        // details screens send them.
        itemType = type == MediaType.TRACK ? "song" : type == null ? null : type.toString();
        showState();
    }

    private void showState() {
        setImageResource(favorite ? onIcon : offIcon);
    }

    @Override
    public void onClick(View v) {
        if (itemId == null) {
            return;
        }
        // Stays disabled until the request answers, so a second tap cannot send a duplicate
        // request.
        setEnabled(false);
        DataManager dataManager = DataManager.getInstance(getContext());
        if (favorite) {
            dataManager.removeFavorite(itemId, itemType, this);
        } else {
            dataManager.addFavorite(itemId, itemType, this);
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        setEnabled(true);
        if (requestId == REQUEST_ADD) {
            favorite = true;
        } else if (requestId == REQUEST_REMOVE) {
            favorite = false;
        }
        showState();
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String message) {
        setEnabled(true);
    }
}
