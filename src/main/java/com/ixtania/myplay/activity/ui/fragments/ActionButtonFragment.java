/*
 * Base for the panels the full player lays over itself. onCreateView inflates the shared layout,
 * binds the RecyclerView to an inner adapter over shownItems, sets the title from getPanelTitle,
 * wires the back button to close, and last calls loadContent. Subclasses fill the panel through
 * setLoading, showItems, showMessage, addRow and clearRows. Row taps and the options of each row's
 * popup menu go to optionListener. A subclass can change the menu through getItemOptions and what
 * a tap does through onItemClicked.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel the full player lays over itself when one of its action buttons is tapped (info,
 * similar songs, album, related videos, trivia). It shows a title, a loading indicator and a list
 * of rows; taps on the list's items go to the MediaItemOptionListener the player hands in.
 */
public abstract class ActionButtonFragment extends Fragment {

    /**
     * May be null; every use checks for it, so without a listener taps and menu options do
     * nothing.
     */
    protected MediaItemOptionListener optionListener;
    protected View rootView;
    protected TextView titleText;
    protected TextView messageText;
    protected ProgressBar progressBar;
    protected RecyclerView listView;
    /**
     * The adapter reads this list directly; showItems refills it in place rather than replacing
     * it.
     */
    private final List<MediaItem> shownItems = new ArrayList<MediaItem>();
    /**
     * Created with the fragment, not with its view, so the same adapter serves any view that
     * onCreateView builds.
     */
    private final ItemAdapter adapter = new ItemAdapter();

    public void setMediaItemOptionListener(MediaItemOptionListener listener) {
        this.optionListener = listener;
    }

    /** The panel's heading. */
    protected abstract String getPanelTitle();

