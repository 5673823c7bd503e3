/*
 * Every public request from the page is forwarded to one details host that is looked up again by
 * its tag each time, so it always reaches the instance the fragment manager currently holds,
 * including one restored after recreation. The options menu is captured as the system builds it,
 * so other code can reach the Cast item through getMenu.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.Menu;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.vvproduction.jiosaavn.R;

/**
 * The details screen as an activity of its own: it shows the details host (pager) for the media
 * item of its intent extras (the host's arguments, EXTRA_MEDIA_ITEM and the rest), and passes the
 * page's requests on to that host.
 */
public class MediaDetailsActivity extends MainActivity {

    private static final String HOST_TAG = "MediaDetailsActivity";

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_details);
        // The host is added only on first creation. After a recreation the fragment manager
        // restores it, and adding it again would put a second host under the same tag.
        if (savedInstanceState == null) {
            MediaDetailsFragment host = new MediaDetailsFragment();
            // The intent extras are passed to the host unchanged, so it reads the same keys the
            // activity was started with.
            host.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragmant_container_media_detail, host, HOST_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for getMenu and stays null until the system first builds the menu.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The options menu (it holds the Cast item), or null before it is created.
     */
    public Menu getMenu() {
        return menu;
    }

    /**
     * Shows the details of another item over the current ones.
     */
    public void openMediaItem(MediaItem mediaItem) {
        getHost().showDetailsFragment(mediaItem);
    }

    /**
     * Shows the video list the page asked for.
     */
    public void openVideoList(Bundle bundle, MediaItemOptionListener listener) {
        getHost().showVideoDetails(bundle, listener);
    }

    /**
     * Shows the album of the given item.
     */
    public void showAlbumDetails(MediaItem mediaItem, MediaItemOptionListener listener) {
        getHost().showAlbumDetails(mediaItem, listener);
    }

    private MediaDetailsFragment getHost() {
        // The host is looked up on each call rather than cached. It is null until the add
        // transaction has run, because commit is carried out asynchronously.
        return (MediaDetailsFragment) getSupportFragmentManager().findFragmentByTag(HOST_TAG);
    }
}
