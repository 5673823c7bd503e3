/*
 * Binds a list of songs to rows with check boxes and keeps the user's picks in a map keyed by song
 * id. Because picks live in that map rather than in the rows, they survive row recycling and a new
 * order passed to setTracks. Tapping a row or its box calls toggle, which redraws the list and,
 * when the host is OfflineCreatePlaylistScreen, tells it whether every song is now picked so its
 * select-all box matches. setSelectAll rebuilds the map from the current list. getSelectedTracks
 * hands out the live map, not a copy.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.OfflineCreatePlaylistScreen;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.List;

/**
 * The songs OfflineCreatePlaylistScreen offers for a new playlist, each with a check box. A tap on
 * a row picks or drops the song; the screen's "select all" box follows whether every song is
 * picked.
 */
public class SelectableTrackAdapter extends RecyclerView.Adapter<SelectableTrackAdapter.TrackViewHolder> {

    private final Activity activity;
    private List<MediaItem> tracks;
    /**
     * Keyed by song id, so two list entries that share an id count as one pick.
     */
    private final HashMap<Long, MediaItem> selectedTracks = new HashMap<Long, MediaItem>();

    public SelectableTrackAdapter(Activity activity, List<MediaItem> tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    /**
     * The picked songs by id.
     */
    public HashMap<Long, MediaItem> getSelectedTracks() {
        return selectedTracks;
    }

    /**
     * Shows the songs in a new order; picks are kept.
     */
    public void setTracks(List<MediaItem> tracks) {
        // The pick map is not cleared, so picks of songs that are missing from the new list stay
        // in getSelectedTracks.
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    /**
     * Picks every song, or none.
     */
    public void setSelectAll(boolean selectAll) {
        // Clearing first makes "none" drop every pick and keeps "all" from holding songs that are
        // not in the current list.
        selectedTracks.clear();
        if (selectAll) {
            for (MediaItem item : tracks) {
                selectedTracks.put(item.getId(), item);
            }
        }
        notifyDataSetChanged();
    }

    private void toggle(MediaItem item) {
        if (selectedTracks.containsKey(item.getId())) {
            selectedTracks.remove(item.getId());
        } else {
            selectedTracks.put(item.getId(), item);
        }
        notifyDataSetChanged();
        // All-picked is judged by counts: with 3 songs and 3 picks the box is checked, and an
        // empty list never counts as all picked.
        if (activity instanceof OfflineCreatePlaylistScreen) {
            ((OfflineCreatePlaylistScreen) activity).setSelectAllChecked(
                    !tracks.isEmpty() && selectedTracks.size() == tracks.size());
        }
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable_track, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        final MediaItem item = tracks.get(position);
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(TextUtils.isEmpty(item.getAlbumName()) ? item.getArtistName() : item.getAlbumName());
        // The box is set from the map on every bind, because holders are reused for other songs.
        holder.checkBox.setChecked(selectedTracks.containsKey(item.getId()));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        };
        holder.itemView.setOnClickListener(listener);
        // The box gets the same listener as the row, so a tap on the box also goes through toggle,
        // and the rebind that follows resets the box to match the map.
        holder.checkBox.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return tracks == null ? 0 : tracks.size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView title;
        final TextView subtitle;

        TrackViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.selectable_track_checkbox);
            title = (TextView) itemView.findViewById(R.id.selectable_track_title);
            subtitle = (TextView) itemView.findViewById(R.id.selectable_track_subtitle);
        }
    }
}
