/*
 * Shows a long-press options menu for one media item as a dialog and routes each tapped row to a
 * handler picked by comparing the row's label with localized strings. showPopup calls
 * selectLayout, which calls inflateLayout to rebuild the shared options list, attach the adapter
 * and bind the header; the popup window's content is then moved into a Dialog. onItemClick sends
 * the choice to the MediaItemOptionListener, HomeActivity.instance, analytics or a playlist
 * dialog, then dismisses. The share, delete and offline setters take effect only if called before
 * showPopup, since inflateLayout reads those flags when it builds the rows.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The popup is also its own ResponseListener: addToPlaylist passes this to getMediaDetails, so
 * onStart, onSuccess and onFailure show and hide the loading dialog around that request and open
 * the playlist dialog with its result.
 */
public class MediaOptionsPopup5 extends BasePopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, ResponseListener {
	
	private RelativeLayout scrollerLayout;
	private LayoutInflater inflater;
	Context context;
	private View popupView;
	
	private DismissListener dismissListener;
	
	/**
	 * onDismiss notifies dismissListener only while this is false.
	 */
	private boolean dismissing;
	
	/**
	 * Zero selects popup_horizontal in selectLayout; any other value selects popup_vertical.
	 */
	private int layoutMode;
	
	/**
	 * Read by inflateLayout to decide which rows are added; share defaults on, offline saving and
	 * delete default off, and view details comes from the constructor.
	 */
	boolean shareEnabled = true;
	boolean offlineOptionEnabled = false;
	boolean deleteEnabled = false,viewDetailsEnabled; 
	
	private int displayMode = 0;
	
	private MediaItem mediaItem;
	
	/**
	 * The item's index in the caller's list, handed back unchanged to every
	 * MediaItemOptionListener and ContinueListeningActionListener callback.
	 */
	private int position = -1;
	
	private MediaItemOptionListener listener;

	private FragmentActivity activity;
	
	private String sourceSection;
	
	OptionsAdapter optionsAdapter;
	
	ListView optionsList;
	
	private int saveIconRes;
	
	/**
	 * Refreshed on each inflateLayout and given to the cache progress widget that offline rows
	 * show instead of an icon.
	 */
	CacheStatus.CacheState cacheState;
	
	private ContinueListeningActionListener continueListeningListener;
	
	/**
	 * Row names paired with icon resource ids, filled through NamedItemList.addItem; the adapter
	 * and onItemClick both index it by row position, so row order is click order.
	 */
	private ArrayList<NamedItemList.Item> options = new ArrayList<NamedItemList.Item>();
	
	private int maxItems;
	/**
	 * The save-offline branch acts only when this is non-null: "yes" plays or reports the saved
	 * copy, "no" starts a save.
	 */
	String offlineState = null;
	/**
	 * When non-null, a "no" save goes to continueListeningListener with this query instead of to
	 * listener with mediaItem.
	 */
	private ContentQuery offlineItem = null;
	
	public void setOfflineOptionEnabled(boolean offlineOptionEnabled) {
		this.offlineOptionEnabled = offlineOptionEnabled;
	}

	/**
	 * Also compared in getView, where a row with this label shows the cache progress widget in
	 * place of its icon.
	 */
	private String saveOfflineLabel = "";
	String addToPlaylistLabel;
	private String offlineAlreadyMessage, offlineMessage;
	private HomeListingContent listingContent;
	int addToPlaylistIcon;
	boolean skipOnline;
	
	/**
	 * Only stores arguments and preloads labels; no layout is inflated until showPopup, so flags
	 * set after construction still shape the rows.
	 */
	public MediaOptionsPopup5(Context context, int layoutMode, MediaItem mediaItem, HomeListingContent listingContent,int position, MediaItemOptionListener listener, FragmentActivity activity, String sourceSection, boolean skipOnline, boolean viewDetailsEnabled) {
		super(context);
		
		this.listingContent = listingContent;
		this.context = context;
		this.skipOnline = skipOnline;
		this.viewDetailsEnabled = viewDetailsEnabled;
		this.mediaItem = mediaItem;
		this.position = position;
		this.listener = listener;
		this.activity = activity;
		this.sourceSection = sourceSection;
		this.layoutMode = layoutMode;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		saveOfflineLabel = context.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
		addToPlaylistLabel = context.getString(R.string.more_menu_add_to_playlist);
		addToPlaylistIcon = R.drawable.ic_add_to_playlist_new;
		maxItems = 5;
	}
	
