/*
 * Shows a carousel of content cards, each with an image and an optional looping video. The video
 * plays only when its file is already in the app's external cache. One MediaPlayer, TextureView,
 * SurfaceTexture and Surface are held by the adapter and moved between cards, so video is drawn in
 * one card at a time. The pager reports page changes through setCurrentPosition, which stops the
 * old card and schedules the new card's video 1500 ms later through playRunnable; bindCard instead
 * plays at once for a card bound at the current position. Stopping releases the player and clears
 * the shared texture to black, but keeps the texture for the next card.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.carousal.RecyclerViewPager;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Adapter for the the carousal.
 */
public class VideoCarousalAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final RecyclerViewPager pager;
    /**
     * Copied from the constructor's list and never replaced, so itemCount stays equal to its size.
     */
    private List<HomeListingContent> contents = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Set once in the constructor.
     */
    private int itemCount = 0;
    /**
     * Page whose card may play video. Starts at 0 and changes only through setCurrentPosition.
     */
    private int currentPosition = 0;
    private ContentClickListener clickListener;

    /**
     * These fields are shared by every VideoCardHolder: one player, one TextureView moved between
     * cards, and the texture and surface it produced. The texture and surface are kept after
     * stopping so the next playVideo can reuse them.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private TextureView textureView;
    /**
     * File and holder passed from startVideoIfCached to playRunnable. Each new schedule overwrites
     * them, so they always describe the last card scheduled.
     */
    private File videoFile;
    private Handler handler = new Handler();
    private VideoCardHolder viewHolder;
    /**
     * Posted with a delay and cancelled in setCurrentPosition, so a page passed over quickly never
     * starts its video.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            viewHolder.playVideo(videoFile);
        }
    };

    public VideoCarousalAdapter(Context context, RecyclerViewPager pager, List<HomeListingContent> list) {
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
        contents = new ArrayList<HomeListingContent>(list);
        this.pager = pager;
        this.itemCount = contents.size();
    }

    // Clears the texture to black so the last video frame is not left on screen
    private void clearSurfaceTexture(SurfaceTexture texture) {
        // Builds a throwaway EGL display, context and window surface on the given texture, draws
        // one frame, then tears everything down in reverse order.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(dpy, null);
        // Asks for an 8-bit RGBA config that can render OpenGL ES 2; the first EGL_NONE ends the
        // list.
        int[] configAttrs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, EGL10.EGL_NONE};

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(dpy, configAttrs, configs, configs.length, numConfigs);
        // Uses the first matching config.
        EGLConfig config = configs[0];
        EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE});

        EGLSurface eglSurface = egl.eglCreateWindowSurface(dpy, config, texture,
                new int[]{
                        EGL10.EGL_NONE});

        // The clear below draws into the texture only while this context and surface are current.
        egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
        // Opaque black: red, green and blue 0 with alpha 1.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


        egl.eglSwapBuffers(dpy, eglSurface);

        // Teardown order: window surface, then unbind, then context, then display.
        egl.eglDestroySurface(dpy, eglSurface);

        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);


        egl.eglDestroyContext(dpy, context);
        egl.eglTerminate(dpy);
    }

    private void startVideoIfCached(VideoCardHolder holder, String url) {

        if (!TextUtils.isEmpty(url)) {
            // The cache file name is the URL's last path segment; for example, a URL ending in
            // /clips/intro.mp4 maps to intro.mp4 in the external cache dir. A URL with no slash
            // gives lastIndexOf -1, so the whole URL becomes the name.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            videoFile = new File(context.getExternalCacheDir(), fileName);
            if (videoFile.exists()) {
                viewHolder = holder;
                // Play is deferred 1500 ms; the holder and file are stored in fields for
                // playRunnable to read.
                handler.postDelayed(playRunnable, 1500);
            } else {
                // With no cached file, the card is stopped so it shows only its image.
                holder.stopVideo();
            }
        } else {
            holder.stopVideo();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Picks the card layout by platform level: one for Lollipop and above, another for older
     * versions, whose image bindCard blurs.
     */
    public VideoCardHolder createCardHolder(ViewGroup parent, int viewType) {
        View cardView;
        if (AppUtils.isLollipopOrAbove()) {
            cardView = LayoutInflater.from(context).inflate(R.layout.item_genre_carousal_card, parent, false);
        } else {
            cardView = LayoutInflater.from(context).inflate(R.layout.item_genre_carousal_card_pre_lolli, parent, false);
        }
        return new VideoCardHolder(cardView);
    }

    public void setCurrentPosition(int currentPosition) {
        try {
            // A repeated report of the same page does nothing, so a playing video is not
            // restarted.
            if (this.currentPosition != currentPosition) {
                // Cancels any play still pending for the previous page.
                handler.removeCallbacks(playRunnable);
                int previousPosition = this.currentPosition;
                this.currentPosition = currentPosition;

                LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
                try {
                    // Cards are found through the view tag set in the VideoCardHolder constructor.
                    // If the previous card is no longer laid out, findViewByPosition gives null
                    // and the exception is caught here, so the new card is still handled.
                    VideoCardHolder holder = (VideoCardHolder) layoutManager.findViewByPosition(previousPosition).getTag();
                    holder.stopVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the new card is not laid out yet, nothing is scheduled here; bindCard
                    // plays it when it is bound at the current position.
                    View view = layoutManager.findViewByPosition(this.currentPosition);
                    VideoCardHolder newHolder = (VideoCardHolder) view.getTag();
                    String url = contents.get(this.currentPosition).getVideoUrl();
                    startVideoIfCached(newHolder, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void bindCard(VideoCardHolder holder, int position) {
        HomeListingContent content = contents.get(position);
        // Each bound content is marked with the playlist-page source string from AnalyticsKeys.
        content.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
        String carousalImageUrl = content.getImageUrl();

        Logger.logMessage(" ::::::: onBindViewHolder :::::::: " + content.getContentTitle());


        // A card bound at the current position plays at once, with no delay. Any other card bound
        // calls stopVideo only if it holds the shared TextureView, so another card's video keeps playing.
        if (currentPosition == position && !TextUtils.isEmpty(content.getVideoUrl())) {
            String url = content.getVideoUrl();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            File file = new File(context.getExternalCacheDir(), fileName);
            if (file.exists()) {
                holder.playVideo(file);
            }
        } else if (textureView != null && textureView.getParent() == holder.videoContainer) {
            holder.stopVideo();
        }

        // Lollipop and above load the image straight into the view with the default tile as
        // placeholder. Older versions load the bitmap, blur it with radius 10, and fall back to
        // the default tile if loading fails.
        if (AppUtils.isLollipopOrAbove()) {
            imageLoader.loadImage(null, carousalImageUrl, holder.imageView, R.drawable.background_home_tile_default);
        } else {
            imageLoader.loadBitmap(carousalImageUrl, new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    try {
                        Bitmap blurredBitmap = AppUtils.blurBitmap(bitmap, 10);
                        // A blur failure is only logged, leaving the image view as it was.
                        holder.imageView.setImageBitmap(blurredBitmap);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onFailed(Drawable errorDrawable) {
                    holder.imageView.setImageResource(R.drawable.background_home_tile_default);
                }
            });
        }

        // The click reads contents at the position captured at bind time, and nothing happens when
        // no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeListingContent listingContent = contents.get(position);
                if (clickListener != null) {
                    clickListener.handleContentClick(listingContent);
                }
            }
        });

    }

    public void setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item is a VideoCardHolder, since onCreateViewHolder makes nothing else.
        bindCard((VideoCardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    /**
     * Holds one card's image and its video container; all playback goes through the adapter's
     * shared fields.
     */
    public class VideoCardHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        private FrameLayout videoContainer;

        public VideoCardHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivCarousal);

            videoContainer = (FrameLayout) itemView.findViewById(R.id.rl_videoView);
            // Lets setCurrentPosition get the holder back from a view found by position.
            itemView.setTag(this);
        }

        private void playVideo(final File file) {
            try {
                // The shared TextureView is created once. After that it is taken out of whichever
                // card container holds it, by clearing that container, and added to this one.
                if (textureView == null) {
                    textureView = new TextureView(context);
                } else if (textureView.getParent() != null) {
                    ((FrameLayout) textureView.getParent()).removeAllViews();
                }

                videoContainer.addView(textureView);

                // A saved surface means a texture became available earlier. The saved
                // SurfaceTexture is put back on the view, the old player is released, and a new
                // player is bound to a new Surface on that texture without waiting for a callback.
                if (surface != null) {
                    if (surfaceTexture != null) {
                        textureView.setSurfaceTexture(surfaceTexture);
                    }
                    try {
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Uri uri = Uri.fromFile(file);
                        mediaPlayer = MediaPlayer.create(textureView.getContext(), uri);
                        mediaPlayer.setSurface(new Surface(surfaceTexture));
                        // Videos loop and are scaled to fill the card, cropping what overflows.
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        // Once prepared, the video starts and its container fades in over 700 ms
                        // and becomes visible; stopVideo hides it again.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                Logger.logMessage("Video ::::::::::: initTextureView :::::::::::::::::: onPrepared");

                                mp.start();
                                Animation fadeIn = android.view.animation.AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                                fadeIn.setDuration(700);
                                videoContainer.startAnimation(fadeIn);
                                videoContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else {
                    // First use: nothing plays until the view reports its texture.
                    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int i, int i1) {
                            Logger.logMessage("Video ::::::::::: initTextureView :::::::::::::::::: onSurfaceTextureAvailable");
                            // Saved in adapter fields so later playVideo calls take the direct
                            // path above.
                            surfaceTexture = surface;
                            VideoCarousalAdapter.this.surface = new Surface(surface);
                            try {
                                Uri uri = Uri.fromFile(file);
                                mediaPlayer = MediaPlayer.create(textureView.getContext(), uri);
                                mediaPlayer.setSurface(VideoCarousalAdapter.this.surface);
                                mediaPlayer.setLooping(true);
                                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer mp) {

                                        Logger.logMessage("Video ::::::::::: initTextureView :::::::::::::::::: onPrepared");

                                        mp.start();
                                        Animation fadeIn = android.view.animation.AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                                        fadeIn.setDuration(700);
                                        videoContainer.startAnimation(fadeIn);

                                        videoContainer.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }

                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {
                            Logger.logMessage("Video ::::::::::: initTextureView :::::::::::::::::: onSurfaceTextureSizeChanged");

                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            Logger.logMessage("Video ::::::::::: initTextureView :::::::::::::::::: onSurfaceTextureDestroyed");

                            // Returning false tells TextureView not to release the SurfaceTexture,
                            // so it stays usable for the next card and for clearSurfaceTexture.
                            return false;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                        }
                    });
                }
            } catch (Exception e) {

                Logger.logException(e);
            }
        }

        /**
         * Hides the container, releases the player, clears the texture, then detaches the
         * TextureView from this card. Any exception along the way is logged.
         */
        public void stopVideo() {

            try {
                Logger.logMessage("Video ::::::::::: stopVideo :::::::::::::::::: ");
                videoContainer.setVisibility(View.GONE);
                destroyVideo();
                videoContainer.removeAllViews();
            } catch (Exception ex) {
                Logger.logException(ex);
            }


        }

        /**
         * Acts on the adapter's shared player whichever card calls it, so stopping any card stops
         * the current video.
         */
        public void destroyVideo() {

            Logger.logMessage("Video ::::::::::: destroyVideo :::::::::::::::::: ");
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Reset and release free the player. The field is nulled so playVideo's release
                // step and a second destroyVideo skip it.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }


            // The texture and surface are kept for reuse and only their content is cleared; a
            // failure there is logged.
            if (surfaceTexture != null) {
                try {
                    clearSurfaceTexture(surfaceTexture);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
    }

}
