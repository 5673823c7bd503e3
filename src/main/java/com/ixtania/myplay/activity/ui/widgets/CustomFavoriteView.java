/*
 * Image view that shows the follow on or off icon for an artist. It asks FavoriteArtistService
 * with the id as a string each time setData is called.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.vvproduction.jiosaavn.R;

/**
 * The follow mark of an artist tile: followed or "add follow", as the followed artists say.
 */
public class CustomFavoriteView extends AppCompatImageView {

    public CustomFavoriteView(Context context) {
        super(context);
    }

    public CustomFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the view to the artist (ARTIST or ARTIST_OLD) and shows whether it is followed; other
     * types show nothing.
     */
    public void setData(long id, MediaType type) {
        if (type == MediaType.ARTIST || type == MediaType.ARTIST_OLD) {
            // The follow state is read once, when the view is bound; the icon does not follow
            // later changes until setData runs again.
            setImageResource(FavoriteArtistService.isFollowing(String.valueOf(id))
                    ? R.drawable.widget_follow_on : R.drawable.widget_follow_off);
        } else {
            // Clears any icon left from an earlier artist binding, which matters when the view is
            // reused for another item.
            setImageDrawable(null);
        }
    }
}
