/*
 * Checks that the genre carousel's card click reports the entry bound to that card: a proxy
 * listener records every handleContentClick argument, one card holder is made and bound to the
 * second of two entries, and its click must hand over that very object.
 */
package com.ixtania.myplay.activity.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playlists page's genre carousel: a tapped card hands its own entry to the click listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCarousalAdapterTest {

    @Test
    public void tappedCardOpensItsOwnEntry() {
        Context context = RuntimeEnvironment.getApplication();
        HomeListingContent first = new HomeListingContent();
        first.setName("Monsoon Drive");
        HomeListingContent second = new HomeListingContent();
        second.setName("Late Night Lo-fi");
        final List<Object> clicked = new ArrayList<>();
        // A dynamic proxy stands in for the listener, so only handleContentClick is recorded and
        // every other method does nothing.
        ContentClickListener listener = (ContentClickListener) Proxy.newProxyInstance(
                ContentClickListener.class.getClassLoader(), new Class[]{ContentClickListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("handleContentClick")) {
                        clicked.add(args[0]);
                    }
                    // Returning null serves each listener method the proxy answers.
                    return null;
                });

        // The second constructor argument is passed as null, and the two named entries are the
        // adapter's data.
        VideoCarousalAdapter adapter = new VideoCarousalAdapter(context, null, Arrays.asList(first, second));
        adapter.setClickListener(listener);
        // The holder is made directly, with a FrameLayout as parent and view type 0, without a
        // RecyclerView.
        VideoCarousalAdapter.VideoCardHolder holder = adapter.createCardHolder(new FrameLayout(context), 0);
        // Binding position 1 ties the holder to the second entry, so a click on it must not report
        // the first.
        adapter.bindCard(holder, 1);
        holder.itemView.performClick();

        assertEquals(1, clicked.size());
        // assertSame checks identity: the listener must get the bound object itself, not one equal
        // to it.
        assertSame(second, clicked.get(0));
    }
}
