/*
 * Wraps Glide so screens can load pictures by URL. A tag chooses the scaling, an optional
 * placeholder also serves as the error image, and an optional callback reports the outcome. One
 * shared instance holds the application context. View loads go through optionsFor and into, which
 * attaches the callback. Bitmap loads either go to a callback target or block on a future. pause
 * and resume act on all requests of that context.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads images from URLs or local paths into views or callbacks, through Glide (its memory and
 * disk caches). A null or empty URL shows the placeholder and reports an error.
 */
public class ImageLoader {

    /** Tag of the ordinary loads: the view's own scale type. */
    public static final String DEFAULT_TAG = "default";
    /** Tag of loads that fill the view, cropping the centre. */
    public static final String SCALE_TYPE = "center_crop_scaled";
    /** Tag of loads that show the whole image inside the view. */
    public static final String DISPLAY_OPTIONS = "fit_center_display";
    /** Tag of the theme background image (fills the view). */
    public static final String TAG_THEME = "theme";
    /** Tag of artist images. */
    public static final String IMAGE_FOLDER = "artist";
    /**
     * CENTER_CROP and FIT_CENTER map to the same scaling as SCALE_TYPE and DISPLAY_OPTIONS in
     * optionsFor.
     */
    public static final String CENTER_CROP = "center_crop";
    public static final String FIT_CENTER = "fit_center";

    /** Outcome of a load into a view. */
    public interface ImageLoadCallback {
        void onSuccess();

        void onError();
    }

    /** Outcome of a load of a bitmap: the bitmap, or the placeholder to show instead. */
    public interface ImageLoadCallback2 {
        void onLoaded(Bitmap bitmap);

        void onFailed(Drawable placeholder);
    }

    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static ImageLoader instance;

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the shared instance holds on to no activity.
            instance = new ImageLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private RequestManager glide() {
        return Glide.with(context);
    }

    // ---------------------------------------------------------------- into views

    /** Loads the image into the view; a placeholder of -1 (or 0) means none. */
    public void loadImage(ImageLoadCallback callback, String url, ImageView view, int placeholderResId) {
        loadImage(callback, url, view, placeholderResId, DEFAULT_TAG);
    }

    /** As {@link #loadImage(ImageLoadCallback, String, ImageView, int)}; the tag picks the scaling. */
    public void loadImage(ImageLoadCallback callback, String url, ImageView view, int placeholderResId, String tag) {
        RequestOptions options = optionsFor(tag);
        // Both -1 and 0 fail this test, so neither sets a placeholder.
        if (placeholderResId > 0) {
            options = options.placeholder(placeholderResId).error(placeholderResId);
        }
        // emptyToNull turns "" into null, so Glide treats an empty URL the same way as a null one.
        into(glide().load(emptyToNull(url)).apply(options), url, view, callback);
    }

    public void loadImage(ImageLoadCallback callback, String url, ImageView view, Drawable placeholder, String tag) {
        RequestOptions options = optionsFor(tag);
        if (placeholder != null) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        into(glide().load(emptyToNull(url)).apply(options), url, view, callback);
    }

    /** As the five-argument form; the context is the caller's (the loader keeps the application's). */
    public void loadImage(Context caller, ImageLoadCallback callback, String url, ImageView view, int placeholderResId, String tag) {
        loadImage(callback, url, view, placeholderResId, tag);
    }

    public void loadImage(String url, ImageView view, int placeholderResId) {
        loadImage(null, url, view, placeholderResId, DEFAULT_TAG);
    }

    /** An artist image: cut to a circle. */
    public void loadArtistImage(Context caller, ImageLoadCallback callback, String url, ImageView view, int placeholderResId, String tag) {
        // The tag is not consulted here; the circle crop is the only transformation applied.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCropTransformation(context));
        if (placeholderResId > 0) {
            options = options.placeholder(placeholderResId).error(placeholderResId);
        }
        into(glide().load(emptyToNull(url)).apply(options), url, view, callback);
    }

    /** Stops a load into the view and clears it, so an older load cannot land there later. */
    public void cancelLoad(ImageView view) {
        if (view != null) {
            // Clearing also takes the current image off the view.
            glide().clear(view);
        }
    }

    /** Holds back loads while a list flings. */
    public void pause() {
        // Requests held back here start only after resume is called.
        glide().pauseRequests();
    }

    public void resume() {
        glide().resumeRequests();
    }

    private void into(RequestBuilder<Drawable> request, String url, ImageView view, final ImageLoadCallback callback) {
        if (view == null) {
            // With no view nothing is loaded and the callback is never called, not even for an
            // empty URL.
            return;
        }
        if (TextUtils.isEmpty(url) && callback != null) {
            // An empty URL is reported here at once, before the request starts.
            callback.onError();
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Glide passes back the null model it was given for an empty URL; skipping that
                // case keeps onError from firing a second time.
                if (callback != null && model != null) {
                    callback.onError();
                }
                // Returning false lets Glide go on to put the error image into the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onSuccess();
                }
                // Returning false lets Glide set the image as usual.
                return false;
            }
        }).into(view);
    }

    private static RequestOptions optionsFor(String tag) {
        if (CENTER_CROP.equals(tag) || SCALE_TYPE.equals(tag) || TAG_THEME.equals(tag)) {
            return RequestOptions.centerCropTransform();
        }
        if (FIT_CENTER.equals(tag) || DISPLAY_OPTIONS.equals(tag)) {
            return RequestOptions.fitCenterTransform();
        }
        // DEFAULT_TAG, IMAGE_FOLDER, null and any unknown tag get no transformation, leaving the
        // scaling to the view's scale type.
        return new RequestOptions();
    }

    private static String emptyToNull(String url) {
        return TextUtils.isEmpty(url) ? null : url;
    }

    // ---------------------------------------------------------------- bitmaps

    /** Loads the image as a bitmap at its own size; the callback runs on the main thread. */
    public void loadBitmap(String url, ImageLoadCallback2 callback) {
        loadBitmap(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, callback);
    }

    /** As {@link #loadBitmap(String, ImageLoadCallback2)}; the context is the caller's. */
    public void loadBitmap(String url, ImageLoadCallback2 callback, Context caller) {
        loadBitmap(url, callback);
    }

    /** Loads the image scaled down to fit width x height; 0 (or less) keeps the image's own size. */
    public void loadBitmap(String url, int width, int height, final ImageLoadCallback2 callback) {
        // Example: a width of 300 and a height of 0 become 300 and SIZE_ORIGINAL.
        int w = width > 0 ? width : Target.SIZE_ORIGINAL;
        int h = height > 0 ? height : Target.SIZE_ORIGINAL;
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                // No request is made, and onFailed gets null rather than a placeholder.
                callback.onFailed(null);
            }
            return;
        }
        // SimpleTarget is not bound to a view, so cancelLoad cannot stop this load.
        glide().asBitmap().load(url).into(new SimpleTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onLoaded(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    // errorDrawable is null here, since no error image is set on this request.
                    callback.onFailed(errorDrawable);
                }
            }
        });
    }

    /**
     * Loads the image as a bitmap and waits for it; null when it cannot be loaded. Not on the
     * main thread.
     */
    public Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // submit() with no size asks for the original size; get() blocks the calling thread
            // until Glide finishes.
            return glide().asBitmap().load(url).submit().get();
        } catch (Exception e) {
            // A failed load, an interruption, or a call on the main thread (which Glide rejects
            // for get()) all end here and return null.
            Logger.logException(e);
            return null;
        }
    }
}
