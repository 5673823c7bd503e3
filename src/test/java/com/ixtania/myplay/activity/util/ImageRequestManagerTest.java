/*
 * Builds an ImageRequestManager by hand, so requests run without an Activity or Fragment. Its
 * Lifecycle starts every listener at once, and its tree node has no descendants. The test checks
 * that asBitmap() with an option setter still yields an OptionRequest, and that a load through
 * loadString puts its placeholder into the view.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

/**
 * Typed image requests: the manager hands out OptionRequests whose option setters reach the load.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRequestManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void typedRequestsCarryTheirOptionsToTheLoad() {
        ImageRequestManager manager = new ImageRequestManager(Glide.get(ctx), new Lifecycle() {
            @Override
            public void addListener(LifecycleListener listener) {
                // Calling onStart at once leaves the manager started, so into() begins the request
                // right away instead of waiting for a lifecycle event.
                listener.onStart();
            }

            @Override
            public void removeListener(LifecycleListener listener) {
            }
        }, new RequestManagerTreeNode() {
            @Override
            public Set<RequestManager> getDescendants() {
                return Collections.emptySet();
            }
        }, ctx);

        OptionRequest<Bitmap> bitmapRequest = manager.asBitmap().placeholder(R.drawable.ic_tile_options);
        // Compares exact classes, so a subclass or a plain RequestBuilder would fail.
        assertEquals(OptionRequest.class, bitmapRequest.getClass());

        // The placeholder shows as soon as the load starts, before the (unreachable) image.
        ImageView view = new ImageView(ctx);
        // skipMemoryCache keeps a cached result from another test from answering the load.
        manager.loadString("http://127.0.0.1:9/none.png")
                .placeholder(R.drawable.ic_tile_options)
                .skipMemoryCache(true)
                .into(view);
        // Checked straight after into(), with no looper idling, so only the placeholder can be
        // there.
        assertNotNull(view.getDrawable());
    }
}
