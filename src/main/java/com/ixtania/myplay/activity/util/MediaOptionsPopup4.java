/*
 * Shows a three-dot options menu for a media item, mainly for video, and acts on the option the
 * user picks. The constructor stores the item and callbacks, then calls setupLayout. setupLayout
 * reads the video's cache state and fills parallel title and icon arrays, which OptionsAdapter
 * draws as rows. A tapped row reaches onItemClick, which logs analytics for video items and
 * matches the row's title against string resources. It then drives PlayerManager and PlayerService
 * directly or forwards the choice to the item listener or the continue-listening listener, and
 * dismisses. showPopup moves the popup window's content into a Dialog, and add-to-playlist for
 * albums and playlists loads their details asynchronously, with this class as the
 * ResponseListener.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays three listener roles: row clicks from its own list, dismissal of the popup window, and
 * responses to the media-details request started by addToPlaylist.
 */
public class MediaOptionsPopup4 extends BasePopup implements
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, ResponseListener {

	private View popupView;
	private ListView listView;
	private RelativeLayout scroller;
	/**
	 * 0 selects the horizontal layout; any other value selects the vertical one.
	 */
	private int orientation;
	/**
	 * Row labels, kept in step with optionIcons by index. They stay null for items that are not
	 * video, and then getCount gives 0 and the list is empty. onItemClick picks its action by
	 * comparing these labels with resource strings, so a label must equal its resource text
	 * exactly.
	 */
	private String[] optionTitles;
	private int[] optionIcons;
	private MediaItem mediaItem;
	/**
	 * When non-null, the details and save-offline choices go to continueListeningListener with
	 * this object instead of to the item listener.
	 */
	private ContentQuery mediaSetItem = null;
	private FragmentActivity activity;
	private String sourceSection;
	/**
	 * The item's position in the caller's list, handed back to listeners unchanged; it is not the
	 * tapped row's index.
	 */
	private int position;
	private MediaItemOptionListener mediaItemListener;
	private DismissListener dismissListener;
	OptionsAdapter optionsAdapter;
	private LayoutInflater inflater;
	/**
	 * Also used by getView to find the row that shows the cache-progress widget instead of an
	 * icon.
	 */
	private String saveOfflineLabel = "";
	boolean showSaveOffline = false;
	private int saveIconRes;
	/**
	 * Read once in setupLayout for video items and null for other items; the save-offline row
	 * draws it.
	 */
	CacheStatus.CacheState cacheState;
	DismissWhenSelectedListener dismissWhenSelectedListener;
	private ContinueListeningActionListener continueListeningListener;
	/**
	 * Localized on first use in onItemClick and reused on later taps.
	 */
	String tracklistOfflineMessage;
	String singleItemOfflineMessage;

	String addToPlaylistLabel;
	int addToPlaylistIcon;
	/**
	 * "yes" when the video is cached and "no" when it is not. It is null while caching or queued,
	 * and then save-offline does nothing but dismiss.
	 */
	String offlineState = null;
	/**
	 * Used for strings, toasts and the dialog. baseContext, from BasePopup, serves the cache
	 * lookup, the details request and the loading dialog.
	 */
	Context context;
	/**
	 * Selects the in-player option set (share and delete) over the list option set (watch next and
	 * add to queue).
	 */
	boolean isInPlayer;

	/**
	 * Short form: showSaveOffline keeps its default of false when setupLayout runs, so video items
	 * get no save-offline row.
	 */
	public MediaOptionsPopup4(Context context, int orientation,
			MediaItem mediaItem, int position,
			MediaItemOptionListener listener, FragmentActivity activity,
			String sourceSection, boolean isInPlayer) {
		super(context);
		this.context = context;

		this.isInPlayer = isInPlayer;
		this.mediaItem = mediaItem;
		this.position = position;
		this.mediaItemListener = listener;
		this.activity = activity;
		this.sourceSection = sourceSection;
		this.orientation = orientation;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded before setupLayout because setupLayout puts this label into optionTitles.
		this.saveOfflineLabel = context
				.getResources()
				.getString(
						R.string.media_details_custom_dialog_long_click_general_save_offline);
		this.addToPlaylistLabel = context
				.getString(R.string.more_menu_add_to_playlist);
		this.addToPlaylistIcon = R.drawable.ic_add_to_playlist_new;
		if (this.orientation == 0) {
			setupLayout(R.layout.popup_horizontal);
		} else {
			setupLayout(R.layout.popup_vertical);
		}
	}

	/**
	 * Serves one row per entry of optionTitles. The row's icon comes from optionIcons at the same
	 * index.
	 */
	public class OptionsAdapter extends BaseAdapter {
		int selectedIndex = 0;

		@Override
		public int getCount() {
			// Null titles give 0 rows, so items without an option set show an empty list.
			int count = 0;
			if (optionTitles != null) {
				Logger.logMessage("Quicj Action:" + optionTitles.length);
				count = optionTitles.length;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A new holder is built on each call, but for a recycled view it is replaced by the
			// one stored in the view's tag.
			OptionViewHolder holder = new OptionViewHolder();
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.list_item_options, parent, false);
				holder.titleView = (LanguageTextView) view
						.findViewById(R.id.tv_option_item);
				holder.iconView = (ImageView) view
						.findViewById(R.id.img_option_item);
				holder.cacheProgress = (CustomCacheStateProgressBar) view
						.findViewById(R.id.media_details_progress_cache_state);
				view.setTag(holder);
			} else
				holder = (OptionViewHolder) view.getTag();

			holder.titleView.setText(AppUtils.getLocalizedText(context,
					optionTitles[position]));
			// Any of four texts turns the row into a cache-progress row: the stored label, the
			// same resource, the saving text and the play-offline text. Every other row needs an
			// optionIcons entry at the same index.
			if (optionTitles[position].equals(saveOfflineLabel)
					|| optionTitles[position]
							.equals(context
									.getResources()
									.getString(
											R.string.media_details_custom_dialog_long_click_general_save_offline))
					|| optionTitles[position].equals(context.getResources()
							.getString(R.string.caching_text_saving))
					|| optionTitles[position].equals(context.getResources()
							.getString(R.string.caching_text_play_offline))) {
				holder.iconView.setVisibility(View.GONE);
				holder.cacheProgress.setVisibility(View.VISIBLE);
				holder.cacheProgress.setNotCachedStateVisibility(true);
				holder.cacheProgress.setisDefualtImageGray(true);
				holder.cacheProgress.showProgressOnly(true);
				// Shows the state read in setupLayout; the row is not refreshed here if the
				// download state changes later.
				holder.cacheProgress.setCacheState(cacheState);
			} else {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.cacheProgress.setVisibility(View.GONE);
				holder.iconView.setImageResource(optionIcons[position]);
			}

			// The row handles its own clicks and calls onItemClick with a null adapter and id -1,
			// so onItemClick may rely only on the position argument.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					onItemClick(null, v, position, -1);
				}
			});

			return view;
		}
	}

	static class OptionViewHolder {
		LanguageTextView titleView;
		ImageView iconView;
		CustomCacheStateProgressBar cacheProgress;
	}

	/**
	 * Sets showSaveOffline before setupLayout runs, so the save-offline row can be included.
	 */
	public MediaOptionsPopup4(Context context, int orientation,
			MediaItem mediaItem, int position,
			MediaItemOptionListener listener, FragmentActivity activity,
			String sourceSection, boolean isInPlayer, boolean showSaveOffline) {
		super(context);
		this.showSaveOffline = showSaveOffline;
		this.context = context;
		this.isInPlayer = isInPlayer;
		this.mediaItem = mediaItem;
		this.position = position;
		this.mediaItemListener = listener;
		this.activity = activity;
		this.sourceSection = sourceSection;
		this.orientation = orientation;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.saveOfflineLabel = context
				.getResources()
				.getString(
						R.string.media_details_custom_dialog_long_click_general_save_offline);

		this.addToPlaylistLabel = context
				.getString(R.string.more_menu_add_to_playlist);
		this.addToPlaylistIcon = R.drawable.ic_add_to_playlist_new;
		if (this.orientation == 0) {
			setupLayout(R.layout.popup_horizontal);
		} else {
			setupLayout(R.layout.popup_vertical);
		}
	}

	/**
	 * The form the continue-listening row uses. The three flags after showSaveOffline choose rows
	 * this popup does not build, so they are not kept.
	 */
	public MediaOptionsPopup4(Context context, int orientation,
			MediaItem mediaItem, int position,
			MediaItemOptionListener listener, FragmentActivity activity,
			String sourceSection, boolean isInPlayer, boolean showSaveOffline,
			boolean flag3, boolean flag4, boolean flag5) {
		this(context, orientation, mediaItem, position, listener, activity,
				sourceSection, isInPlayer, showSaveOffline);
	}

	/**
	 * The form for a continue-listening playlist: a save-offline tap goes to
	 * continueListeningListener with mediaSetItem instead of the item listener. The four flags
	 * after showSaveOffline choose rows this popup does not build, so they are not kept.
	 */
	public MediaOptionsPopup4(Context context, int orientation,
			MediaItem mediaItem, int position,
			MediaItemOptionListener listener, FragmentActivity activity,
			String sourceSection, boolean isInPlayer, boolean showSaveOffline,
			boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			ContentQuery mediaSetItem,
			ContinueListeningActionListener continueListeningListener) {
		this(context, orientation, mediaItem, position, listener, activity,
				sourceSection, isInPlayer, showSaveOffline);
		// Assigned after the delegated constructor has built the layout, which is fine because
		// only onItemClick reads these two fields.
		this.mediaSetItem = mediaSetItem;
		this.continueListeningListener = continueListeningListener;
	}

	/**
	 * Needs context to be a MainActivity for the fragment manager. Otherwise the cast throws,
	 * which addToPlaylist logs and onSuccess ignores.
	 */
	private void showPlaylistDialog(List<Track> tracks) {
		FragmentManager fManager = ((MainActivity) context)
				.getSupportFragmentManager();
		PlaylistDialog dialog = PlaylistDialog.newInstance(tracks, false,
				AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString());
		dialog.show(fManager, "PlaylistDialogFragment");
	}

	/**
	 * Setup layout.
	 * 
	 * @param layout
	 *            The resource for the popup layout.
	 */
	public void setupLayout(int layout) {
		// Closes any popup window already showing before its root view is replaced.
		popupWindow.dismiss();
		this.popupView = (ViewGroup) inflater.inflate(layout, null);
		listView = (ListView) popupView.findViewById(R.id.listview_hd_options);
		scroller = (RelativeLayout) popupView.findViewById(R.id.scroller);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setRootView(popupView);
		saveIconRes = R.drawable.icon_media_details_saving;
		// For video content this single save-offline row is set first, and the branch below
		// replaces it because the same condition holds there.
		if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			optionTitles = new String[] { saveOfflineLabel };
			optionIcons = new int[] { saveIconRes };
		}
		// Default for items whose cache state is unknown or not cached; it is overwritten below
		// only for cached, caching or queued videos.
		offlineState = "no";
		if (mediaItem.getMediaType() == MediaType.VIDEO
				|| mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			// The cache is looked up by the item id as a string, for example id 42 becomes "42".
			cacheState = AudioCacheManager.getTrackCacheState(baseContext, ""
					+ mediaItem.getId());
			if (cacheState == CacheStatus.CacheState.CACHED)
				offlineState = "yes";
			else if (cacheState == CacheStatus.CacheState.CACHING)
				offlineState = null;
			else if (cacheState == CacheStatus.CacheState.QUEUED)
				offlineState = null;

			// In the player the rows are [save offline,] share, delete. Elsewhere they are watch
			// next, add to queue, [save offline,] share, with the bracketed row present only when
			// showSaveOffline is set.
			if (isInPlayer) {

				if (showSaveOffline) {

					optionTitles = new String[] { saveOfflineLabel,
							context.getString(R.string.video_player_setting_menu_share),
							context.getString(R.string.media_details_custom_dialog_long_click_delete) };
					optionIcons = new int[] { saveIconRes,
							R.drawable.ic_share, R.drawable.ic_trash };
				} else {

					optionTitles = new String[] {
							context.getString(R.string.video_player_setting_menu_share),
							context.getString(R.string.media_details_custom_dialog_long_click_delete) };
					optionIcons = new int[] { R.drawable.ic_share,
							R.drawable.ic_trash };
				}

			} else {
				if (showSaveOffline) {
					optionTitles = new String[] {
							context.getString(R.string.video_player_setting_menu_watch_next),
							context.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
							saveOfflineLabel,
									context.getString(R.string.video_player_setting_menu_share) };
					optionIcons = new int[] { R.drawable.ic_next,
							R.drawable.ic_add_to_queue, saveIconRes, R.drawable.ic_share };
				} else {

					optionTitles = new String[] {
							context.getString(R.string.video_player_setting_menu_watch_next),
							context.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
							context.getString(R.string.video_player_setting_menu_share) };
					optionIcons = new int[] { R.drawable.ic_next,
							R.drawable.ic_add_to_queue, R.drawable.ic_share };
				}

			}

		}

		// Runs once the arrays are ready. The adapter reads them when drawing rows, so a later
		// rebuild replaces the rows.
		setupList();
		setupHeader();
	}

	/**
	 * Registers this class with BasePopup so a popup-window dismissal reaches onDismiss, which
	 * forwards to the given listener.
	 */
	public void setDismissListener(DismissListener dismissListener) {
		setOnDismissListener(this);
		this.dismissListener = dismissListener;
	}

	public void setDismissWhenSelectedListener(
			DismissWhenSelectedListener dismissWhenSelectedListener) {
		this.dismissWhenSelectedListener = dismissWhenSelectedListener;
	}

	/**
	 * preShow prepares popupWindow, whose content view is then shown inside a Dialog rather than
	 * as a popup window.
	 */
	public void showPopup(final View anchorView) {
		try {
			preShow();
			final View contentView = popupWindow.getContentView();
			// context is preferred, and activity is used only when context is null.
			if (context != null) {
				dialog = new Dialog(context) {
					@Override
					public void dismiss() {
						super.dismiss();
					}
				};
			} else if (activity != null) {
				dialog = new Dialog(activity) {
					@Override
					public void dismiss() {
						super.dismiss();
					}
				};
			}
			// requestFeature has to come before setContentView, or Android throws.
			if (animateDialog) {
				dialog.getWindow().setWindowAnimations(
						R.style.PopUpDialogAnimation);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setContentView(contentView);
			dialog.setCancelable(true);
			// A transparent window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();

			// Cancelling dismisses popupWindow, re-enables the anchor and runs onDismiss. This
			// notifies the dismiss listener and detaches the adapter. A plain dismiss only
			// re-enables the anchor.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow.dismiss();
					anchorView.setEnabled(true);
					onDismiss();
				}
			});

			// A plain dismissal only re-enables the anchor, so the dismiss listener and adapter
			// detach run only through the cancel path.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface Idialog) {
					anchorView.setEnabled(true);
					Idialog.dismiss();
				}
			});
		}

		catch (Exception e) {
			e.printStackTrace();
			Logger.logException(e);
		}
	}

	/**
	 * A null item hides the header section. Otherwise BasePopup's setHeader fills the header from
	 * the item.
	 */
	void setupHeader() {
		if (mediaItem == null) {
			View view = popupView.findViewById(R.id.ll_popup_header);
			view.setVisibility(View.GONE);
		} else {
			setHeader(popupView, mediaItem);
		}
	}

	/**
	 * A new adapter is attached on each setupLayout call, and this class handles item clicks from
	 * the list.
	 */
	void setupList() {
		optionsAdapter = new OptionsAdapter();
		listView.setAdapter(optionsAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Albums and playlists need their track list first, so details are requested with this class
	 * as the listener, and onSuccess opens the dialog. Any other item becomes a one-track list at
	 * once.
	 */
	public void addToPlaylist() {
		try {
			if (mediaItem.getMediaType() == MediaType.ALBUM
					|| mediaItem.getMediaType() == MediaType.PLAYLIST) {
				DataManager.getInstance(baseContext).getMediaDetails(
						mediaItem, null, this);
			} else {
				// The single Track copies the item's id, titles, artwork, album id and source.
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(),
						mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
						mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(),
						mediaItem.getSource());
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);
				showPlaylistDialog(tracks);
			}
		} catch (Exception e) {
			// Failures, including a context that is not a MainActivity, are only logged at info
			// level.
			Logger.logInfo(getClass().getName() + ":1316", e.toString());
		}
	}

	@Override
	public void onDismiss() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}

		try {

			// Guarded so that an error while detaching, such as a missing list, only prints a
			// trace.
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(int requestIdentifier, ApiClient.ErrorType errorType,
			String errorMessage) {
		try {
			((MainActivity) baseContext).hideLoadingDialog();
		} catch (Exception e) {
		}

	}

	/**
	 * Notified only by the view-album choice and only for video items.
	 */
	public interface DismissWhenSelectedListener {
		public void onDismissWhenSelected();
	}

	public interface DismissListener {
		public void onDismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Logger.logMessage("onItemClick");

		if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			// sourceSection must not be null for video items, because equals is called on it
			// directly.
			if (sourceSection
					.equals(AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar
							.toString())) {
				try {
					// Marks the item's screen source before logging, and any failure in this block
					// is only logged.
					mediaItem.screensource = AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar
							.toString();

					Map<String, String> videolikes = new HashMap<String, String>();
					videolikes.put(
							AnalyticsKeys.AnalyticsKey2.TitleContentID
									.toString(), mediaItem.getTitle() + "_"
									+ mediaItem.getId());
					videolikes.put(AnalyticsKeys.AnalyticsKey2.Type.toString(),
							MediaType.VIDEO.toString());
					videolikes.put(
							AnalyticsKeys.AnalyticsKey2.Source.toString(),
							AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar
									.toString());

					AnalyticsTracker
							.logEventMap(
									AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar
											.toString(),
									AnalyticsKeys.AnalyticsAction.ThreedotMenu
											.toString()
											+ " - "
											+ optionTitles[position],
									videolikes);
				} catch (Exception e) {
					Logger.logException(e);
				}

			} else {
				// Outside the similar-videos screen, two events are logged: one for the videos
				// section's menu and one shared three-dots event carrying the source section.
				Map<String, String> videooverflow = new HashMap<String, String>();
				videooverflow.put(
						AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(),
						optionTitles[position]);
				AnalyticsTracker.logEventData(
						AnalyticsKeys.AnalyticsEvent.VideosSection3dots
								.toString(), videooverflow);

				/* Tag - Common for all screen- 3 dots */

				Map<String, String> commonopen5 = new HashMap<String, String>();
				commonopen5.put(
						AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
						sourceSection);
				commonopen5.put(
						AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(),
						optionTitles[position]);
				AnalyticsTracker.logEventData(
						AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked
								.toString(), commonopen5);
			}
		}

		if (optionTitles[position]
				.equals(context
						.getString(R.string.video_player_setting_menu_watch_next))) {
			// indexOfVideo gives the item's place in the player queue, or a negative value when it
			// is absent, and then only the toast is shown.
			int index = PlayerManager.indexOfVideo(mediaItem);
			AppUtils.makeToast(context, context.getString(R.string.watch_next_msg),
					Toast.LENGTH_SHORT).show();
			// Playback is restarted only when the item is queued and the home activity has a video
			// view that is not opened as draggable.
			if (index >= 0
					&& HomeActivity.instance != null
					&& HomeActivity.instance.getVideoView() != null
					&& !HomeActivity.instance.getVideoView()
							.isDraggableOpened()) {
				// Casting takes over the playback: with a cast session the popup is only
				// dismissed and playback is left unchanged.
				if (HomeActivity.instance.isCastAvailable()
						&& HomeActivity.instance.isCastSessionActive()) {
					dismissPopup();
					return;
				}

				// The current index is moved one step back, and the service is started with the
				// video at that index. For example, an item at index 3 sets index 2 and sends
				// video 2, while an item at index 0 stays at 0.
				if (index > 0) {
					index--;
				}
				PlayerManager.getInstance().setCurrentIndex(index);
				Intent intent = new Intent();
				intent.putExtra("extra_media_item_video",
						PlayerManager.getVideoAt(index));
				intent.putExtra("play_from_position", true);
				intent.putExtra("flurry_source_section",
						mediaItem.getSource());
				intent.putExtra("ixtania_source_section",
						mediaItem.getSource());
				PlayerService.startWithIntent(activity, intent);
			}
			dismissPopup();

		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.media_details_custom_dialog_long_click_delete))) {
			// Removes the item from the player queue when found; otherwise the menu just closes.
			int index = PlayerManager.indexOfVideo(mediaItem);
			if (index >= 0) {
				PlayerManager.removeAt(index);
			}
			dismissPopup();

		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {

			// The item is queued first, and then the video at the unchanged current index is sent
			// again to the service, under the same home-activity and cast checks as watch next.
			PlayerManager.addToQueue(mediaItem);

			AppUtils.makeToast(context, context.getString(R.string.video_add_to_queue_msg),
					Toast.LENGTH_SHORT).show();
			int index = PlayerManager.getInstance().getCurrentIndex();
			if (index >= 0
					&& HomeActivity.instance != null
					&& HomeActivity.instance.getVideoView() != null
					&& !HomeActivity.instance.getVideoView()
							.isDraggableOpened()) {

				if (HomeActivity.instance.isCastAvailable()
						&& HomeActivity.instance.isCastSessionActive()) {
					dismissPopup();
					return;
				}
				PlayerManager.getInstance().setCurrentIndex(index);
				Intent intent = new Intent();
				intent.putExtra("extra_media_item_video",
						PlayerManager.getVideoAt(index));
				intent.putExtra("play_from_position", true);
				intent.putExtra("flurry_source_section",
						mediaItem.getSource());
				intent.putExtra("ixtania_source_section",
						mediaItem.getSource());
				PlayerService.startWithIntent(activity, intent);
			}
			dismissPopup();

		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.media_details_custom_dialog_long_click_view_details))) {

			// When not logged in, login is requested with an empty callback and the menu closes.
			// If activity is not a MainActivity, the cast throws, is logged, and the branch
			// continues as if logged in.
			if (!AppUtils.isLoggedIn()) {
				// Not logged in.
				try {

					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.requestLogin(new MainActivity.ActivityCallback() {
					});
					dismissPopup();
					return;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			// Both listeners get this.position, the item's position in the caller's list, not the
			// tapped row's index.
			if (mediaSetItem != null) {
				if (continueListeningListener != null)
					continueListeningListener.onDetailsRequested(mediaSetItem,
							this.position);
			} else if (mediaItemListener != null)
				mediaItemListener.onMediaItemOptionShowDetailsSelected(
						mediaItem, this.position);
			dismissPopup();
		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.media_details_custom_dialog_long_click_general_save_offline))) {

			if (!AppUtils.isLoggedIn()) {
				// Not logged in.
				try {

					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.requestLogin(new MainActivity.ActivityCallback() {
					});
					dismissPopup();
					return;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			// Needs the item listener even on the continue-listening path. A null offlineState
			// (caching or queued) skips every action here.
			if (mediaItemListener != null && offlineState != null) {
				if (offlineState.equals("yes")) {
					if (mediaItem.getMediaType() == MediaType.TRACK
							|| mediaItem.getMediaContentType() == MediaContentType.VIDEO) {

						// A cached music track is played offline. A cached video or other track
						// only shows the localized already-offline toast for its kind.
						if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
							AudioCacheHelper.playOffline(activity,
									mediaItem.getId(), MediaContentType.MUSIC);
						} else if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
							singleItemOfflineMessage = AppUtils
									.getLocalizedText(
											baseContext,
											baseContext
													.getResources()
													.getString(
															R.string.already_offline_message_video));
							AppUtils.makeToast(activity,
									singleItemOfflineMessage,
									Toast.LENGTH_SHORT).show();
						} else {
							singleItemOfflineMessage = AppUtils
									.getLocalizedText(
											baseContext,
											baseContext
													.getResources()
													.getString(
															R.string.already_offline_message_song));
							AppUtils.makeToast(activity,
									singleItemOfflineMessage,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Albums and playlists share one tracklist message, built once and kept in
						// the field.
						if (tracklistOfflineMessage == null) {
							tracklistOfflineMessage = AppUtils
									.getLocalizedText(
											baseContext,
											baseContext
													.getResources()
													.getString(
															R.string.already_offline_message_for_tracklist));
						}
						AppUtils.makeToast(activity, tracklistOfflineMessage,
								Toast.LENGTH_SHORT).show();
					}
				} else if (offlineState.equals("no")) {

					// An uncached item starts saving through the continue-listening listener when
					// a set item is present, otherwise through the item listener.
					if (mediaSetItem != null) {
						// Returns without dismissing the menu when no continue-listening listener
						// was given.
						if (continueListeningListener == null)
							return;
						continueListeningListener.onSaveOfflineSelected(
								mediaSetItem, this.position);
					} else {
						mediaItemListener
								.onMediaItemOptionSaveOfflineSelected(mediaItem,
										this.position);
					}
				}
			}
			dismissPopup();
		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.media_details_custom_dialog_long_click_delete))) {

			if (mediaItemListener != null)
				mediaItemListener.onMediaItemOptionRemoveSelected(mediaItem,
						this.position);
			dismissPopup();
		} else if (optionTitles[position].equals(addToPlaylistLabel)) {

			// Logged-in users continue to the playlist flow; others get the login screen.
			if (AppUtils.isLoggedIn()) {

				// An analytics event is logged only when the item came from the similar-album or
				// similar-playlist source.
				if (mediaItem.getSource() != null
						&& (mediaItem.getSource()
								.equals(AnalyticsKeys.ScreenSource.similaralbum
										.toString()) || mediaItem
								.getSource()
								.equals(AnalyticsKeys.ScreenSource.similarplaylist
										.toString())))
					AnalyticsTracker.logEventWithValue(
							mediaItem.getMediaType() == MediaType.ALBUM ? "Similar tab Playlist details page"
									: "Similar tab Album details page",
							AnalyticsKeys.AnalyticsAction.ThreedotMenu
									.toString()
									+ " " + addToPlaylistLabel,
							addToPlaylistLabel, 0L);

				addToPlaylist();

			} else {
				AppUtils.openLoginScreen(activity);
			}

			dismissPopup();
		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.music_detial_3dot_for_viewalbum))) {

			// The item listener handles the navigation. For video items the dismiss-when-selected
			// listener is also told, so its owner can close as well.
			if (mediaItemListener != null)
				mediaItemListener.onMediaItemOptionViewAlubmSelected(mediaItem,
						this.position);

			if (mediaItem.getMediaType() == MediaType.VIDEO) {
				if (dismissWhenSelectedListener != null)
					dismissWhenSelectedListener.onDismissWhenSelected();
			}
			dismissPopup();
		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.music_detial_3dot_for_playnext))) {
			if (mediaItemListener != null)
				mediaItemListener.onMediaItemOptionPlayNextSelected(mediaItem,
						this.position);

			dismissPopup();
		} else if (optionTitles[position].equals(context
				.getString(R.string.video_player_setting_menu_share))) {

			// Uses the same login gate as view details before passing the share choice to the item
			// listener.
			if (!AppUtils.isLoggedIn()) {
				// Not logged in.
				try {

					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.requestLogin(new MainActivity.ActivityCallback() {
					});
					dismissPopup();
					return;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			if (mediaItemListener != null)
				mediaItemListener.onMediaItemOptionShareSelected(mediaItem,
						this.position);
			dismissPopup();
		} else if (optionTitles[position]
				.equals(context
						.getString(R.string.music_detial_3dot_for_video))) {
			// Passes the item and its list position to the item listener, then closes the menu.
			if (mediaItemListener != null) {
				mediaItemListener.onMediaItemOptionShowVideoSelected(mediaItem,
						this.position);
			}
			dismissPopup();
		}
	}

	@Override
	public void onStart(int requestIdentifier) {
		try {
			((MainActivity) baseContext).showMessage(baseContext.getResources()
					.getString(R.string.main_player_bar_text_not_playing));
		} catch (Exception e) {
			AppUtils.makeToast(
					baseContext,
					baseContext.getResources().getString(
							R.string.main_player_bar_text_not_playing),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onSuccess(int requestIdentifier, Map<String, Object> object) {
		// Loaded album or playlist details: offer its tracks in the playlist dialog.
		if (requestIdentifier == 200015) {
			MediaItem item = (MediaItem) object
					.get("response_key_media_item");
			if (item != null) {
				if (item.getMediaType() == MediaType.ALBUM
						|| item.getMediaType() == MediaType.PLAYLIST) {
					try {
						MediaSetDetails setDetails = (MediaSetDetails) object
								.get("response_key_media_details");
						// Tracks are taken from the set details using the popup item's source, not
						// the response item's. Any failure here is ignored silently.
						List<Track> tracks = setDetails.getTracks(mediaItem
								.getSource());
						showPlaylistDialog(tracks);
					} catch (Exception e) {
					}
				}
			}
		}

		// The loading dialog is hidden after every response, whether or not it was handled above.
		try {
			((MainActivity) baseContext).hideLoadingDialog();
		} catch (Exception e) {
		}

	}

}