	/**
	 * context must be a MainActivity for the cast to work; both callers run this inside try blocks
	 * that catch the failure.
	 */
	private void openPlaylistDialog(List<Track> tracks) {
		FragmentManager fm = ((MainActivity) context).getSupportFragmentManager();
		PlaylistDialog playlistDialog = PlaylistDialog.newInstance(tracks, false,AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString());
		playlistDialog.show(fm, "PlaylistDialogFragment");
	}
	
	public void inflateLayout(int layoutToInflate){
		
		// The adapter and onItemClick both read options, the list handed to headerItems here. It
		// is emptied first, so a second showPopup does not repeat the rows.
		options.clear();
		NamedItemList headerItems =  new NamedItemList(options);
		// Closes any window from an earlier showing before the root view is replaced.
		popupWindow.dismiss();
		
		popupView = (ViewGroup) inflater.inflate(layoutToInflate, null);
		optionsList = (ListView) popupView.findViewById(R.id.listview_hd_options);
		scrollerLayout = (RelativeLayout) popupView.findViewById(R.id.scroller);
		
		
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		
		setRootView(popupView);
			
		saveIconRes = R.drawable.icon_media_details_saving;
		// "yes" once cached, null while caching or queued
		offlineState = "no";
		// The cache is looked up by the item id converted to a string; the result sets both
		// offlineState and the progress widget state.
		cacheState = AudioCacheManager.getTrackCacheState(baseContext, "" + mediaItem.getId());
		if (cacheState == CacheStatus.CacheState.CACHED) {
			offlineState = "yes";
		} else if (cacheState == CacheStatus.CacheState.CACHING) {
			offlineState = null;
		} else if (cacheState == CacheStatus.CacheState.QUEUED)
			offlineState = null;
		
		// Rows are added in a fixed order: save offline, add to queue, share, view details,
		// delete. With the defaults and view details off, add to queue is index 0 and share is
		// index 1.
		if(offlineOptionEnabled)
		{
			headerItems.addItem(saveOfflineLabel, saveIconRes);
		}
		
		headerItems.addItem(context.getString(R.string.media_details_custom_dialog_long_click_add_to_queue), R.drawable.ic_add_to_queue);
		
		if(shareEnabled)
			headerItems.addItem(context.getString(R.string.video_player_setting_menu_share), R.drawable.ic_share);
		
		if(viewDetailsEnabled)
			headerItems.addItem(context.getString(R.string.media_details_custom_dialog_long_click_view_details), R.drawable.ic_view_detail);
		
		if(deleteEnabled)
			headerItems.addItem(context.getString(R.string.media_details_custom_dialog_long_click_delete), R.drawable.ic_trash);
	
		
		// Both calls use popupView and optionsList found above, so they must follow the inflation.
		setupList();
		bindHeader();
	}
	
	/**
	 * Registers this popup as the window's dismiss listener, so onDismiss runs and forwards to
	 * dismissListener.
	 */
	public void setDismissListener(DismissListener dismissListener) {
		setOnDismissListener(this);
		this.dismissListener = dismissListener;
		
	}
	
