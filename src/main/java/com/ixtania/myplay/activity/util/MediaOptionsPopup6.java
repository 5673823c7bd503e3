/*
 * Builds the options menu for one media item and carries out the option the user picks. The
 * constructor inflates a horizontal or vertical layout through initPopup, which fills the parallel
 * optionLabels and optionIcons arrays and hands them to OptionsAdapter. showOptions then moves the
 * inflated content into a cancelable Dialog. A row tap goes through onItemClick, which logs
 * analytics and picks the action by matching the tapped label against string resources; most
 * actions go to the MediaItemOptionListener before the popup closes. Adding an album or playlist
 * to a playlist is asynchronous: addToPlaylist requests media details with this object as the
 * ResponseListener, and onSuccess opens the playlist dialog.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaOptionsPopup6 extends BasePopup implements
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
		ResponseListener {
	OptionsAdapter optionsAdapter;
	ListView optionsList;
	/**
	 * Cache state drawn by the progress widget on offline-related rows; OptionsAdapter reads it
	 * each time such a row is bound.
	 */
	CacheStatus.CacheState cacheState;
	private RelativeLayout scroller;
	/**
	 * Row labels, where entry i pairs with optionIcons[i]. onItemClick picks the action by
	 * comparing the label text, not the index, so both arrays must keep the same length and order.
	 */
	private String[] optionLabels;
	private int[] optionIcons;
	private LayoutInflater inflater;
	private View popupView;
	private MediaItem mediaItem;
	private int mediaPosition;
	private String sourceSection;
	private MediaItemOptionListener mediaOptionsListener;
	/**
	 * 0 selects the horizontal layout and any other value selects the vertical one.
	 */
	private int popupStyle = 0;
	/**
	 * For a music playlist, true drops the add-to-playlist row, leaving 3 options instead of 4.
	 */
	private boolean compactMode = false;
	private int savingIconRes;
	private int pendingMode = 0;
	private String offlineMessage;
	private String offlineTrackMessage;
	/**
	 * Compared against row labels to decide which rows show the cache widget instead of an icon.
	 */
	private String saveOfflineLabel = "";
	/**
	 * Read only by the save-offline option: "yes" and "no" each pick a branch there, while null or
	 * any other value only closes the popup.
	 */
	String offlineState = null;
	private DismissListener dismissListener;
	/**
	 * While true, onDismiss skips the DismissListener callback.
	 */
	private boolean isDismissed;

	public interface DismissListener {
		public void onDismissed();
	}

	String trendLabel;
	String addToPlaylistLabel;
	int addToPlaylistIcon;
	Context hostContext;
	private FragmentActivity activity;
	private int visibleLimit;

	public MediaOptionsPopup6(Context context, int popupStyle,
			MediaItem mediaItem, int mediaPosition,
			MediaItemOptionListener listener, String sourceSection,
			boolean compactMode) {
		super(context);
		hostContext = context;
		// The cast requires the context to be a FragmentActivity; hostContext and activity then
		// refer to the same object.
		activity = (FragmentActivity) hostContext;
		this.mediaItem = mediaItem;
		this.mediaPosition = mediaPosition;
		this.mediaOptionsListener = listener;
		this.sourceSection = sourceSection;
		this.popupStyle = popupStyle;
		this.compactMode = compactMode;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		saveOfflineLabel = context
				.getResources()
				.getString(
						R.string.media_details_custom_dialog_long_click_general_save_offline);
		trendLabel = context
				.getString(R.string.full_player_setting_menu_Trend_This);
		addToPlaylistLabel = context
				.getString(R.string.more_menu_add_to_playlist);

		addToPlaylistIcon = R.drawable.ic_add_to_playlist_new;
		// initPopup reads mediaItem and compactMode, so these fields must be set before this call.
		if (this.popupStyle == 0)
			initPopup(R.layout.popup_horizontal);
		else
			initPopup(R.layout.popup_vertical);
		visibleLimit = 5;
	}

	/**
	 * Opens the playlist picker for the given tracks through the host's support fragment manager.
	 * The host context must be a MainActivity or the cast throws.
	 */
	private void showPlaylistDialog(List<Track> tracksToAdd) {
		MainActivity navigationImp = ((MainActivity) hostContext);
		FragmentManager fragmentManager = navigationImp
				.getSupportFragmentManager();

		PlaylistDialog playlistDialog = PlaylistDialog.newInstance(tracksToAdd,
				false, AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString());
		playlistDialog.show(fragmentManager, "PlaylistDialogFragment");
	}

	/**
	 * Closes any showing popup window, inflates the layout with the given id, registers it as the
	 * root view, fills the option arrays, then binds the list and header. Options are only defined
	 * for a music playlist; for any other item nothing is assigned here, so on the constructor
	 * path the list has no rows.
	 */
	public void initPopup(int id) {
		popupWindow.dismiss();
		popupView = (ViewGroup) inflater.inflate(id, null);
		optionsList = (ListView) popupView.findViewById(R.id.listview_hd_options);
		scroller = (RelativeLayout) popupView.findViewById(R.id.scroller);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setRootView(popupView);

		savingIconRes = R.drawable.icon_media_details_saving;
		if (mediaItem.getMediaType() == MediaType.PLAYLIST && mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
			if (compactMode) {
				// Compact layout: positions 0 to 2 are add to queue, view details and delete. For
				// example, tapping position 2 ends in onMediaItemOptionRemoveSelected.
				optionLabels = new String[3];
				optionLabels[0] = hostContext.getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
				optionLabels[1] = hostContext.getString(R.string.media_details_custom_dialog_long_click_view_details);
				optionLabels[2] = hostContext.getString(R.string.media_details_custom_dialog_long_click_delete);

				optionIcons = new int[3];
				optionIcons[0] = R.drawable.ic_add_to_queue;
				optionIcons[1] = R.drawable.ic_view_detail;
				optionIcons[2] = R.drawable.ic_trash;
			}
			else
			{
				// Full layout: add to playlist is inserted at position 1, which shifts view
				// details to 2 and delete to 3.
				optionLabels = new String[4];
				optionLabels[0] = hostContext.getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
				optionLabels[1] = addToPlaylistLabel;
				optionLabels[2] = hostContext.getString(R.string.media_details_custom_dialog_long_click_view_details);
				optionLabels[3] = hostContext.getString(R.string.media_details_custom_dialog_long_click_delete);

				optionIcons = new int[4];
				optionIcons[0] = R.drawable.ic_add_to_queue;
				optionIcons[1] = addToPlaylistIcon;
				optionIcons[2] = R.drawable.ic_view_detail;
				optionIcons[3] = R.drawable.ic_trash;
			}
		}

		// Create views with proper ClickListeners
		setupList();
		// Runs after the list is bound and hides the header section when there is no item.
		bindHeader();
	}

	/**
	 * Registers this popup as its own dismiss listener, so onDismiss forwards to the given
	 * listener.
	 */
	public void setDismissListener(DismissListener dismissListener) {
		MediaOptionsPopup6.this.setOnDismissListener(this);
		this.dismissListener = dismissListener;
	}

	/**
	 * Shows the popup content inside a Dialog rather than the PopupWindow. preShow prepares it,
	 * then its content view is moved into a new cancelable Dialog with a transparent background.
	 * Any exception is printed and logged, and the popup is then not shown.
	 */
	public void showOptions(final View anchor) {
		try {
			preShow();
			final View view = popupWindow.getContentView();
			if (hostContext != null) {
				dialog = new Dialog(hostContext) {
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
			// requestFeature must run before setContentView, because Android throws if a window
			// feature is requested after content is added; that is why this block comes first.
			if (animateDialog) {
				dialog.getWindow().setWindowAnimations(
						R.style.PopUpDialogAnimation);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setContentView(view);
			dialog.setCancelable(true);
			// Color 0 is fully transparent, so only the inflated layout is visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.show();

			// Both listeners are attached after show(). Only cancel (back press or outside touch)
			// dismisses popupWindow and calls onDismiss. A plain dismiss only re-enables the anchor.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					arg0.dismiss();
					popupWindow.dismiss();
					anchor.setEnabled(true);
					onDismiss();
				}

			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// The anchor is re-enabled on both the cancel and the dismiss path.
					anchor.setEnabled(true);
					dialogInterface.dismiss();
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
			Logger.logException(e);
		}
	}

	void bindHeader() {
		if (mediaItem == null) {
			popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		} else {
			setHeader(popupView, mediaItem);
		}
	}

	/**
	 * Keeps a row's views in the row's tag so a recycled row needs no findViewById.
	 */
	static class OptionViewHolder {
		LanguageTextView label;
		ImageView icon;
		CustomCacheStateProgressBar cacheProgress;
	}

	/**
	 * Binds a new adapter over the current option arrays and makes this popup the item click
	 * listener.
	 */
	void setupList() {
		optionsAdapter = new OptionsAdapter();
		optionsList.setAdapter(optionsAdapter);
		optionsList.setOnItemClickListener(this);
	}

	/**
	 * A single item is wrapped into one Track and passed straight to the playlist dialog. Albums
	 * and playlists have no track list here, so their details are fetched with this object as the
	 * listener, and the dialog opens from onSuccess. Any exception is only logged.
	 */
	public void addToPlaylist() {

		try {
			if (mediaItem.getMediaType() != MediaType.ALBUM
					&& mediaItem.getMediaType() != MediaType.PLAYLIST) {

				Track track = new Track(mediaItem.getId(),
						mediaItem.getTitle(), mediaItem.getAlbumName(),
						mediaItem.getArtistName(), mediaItem.getImageUrl(),
						mediaItem.getBigImageUrl(), mediaItem.getImages(),
						mediaItem.getAlbumId(), mediaItem.getScreenSource());

				List<Track> tracksToAdd = new ArrayList<Track>();
				tracksToAdd.add(track);
				showPlaylistDialog(tracksToAdd);

            } else {
				DataManager.getInstance(baseContext).getMediaDetails(mediaItem,
						null, this);
			}
		} catch (Exception e) {
			Logger.logInfo(getClass().getName() + ":1316", e.toString());
		}
	}

	/**
	 * Notifies the DismissListener unless isDismissed is set, then detaches the adapter. It is
	 * called from the cancel handler and at the end of onItemClick.
	 */
	@Override
	public void onDismiss() {
		if (!isDismissed) {
			if (dismissListener != null) {
				dismissListener.onDismissed();
			}
		}
		try {
			optionsList.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the loading dialog when the base context is a MainActivity; any exception while doing
	 * so is ignored.
	 */
	@Override
	public void onFailure(int transactionId, ApiClient.ErrorType errorType,
                          String errorMessage) {
		try {
			((MainActivity) baseContext).hideLoadingDialog();
		} catch (Exception e) {

		}
	}

	/**
	 * Handles a tap on the row at position: analytics first, then the action. The action is chosen
	 * by comparing optionLabels[position] with localized strings, so a label that matches no
	 * branch does nothing except the final onDismiss. Download labels go to the outer else, and
	 * branches that request login return early and skip the final onDismiss.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
		Logger.logMessage("onItemClick");
		if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
			Map<String, String> dataMap4 = new HashMap<String, String>();
			dataMap4.put(
					AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(),
					optionLabels[position]);
			AnalyticsTracker.logEventData(
					AnalyticsKeys.AnalyticsEvent.MusicSection3dots.toString(), dataMap4);
			Map<String, String> dataMap2 = new HashMap<String, String>();
			dataMap2.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
					sourceSection);
			dataMap2.put(
					AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(),
					optionLabels[position]);

			AnalyticsTracker.logEventData(
					AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), dataMap2);

		} else if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			// sourceSection must be non-null for video items, since equals is called on it.
			if (sourceSection.equals(AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar
					.toString())) {
				try {
					// Tags the item itself with this screen before logging, so later users of
					// mediaItem see the new source.
					mediaItem.screensource = AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar
							.toString();

					Map videoCategory = new HashMap<String, String>();

					videoCategory.put(
							AnalyticsKeys.AnalyticsKey2.TitleContentID.toString(),
							mediaItem.getTitle() + "_" + mediaItem.getId());
					videoCategory.put(AnalyticsKeys.AnalyticsKey2.Type
							.toString(), MediaType.VIDEO.toString());

					videoCategory.put(AnalyticsKeys.AnalyticsKey2.Source
							.toString(),
							AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString());
					AnalyticsTracker.logEventMap(
							AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString(),
							AnalyticsKeys.EventAction.ThreedotMenu.toString() + " - "
									+ optionLabels[position], videoCategory);

				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				Map<String, String> dataMap4 = new HashMap<String, String>();
				dataMap4.put(
						AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(),
						optionLabels[position]);
				AnalyticsTracker.logEventData(
						AnalyticsKeys.AnalyticsEvent.VideosSection3dots.toString(), dataMap4);
				Map<String, String> dataMap2 = new HashMap<String, String>();
				dataMap2.put(
						AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
						sourceSection);
				dataMap2.put(
						AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(),
						optionLabels[position]);

				AnalyticsTracker.logEventData(
						AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), dataMap2);
			}

		}
		AppPreferences pref = AppPreferences.getInstance(hostContext);
		if ((!optionLabels[position].equals(hostContext
				.getString(R.string.general_download)))
				&& (!optionLabels[position].equals(hostContext
						.getString(R.string.general_download_mp4)))) {
			// Its not the download option selected
			if (optionLabels[position]
					.equals(hostContext
							.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {
				// Add to queue
				if (mediaItem.getMediaType() == MediaType.PLAYLIST && mediaItem.getTrackCount() == 0) {
					// Only a toast is shown; the steps below still run for an empty playlist.
					AppUtils.makeToast(activity, baseContext.getString(R.string.no_song_available), Toast.LENGTH_SHORT).show();
				}
				// With neither a login nor a guest session, login is requested, the popup
				// closes, and the action does not run. If the cast fails, the
				// exception is logged and the action runs anyway.
				if (!AppUtils.isLoggedIn() && !pref.isGuestSession()) {
					try {
						((MainActivity) activity)
								.requestLogin(new MainActivity.ActivityCallback() {

									@Override
									public void onPlayMedia(MediaItem mediaItem) {

									}

									@Override
									public void onBackPressed() {

									}
								});
						dismissPopup();
						return;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionAddToQueueSelected(
							mediaItem, mediaPosition);
					// SongSelectedForPlay is logged only when the item has a screen source other
					// than similar album or similar playlist. The media type string itself is used
					// as a map key.
					if (mediaItem.getScreenSource() != null
							&& !mediaItem.getScreenSource()
									.equals(AnalyticsKeys.ScreenSource.similaralbum
											.toString())
							&& !mediaItem.getScreenSource()
									.equals(AnalyticsKeys.ScreenSource.similarplaylist
											.toString())) {
						Map<String, String> dataMap3 = new HashMap<String, String>();
						dataMap3.put(
								AnalyticsKeys.AnalyticsKey2.TitleOfTheSong
										.toString(), mediaItem.getTitle());
						dataMap3.put(mediaItem.getMediaType().toString(),
								AppUtils.getAnalyticsContentName(mediaItem));
						dataMap3.put(AnalyticsKeys.AnalyticsKey2.Source
								.toString(),
								AnalyticsKeys.SourceType.TapOnAddToQueueInContextualMenu
										.toString());
						dataMap3.put(
								AnalyticsKeys.AnalyticsKey2.SubSection
										.toString(), sourceSection);
						AnalyticsTracker
								.logEventData(
										AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
												.toString(), dataMap3);
					}
				}

				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext
							.getString(R.string.media_details_custom_dialog_long_click_view_details))) {
				// open media details
				if (!AppUtils.isLoggedIn() && !pref.isGuestSession()) {
					// Same login gate as for add to queue.
					try {
						((MainActivity) activity)
								.requestLogin(new MainActivity.ActivityCallback() {

									@Override
									public void onPlayMedia(MediaItem mediaItem) {

									}

									@Override
									public void onBackPressed() {

									}
								});
						dismissPopup();
						return;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionShowDetailsSelected(
							mediaItem, mediaPosition);
				}
				dismissPopup();

			} else if (optionLabels[position]
					.equals(hostContext
							.getString(R.string.media_details_custom_dialog_long_click_general_save_offline))) {
				// save offline
				if (!AppUtils.isLoggedIn() && !pref.isGuestSession()) {
					// Same login gate as for add to queue.
					try {
						((MainActivity) activity)
								.requestLogin(new MainActivity.ActivityCallback() {

									@Override
									public void onPlayMedia(MediaItem mediaItem) {

									}

									@Override
									public void onBackPressed() {

									}
								});
						dismissPopup();
						return;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				// Needs both a listener and a known offline state.
				if (mediaOptionsListener != null && offlineState != null) {
					if (offlineState.equals("yes")) {
						// An already-saved music track plays from the cache. Videos and other
						// tracks only get an "already offline" toast.
						if (mediaItem.getMediaType() == MediaType.TRACK
								|| mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
							if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
								AudioCacheHelper.playOffline(activity, mediaItem.getId(), MediaContentType.MUSIC);
							} else {
								if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
									offlineMessage = AppUtils.getLocalizedText(baseContext,baseContext.getResources().getString(R.string.already_offline_message_video));
								} else {
									offlineMessage = AppUtils.getLocalizedText(baseContext,baseContext.getResources().getString(R.string.already_offline_message_song));
								}
								AppUtils.makeToast(activity, offlineMessage, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// The message is built once and reused on later taps in this popup.
							if (offlineTrackMessage == null) {
								offlineTrackMessage = AppUtils.getLocalizedText(baseContext,baseContext.getResources().getString(R.string.already_offline_message_for_tracklist));
							}
							AppUtils.makeToast(activity, offlineTrackMessage, Toast.LENGTH_SHORT).show();
						}
					} else if (offlineState.equals("no")) {
						// The item is not saved yet, so the listener starts the save.
						mediaOptionsListener.onMediaItemOptionSaveOfflineSelected(mediaItem, mediaPosition);
					}

				}

				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext.getString(R.string.media_details_custom_dialog_long_click_delete))) {
				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionRemoveSelected(mediaItem, mediaPosition);
				}
				dismissPopup();
			} else if (optionLabels[position].equals(this.trendLabel)) {
				// TrendNowActivity receives the whole item, serialized under
				// extra_data_media_item.
				Intent i;
				i = new Intent(baseContext, TrendNowActivity.class);
				Bundle bundleExtra = new Bundle();
				bundleExtra.putSerializable(
						"extra_data_media_item", mediaItem);
				i.putExtras(bundleExtra);
				activity.startActivity(i);
				dismissPopup();
			} else if (optionLabels[position].equals(this.addToPlaylistLabel)) {
				// Requires a full login; a guest session is sent to the login screen instead.
				if (AppUtils.isLoggedIn()) {
					String badge = "";
					if (mediaItem.getScreenSource() != null) {
						if (mediaItem.getScreenSource()
								.equals(AnalyticsKeys.ScreenSource.similaralbum
										.toString())
								|| mediaItem
										.getScreenSource()
										.equals(AnalyticsKeys.ScreenSource.similarplaylist
												.toString())) {
							// The badge is picked by media type. It is logged only for items from
							// the similar album or similar playlist sources, with the
							// add-to-playlist label as both the action suffix and the label, and a
							// value of 0.
							if (mediaItem.getMediaType() == MediaType.ALBUM) {
								badge = "Similar tab Playlist details page";
							} else {
								badge = "Similar tab Album details page";
							}
							AnalyticsTracker.logEventWithValue(badge,
									AnalyticsKeys.EventAction.ThreedotMenu.toString() + " "
											+ addToPlaylistLabel,
									addToPlaylistLabel, 0L);

						}
					}
					addToPlaylist();

				} else {
					AppUtils.openLoginScreen(activity);
				}

				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext.getString(R.string.music_detial_3dot_for_viewalbum))) {
				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionViewAlubmSelected(
							mediaItem, mediaPosition);
				}

				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext.getString(R.string.music_detial_3dot_for_playnext))) {
				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionPlayNextSelected(
							mediaItem, mediaPosition);
				}

				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext
							.getString(R.string.video_player_setting_menu_share))) {
				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionShareSelected(
							mediaItem, mediaPosition);
				}
				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext
							.getString(R.string.music_detial_3dot_for_video))) {

				if (mediaOptionsListener != null) {
					mediaOptionsListener.onMediaItemOptionShowVideoSelected(
							mediaItem, mediaPosition);

				}

				dismissPopup();
			} else if (optionLabels[position]
					.equals(hostContext
							.getString(R.string.media_details_custom_dialog_long_click_edit))) {
				// Only a login prompt is opened, and the host context must be a HomeActivity for
				// the cast.
				if (!(AppUtils.isLoggedIn()))
					AppUtils.openLoginScreen((HomeActivity) hostContext);

				dismissPopup();
			}
		}

		else {

			if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
				// A music download gets a fresh item typed as TRACK. It carries the id, titles,
				// images, album id and screen source, with 0 in the numeric slot; videos pass the
				// original item.
				MediaItem mItem = new MediaItem(mediaItem.getId(),
						mediaItem.getTitle(), mediaItem.getAlbumName(),
						mediaItem.getArtistName(), mediaItem.getImageUrl(),
						mediaItem.getBigImageUrl(), MediaType.TRACK.toString(),
						0, mediaItem.getAlbumId(),
						mediaItem.getScreenSource());
				Intent i = new Intent(baseContext, DownloadConnectingActivity.class);
				i.putExtra("extra_media_item", mItem);
				activity.startActivity(i);
			}
			else if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
				Intent i = new Intent(hostContext,
						DownloadConnectingActivity.class);
				i.putExtra("extra_media_item",
						mediaItem);
				// Unlike the music branch, this start goes through hostContext and sets
				// FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				hostContext.startActivity(i);
			}
			dismissPopup();
			// Download analytics are logged after the popup closes, for music, video and any other
			// content type alike.
			Map<String, String> dataMap5 = new HashMap<String, String>();
			dataMap5.put(
					AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
					mediaItem.getTitle());
			dataMap5.put(
					AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
					sourceSection);
			AnalyticsTracker.logEventData(
					AnalyticsKeys.AnalyticsEvent.Download.toString(),
					dataMap5);

		}
		// Reached by every branch that does not return early, so the DismissListener runs after
		// each handled tap.
		onDismiss();
	}

	/**
	 * Shows the not-playing message through MainActivity, and falls back to a toast when the base
	 * context is not one or the call fails.
	 */
	@Override
	public void onStart(int transactionId) {
		try {
			((MainActivity) baseContext).showMessage(baseContext.getResources().getString(R.string.main_player_bar_text_not_playing));
		} catch (Exception e) {
			AppUtils.makeToast(baseContext,baseContext.getResources().getString(R.string.main_player_bar_text_not_playing), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Continues addToPlaylist for albums and playlists. Only the response with this transaction id
	 * is handled: its tracks, taken from the details with the original item's screen source, open
	 * the playlist dialog. Errors while reading the details are ignored, and the loading dialog is
	 * hidden for every response.
	 */
	@Override
	public void onSuccess(int transactionId,
			Map<String, Object> responseObjects) {
		if (transactionId == 200015) {
			// This local shadows the field; the screen source below comes from this.mediaItem, the
			// item the popup was opened for.
			MediaItem mediaItem = (MediaItem) responseObjects
					.get("response_key_media_item");
			if (mediaItem != null
					&& (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem
							.getMediaType() == MediaType.PLAYLIST)) {
				try {
					MediaSetDetails mediaSetDetails = (MediaSetDetails) responseObjects
							.get("response_key_media_details");
					showPlaylistDialog(mediaSetDetails
							.getTracks(this.mediaItem.getScreenSource()));
				} catch (Exception e) {
				}

			}
		}
		try {
			((MainActivity) baseContext).hideLoadingDialog();
		} catch (Exception e) {

		}

	}

	/**
	 * Serves one row per entry of optionLabels; getItem and getItemId both return the position
	 * itself.
	 */
	public class OptionsAdapter extends BaseAdapter {

		int selectedPosition = 0;

		@Override
		public int getCount() {
			// A null label array yields 0 rows.
			int count = 0;
			if (optionLabels != null) {
				Logger.logMessage("Quicj Action:" + optionLabels.length);
				count = optionLabels.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is built on each call but is replaced by the tagged one when the row
			// is recycled.
			OptionViewHolder holder = new OptionViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(hostContext).inflate(
						R.layout.list_item_options, parent, false);
				holder.label = (LanguageTextView) convertView
						.findViewById(R.id.tv_option_item);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_option_item);
				holder.cacheProgress = (CustomCacheStateProgressBar) convertView
						.findViewById(R.id.media_details_progress_cache_state);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}

			holder.label.setText(AppUtils.getLocalizedText(hostContext,optionLabels[position]));
			// Offline-related options show the cache state instead of an icon
			if (optionLabels[position].equals(saveOfflineLabel)|| optionLabels[position].equals(hostContext.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline))
					|| optionLabels[position].equals(hostContext.getResources().getString(R.string.caching_text_saving)) ||
					optionLabels[position].equals(hostContext.getResources().getString(R.string.caching_text_play_offline))) {
				holder.icon.setVisibility(View.GONE);
				holder.cacheProgress.setVisibility(View.VISIBLE);
				holder.cacheProgress.setNotCachedStateVisibility(true);
				holder.cacheProgress.setisDefualtImageGray(true);
				holder.cacheProgress.showProgressOnly(true);
				holder.cacheProgress.setCacheState(cacheState);

			} else {

				holder.icon.setVisibility(View.VISIBLE);
				holder.cacheProgress.setVisibility(View.GONE);
				// optionIcons must hold at least as many entries as optionLabels, or this index
				// throws.
				holder.icon.setImageResource(optionIcons[position]);
			}

			// Row taps call onItemClick directly with a null parent and id -1; onItemClick reads
			// only the position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(null, v, position, -1L);
				}
			});
			return convertView;
		}
	}

}
