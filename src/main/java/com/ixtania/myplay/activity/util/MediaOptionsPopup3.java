/*
 * Builds a menu of actions for one media item and shows it as a popup or as a cancelable dialog.
 * The constructor stores the item, labels and flags, then initView picks the option labels and
 * their icons from showPlayNext, singleOption and mediaType, and wires the list and header. A
 * click dismisses the popup and reports the chosen label and position to OnMediaOptionListener.
 * The add to playlist label also opens a playlist dialog: for a single track it opens at once, and
 * for an album or playlist it opens after a DataManager details request whose ResponseListener
 * callbacks show and hide a loading dialog. options and optionIcons are parallel arrays shared by
 * the adapter and the click handler.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements PopupWindow.OnDismissListener so setDismissListener can register the popup itself,
 * and ResponseListener so it receives the details request that addToPlaylist starts for albums and
 * playlists.
 */
public class MediaOptionsPopup3 extends BasePopup implements PopupWindow.OnDismissListener, ResponseListener {
	/** View elements */
	private View popupView;
	private RelativeLayout scroller;
	/**
	 * Every click calls this without a null check, so callers must pass a non-null listener.
	 */
	OnMediaOptionListener optionListener;
	private OnMediaOptionsDismissListener dismissListener;
	private boolean dismissed;
	private int popupType;
	private LayoutInflater inflater;
	/** Popup options */
	private String[] options;
	/**
	 * Same length and order as options: icon i belongs to label i, and the adapter indexes both
	 * arrays with the same position.
	 */
	private int[] optionIcons;
	private int defaultOffset = 0;
	/**
	 * Not used for any logic here; it is passed unchanged to onOptionPicked.
	 */
	private int queuePosition = 0;
	int maxItems;
	String title = null;
	private ListView listView;
	MediaOptionsAdapter adapter;
	Activity activity;
	/**
	 * When true the menu shrinks to the play option, plus view album if showPlayNext is set.
	 */
	private boolean singleOption;
	private String playLabel;
	private int playIcon;
	String addToPlaylistLabel;
	/**
	 * When set, picking the add to playlist option is also reported to the
	 * option listener as a picked option.
	 */
	boolean addToPlaylistPending = false;
	MediaItem mediaItem;
	private MediaType mediaType;
	private boolean showPlayNext;
	int addToPlaylistIcon;
	/**
	 * Given to the cache progress bar that replaces the icon on the play and offline rows.
	 */
	CacheStatus.CacheState cacheState;

	public interface OnMediaOptionListener {
		void onOptionSelected(String option);

		void onOptionPicked(int option, int queuePosition, boolean singleOption, String title);
	}

	public interface OnMediaOptionsDismissListener {
		public void onDismissed();
	}

	/**
	 * Uses type 1, so the vertical layout is inflated.
	 */
	public MediaOptionsPopup3(Activity activity, String playLabel, int playIcon, boolean singleOption, int queuePosition, OnMediaOptionListener optionListener,
			MediaType mediaType, boolean showPlayNext, CacheStatus.CacheState cacheState, MediaItem item) {
		this(activity, 1, playLabel, playIcon, singleOption, queuePosition, optionListener, mediaType, showPlayNext, cacheState, item);
	}

	public MediaOptionsPopup3(Activity activity, int type, String playLabel, int playIcon, boolean singleOption, int queuePosition, OnMediaOptionListener optionListener,
			MediaType mediaType, boolean showPlayNext, CacheStatus.CacheState cacheState, MediaItem item) {
		super(activity);
		mediaItem = item;
		this.activity = activity;
		this.optionListener = optionListener;
		this.queuePosition = queuePosition;
		this.playLabel = playLabel;
		this.playIcon = playIcon;
		this.singleOption = singleOption;
		this.mediaType = mediaType;
		this.showPlayNext = showPlayNext;
		this.cacheState = cacheState;
		popupType = type;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both must be set before initView runs, because the option arrays are built from them and
		// the click handler finds this option by comparing labels.
		addToPlaylistLabel = activity.getString(R.string.more_menu_add_to_playlist);
		addToPlaylistIcon = R.drawable.ic_add_to_playlist_new;
		// Type 0 inflates the horizontal layout; any other value inflates the vertical one.
		if (popupType == 0) {
			initView(R.layout.popup_horizontal);
		} else {
			initView(R.layout.popup_vertical);
		}
		maxItems = 5;
	}


