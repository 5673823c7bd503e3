package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistTrack;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AppRater;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseFragment
		implements ResponseListener, PlayerService.PlaybackListener {
	private DataManager dataManager;
	public MediaItem mediaItem;
	public MediaSetDetails mediaSetDetails;
	public int position;
	public int pageIndex;

	private String sourceName;
	private LinearLayout containerLayout;
	private String sourceSection;
	private boolean isEditable;

	private LinearLayout favoriteButton, addToPlaylistButton;
	private TextView titleView;
	private ImageView secondaryIcon, favoriteIcon, artworkView;
	private Drawable backgroundDrawable, favoriteDrawable, backgroundDrawable2;
	private Context appContext;
	private View contentView;
	private View headerView;
	private CacheBroadcastReceiver cacheReceiver;
	/**
	 * colour picked from the artwork for the play button and sticky header
	 */
	int themeColor;
	public int currentIndex;
	private String artworkUrl;
	private ImageLoader imageLoader;
	private List<MediaItemDetail> mediaItemDetails;
	private MediaDetailsAdapter adapter;
	private boolean isLoading;
	private boolean isFavoriteChanged;

	List<Track> trackList;
	String itemId;
	private String cacheKey;
	public com.ixtania.myplay.activity.ui.MediaDetailsListener listener;
	private Playlist detailsListener;
	private int maxTrackCount;

	private void saveToCache() {
		try {
			String json;
			// Editable playlists are stored as the Playlist JSON under type "my_playlist"; other
			// items are stored as their details under their media type name.
			if(isEditable){
				json = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(detailsListener);
				AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), "my_playlist",
						json);
			}  else {
				json = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails);
				AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
						json);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void registerCacheReceiver() {
		try {
			// Registered only for non-editable playlists with an attached activity, and only once
			// while cacheReceiver is set.
			if (!isEditable && mediaItem.getMediaType() == MediaType.PLAYLIST && getActivity() != null) {
				if (cacheReceiver == null) {
					cacheReceiver = new CacheBroadcastReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
					filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
					getActivity().registerReceiver(cacheReceiver, filter);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void unregisterCacheReceiver() {
		if (!isEditable && getActivity() != null && cacheReceiver != null) {
			getActivity().unregisterReceiver(cacheReceiver);
		}
	}

	private void cacheTracksInBackground() {
		try {
			if (!isEditable && mediaItem.getMediaType() == MediaType.PLAYLIST) {
				BackgroundExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						try {
							if (adapter != null) {
								ArrayList<Track> tracks = extractTracks();
								boolean isTrackCahed = AudioCacheManager.updateCachedTracks(getActivity(), tracks,
										mediaItem, mediaSetDetails);
								// Caching runs on a background thread, so the fragment may be
								// detached by the time it finishes; a null activity skips the UI
								// refresh.
								if (isTrackCahed && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												// The flag is held true only while
												// refreshOfflineState runs on the UI thread and is
												// cleared right after, so it is set for this refresh
												// alone.
												isFavoriteChanged = true;
												refreshOfflineState();
												isFavoriteChanged = false;
											} catch (Exception e) {
												Logger.logException(e);
											}
										}
									});
								}
							}
						} catch (Exception e) {
							Logger.logException(e);
						}

					}
				});
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	class ClearQueueReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
			// The adapter is refreshed only when the intent carries "clearQueue" set to true.
			if (null != intent && intent.hasExtra("clearQueue")) {
				boolean isCleared = intent.getBooleanExtra("clearQueue", false);
				if (isCleared && null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	private int indexOfItem(List<MediaItem> items, MediaItem mediaItem) {
		if (items != null && items.size() > 0) {
			for (int index = 0; index < items.size(); index++) {
				if (items.get(index).getId() == mediaItem.getId()) {
					return index;
				}
			}
		}
		// Returns 0 both when nothing matches and when the list is null or empty, so a miss looks
		// the same as a match at the first position.
		return 0;
	}

	private Bitmap blurBitmap(Bitmap bitmap, int radious) {
		Bitmap blurred;
		try {
			// make small size for fast processing
			bitmap = scaleBitmap(bitmap, bitmap.getHeight() / 2,
					bitmap.getWidth() / 2);

			RenderScript rs = RenderScript.create(getActivity());
			final Allocation input = Allocation.createFromBitmap(rs, bitmap);
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur
					.create(rs, Element.U8_4(rs));
			script.setRadius(radious);
			script.setInput(input);
			try {
				blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						AppUtils.BITMAP_CONFIG);
			} catch (OutOfMemoryError e) {
				// If memory runs out, the output bitmap is halved again, e.g. 200x150 becomes
				// 100x75.
				blurred = Bitmap.createBitmap(bitmap.getWidth() / 2,
						bitmap.getHeight() / 2, AppUtils.BITMAP_CONFIG);
			}
			final Allocation output2 = Allocation.createFromBitmap(rs, blurred);
			script.forEach(output2);
			output2.copyTo(blurred);
			rs.destroy();

		} catch (Exception e) {
			// On any failure the input bitmap is returned instead, already halved if scaling had
			// succeeded.
			blurred = bitmap;
			Logger.logException(e);
		}
		return blurred;
	}

	private Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Scale factors are target size over current size, e.g. 200 / 400 gives 0.5.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// "recreate" the new bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	private void applyPalette(Bitmap bitmap) {
		try {
			Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGenerated(Palette palette) {

					try {
						int bg = 0;
						// Swatches are tried in this order: dark vibrant, dark muted, muted, light
						// muted. If none exists, the fixed play button colour is used.
						Palette.Swatch swatch = palette.getDarkVibrantSwatch();
						if (swatch == null) {
							swatch = palette.getDarkMutedSwatch();
						}
						if (swatch == null) {
							swatch = palette.getMutedSwatch();
						}

						if (swatch == null) {
							swatch = palette.getLightMutedSwatch();
						}
						if (swatch == null) {
							bg = getActivity().getResources().getColor(
									R.color.play_btn_color_detail);

						} else {
							bg = swatch.getRgb();
						}

						// Both gradient stops are the same colour, so the fill is solid. The large
						// corner radius rounds the button.
						int colors[] = { bg, bg };
						GradientDrawable gDrawable = new GradientDrawable(
								GradientDrawable.Orientation.TL_BR, colors);
						gDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
						gDrawable.setGradientRadius(1000);
						gDrawable.setCornerRadius(1000);
						final int sdk = android.os.Build.VERSION.SDK_INT;

						RelativeLayout playBtnLyt = (RelativeLayout) headerView
								.findViewById(R.id.rlPlayBtn);
						RelativeLayout playBtnLyt_top = (RelativeLayout) contentView
								.findViewById(R.id.rlPlayBtn_top);
						// setBackground only exists from Jelly Bean on; older devices use the
						// deprecated setBackgroundDrawable.
						if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							playBtnLyt.setBackgroundDrawable(gDrawable);
							playBtnLyt_top.setBackgroundDrawable(gDrawable);
						} else {
							playBtnLyt.setBackground(gDrawable);
							playBtnLyt_top.setBackground(gDrawable);
						}
						themeColor = bg;
						contentView.findViewById(R.id.viewStickBg).setBackgroundColor(
								themeColor);
						contentView.findViewById(R.id.llStickTopShadow).setBackgroundColor(
								themeColor);

					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void setPageBackground(Bitmap bitmap, final Drawable backgroProud,
			final String url) {
		// Posted to the UI thread so this can be called from a loader thread. It needs an attached
		// activity, or getActivity() is null here.
		getActivity().runOnUiThread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					RelativeLayout layout = (RelativeLayout) headerView
							.findViewById(R.id.rl_main);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						layout.setBackground(backgroProud);
					} else {
						layout.setBackgroundDrawable(backgroProud);
					}
					// The artwork URL is recorded only when the drawable differs from the last one
					// applied.
					if (backgroundDrawable2 != backgroProud) {
						backgroundDrawable2 = backgroProud;
						artworkUrl = url;
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}

	private void loadItemImage(MediaItem item, ImageView imageView) {
		try {
			String url = "";
			int defaultImageDrawableID = R.drawable.background_home_tile_album_default;
			if (item.getImages() != null) {
				if (item.getMediaType() == MediaType.VIDEO) {
					// For videos, the URL falls back in order: first image URL for the display
					// density, then the thumbnail, then the image URL.
					String[] streams = ImageUrlHelper.getImageUrls(item.getImages(), 1,
							DataManager.getDisplayDensity());
					url = streams != null && streams.length > 0 ? streams[0] : "";
					if (TextUtils.isEmpty(url)) {
						url = item.getThumbnail();
					}
					if (TextUtils.isEmpty(url)) {
						url = item.getImageUrl();
					}
					defaultImageDrawableID = R.drawable.background_home_tile_video_default;
				} else {
					url = ImageUrlHelper.getImageUrl(item.getImages());
					// Playlists prefer their own artwork URL over the image map.
					if (item.getMediaType() == MediaType.PLAYLIST
							&& !TextUtils.isEmpty(item.getArtworkUrl())) {
						url = item.getArtworkUrl();
					}
				}
			}

			// With no activity or no URL, only the default tile drawable is shown.
			if (getActivity() == null || TextUtils.isEmpty(url)) {
				imageLoader.loadImage(null, null, imageView,
						defaultImageDrawableID, null);
			} else {
				imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
				}, url, imageView, defaultImageDrawableID, ImageLoader.DEFAULT_TAG);
			}
		} catch (Error err) {
			Logger.logError(getClass() + ":701", err.toString());
		}
	}

	private void bindMediaSet(MediaSetDetails mediaSetDetails,
							  Playlist playlist) {
		ArrayList<String> urls = new ArrayList<>();
		List<Track> tracks = new ArrayList<>();
		this.detailsListener = playlist;

		ArrayList<PlaylistTrack> t = mediaSetDetails.getPlaylistTracks();
		t = t == null ? new ArrayList<PlaylistTrack>() : t;
		// The server track count is used when it is positive; otherwise the number of tracks
		// received is used.
		maxTrackCount = t.size();
		if(mediaSetDetails.getTrackCount()>0){
			maxTrackCount = mediaSetDetails.getTrackCount();
		}

		updateHeaderTitle(mediaItem.getTitle(),"", currentIndex);
		updateTitleTextColor(currentIndex);
		if (adapter != null && mediaItemDetails.size() != 0) {
			adapter.setItems(tracks);
			refreshTrackList();
		} else {

			for (PlaylistTrack pt : t) {
				tracks.add(new Track(pt,detailsListener));
				// Up to the first 6 track images are collected and stored under "image_500x500" as
				// the set's images.
				if (urls.size() < 6) {
					urls.add(pt.getImageUrl());
				}
			}
			this.detailsListener.setTracks(t);
			this.mediaSetDetails = mediaSetDetails;
			this.mediaSetDetails.setNumberOfTracks(t.size());
			this.mediaSetDetails.setTracks(tracks);
			if (urls.size() > 0) {
				Map<String, ArrayList<String>> map = new HashMap<>();
				map.put("image_500x500", urls);
				this.mediaSetDetails.setImages(map);
			}
			// mark the whole playlist as cached once every one of its tracks is cached
			if(maxTrackCount>0
					&&!AppUtils.isEmpty(detailsListener.getTracks())){
				// Checked only when every track has been received, e.g. 20 of 20. Otherwise the
				// playlist is not marked.
				if(maxTrackCount==detailsListener.getTracks().size()){
					boolean isCompletePlaylistCached=true;
					for(PlaylistTrack pt : detailsListener.getTracks()){
						// Stops at the first track that is not CACHED.
						isCompletePlaylistCached=AudioCacheManager.getCacheState(getContext(),String.valueOf(pt.getId()))==CacheStatus.CacheState.CACHED;
						if(!isCompletePlaylistCached){
							break;
						}
					}
					if(isCompletePlaylistCached){
						AudioCacheManager.updateCacheState(getContext(),detailsListener.getId()+"",CacheStatus.CacheState.CACHED,null);
					}
				}
			}
			bindDetails(this.mediaSetDetails);
			refreshOfflineState();
		}
	}

	private void cacheOfflineTracks(Playlist item) {
		if (trackList.size() > 0) {
			// Set true when at least one track is NOT_CACHED. Any other state counts as already
			// handled, and the toast appears only when no track is NOT_CACHED.
			boolean isAllReady = false;
			for (Track track : trackList) {
				if (DownloadStateManager
						.getCacheState(track.getId() + "") == CacheStatus.CacheState.NOT_CACHED) {
					isAllReady = true;
					break;
				}
			}

			// Playlist and source are attached to every track before caching, so the cached
			// entries carry them.
			for (Track pt : trackList) {
				pt.setPlaylist(item);
				pt.sourcesection = sourceSection;
				pt.setSource(sourceSection);
			}

			if (!isAllReady) {
				AppUtils.makeToast(
						getActivity(),
						getResources().getString(
								R.string.already_offline_message_playlist),
						0).show();
			} else {
				cacheMediaSet(item, trackList);
			}
		}
	}

	private void cacheMediaSet(Playlist item, List<Track> trackList) {
		// An empty or null track list builds the details but caches nothing.
		MediaSetDetails mediaSetDetail = new MediaSetDetails(item, false);
		if (!AppUtils.isEmpty(trackList)) {
			AudioCacheHelper.cacheTracks(getActivity(),trackList, mediaSetDetail);
		}
	}

	private void bindVideo(final Video video) {
		favoriteIcon = (ImageView) headerView
				.findViewById(R.id.iv_fav_gray);
		titleView = (TextView) headerView
				.findViewById(R.id.button_media_details_heart);
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!AppUtils.isConnected()) {
					AppUtils.showConnectionError(getActivity());
				} else {
					// Selected means currently a favourite. Icon and count change at once, one
					// lower or higher than the video's count, before the server replies.
					if (view.isSelected()) {
						favoriteIcon.setImageDrawable(backgroundDrawable);
						titleView.setText(AppUtils.formatCount(video.getFavoriteCount() - 1));
						dataManager
								.removeFromFavorites(String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
					} else {
						favoriteIcon.setImageDrawable(favoriteDrawable);
						titleView.setText(AppUtils.formatCount(video.getFavoriteCount() + 1));
						dataManager
								.addToFavorites(String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
						AppRater apRater = new AppRater(appContext);
						apRater.setSignificantEvent(true);
					}
					// Disabled after one tap so further taps cannot send another request from this
					// button.
					titleView.setEnabled(false);

				}
			}
		});
		titleView.setText(AppUtils.formatCount(video.getFavoriteCount()));
		// An already selected button stays selected even if the video is not marked favourite.
		if (video.isFavorite()||titleView.isSelected()) {
			favoriteIcon.setImageDrawable(favoriteDrawable);
			titleView.setSelected(true);
		} else {
			favoriteIcon.setImageDrawable(backgroundDrawable);
			titleView.setSelected(false);
		}

		VideoView mVideoView = (VideoView) headerView
				.findViewById(R.id.videoview_video_details);

		mVideoView.setVideoURI(Uri.parse(video.getVideoUrl()));
		mVideoView.start();

	}

}