    /** Fills the panel once its views exist. */
    protected abstract void loadContent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player_panel, container, false);
        titleText = (TextView) rootView.findViewById(R.id.player_panel_title);
        messageText = (TextView) rootView.findViewById(R.id.player_panel_message);
        progressBar = (ProgressBar) rootView.findViewById(R.id.player_panel_progress);
        listView = (RecyclerView) rootView.findViewById(R.id.player_panel_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        titleText.setText(getPanelTitle());
        rootView.findViewById(R.id.player_panel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Called last because subclasses use the views found above.
        loadContent();
        return rootView;
    }

    /** Takes the panel off the player and hides the container it was laid in. */
    public void close() {
        // A fragment that is not attached has nothing to remove.
        if (getFragmentManager() == null) {
            return;
        }
        // The container is taken before the removal, because the view leaves its parent once the
        // fragment is removed.
        View container = getView() != null ? (View) getView().getParent() : null;
        // State loss is allowed so that close still works after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (container != null) {
            // The emptied container is hidden so that it no longer covers the player.
            container.setVisibility(View.GONE);
        }
    }

    protected void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the text in place of the list (an empty text hides it). */
    protected void showMessage(String message) {
        setLoading(false);
        if (messageText != null) {
            messageText.setText(message);
            // An empty message hides the text, which is how showItems clears it once items arrive.
            messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    /** Lists the items; with none it shows the panel's empty text. */
    protected void showItems(List<MediaItem> items) {
        setLoading(false);
        shownItems.clear();
        if (items != null) {
            shownItems.addAll(items);
        }
        adapter.notifyDataSetChanged();
        // getString needs the fragment to be attached; when it isn't, an empty string is passed
        // and the message is simply hidden.
        showMessage(shownItems.isEmpty() && isAdded() ? getString(R.string.player_panel_no_items) : "");
    }

    /**
     * Adds a line "label: value" under the list (nothing when the value is empty); with a
     * listener the value can be tapped.
     */
    protected void addRow(String label, final String value, View.OnClickListener listener) {
        // Nothing is added for an empty value or before onCreateView has run.
        if (TextUtils.isEmpty(value) || rootView == null) {
            return;
        }
        ViewGroup rows = (ViewGroup) rootView.findViewById(R.id.player_panel_rows);
        // Inflated against the rows group for its layout params but not attached, because addView
        // below attaches it.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_player_panel_text, rows, false);
        ((TextView) row.findViewById(R.id.player_panel_text_label)).setText(label);
        TextView valueText = (TextView) row.findViewById(R.id.player_panel_text_value);
        valueText.setText(value);
        if (listener != null) {
            valueText.setOnClickListener(listener);
        }
        rows.addView(row);
        // The rows group is shown on the first row added; clearRows removes rows but leaves it
        // visible.
        rows.setVisibility(View.VISIBLE);
    }

    /** Removes the lines added by addRow. */
    protected void clearRows() {
        if (rootView != null) {
            ((ViewGroup) rootView.findViewById(R.id.player_panel_rows)).removeAllViews();
        }
    }

    /** A tap on a row: plays the item. */
    protected void onItemClicked(MediaItem item, int position) {
        if (optionListener != null) {
            optionListener.onMediaItemOptionPlayNowSelected(item, position);
        }
    }

    /** The options a row's menu offers, as string ids in menu order. */
    protected int[] getItemOptions() {
        // Each string id serves as both the menu item's id and its title, and onOptionPicked
        // matches on these same ids; an id it does not know does nothing.
        return new int[]{R.string.player_panel_option_play_now, R.string.player_panel_option_play_next,
                R.string.player_panel_option_add_to_queue, R.string.player_panel_option_save_offline,
                R.string.player_panel_option_details};
    }

    private void onOptionPicked(int option, MediaItem item, int position) {
        // With no listener no option does anything, play now included.
        if (optionListener == null) {
            return;
        }
        if (option == R.string.player_panel_option_play_now) {
            // Play now goes through onItemClicked so that a subclass's override applies to the
            // menu as well.
            onItemClicked(item, position);
        } else if (option == R.string.player_panel_option_play_next) {
            optionListener.onMediaItemOptionPlayNextSelected(item, position);
        } else if (option == R.string.player_panel_option_add_to_queue) {
            optionListener.onMediaItemOptionAddToQueueSelected(item, position);
        } else if (option == R.string.player_panel_option_save_offline) {
            optionListener.onMediaItemOptionSaveOfflineSelected(item, position);
        } else if (option == R.string.player_panel_option_details) {
            optionListener.onMediaItemOptionShowDetailsSelected(item, position);
        }
    }

    private void showItemMenu(View anchor, final MediaItem item, final int position) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        for (int option : getItemOptions()) {
            // The string id is passed as both the item id and the title resource.
            menu.getMenu().add(Menu.NONE, option, Menu.NONE, option);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onOptionPicked(menuItem.getItemId(), item, position);
                return true;
            }
        });
        menu.show();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subtitle;
        final View more;

        ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.player_panel_item_image);
            title = (TextView) view.findViewById(R.id.player_panel_item_title);
            subtitle = (TextView) view.findViewById(R.id.player_panel_item_subtitle);
            more = view.findViewById(R.id.player_panel_item_more);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_player_panel, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            final MediaItem item = shownItems.get(position);
            holder.title.setText(item.getTitle());
            // The subtitle falls back from the item's subtitle to the artist, then to the album;
            // with no subtitle and artist "X" the row shows "X".
            String subtitle = !TextUtils.isEmpty(item.getSubtitle()) ? item.getSubtitle()
                    : (!TextUtils.isEmpty(item.getArtistName()) ? item.getArtistName() : item.getAlbumName());
            holder.subtitle.setText(subtitle);
            // The default album tile is shown while the image loads or when there is none.
            ImageLoader.getInstance(holder.itemView.getContext()).loadImage(item.getImageUrl(), holder.image,
                    R.drawable.background_home_tile_album_default);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, so it stays right after
                    // rows move; it is RecyclerView.NO_POSITION (-1) when the row has just been
                    // removed.
                    onItemClicked(item, holder.getAdapterPosition());
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, item, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }
    }
}
