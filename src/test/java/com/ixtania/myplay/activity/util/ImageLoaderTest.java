/*
 * Starts a local ApiServer before each test and loads its images through ImageLoader.getInstance.
 * waitFor then pumps the main looper until a callback has filled its AtomicReference. Native
 * graphics mode gives real decoded pixels, so the width and colour of a bitmap can be checked.
 * loadImage fills an ImageView and reports through ImageLoadCallback, while loadBitmap reports
 * through ImageLoadCallback2. A missing path and an empty URL both take the error route.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Images from the server stand-in (64x64 one-colour PNGs) loaded through Glide into a view and
 * into a bitmap callback, and a missing image reported as an error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * The colour the test expects at pixel (10, 10) of the served album/7.png.
     */
    private static final int ALBUM_BLUE = Color.rgb(0x1E, 0x88, 0xE5);

    private ApiServer server;
    private Context context;
    private ImageLoader loader;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, built with ApiServer(0). Its address is always read back
        // through getBaseUrl, and the server is stopped in stopServer.
        server = new ApiServer(0).start();
        context = RuntimeEnvironment.getApplication();
        loader = ImageLoader.getInstance(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void imageArrivesInTheViewAndTheCallbackHearsOfIt() {
        ImageView view = new ImageView(context);
        // A fixed 32x32 size lets Glide pick a target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        final AtomicReference<String> outcome = new AtomicReference<String>();
        loader.loadImage(new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onError() {
                outcome.set("error");
            }
        }, server.getBaseUrl() + "media/image/album/7.png", view, -1);

        waitFor(outcome);
        assertEquals("success", outcome.get());
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        // A positive intrinsic width shows that a decoded image arrived, not an empty drawable.
        assertTrue(drawable.getIntrinsicWidth() > 0);
    }

    @Test
    public void bitmapCallbackGetsTheServedImageAndAMissingOneFails() {
        final AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();
        final AtomicReference<String> failed = new AtomicReference<String>();
        ImageLoader.ImageLoadCallback2 callback = new ImageLoader.ImageLoadCallback2() {
            @Override
            public void onLoaded(Bitmap loaded) {
                bitmap.set(loaded);
            }

            @Override
            public void onFailed(Drawable placeholder) {
                failed.set("failed");
            }
        };
        loader.loadBitmap(server.getBaseUrl() + "media/image/album/7.png", callback);
        waitFor(bitmap);
        // The bitmap keeps the full 64-pixel width because no view constrains it.
        assertEquals(64, bitmap.get().getWidth());
        assertEquals(ALBUM_BLUE, bitmap.get().getPixel(10, 10));

        // The same callback is reused. bitmap is already set from the first load, so the wait is
        // on failed.
        loader.loadBitmap(server.getBaseUrl() + "media/image/album/missing.jpg", callback);
        waitFor(failed);
        assertEquals("failed", failed.get());
    }

    @Test
    public void emptyUrlShowsThePlaceholderAndReportsAnError() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        final AtomicReference<String> outcome = new AtomicReference<String>();
        loader.loadImage(new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onError() {
                outcome.set("error");
            }
        }, "", view, android.R.drawable.ic_menu_gallery);
        waitFor(outcome);
        assertEquals("error", outcome.get());
        assertNotNull(view.getDrawable());
        // The loadBitmap overload that takes only a URL returns null for an empty one.
        assertNull(loader.loadBitmap(""));
    }

    /** Runs the main looper (where Glide delivers) until the value is set, for at most 10 s. */
    private static void waitFor(AtomicReference<?> value) {
        long end = System.currentTimeMillis() + 10000;
        // The short sleep gives Glide's background threads time to decode between idles; the 10 s
        // cap keeps a lost callback from hanging the run.
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop then goes on until
                // the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Turns a timeout into a failure with a message, instead of a later NullPointerException.
        assertNotNull("timed out", value.get());
    }
}