	/**
	 * Requires the activity to be an AppCompatActivity, because the cast is needed to reach the
	 * support fragment manager.
	 */
	private void showPlaylistDialog(List<Track> tracksList) {
		FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
		PlaylistDialog.newInstance(tracksList, false, AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString()).show(fragmentManager, "PlaylistDialogFragment");
	}

	public void initView(final int layoutId) {
		popupView = (ViewGroup) inflater.inflate(layoutId, null);
		listView = (ListView) popupView.findViewById(R.id.listview_hd_options);
		scroller = (RelativeLayout) popupView.findViewById(R.id.scroller);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setRootView(popupView);
		// The position of each action depends on the branch taken. Example: showPlayNext true, not
		// single, and a track type give six rows: play 0, play next 1, add to queue 2, add to
		// playlist 3, view album 4, details 5. With showPlayNext false, add to playlist moves to
		// position 0 instead.
		if (showPlayNext) {
			if (!singleOption) {
				if (mediaType == MediaType.ALBUM || mediaType == MediaType.PLAYLIST) {
					options = new String[] { playLabel, activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue), addToPlaylistLabel,
							activity.getString(R.string.media_details_custom_dialog_long_click_view_details) };
					optionIcons = new int[] { playIcon, R.drawable.ic_add_to_queue, addToPlaylistIcon, R.drawable.ic_view_detail };
				} else {

					options = new String[] { playLabel, activity.getString(R.string.music_detial_3dot_for_playnext),
							activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue), addToPlaylistLabel,
							activity.getString(R.string.music_detial_3dot_for_viewalbum),
							activity.getString(R.string.media_details_custom_dialog_long_click_view_details) };
					optionIcons = new int[] { playIcon, R.drawable.ic_next, R.drawable.ic_add_to_queue, addToPlaylistIcon, R.drawable.ic_albums, R.drawable.ic_view_detail };
				}
			} else {
				options = new String[] { playLabel, activity.getString(R.string.music_detial_3dot_for_viewalbum) };
				optionIcons = new int[] { playIcon, R.drawable.ic_albums };
			}
		} else {
			if (!singleOption) {
				// Both branches of this media type check build identical arrays, so the media type
				// changes nothing when showPlayNext is false.
				if (mediaType == MediaType.ALBUM || mediaType == MediaType.PLAYLIST) {
					options = new String[] { addToPlaylistLabel, playLabel, activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
							activity.getString(R.string.media_details_custom_dialog_long_click_view_details) };
					optionIcons = new int[] { addToPlaylistIcon, playIcon, R.drawable.ic_add_to_queue, R.drawable.ic_view_detail };
				} else {
					options = new String[] { addToPlaylistLabel, playLabel, activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
							activity.getString(R.string.media_details_custom_dialog_long_click_view_details) };
					optionIcons = new int[] { addToPlaylistIcon, playIcon, R.drawable.ic_add_to_queue, R.drawable.ic_view_detail };
				}
			} else {
				options = new String[] { playLabel };
				optionIcons = new int[] { playIcon };
			}
		}
		// Runs after options is assigned, because the adapter's getCount reads options.length.
		setupList();
		bindHeader();
	}

	/**
	 * Sets a special listener to be called when the popup menu is dismissed.
	 * 
	 * @param listener
	 */
	public void setDismissListener(OnMediaOptionsDismissListener listener) {
		// Registers this object through BasePopup's setOnDismissListener, so the onDismiss below
		// runs and forwards to the listener.
		setOnDismissListener(this);
		dismissListener = listener;
	}

	/**
	 * Sets whether picking add to playlist is also reported as a picked option.
	 */
	public void setAddToPlaylistPending(boolean bool) {
		addToPlaylistPending = bool;
	}

	/**
	 * preShow must prepare popupWindow first, because its content view is moved into a new Dialog.
	 * Any exception is logged and nothing is shown.
	 */
	public void showAsDialog(final View anchorView) {
		try {
			preShow();
			/** Get the content view from the popup window. */
			final View contentView = popupWindow.getContentView();
			/** Implement a customized dialog. */
			dialog = new Dialog(activity) {
				@Override
				public void dismiss() {
					/** Call the super to dismiss the dialog. */
					super.dismiss();
				}
			};
			if (animateDialog) {
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				// Android requires requestFeature before content is added, so the title is removed
				// here, ahead of setContentView.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			/** Set the dialog content view. */
			dialog.setContentView(contentView);
			/** Indicate the dialog is cancelable. */
			dialog.setCancelable(true);
			/** Set the background of the dialog to be transparent. */
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			/** Display the dialog. */
			dialog.show();
			/** Set a listener to be invoked when the dialog is canceled. */
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Only a cancel runs this class's onDismiss, which notifies the dismiss listener
				// and detaches the adapter. A plain dismiss re-enables the anchor and nothing
				// more.
				public void onCancel(DialogInterface dialog) {
					/** Dismiss the dialog. */
					dialog.dismiss();
					popupWindow = null;
					anchorView.setEnabled(true);
					/** Call the dismiss listener if it was defined. */
					onDismiss();
				}
			});
			/** Set a listener to be invoked when the dialog is dismissed. */
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					/** Enable the anchor view once more. */
					anchorView.setEnabled(true);
					/** Dismiss the dialog. */
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Sets the header from the given media item, or hides it when there is
	 * none.
	 */
	void bindHeader() {
		// A null item hides the header view instead of filling it.
		if (mediaItem == null) {
			popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		} else {
			setHeader(popupView, mediaItem);
		}
	}

	void setupList() {
		adapter = new MediaOptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.logMessage("onItemClick");
				// The popup closes before the option is read. Dismissal only detaches the adapter
				// in onDismiss and leaves the options array intact.
				dismissPopup();
				/** Grab the selected option. */
				String selectedOption = options[position];
				// The option is matched by its label, not its position, because add to playlist
				// sits at index 0, 2 or 3 depending on the branch. For this option
				// onOptionSelected fires first, then the playlist flow runs, then onOptionPicked
				// fires only if addToPlaylistPending is set.
				if (!TextUtils.isEmpty(selectedOption) && selectedOption.equals(addToPlaylistLabel)) {
					optionListener.onOptionSelected(selectedOption);
					addToPlaylist();
					if (addToPlaylistPending) {
						optionListener.onOptionPicked(position, queuePosition, singleOption, selectedOption);
					}
				} else {
					// For every other option, onOptionPicked fires before onOptionSelected.
					optionListener.onOptionPicked(position, queuePosition, singleOption, selectedOption);
					optionListener.onOptionSelected(selectedOption);
				}
			}
		});
	}

	/**
	 * Albums and playlists need their track list fetched first, so the request goes out with this
	 * object as listener and onSuccess opens the dialog. Other types build one Track from the
	 * item's own fields. Exceptions, including those from a null mediaItem, are caught and only
	 * logged.
	 */
	public void addToPlaylist() {
		try {
			if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
				DataManager.getInstance(baseContext).getMediaDetails(mediaItem, null, this);
			} else {
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
						mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
				List<Track> tracks = new ArrayList<>();
				tracks.add(track);
				showPlaylistDialog(tracks);
			}
		} catch (Exception ex) {
			Logger.logInfo(getClass().getName() + ":1316", ex.toString());
		}
	}

	/**
	 * An implementation of
	 * {@link android.widget.PopupWindow.OnDismissListener} to perform tasks
	 * when the pop up is dismissed.
	 */
	@Override
	public void onDismiss() {
		// The listener is notified only while dismissed is false. Detaching the adapter happens on
		// every call, whether or not a listener is set.
		if (!dismissed) {
			if (dismissListener != null) {
				dismissListener.onDismissed();
			}
		}
		try {
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(int requestType, ApiClient.ErrorType errorType, String message) {
		// Closes the loading dialog opened in onStart. The cast fails silently if baseContext is
		// not a MainActivity.
		try {
			((MainActivity) baseContext).hideLoadingDialog();
		} catch (Exception e) {

		}
	}

	@Override
	public void onStart(int requestType) {
		// If baseContext is not a MainActivity the cast throws, and the same text is shown as a
		// short toast instead.
		try {
			((MainActivity) baseContext).showLoadingDialog(baseContext.getResources().getString(R.string.main_player_bar_text_not_playing));
		} catch (Exception e) {
			AppUtils.makeToast(baseContext, baseContext.getResources().getString(R.string.main_player_bar_text_not_playing), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(int requestType, Map<String, Object> data) {
		// Only request type 200015 can open the playlist dialog, and only when the returned item
		// is itself an album or playlist. Failures while reading the details are ignored.
		if (requestType == 200015) {
			MediaItem mediaItem = (MediaItem) data.get("response_key_media_item");
			if (mediaItem != null && (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST)) {
				try {
					MediaSetDetails mediaSetDetails = (MediaSetDetails) data.get("response_key_media_details");
					List<Track> tracksList = mediaSetDetails.getTracks(AnalyticsKeys.ScreenSource.search.toString());
					showPlaylistDialog(tracksList);
				} catch (Exception e) {
				}
			}
		}
		// The loading dialog is hidden after every response, whatever its request type.
		try {
			((MainActivity) baseContext).hideLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getItem returns the position rather than the label, so click handling reads options
	 * directly.
	 */
	public class MediaOptionsAdapter extends BaseAdapter {
		int position = 0;

		@Override
		public int getCount() {
			return options.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on each call, but a recycled row replaces it with the
			// holder stored in its tag.
			MediaOptionsViewHolder holder = new MediaOptionsViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_options, parent, false);
				holder.label = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_option_item);
				holder.cacheProgress = (CustomCacheStateProgressBar) convertView.findViewById(R.id.media_details_progress_cache_state);
				convertView.setTag(holder);
			} else {
				holder = (MediaOptionsViewHolder) convertView.getTag();
			}
			/** Set the text. */
			holder.label.setText(AppUtils.getLocalizedText(activity, options[position]));
			/** Set the icon. */
			if (options[position].equals(playLabel)
					|| options[position].equals(activity.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline))
					|| options[position].equals(activity.getResources().getString(R.string.caching_text_saving))
					|| options[position].equals(activity.getResources().getString(R.string.caching_text_play_offline))) {
				holder.icon.setVisibility(View.GONE);
				holder.cacheProgress.setVisibility(View.VISIBLE);
				holder.cacheProgress.setNotCachedStateVisibility(true);
				holder.cacheProgress.setisDefualtImageGray(true);
				holder.cacheProgress.showProgressOnly(true);
				holder.cacheProgress.setCacheState(cacheState);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.cacheProgress.setVisibility(View.GONE);
				// Reads the icon at the same index as the label, which relies on the two arrays
				// staying parallel.
				holder.icon.setImageResource(optionIcons[position]);
			}
			/** Return the view. */
			return convertView;
		}
	}

	/**
	 * Holds the row's views so recycled rows skip the findViewById lookups.
	 */
	static class MediaOptionsViewHolder {
		LanguageTextView label;
		ImageView icon;
		CustomCacheStateProgressBar cacheProgress;
	}
}
