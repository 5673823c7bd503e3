/*
 * Lets the user place lyrics text, passed in through the intent, on a chosen background, and save
 * the result as a picture or share it. When the square preview has its width after layout, the
 * backgrounds are loaded, either from a response cached for the current app language or from the
 * network through DataManager. onSuccess parses them, fills a horizontal carousel and selects the
 * first one; tapping an item in the carousel or the six-column grid calls selectBackground, which
 * applies a text colour and a colour or downloaded image. Save and share go through
 * saveOrShareLayout, which renders the preview on the UI thread, writes it on a background thread,
 * then returns to the UI thread to scan the file or open the share dialog. The flags isSaving and
 * isBgLoading keep saves and background switches from overlapping.
 */
package com.ixtania.myplay.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.ShareLyricsBg;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.request.ShareLyricsBgRequest;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsAction2;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsScreen;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsType;
import com.ixtania.myplay.activity.util.AnalyticsKeys.SourceType;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ShareChooserAdapter;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShareLyricsBgSelectionActivity extends AppCompatActivity implements ResponseListener {
    /**
     * Width of rlImageParent, read in the post from onCreate; it becomes the side of the square
     * preview and sizes carousel items (a tenth) and grid items (a sixth, less margins). It is
     * zero until that post runs, which is also when fetchBackgrounds first runs.
     */
    private int screenWidth;
    /**
     * Overlay holding the full grid of backgrounds; its visibility decides whether back closes the
     * overlay or the activity.
     */
    private View gridLayout;

    /**
     * Built once by setupCarousel; the null test there decides between creating it and only
     * notifying it.
     */
    private ShareLyricsBgSelectionActivity.BackgroundAdapter carouselAdapter;
    /**
     * Built on the first showGrid call and reused after that.
     */
    private ShareLyricsBgSelectionActivity.BackgroundAdapter gridAdapter;

    /**
     * Required "lyrics" extra; without it onCreate finishes the activity.
     */
    private String lyrics;
    /**
     * Name of the picture inside getImageFolder. It is renewed on each background selection, so a
     * file that already exists under this name holds the current background and is reused instead
     * of rendered again.
     */
    private String imageFileName;

    /**
     * Re-measures with AT_MOST specs bounded by the current measured size and lays the view out at
     * its current position, then draws it into an ARGB_8888 bitmap of its laid-out width and
     * height. It touches views, so it must run on the UI thread. A zero width or height makes
     * Bitmap.createBitmap throw.
     */
    public static Bitmap getViewBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
        v.layout(v.getLeft(), v.getTop(), v.getMeasuredWidth() + v.getLeft(),
                v.getMeasuredHeight() + v.getTop());

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifts the canvas by the scroll offset so the visible content lands at the bitmap's
        // origin.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return b;
    }

    /**
     * True from the start of a save or share until the UI step finishes or the worker fails; a
     * press in between only logs a warning.
     */
    boolean isSaving = false;
    /**
     * True while a background image downloads; selectBackground then shows a wait toast instead of
     * switching.
     */
    boolean isBgLoading = false;
    private int thumbSize = 50;

    /**
     * The cached JSON is reused only when the current app language code and the stored language
     * are both non-empty and equal. It is parsed and handed to onSuccess as if it came from the
     * network. In every other case (for example cached for "hi" while the app is now "en", an
     * empty cache, a null parse result or an exception) the backgrounds are requested from the
     * network, with this activity as listener.
     */
    private void fetchBackgrounds() {
        DataManager dataManager = DataManager.getInstance(getApplicationContext());
        boolean apiLoaded = false;
        String appLanguageCode = AppUtils.getAppLanguageCode();
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        String fetchedLang = appPreferences.getShareLyricsBgLanguage();
        try {
            // Reuse the cached response when it was stored for the current app language
            if (!TextUtils.isEmpty(appLanguageCode) && !TextUtils.isEmpty(fetchedLang)) {
                if (appLanguageCode.equals(fetchedLang)) {
                    String response = appPreferences.getShareLyricsBgResponse();
                    if (!TextUtils.isEmpty(response)) {
                        Map<String, Object> parsedResponse = new ShareLyricsBgRequest().parseResponse(response);
                        if (parsedResponse != null) {
                            // Uses the same request type that onSuccess and onFailure check, so
                            // the cached path runs exactly the network success path.
                            onSuccess(200454, parsedResponse);
                            apiLoaded = true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the cache was unusable or parsing threw before apiLoaded was set.
        if (!apiLoaded)
            dataManager.getShareLyricsBackgrounds(this);
    }

    private String[] hexDigits = {
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "A", "B", "C", "D", "E", "F"};
    /**
     * Taken from the "track" extra, or else from the player's current track; its title, subtitle,
     * images and id fill the share dialog. If neither is available it stays null, and
     * showShareDialog then ends in its catch without showing anything.
     */
    private Track track;

    /**
     * Sends the saved picture and text directly to one app. The app's label is looked up only for
     * analytics, and an unknown package gives an empty label and no event. The file URI string is
     * turned into a content URI through FileProvider so the receiving app can read it. After
     * launching, shareLaunched makes onResume close this screen, and the lyrics share screen is
     * closed too if its instance exists. Any failure is printed and nothing is launched.
     */
    private void shareToPackage(Context mActivity, String mPackage, ResolveInfo resInfo, String savedImageUri, String shareString) {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            String analyticsPackageLabel = "";
            try {
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(mPackage, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                analyticsPackageLabel = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
                if (!TextUtils.isEmpty(analyticsPackageLabel))
                    AnalyticsTracker.logEventWithValue(AnalyticsScreen.DynamicLyrics.toString(),
                            AnalyticsAction.Share_ImageChosen.toString(), analyticsPackageLabel, 0L);
            } catch (Exception ignored) {
            }
            // Expects a file: URI string, like the ones Uri.fromFile produces in
            // saveOrShareLayout, because java.net.URI must map it to a File.
            File file = new File(new URI(savedImageUri));
            // The authority is the app's package name plus ".provider".
            Uri photoURI = FileProvider.getUriForFile(mActivity,
                    mActivity.getApplicationContext().getPackageName() + ".provider", file);

            Intent intent = new Intent();
            intent.setPackage(mPackage);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareString);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    mActivity.getResources().getString(R.string.application_name));
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.setType("image/jpg");
            startActivity(intent);
            // Read by onResume, so returning from the target app closes this activity.
            shareLaunched = true;
            if (ShareLyricsActivityNew.instance != null) ShareLyricsActivityNew.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set on the worker thread in saveOrShareLayout and read in the runnable it posts to the UI
     * thread; cleared at the start of every save.
     */
    private Uri savedImageUri = null;
    /**
     * Last save or share button pressed; onRequestPermissionsResult clicks it again once storage
     * permission is granted.
     */
    private View clickedView = null;

    /**
     * Has three outcomes. During a save it only logs. On Android 6 to 9 without write permission
     * it requests the permission with code 10001 and stops there. Otherwise a worker thread reuses
     * the picture already written for the current file name, or renders and writes a new one. The
     * UI thread then shows a toast after a save, or opens the share dialog with the URI string for
     * a share. For example, Save and then Share with no new selection renders only once. Every
     * exit path of the worker clears isSaving.
     */
    private void saveOrShareLayout(final RelativeLayout imageParent, final boolean save) {
        if (isSaving) {
            Logger.logWarning("ShareLyricsBgSelection", "Is Saving:::" + isSaving);
        } else if (AppUtils.isMarshmallowOrAbove() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            // Set before the worker starts, so the isSaving check at the top turns repeated
            // presses into no-ops.
            isSaving = true;
            savedImageUri = null;
            AppUtils.makeToast(this,
                    getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT)
                    .show();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        File createFolder = getImageFolder();
                        createFolder.mkdirs();
                        File file = new File(createFolder, imageFileName);
                        // Because the name changes with every selection, an existing file already
                        // shows the background currently selected.
                        if (file.exists()) {
                            savedImageUri = Uri.fromFile(file);
                        } else {
                            // Blocks this worker thread until the UI thread has rendered the
                            // preview; null means rendering or writing failed.
                            savedImageUri = writeLayoutToFile(imageParent, save);
                        }

                        // On null, the flag is cleared and no message is shown.
                        if (savedImageUri != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Does nothing for a share; only a save is scanned.
                                        notifyMediaScanner(savedImageUri, save);
                                        if (save) {
                                            AppUtils.makeToast(
                                                    ShareLyricsBgSelectionActivity.this,
                                                    getResources().getString(
                                                            R.string.saved_successfully),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                String str = savedImageUri.toString();
                                                showShareDialog(str);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        isSaving = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        isSaving = false;
                                    }
                                }
                            });
                        } else {
                            isSaving = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSaving = false;
                    }
                }
            });
        }
    }

    /**
     * Filled by parseBackgrounds. Adapters hold their own copies from setBackgrounds, and
     * selectBackground indexes this list with an adapter position, so the two must stay in the
     * same order.
     */
    private ArrayList<ShareLyricsBg> backgrounds = new ArrayList<>();

    /**
     * Expects a JSON object whose "response" array holds objects with bg_color, bg_img_path and
     * text_color. optString turns missing keys into empty strings, and each entry is stored with
     * id 0. Entries are appended to what the list already holds. A JSON error stops the loop but
     * keeps the entries added so far, and is only printed. The first background is then selected.
     */
    private void parseBackgrounds(String res) {
        try {
            JSONObject response = new JSONObject(res);
            JSONArray jsonArray = response.optJSONArray("response");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String bg = jsonObject.optString("bg_color");
                String bgImage = jsonObject.optString("bg_img_path");
                String textColor = jsonObject.optString("text_color");

                ShareLyricsBg background = new ShareLyricsBg(0L, bg, bgImage, textColor);
                backgrounds.add(background);
            }
            Logger.logWarning("JSONARRAY", "JsonArray:" + jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (backgrounds != null && backgrounds.size() >= 0) {
            selectBackground(0);
        }
    }

    /**
     * Shows the spinner and disables all three save and share buttons while a background image
     * downloads, so no picture is written before the background is in place; passing false
     * restores them. Both callbacks of the image load in selectBackground pass false.
     */
    private void setLoading(boolean loading) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
        Button btnSave = (Button) findViewById(R.id.btnSaveImage);
        Button btnShare = (Button) findViewById(R.id.btnShare);
        Button btnShareHeader = (Button) findViewById(R.id.btnShareHeader);
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            btnShare.setEnabled(false);
            btnSave.setEnabled(false);
            btnShareHeader.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            btnShare.setEnabled(true);
            btnSave.setEnabled(true);
            btnShareHeader.setEnabled(true);
        }
    }

    /**
     * The folder of the picture: from Android 10 the app's own pictures folder (written without
     * the storage permission, which Android 11 and later no longer grant for the storage root),
     * before that the storage root, in a folder named after the app.
     */
    private File getImageFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    getResources().getString(R.string.application_name));
        }
        return new File(Environment.getExternalStorageDirectory()
                + File.separator
                + getResources().getString(R.string.application_name)
                + File.separator);
    }

    /**
     * Runs on the saveOrShareLayout worker. Drawing must happen on the UI thread, so rendering is
     * wrapped in a FutureTask posted with runOnUiThread, and get() waits for the bitmap; any
     * failure there returns null. The bitmap is then written as PNG to imageFileName inside
     * getImageFolder. The result is the file's file: URI, or null when opening, compressing,
     * flushing or closing fails.
     */
    private Uri writeLayoutToFile(final RelativeLayout imageParent, boolean save) {
        FutureTask<Bitmap> renderTask = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return getViewBitmap(imageParent);
            }
        });
        // If this is ever called on the UI thread, runOnUiThread runs the task at once, so get()
        // does not wait forever.
        runOnUiThread(renderTask);
        Bitmap bm;
        try {
            bm = renderTask.get();
        } catch (Exception e) {
            return null;
        }
        Uri uriImage = null;
        OutputStream fOutputStream = null;
        try {
            {
                File createFolder = getImageFolder();
                createFolder.mkdirs();
                File file = new File(createFolder, this.imageFileName);

                {
                    uriImage = Uri.fromFile(file);
                    fOutputStream = new FileOutputStream(file);
                }
            }
        } catch (Exception e1) {
            Toast.makeText(
                    ShareLyricsBgSelectionActivity.this,
                    "Error occured. Please try again later.",
                    0).show();
            // A null stream makes compress throw in the next block, which clears uriImage.
            fOutputStream = null;
        }
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            uriImage = null;
        }
        return uriImage;
    }

    /**
     * The first call sizes the grid button to a tenth of screenWidth (1080 px gives 108 px), gives
     * the carousel adapter a copy of the backgrounds, and lays it out horizontally. The right
     * padding is one item width plus two 4dp margins. Later calls only notify the existing
     * adapter.
     */
    private void setupCarousel() {
        ImageView gridView = (ImageView) findViewById(R.id.ivGrid);
        if (carouselAdapter == null) {
            int itemSize = screenWidth / 10;

            gridView.getLayoutParams().height = itemSize;
            gridView.getLayoutParams().width = itemSize;
            gridView.requestLayout();

            carouselAdapter = new BackgroundAdapter(this, null, true);
            carouselAdapter.setBackgrounds(backgrounds);
            carouselAdapter.setImageSize(itemSize);
            RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view_bg);
            rv.setPadding(rv.getPaddingLeft(),
                    rv.getPaddingTop(), itemSize + getResources().getDimensionPixelSize(R.dimen.margin_4dp) * 2, rv.getPaddingBottom());
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rv.setAdapter(carouselAdapter);
        } else {
            carouselAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Packs the track's title, subtitle, thumbnail URL, type and id, plus the saved picture's URI
     * string, into the keys ShareDialog reads, shows the dialog, then logs the share events. Any
     * exception skips the dialog and the events without a message.
     */
    private void showShareDialog(String imagePath) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Map<String, Object> data = new HashMap<>();
            data.put("title_data", track.getTitle());
            data.put("sub_title_data", track.getSubtitle());
            data.put("thumb_url_data",
                    ImageUrlHelper.getImageUrl(track.getImages()));
            data.put("media_type_data", MediaType.TRACK);
            data.put("content_id_data", track.getId());
            data.put("image_path_data", imagePath);
            ShareDialog.newInstance(data, SourceType.FullPlayer.toString())
                    .show(fragmentManager, "ShareDialogFragment");

            Map<String, String> map = new HashMap<String, String>();
            map.put(AnalyticsType.OptionSelected.toString(),
                    AnalyticsType.Share.toString());
            AnalyticsTracker.logEventData(
                    AnalyticsType.FullPlayerMore.toString(), map);
            AnalyticsTracker
                    .logEventWithValue(
                            AnalyticsScreen.Player.toString(),
                            AnalyticsAction.ThreeDotsBottom.toString(),
                            AnalyticsAction2.Share.toString(), 0L);
        } catch (Exception e) {
        }
    }

    /**
     * The first call builds a six-column grid. Each item is a sixth of screenWidth less two 4dp
     * margins; at 1080 px and 3x density that is 180 − 24 = 156 px. Later calls scroll back to the
     * first item and show the overlay again.
     */
    private void showGrid() {
        if (gridAdapter == null) {
            int itemSize = (screenWidth / 6) -
                    (getResources().getDimensionPixelSize(R.dimen.margin_4dp) * 2);
            gridAdapter = new BackgroundAdapter(this, null, false);
            gridAdapter.setBackgrounds(backgrounds);
            gridAdapter.setImageSize(itemSize);
            GridLayoutManager glm = new GridLayoutManager(this, 6);
            RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view_bg_grid);
            rv.setLayoutManager(glm);
            rv.setAdapter(gridAdapter);
            gridLayout.setVisibility(View.VISIBLE);
        } else {
            RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view_bg_grid);
            GridLayoutManager glm = (GridLayoutManager) rv.getLayoutManager();
            glm.scrollToPositionWithOffset(0, 0);
            gridLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves both the carousel and the grid; isCarousel decides whether the image itself or its
     * card container is sized square. Items come from the adapter's own copy of the list, and a
     * tap passes the item's position to activity.selectBackground.
     */
    public static class BackgroundAdapter extends RecyclerView.Adapter {
        ArrayList<ShareLyricsBg> backgrounds = new ArrayList<>();
        private int imageSize;
        private final ShareLyricsBgSelectionActivity activity;
        private ImageLoader imageLoader;
        private final RecyclerView recyclerView;
        /**
         * Kept equal to the size of the list only by setBackgrounds.
         */
        private int itemCount = 0;
        private boolean isCarousel = false;

        public BackgroundAdapter(ShareLyricsBgSelectionActivity activity, RecyclerView recyclerView, boolean isCarousel) {
            this.activity = ((ShareLyricsBgSelectionActivity) activity);
            imageLoader = ImageLoader.getInstance(activity);
            this.recyclerView = recyclerView;
            itemCount = 0;
            this.isCarousel = isCarousel;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Chooses the card layout on Lollipop and above and the older layout below. imageSize must
         * already be set, which both callers do right after building the adapter and before
         * attaching it.
         */
        public ShareLyricsBgSelectionActivity.BackgroundAdapter.BackgroundViewHolder createItemView(
                ViewGroup parent, int viewType) {
            View view;
            if (AppUtils.isLollipopOrAbove())
                view = LayoutInflater.from(activity).inflate(
                        R.layout.item_lyrics_share_bg_card, parent, false);
            else view = LayoutInflater.from(activity).inflate(
                    R.layout.item_lyrics_share_bg_card_pre_lolli, parent, false);
            if (isCarousel) {
                ImageView iv = (ImageView) view.findViewById(R.id.ivCarousal);
                iv.getLayoutParams().height = imageSize;
                iv.getLayoutParams().width = imageSize;
            } else {
                if (AppUtils.isLollipopOrAbove()) {
                    CardView card = (CardView) view.findViewById(R.id.cardView);
                    card.getLayoutParams().height = imageSize;
                    card.getLayoutParams().width = imageSize;
                } else {
                    LinearLayout card = (LinearLayout) view.findViewById(R.id.cardView);
                    card.getLayoutParams().height = imageSize;
                    card.getLayoutParams().width = imageSize;
                }
            }
            return new ShareLyricsBgSelectionActivity.BackgroundAdapter.BackgroundViewHolder(view);
        }

        public void setImageSize(int itemSize) {
            this.imageSize = itemSize;
        }

        /**
         * On Lollipop and above: a colour drawable if the entry has a colour, else the image
         * loaded from its path, else the default tile. Below Lollipop: the colour is painted into
         * a bitmap of imageSize and blurred with radius 10, or the downloaded image is scaled to
         * imageSize and blurred the same way. A colour wins over an image when both are present.
         */
        public void bindItem(
                final ShareLyricsBgSelectionActivity.BackgroundAdapter.BackgroundViewHolder holder,
                int position) {
            ShareLyricsBg background = backgrounds.get(position);
            if (AppUtils.isLollipopOrAbove()) {
                // Clears whatever a recycled holder showed before, so nothing stale remains while
                // a new image loads.
                holder.thumbnail.setImageResource(android.R.color.transparent);
                if (!TextUtils.isEmpty(background.getBgColor())) {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(background.getBgColor()));
                    holder.thumbnail.setImageDrawable(colorDrawable);
                } else if (!TextUtils.isEmpty(background.getBgImagePath())) {
                    imageLoader.loadImage(null, background.getBgImagePath(),
                            holder.thumbnail,
                            R.drawable.background_home_tile_default);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.background_home_tile_default);
                }
            } else {
                holder.thumbnail.setImageResource(android.R.color.transparent);
                if (!TextUtils.isEmpty(background.getBgColor())) {
                    try {
                        Bitmap image = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(image);
                        int color = Color.parseColor(background.getBgColor());
                        canvas.drawColor(color);
                        Bitmap blurredImage = AppUtils.blurBitmap(image, 10);
                        holder.thumbnail.setImageBitmap(blurredImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!TextUtils.isEmpty(background.getBgImagePath())) {
                    imageLoader.loadBitmap(background.getBgImagePath(), 0, 0, new ImageLoader.ImageLoadCallback2() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            try {
                                Bitmap image = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);
                                Bitmap blurredImage = AppUtils.blurBitmap(image, 10);
                                holder.thumbnail.setImageBitmap(blurredImage);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onFailed(Drawable placeHolderDrawable) {
                            holder.thumbnail.setImageResource(R.drawable.background_home_tile_default);
                        }
                    });
                } else {
                    holder.thumbnail.setImageResource(R.drawable.background_home_tile_default);
                }
            }
            // The position is stored as the tag and read back in the listener, so a single
            // listener shape works for every row.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    activity.selectBackground(position);
                }
            });


        }

        /**
         * Copies the list and updates the count but does not notify; callers set it before
         * attaching the adapter.
         */
        public void setBackgrounds(ArrayList<ShareLyricsBg> backgrounds) {
            this.backgrounds = new ArrayList<>(backgrounds);
            itemCount = this.backgrounds.size();
        }

        public static class BackgroundViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public BackgroundViewHolder(View view) {
                super(view);
                // Both item layouts use the ivCarousal id for the image.
                this.thumbnail = (ImageView) view.findViewById(R.id.ivCarousal);

            }

        }

        @Override
        public
        void onBindViewHolder(RecyclerView.ViewHolder holder,
                              int position) {
            bindItem((ShareLyricsBgSelectionActivity.BackgroundAdapter.BackgroundViewHolder) holder, position);
        }
    }


    /**
     * Refuses with a wait toast while an image is still downloading. Otherwise it sets the lyrics
     * text colour from the entry (white when empty) and a new file name, then applies the
     * background. A colour applies at once and wins over an image. An image path downloads
     * asynchronously, with the buttons disabled until a callback arrives. With neither, it shows
     * an error and leaves the old background in place.
     */
    public void selectBackground(int position) {
        if (isBgLoading) {
            AppUtils.makeToast(
                    this,
                    getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT)
                    .show();

        } else {
            AnalyticsTracker.logEventWithValue(AnalyticsScreen.DynamicLyrics.toString(),
                    AnalyticsAction.Share_ImageChosen.toString(), "", 0L);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
            // Hides the spinner left by an earlier load before the new background is applied.
            progressBar.setVisibility(View.GONE);
            TextView tvLyrics = (TextView) findViewById(R.id.tvLyrics);
            ShareLyricsBg bg = backgrounds.get(position);
            if (!TextUtils.isEmpty(bg.getTextColor())) {
                tvLyrics.setTextColor(Color.parseColor(bg.getTextColor()));
            } else {
                tvLyrics.setTextColor(getResources().getColor(R.color.white));
            }
            final RelativeLayout imageParent = (RelativeLayout) findViewById(R.id.rlImageParent);
            // A timestamped name such as LyricsPic plus the current milliseconds and .jpg, so the
            // existing-file check in saveOrShareLayout never reuses the picture of a previous
            // background.
            imageFileName = "LyricsPic"
                    + Calendar.getInstance().getTimeInMillis() + ".jpg";
            if (!TextUtils.isEmpty(bg.getBgColor())) {
                imageParent.setBackgroundColor(Color.parseColor(bg.getBgColor()));
                isBgLoading = false;
            } else if (!TextUtils.isEmpty(bg.getBgImagePath())) {
                setLoading(true);
                isBgLoading = true;
                ImageLoader.getInstance(this).loadBitmap(bg.getBgImagePath(),
                        new ImageLoader.ImageLoadCallback2() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                try {
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                                    {
                                        // setBackground exists from API 16; older versions fall
                                        // back to setBackgroundDrawable.
                                        if (Build.VERSION.SDK_INT > 15)
                                            imageParent
                                                    .setBackground(bd);
                                        else
                                            imageParent
                                                    .setBackgroundDrawable(bd);
                                    }
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                                // Both callbacks clear the loading state, so a failed download
                                // never leaves the buttons disabled.
                                setLoading(false);
                                isBgLoading = false;
                            }

                            @Override
                            public void onFailed(Drawable placeHolderDrawable) {
                                setLoading(false);
                                isBgLoading = false;
                            }
                        });
            } else {
                isBgLoading = false;
                AppUtils.makeToast(this, "Error in setting background Image",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Acts only for a save with a non-null URI. From KitKat on it asks for a scan of that single
     * file; older versions broadcast a media-mounted event for the whole storage root.
     */
    public void notifyMediaScanner(final Uri savedImageUri, boolean save) {
        if (savedImageUri != null && save) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // We would use this only if SDK is greater than or equal to
                // 19
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(savedImageUri);
                sendBroadcast(intent);

            } else {
                // We should use this if SDK is less than 19
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }
        }
    }

    /**
     * Finds the apps that accept an ACTION_SEND of text/plain and collects their package names,
     * each once, in query order. With two or more packages it shows a picker that calls
     * shareToPackage with the chosen one; with exactly one it shares to that package directly;
     * with none it does nothing.
     */
    public void showShareChooser(final String shareString, final String imagePath) {
        final List<String> listOfPackages = new ArrayList<String>();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // this is to get the list of all the apps capable of getting shared.
        final List<ResolveInfo> listOfResolveInfos = new ArrayList<ResolveInfo>();
        List<ResolveInfo> listOfForNow = getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        listOfResolveInfos.addAll(listOfForNow);
        String packageName;
        if (!listOfForNow.isEmpty()) {
            System.out.println("Have package");
            int x = 0;
            for (ResolveInfo resolveInfo : listOfForNow) {
                {
                    packageName = resolveInfo.activityInfo.packageName;
                    // An app that has several share activities adds its package only once.
                    if (!listOfPackages.contains(packageName)) {
                        listOfPackages.add(packageName);
                        x++;
                    }
                }
            }
        }

        if (listOfPackages.size() > 1) {
            final ShareChooserAdapter shareChooserAdapter = new ShareChooserAdapter(
                    this, android.R.layout.select_dialog_item,
                    android.R.id.text1, listOfPackages);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Share with...")
                    .setAdapter(shareChooserAdapter,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String mPackage = listOfPackages.get(which);
                                    ResolveInfo resInfo = listOfResolveInfos
                                            .get(which);
                                    shareToPackage(ShareLyricsBgSelectionActivity.this, mPackage, resInfo, imagePath, shareString);
                                }
                            });
            builder.show();

        } else if (listOfPackages.size() == 1) {
            String mPackage = listOfPackages.get(0);
            ResolveInfo renInfo = listOfForNow.get(0);
            shareToPackage(ShareLyricsBgSelectionActivity.this, mPackage, renInfo, imagePath, shareString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While the grid is open, back presses the close icon, so the header share button is hidden
     * along with the overlay.
     */
    @Override
    public void onBackPressed() {
        if (gridLayout.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ivClose).performClick();
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle unused) {
        // Window features must be requested before content is set, hence before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(unused);
        setContentView(R.layout.activity_share_lyrics_bg_selection);
        Bundle extras = getIntent().getExtras();
        // Without the extras bundle or the "lyrics" key there is nothing to render, so the
        // activity closes.
        if (extras == null) {
            finish();
        } else if (!extras.containsKey("lyrics")) {
            finish();
        } else {
            lyrics = extras.getString("lyrics");
            // Reuses the home screen's background drawable for this screen when one exists.
            if (HomeActivity.instance != null && HomeActivity.instance.backgroundHelper != null
                    && HomeActivity.instance.backgroundHelper.getBackgroundDrawable() != null) {
                Drawable dDrawable = HomeActivity.instance.backgroundHelper.getBackgroundDrawable();
                RelativeLayout mainParent = (RelativeLayout) findViewById(R.id.llParent);
                if (Build.VERSION.SDK_INT > 15)
                    mainParent
                            .setBackground(dDrawable);
                else
                    mainParent
                            .setBackgroundDrawable(dDrawable);
            }

            if (extras.containsKey("track"))
                track = (Track) extras.getSerializable("track");
            else if (PlayerService.instance != null) track = PlayerService.instance.getCurrentTrack();

            // Initial name only; the first selectBackground replaces it.
            imageFileName = "LyricsPic"
                    + Calendar.getInstance().getTimeInMillis() + ".jpg";
            gridLayout = findViewById(R.id.viewGridLayout);
            gridLayout.setVisibility(View.GONE);

            // The header share button is shown only while the grid overlay is open.
            findViewById(R.id.btnShareHeader).setVisibility(View.GONE);
            final ImageView gridView = (ImageView) findViewById(R.id.ivGrid);
            final RelativeLayout imageParent = (RelativeLayout) findViewById(R.id.rlImageParent);
            // Waits for layout so the width is known, makes the preview square, and only then
            // fetches backgrounds, so the adapters get a non-zero screenWidth.
            imageParent.post(new Runnable() {
                @Override
                public void run() {
                    screenWidth = imageParent.getWidth();

                    imageParent.getLayoutParams().height = screenWidth;
                    imageParent.getLayoutParams().width = screenWidth;
                    imageParent.requestLayout();
                    fetchBackgrounds();
                }
            });

            final TextView tvLyrics = (TextView) findViewById(R.id.tvLyrics);
            tvLyrics.setVisibility(View.VISIBLE);
            tvLyrics.setText(lyrics);

            findViewById(R.id.ivBackArrow).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

            findViewById(R.id.btnSaveImage).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered before the call so a permission grant can replay this same press.
                    clickedView = v;
                    AnalyticsTracker.logEventWithValue(AnalyticsScreen.DynamicLyrics.toString(),
                            AnalyticsAction.Share_Save.toString(), "", 0L);
                    saveOrShareLayout(imageParent, true);
                }
            });
            findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedView = v;
                    saveOrShareLayout(imageParent, false);
                }
            });
            findViewById(R.id.btnShareHeader).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedView = v;
                    saveOrShareLayout(imageParent, false);
                }
            });
            // Opening the grid also reveals the header share button, because the grid overlay can
            // cover the main buttons.
            gridView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGrid();
                    findViewById(R.id.btnShareHeader).setVisibility(View.VISIBLE);
                }
            });
            // Hides the overlay and the header share button together; onBackPressed relies on
            // this.
            findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridLayout.setVisibility(View.GONE);
                    findViewById(R.id.btnShareHeader).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only a failure of the backgrounds request is handled: with nothing to choose from, the user
     * sees an error and the screen closes.
     */
    @Override
    public void onFailure(int requestType, ErrorType errorType,
                          String response) {
        if (requestType == 200454) {
            AppUtils.makeToast(this, getString(R.string.error_lyrics_bg_load), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * For request 10001, each granted result clicks the remembered button again after 500 ms,
     * which runs saveOrShareLayout again, now with the permission. A denial leaves clickedView set
     * and does nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10001) {
            for (int i = 0; i < grantResults.length; i++) {
                Logger.logMessage(" :::>>>> " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (clickedView != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickedView.performClick();
                                clickedView = null;
                            }
                        }, 500L);
                    }
                }
            }
        }
    }

    /**
     * Set once an app has been launched from shareToPackage; the next onResume then closes this
     * activity.
     */
    boolean shareLaunched = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (shareLaunched) finish();
    }

    @Override
    public void onStart(int requestType) {

    }

    /**
     * Stores the response and the current app language first, so the next fetchBackgrounds can
     * reuse them; the cached path writes the same values back. It then parses, builds the carousel
     * and reveals llView. An empty response or any exception shows the load error and closes the
     * screen.
     */
    @Override
    public void onSuccess(int requestType, Map<String, Object> returnedObj) {
        if (requestType == 200454) {
            try {
                String res = (String) returnedObj.get("response");
                if (!TextUtils.isEmpty(res)) {
                    String appLanguage = AppUtils.getAppLanguageCode();
                    AppPreferences appPreferences = AppPreferences.getInstance(this);
                    appPreferences.setShareLyricsBgResponse(res);
                    appPreferences.setShareLyricsBgLanguage(appLanguage);
                    parseBackgrounds(res);
                    setupCarousel();
                    findViewById(R.id.llView).setVisibility(View.VISIBLE);
                } else {
                    AppUtils.makeToast(this, getString(R.string.error_lyrics_bg_load), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.makeToast(this, getString(R.string.error_lyrics_bg_load), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
