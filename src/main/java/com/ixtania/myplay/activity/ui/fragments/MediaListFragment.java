/*
 * Holds a list of MediaItems and shows them in a RecyclerView, each row with a title, subtitle,
 * image and a more button. Items come from the argument in onCreate or from setMediaItems at any
 * time; the list object is kept across view re-creation, and the adapter is notified only while
 * views exist. Row taps and the options menu report to the MediaItemOptionListener with the item
 * and its current adapter position. Flags set before the view is built decide how rows are drawn
 * (videoList), whether the toolbar is touched (embedded) and where Back goes (detailsMode with
 * detailsHost).
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of media items (the videos of a video album, or the related videos of a details
 * page). Arguments: "fragment_argument_media_items" (List of MediaItem), "title". A tap on a row
 * and the row's options go to the MediaItemOptionListener the opener hands in: a tap reports
 * onMediaItemOptionShowDetailsSelected (the openers play the video there).
 */
public class MediaListFragment extends BaseFragment2 {

    /** The list's title; shown above the rows when setShowTitle(true), and in the toolbar. */
    public String listTitle;

    /**
     * Final so the adapter always reads this one list; its contents are replaced in place.
     */
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private MediaItemOptionListener optionListener;
    private boolean showTitle;
    /**
     * Read on every bind, so a change after the list is shown applies only as rows are bound
     * again.
     */
    private boolean videoList;
    /**
     * Must be set before onCreateView, which checks it once to decide whether to set up the
     * toolbar.
     */
    private boolean embedded;
    /**
     * Back goes to detailsHost only when a host is also set.
     */
    private boolean detailsMode;
    private MediaDetailsFragment detailsHost;
    /**
     * Null outside the view's lifetime, like adapter; the methods that use them check for null.
     */
    private TextView titleView;
    private MediaListAdapter adapter;

    public void setMediaItemOptionListener(MediaItemOptionListener listener) {
        optionListener = listener;
    }

    /** Shows listTitle as a row above the list. */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        // Before onCreateView only the flag changes, and onCreateView applies it.
        updateTitleView();
    }

    /** Draws the rows as videos (wide thumbnails, video placeholder). */
    public void setVideoList(boolean videoList) {
        this.videoList = videoList;
    }

    /** The list sits inside another fragment, which keeps the toolbar: the list leaves it alone. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /** The list is a page of the media details screen: Back goes to the details host. */
    public void setDetailsMode(boolean detailsMode) {
        this.detailsMode = detailsMode;
    }

    public void setDetailsHost(MediaDetailsFragment host) {
        detailsHost = host;
    }

    /** Replaces the shown items. */
    public void setMediaItems(List<MediaItem> items) {
        // A null list empties the rows.
        mediaItems.clear();
        if (items != null) {
            mediaItems.addAll(items);
        }
        // Without views the items are only stored, and they show once the adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The argument must be a List of MediaItem; without it, any items from an earlier
            // setMediaItems stay.
            List<MediaItem> items = (List<MediaItem>) arguments.getSerializable("fragment_argument_media_items");
            if (items != null) {
                mediaItems.clear();
                mediaItems.addAll(items);
            }
            // A title set before onCreate takes precedence over the "title" argument.
            if (TextUtils.isEmpty(listTitle)) {
                listTitle = arguments.getString("title");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
        titleView = (TextView) rootView.findViewById(R.id.media_list_title);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.media_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MediaListAdapter();
        list.setAdapter(adapter);
        updateTitleView();
        // An embedded list leaves the toolbar to its host.
        if (!embedded) {
            setupToolbar(false, true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        titleView = null;
        adapter = null;
        super.onDestroyView();
    }

    /** Sets the activity's toolbar for the list when it stands on its own: back arrow and title. */
    public void setupToolbar(boolean activeSearch, boolean clearSearch) {
        // Only a MainActivity host gets the toolbar changes; the title row is updated in every
        // case.
        if (getActivity() instanceof MainActivity && !embedded) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showBackButton(true);
            // An empty title clears the toolbar title; any other title is localized and then
            // formatted.
            activity.setToolbarTitle(TextUtils.isEmpty(listTitle) ? ""
                    : AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, listTitle)), "");
        }
        updateTitleView();
    }

    /** Shows the current listTitle again (title row, and toolbar when the list stands on its own). */
    public void updateActionBar(boolean resetState, boolean isBackstack) {
        // Neither flag changes what setupToolbar does.
        setupToolbar(false, isBackstack);
    }

    private void updateTitleView() {
        if (titleView != null) {
            titleView.setText(listTitle);
            // The title row appears only when showTitle is set and the title is non-empty.
            titleView.setVisibility(showTitle && !TextUtils.isEmpty(listTitle) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean handleBackPress() {
        // In details mode the host answers Back; without a host the list pops the back stack like
        // a standalone page.
        if (detailsMode && detailsHost != null) {
            return detailsHost.handleBackPress();
        }
        FragmentManager manager = getFragmentManager();
        // Returns false when there is nothing to pop, leaving the press to the caller.
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    private void showOptions(View anchor, final MediaItem item, final int position) {
        // Without a listener the menu is not shown, since both of its entries only report to it.
        if (optionListener == null || getActivity() == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        // Ids 1 and 2 are matched in the click handler below; the last argument sets the entries'
        // order.
        menu.getMenu().add(0, 1, 0, R.string.media_details_custom_dialog_long_click_general_save_offline);
        menu.getMenu().add(0, 2, 1, R.string.media_list_option_share);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The listener can be cleared between showing the menu and the tap.
                if (optionListener == null) {
                    return false;
                }
                // Any id other than 1 counts as share.
                if (menuItem.getItemId() == 1) {
                    optionListener.onMediaItemOptionSaveOfflineSelected(item, position);
                } else {
                    optionListener.onMediaItemOptionShareSelected(item, position);
                }
                return true;
            }
        });
        menu.show();
    }

    private class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_list, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            final MediaItem item = mediaItems.get(position);
            holder.titleText.setText(item.getTitle());
            // Video rows show the artist, other rows the album name.
            holder.subtitleText.setText(videoList ? item.getArtistName() : item.getAlbumName());
            int placeholder = videoList ? R.drawable.background_home_tile_video_default_small_square
                    : R.drawable.background_home_tile_album_default;
            // Video rows prefer the thumbnail and fall back to the main image when it is empty;
            // other rows always use the main image.
            ImageLoader.getInstance(getActivity()).loadImage(null,
                    videoList && !TextUtils.isEmpty(item.getThumbnailUrl()) ? item.getThumbnailUrl() : item.getImageUrl(),
                    holder.image, placeholder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not taken from the bind, because rows can
                    // move; NO_POSITION during a pending layout change is ignored.
                    int index = holder.getAdapterPosition();
                    if (optionListener != null && index != RecyclerView.NO_POSITION) {
                        // The item is taken from mediaItems at the current index, so it matches
                        // the reported position.
                        optionListener.onMediaItemOptionShowDetailsSelected(mediaItems.get(index), index);
                    }
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        showOptions(v, mediaItems.get(index), index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        /**
         * Finds the row's views once per holder so binding does not search the layout again.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView titleText;
            final TextView subtitleText;
            final ImageButton moreButton;

            ItemHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.media_list_item_image);
                titleText = (TextView) itemView.findViewById(R.id.media_list_item_title);
                subtitleText = (TextView) itemView.findViewById(R.id.media_list_item_subtitle);
                moreButton = (ImageButton) itemView.findViewById(R.id.media_list_item_more);
            }
        }
    }
}