	public void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}
	
	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}
	
	/**
	 * selectLayout runs first so the rows exist before preShow builds the window. That
	 * window's content view is then moved into the dialog.
	 */
	public void showPopup(final View anchor) {
		try
		{
			// Each showing rebuilds the layout, reads the cache state again and recreates the
			// adapter.
			selectLayout();
			preShow();
			final View contentView = popupWindow.getContentView();
			
			// A Dialog is built on context when present, otherwise on activity.
			if (context != null)
				dialog = new Dialog(context) {
					@Override
					public void dismiss() {
						super.dismiss();
					}
				};
		    else if (activity != null)
		    	dialog = new Dialog(activity) {
					@Override
					public void dismiss() {
						super.dismiss();
					}
				};
	
			
			// requestFeature has to come before setContentView, which Android requires before any
			// content is added.
			if (animateDialog)
			{
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			
			dialog.setContentView(contentView);
			dialog.setCancelable(true);
			// A transparent window background lets only the inflated layout's own background show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.show();
			
			// Cancelling dismisses popupWindow, re-enables the anchor and runs onDismiss. A plain
			// dismiss only re-enables the anchor.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow.dismiss();
					anchor.setEnabled(true);
					onDismiss();
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					anchor.setEnabled(true);
					dialog.dismiss();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.logException(e);
		}
	}
	
	public void selectLayout() {		
		if(this.layoutMode == 0)
			inflateLayout(R.layout.popup_horizontal);
		else		
			inflateLayout(R.layout.popup_vertical);
	}
	
	void bindHeader()
	{
		if(mediaItem == null)
		{
			popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		}
		else
		{
			setHeader(popupView, mediaItem);
		}
	}
	
	void setupList()
	{
		optionsAdapter = new OptionsAdapter();
		optionsList.setAdapter(optionsAdapter);
		optionsList.setOnItemClickListener(this);
	}

	/**
	 * A single item becomes one Track built from its fields and goes straight to the dialog.
	 * Albums and playlists need their track list, so details are requested with this popup as
	 * listener and onSuccess opens the dialog. Any exception is only logged.
	 */
	public void addToPlaylist() {
		try {
			if(mediaItem.getMediaType() != MediaType.ALBUM && mediaItem.getMediaType() != MediaType.PLAYLIST)
			{
				Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);
				openPlaylistDialog(tracks);
			}
			else
			{
				DataManager.getInstance(baseContext).getMediaDetails(mediaItem,null,this);
			}
		} catch (Exception e) {
			Logger.logInfo(this.getClass().getName()+":"+"1316",e.toString());
		}
	}
	
	@Override
	public void onDismiss() {
		if (!dismissing && dismissListener != null)
			dismissListener.onDismissed();
		
		try{
			optionsList.setAdapter(null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id) {
		
		Logger.logMessage("onItemClick");
		
		String option = options.get(itemIndex).getName();
		
		// Analytics run only for video content: the VideoPlayerSimilar source also overwrites the
		// item's screensource and logs one event, and other sources log two events carrying the
		// option name.
		if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			if(sourceSection.equals(AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString())){
				try {
					mediaItem.screensource = AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString();
				

					Map<String, String> map = new HashMap<String, String>();

					map.put(AnalyticsKeys.AnalyticsKey2.TitleContentID.toString(), mediaItem.getTitle()+"_"+mediaItem.getId());
					map.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), MediaType.VIDEO.toString());
					map.put(AnalyticsKeys.AnalyticsKey2.Source.toString(), AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString());
					
					
					AnalyticsTracker.logEventMap(AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString(),AnalyticsKeys.AnalyticsAction.ThreedotMenu.toString()+" - "+option,  map);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put(AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), option);
				AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.VideosSection3dots.toString(), map);
				
				Map<String, String> mapss = new HashMap<String, String>();
				mapss.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
				mapss.put(AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), option);
				AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), mapss);
			}
		}
		
		AppPreferences.getInstance(context);
		
		// Add to queue passes the first child of listingContent along with the listing itself to
		// HomeActivity; if reading the child throws, null is passed in its place.
		if(option.equals(context.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))){
			
			HomeListingContent listingContent1 = null;
			if(HomeActivity.instance != null){
				try
				{
					listingContent1 = (HomeListingContent) listingContent.getChildren().get(0);
						
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				HomeActivity.instance.onContentClicked(listingContent1, listingContent, 0, 2);
			}
			dismissPopup();
		}
		else if(option.equals(context.getString(R.string.media_details_custom_dialog_long_click_view_details))){
			// Logged-out users are sent to login and the popup closes; if the MainActivity cast
			// fails, the exception is logged and details are shown anyway.
			if(!AppUtils.isLoggedIn()){
				try {
					((MainActivity) activity).requestLogin(new MainActivity.ActivityCallback() {});
					dismissPopup();
					return;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			if(HomeActivity.instance != null)
				HomeActivity.instance.showVideoPlaylistDetails(listingContent,null,false);
			
			dismissPopup();
			
		}
		else if(option.equals(context.getString(R.string.media_details_custom_dialog_long_click_general_save_offline))){
			
			if (!AppUtils.isLoggedIn())
			{
				try
				{
					((MainActivity) activity).requestLogin(new MainActivity.ActivityCallback() {});
					dismissPopup();
					return;
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}
			}
			
			// For a video playlist a message with the listing's content id appears only when
			// offlineState is "no".
			if (mediaItem.getMediaType() == MediaType.VIDEO_PLAYLIST) 
			{
				if (HomeActivity.instance != null && (offlineState != null && !offlineState.equals("yes"))) {
				    HomeActivity.instance.showMessage(""+listingContent.getContentId());
				}
			}
			else {
				// With no listener, or while the item is caching or queued (null state), nothing
				// happens beyond dismissing below.
				if(listener != null && offlineState != null){
				if (offlineState.equals("yes")) {

					// A saved music track starts offline playback; a saved video gets an
					// already-saved toast; any other saved type gets the tracklist message, which
					// is built once and reused.
					if (mediaItem.getMediaType() == MediaType.TRACK || mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
						
						if(mediaItem.getMediaContentType() == MediaContentType.MUSIC    ){	
	
								AudioCacheHelper.playOffline(activity, mediaItem.getId(), MediaContentType.MUSIC);
							
						}else{
						
							if (mediaItem.getMediaContentType() == MediaContentType.VIDEO ) {
								
								
								offlineMessage = AppUtils.getLocalizedText(baseContext, baseContext.getResources().getString(R.string.already_offline_message_video));	
							}else{
										offlineMessage = AppUtils.getLocalizedText(baseContext, baseContext.getResources().getString(R.string.already_offline_message_song));
							}
							AppUtils.makeToast(activity, offlineMessage, Toast.LENGTH_SHORT).show();
						}
	
	
					} else {
						if(offlineAlreadyMessage == null)
							offlineAlreadyMessage = AppUtils.getLocalizedText(baseContext, this.baseContext.getResources().getString(R.string.already_offline_message_for_tracklist));
						
						AppUtils.makeToast(activity, offlineAlreadyMessage, Toast.LENGTH_SHORT).show();
					}
	
				}  else if(offlineState.equals("no")) {
					
					// Without a continueListeningListener this returns before dismissPopup, so the
					// popup stays open.
					if(offlineItem != null) {
						if(continueListeningListener == null) {

							return;
						}
	
						continueListeningListener.onSaveOfflineSelected( offlineItem, position);
						
					}
					else {
						listener.onMediaItemOptionSaveOfflineSelected(mediaItem, position);
						
					}
				}
			
				}
			}
			dismissPopup();
		}
		else if(option.equals(context.getString(R.string.media_details_custom_dialog_long_click_delete))){
			if(listener != null)
				listener.onMediaItemOptionRemoveSelected(mediaItem, position);
			dismissPopup();
		}
		else if(option.equals(addToPlaylistLabel)){
			
			if(AppUtils.isLoggedIn())
			{	
				
				// Extra analytics are logged only when the item came from the similar album or
				// similar playlist screen.
				if((mediaItem.getScreenSource() != null) && (mediaItem.getScreenSource().equals(AnalyticsKeys.ScreenSource.similaralbum.toString())|| mediaItem.getScreenSource().equals(AnalyticsKeys.ScreenSource.similarplaylist.toString())))
				{
					if(mediaItem.getMediaType() == MediaType.ALBUM) {
						AnalyticsTracker.logEventWithValue("Similar tab Playlist details page", AnalyticsKeys.AnalyticsAction.ThreedotMenu.toString() +" "+addToPlaylistLabel,  addToPlaylistLabel, 0L);
						
					} else {
						AnalyticsTracker.logEventWithValue("Similar tab Album details page", AnalyticsKeys.AnalyticsAction.ThreedotMenu.toString() +" " +addToPlaylistLabel,  addToPlaylistLabel, 0L);
						
					}
				}
				// Logged-in users go through addToPlaylist; others get the login screen, and the
				// popup closes either way.
				addToPlaylist();
			}
			else
				AppUtils.openLoginScreen(activity);
			dismissPopup();
		}
		else if(option.equals(context.getString(R.string.music_detial_3dot_for_viewalbum))){
			if(listener != null)
				listener.onMediaItemOptionViewAlubmSelected(mediaItem, position);
			
			// Items of media type VIDEO also notify viewAlbumListener when one is set.
			if(mediaItem.getMediaType() == MediaType.VIDEO) {
				if(viewAlbumListener != null)
					viewAlbumListener.onVideoRequested();
			}
			dismissPopup();
		}
		else if(option.equals(context.getString(R.string.music_detial_3dot_for_playnext))){
			if(listener != null)
				listener.onMediaItemOptionPlayNextSelected(mediaItem, position);			
			dismissPopup();
		}
		else if(option.equals(context.getString(R.string.video_player_setting_menu_share))){
			if(listener != null)
				listener.onMediaItemOptionShareSelected(mediaItem, position);			
			dismissPopup();
		}
		else if(option.equals(context.getString(R.string.music_detial_3dot_for_video))){
			if(listener != null)
				listener.onMediaItemOptionShowVideoSelected(mediaItem, position);			
			dismissPopup();
		}
		
	}
	
	@Override
	public void onStart(int statusCode) {
		
		try {
			((MainActivity)baseContext).showLoadingDialog(baseContext.getResources().getString(R.string.main_player_bar_text_not_playing));
		} catch (Exception e) {
			AppUtils.makeToast(baseContext, baseContext.getResources().getString(R.string.main_player_bar_text_not_playing), Toast.LENGTH_SHORT).show();
		}		
	}
	
	@Override
	public void onSuccess(int statusCode, Map<String, Object> map) {

		if (statusCode == 200015) {
			MediaItem selectedMediaItem = (MediaItem) map.get("response_key_media_item");
						
			if(selectedMediaItem != null && (selectedMediaItem.getMediaType() == MediaType.ALBUM || selectedMediaItem.getMediaType() == MediaType.PLAYLIST))
			{
				try {
					
					MediaSetDetails mediaSetDetails = (MediaSetDetails) map.get("response_key_media_details");
					List<Track> mediaItemChildren = mediaSetDetails.getTracks(mediaItem.getScreenSource());
					openPlaylistDialog(mediaItemChildren);
				} catch (Exception e) {
					
				}
			}
		} 
		
		try {
			((MainActivity)baseContext).hideLoadingDialog();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onFailure(int statusCode, ApiClient.ErrorType errorType, String errorMessage) {

		try {
			((MainActivity)baseContext).hideLoadingDialog();
		} catch (Exception e) {
		}

	}

		
	/**
	 * Reads options directly, so a rebuilt list shows once a new adapter is set in setupList.
	 */
	public class OptionsAdapter extends BaseAdapter{
		
		int index = 0;

		@Override
		public int getCount() {
			// Reports zero rows when options is null.
			int size = 0;
			if(options != null) {
				Logger.logMessage("Quicj Action:"+options.size());
				size = options.size();
			}
			return size;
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
			
			ViewHolder viewHolder = new ViewHolder();
			
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_options, parent, false);
						
				viewHolder.label = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_option_item);
				viewHolder.cacheProgress = (CustomCacheStateProgressBar) convertView.findViewById(R.id.media_details_progress_cache_state);

				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String option = options.get(position).getName();
			// Only the displayed text is localized; the raw label stays the value compared in
			// onItemClick.
			viewHolder.label.setText(AppUtils.getLocalizedText(context, option));
			
			// Any of the four offline-related labels shows the cache widget set to cacheState
			// instead of a static icon.
			if (option.equals(saveOfflineLabel) 
					|| option.equals(context.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline))
					|| option.equals(context.getResources().getString(R.string.caching_text_saving))
					|| option.equals(context.getResources().getString(R.string.caching_text_play_offline))
					) {
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.cacheProgress.setVisibility(View.VISIBLE);
				viewHolder.cacheProgress.setNotCachedStateVisibility(true);
				viewHolder.cacheProgress.setisDefualtImageGray(true);
				viewHolder.cacheProgress.showProgressOnly(true);
				viewHolder.cacheProgress.setCacheState(cacheState);
			}
			else {
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.cacheProgress.setVisibility(View.GONE);
				// The icon resource id is stored in the item's count slot and read back through
				// getCount.
				viewHolder.icon.setImageResource(options.get(position).getCount());
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row handles its own clicks and forwards the position, so taps reach
					// onItemClick through this path too.
					onItemClick(null, v, position, -1L);
				}
			});
			
			return convertView;
		}
			
		
	}
	
	/**
	 * Holds the three child views of one row and is stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		LanguageTextView label;
		ImageView icon;
		CustomCacheStateProgressBar cacheProgress;
	}
	
	/**
	 * Notified from onDismiss when dismissing is false.
	 */
	public interface DismissListener {
		
		public void onDismissed();
	}

	/**
	 * Notified only in the view-album branch for items of media type VIDEO; null skips it.
	 */
	ViewAlbumListener viewAlbumListener;
	
	public interface ViewAlbumListener {
		public void onVideoRequested();
	}
	
	boolean fromPlaylist;

	/** Marks the popup as opened from a video playlist's list (VideoListingAdapter sets it). */
	public void setFromPlaylist(boolean fromPlaylist) {
		this.fromPlaylist = fromPlaylist;
	}

}
