/*
 * Callbacks from a row of "continue listening" entries. Each callback carries the entry's
 * ContentQuery and its index, so the implementer can act without keeping its own mapping from rows
 * to queries.
 */
package com.ixtania.myplay.activity.ui.listeners;

import com.ixtania.myplay.activity.data.dao.content.ContentQuery;

/**
 * Actions on a "continue listening" entry (a recently played playlist); position is the entry's
 * place in the row.
 */
public interface ContinueListeningActionListener {

    /**
     * The entry was tapped: open its playlist.
     */
    void onPlaylistOpened(ContentQuery query, int position);

    void onCollectionItemClick(ContentQuery query, int position);

    void onItemChanged(ContentQuery query, int position);

    /**
     * The entry's options menu asked for its details.
     */
    void onDetailsRequested(ContentQuery query, int position);

    /**
     * The entry's options menu asked to save it offline.
     */
    void onSaveOfflineSelected(ContentQuery query, int position);

}
