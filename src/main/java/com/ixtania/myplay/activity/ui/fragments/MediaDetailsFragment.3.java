package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppRater;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlayerListener {
	private final int MIN_ALPHA;
	private final int MAX_ALPHA;
	public int currentIndex;
	private DataManager dataManager;

	private LinearLayout containerLayout;
	private View headerView, contentView;
	private ViewGroup bottomContainer;
	String headerTitle, defaultSubtitle;
	private String sourceName;
	private TextView headerTitleView, headerSubtitleView,titleView;
	private String source;
	private String sectionName;
	private String eventName;
	String itemId2;
	long loadStartTime,elapsedTime;
	Runnable pendingRunnable;
	public int position;
	public int albumPosition;
	private boolean isLoading;
	private String itemId;
	private Context appContext;
	private String sourceSection;
	private String cacheKey;
	private String albumId;
	private android.support.v4.app.i fragmentManager;
	private LinearLayout favoriteButton,addToPlaylistButton;
	private Drawable backgroundDrawable,favoriteDrawable;
	private ClearQueueReceiver clearQueueReceiver;
	public com.ixtania.myplay.activity.ui.MediaDetailsListener listener;
	private Handler handler;
	private ImageView favoriteIcon,favoriteIconTop;
	private ImageView artworkView;
	boolean isVisible;
	private ImageLoader imageLoader;
	org.a.a.k dataSource;
	private ColorDrawable placeholderDrawable;
	   
	public MediaItem mediaItem;
	public MediaSetDetails mediaSetDetails;
	public MediaTrackDetails trackDetails;
	 

	class ClearQueueReceiver extends BroadcastReceiver {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
			// Only an intent carrying clearQueue set to true refreshes the list; a missing or
			// false extra is ignored.
			if (intent != null && intent.hasExtra("clearQueue")) {

				boolean clearQueue = intent.getBooleanExtra("clearQueue", false);
				if (clearQueue) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	 
	private void setupPlayButtons(String title) {
		if (!isLoading) {
			this.loadPlaylistImage();
		}
		final ImageView playButton = (ImageView) headerView.findViewById(R.id.image_play);
		// The top play button forwards to the header play button, so both share one handler and
		// the same two-second lockout.
		final ImageView playButtonTop = (ImageView) contentView.findViewById(R.id.image_play_top);
		playButtonTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playButton.performClick();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks repeated taps for two seconds.
				playButton.setEnabled(false);
				// Both buttons are disabled so that neither path can start a second playback
				// during the lockout.
				playButtonTop.setEnabled(false);
	            handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// This runs 2000 ms later on the handler; a failure is only logged.
						try {
							playButton.setEnabled(true);
							playButtonTop.setEnabled(true);
						} catch (Exception e) {
							Logger.logException(e);
						}
						
					}
				}, 2000);
				
				

				// Albums and playlists play the set's full track list, while any other type is
				// wrapped as a one-track list further down.
				if (mediaItem.getMediaType() == MediaType.ALBUM
						|| mediaItem.getMediaType() == MediaType.PLAYLIST) {
					// The language comes from the media item first and falls back to the set
					// details, so it can still be empty when neither has one.
					String language="";
					if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
						language=mediaItem.getLanguage();
					} 
					
					if(TextUtils.isEmpty(language) && mediaSetDetails!=null){
						language=mediaSetDetails.getLanguage();
					}
					
					// Playback starts only once set details are loaded and return a track list,
					// but the play-all analytics below are logged either way.
					if(mediaSetDetails!=null && mediaSetDetails.getTracks(itemId2, albumId, mediaItem.getSection(), language,mediaItem)!=null){
						playTracks(mediaSetDetails.getTracks(itemId2, albumId,
								mediaItem.getSection(), language,mediaItem), eventName, sourceSection, 0);
					}
					
				
					Map<String, String> logParams = new HashMap<String, String>();
					logParams.put(AnalyticsKeys.EventParam.SourceSection.toString(),
							sourceSection);
					logParams.put(AnalyticsKeys.PlayAllParam.ActionTaken.toString(),
							AnalyticsKeys.PlayAllParam.PlayAll.toString());
					logParams.put(AnalyticsKeys.PlayAllParam.PlayAllTapped.toString(), AnalyticsKeys.PlayAllParam.yes.toString());
					AnalyticsTracker.logEventData(eventName, logParams);
					
					if (sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
						String subsection = null;
						// The item id is used as the analytics label only when it contains "top"
						// in any case; otherwise the label is Album or Playlist.
						if(!TextUtils.isEmpty(itemId) && itemId.toLowerCase().contains("top")){
							subsection = itemId;
						}
						if(mediaItem.getMediaType() == MediaType.ALBUM){
							AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
									AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
									TextUtils.isEmpty(subsection)?AnalyticsKeys.ContentLabel.Album.toString():subsection,0L);
						}else{
							AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
									AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
									TextUtils.isEmpty(subsection)?AnalyticsKeys.ContentLabel.Playlist.toString():subsection,0L);
						}
					}
							
				} else {
					
					// Single items have no set details, so the language comes from the media item
					// alone and may stay empty.
					String language="";
					if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
						language=mediaItem.getLanguage();
					} 
					
					Track track = new Track(mediaItem.getId(),
							mediaItem.getTitle(), 
							mediaItem.getAlbumName(),
							mediaItem.getArtistName(), 
							mediaItem.getImageUrl(),
							mediaItem.getBigImageUrl(), 
							mediaItem.getImages(), 
							mediaItem.getAlbumId(), 
							sourceSection);
					
					track.setSection(mediaItem.getSection());
					// This replaces the album id passed to the constructor with the fragment's own
					// albumId.
					track.setAlbumId(albumId);
					track.setContentType(mediaItem.getContentType());
					track.setLanguage(language);
					
					// The content query comes from the host activity's intent; when the extra is
					// absent the track keeps none.
					ContentQuery contentQuery = (ContentQuery)getActivity().getIntent().getSerializableExtra("EXTRA_PLAYLIST_ITEM");
					if(contentQuery != null){
						track.setContentQuery(contentQuery);
					}
					
					track.setItemId(itemId);
					
					List<Track> tracks = new ArrayList<Track>();
					tracks.add(track);

					if (track != null) {
						playTracks(tracks, eventName, sourceSection, 0);
					}

					// Analytics event
					Map<String, String> logParams = new HashMap<String, String>();
					logParams.put(AnalyticsKeys.EventParam.TitleOfTheSong.toString(), mediaItem.getTitle());
					// The key is the media type's name, so each type logs its item name under a
					// different key.
					logParams.put(mediaItem.getMediaType().toString(), AppUtils.getItemName(mediaItem));
					logParams.put(AnalyticsKeys.EventParam.Source.toString(), source);
					logParams.put(AnalyticsKeys.EventParam.SubSection.toString(), sectionName);
					AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay.toString(),
							logParams);
				}

			}
		});

	}
	
	/**
	 * An empty URL loads nothing. Errors as well as exceptions are caught, so a failed load is
	 * only logged.
	 */
	private void loadImage(String imageUrl,final ImageView imageView) {
		try {
			if(!TextUtils.isEmpty(imageUrl)){
				imageLoader.displayImage(null, imageUrl, imageView, -1);	
			}
			
		} catch (Exception e) {
			Logger.logInfo(getClass()+":701", e.toString());
		}catch (Error e) {
			Logger.logInfo(getClass()+":701", e.toString());
		}

		
	}
	
	/**
	 * The title and subtitle are kept in fields before display, so the header can later be reset
	 * to these defaults.
	 */
	private void updateHeader(String title, String subtitle) {
		headerTitle = title;
		defaultSubtitle = subtitle;
		setTitleAndSubtitle(headerTitle, defaultSubtitle);
		showHeaderSubtitle();
		scheduleStatsUpdate();
	}
	 

	/**
	 * For example, year "2015" and language "Hindi" give "2015 | Hindi"; for a playlist only
	 * "Hindi" remains.
	 */
	private String buildTrackSubtitle(MediaTrackDetails trackDetails) {
		StringBuilder builder=new StringBuilder();
		if (trackDetails.getReleaseYear() != null) {
			builder.append(trackDetails.getReleaseYear());
			builder.append(" | ");
		}
		// Playlists show no year.
		if(mediaItem.getMediaType() == MediaType.PLAYLIST){
			builder.delete(0, builder.length());
		}
		if (trackDetails.getLanguage() != null) {
			builder.append(trackDetails.getLanguage());
		}

		return builder.toString();
	}
	 
	private void onViewClicked(View view) {		
		updateDetailLayout();
	}

	// Shows the bottom container and makes the header opaque once the list is scrolled past the header.
	private void updateToolbarAlpha(int index) {
		try {
			// Nothing changes unless the parent tab index is positive.
			if(getParentTabIndex()>0){
				if(index > getParentTabIndex()){
					if(bottomContainer!=null && bottomContainer.getVisibility()!= View.VISIBLE){
						bottomContainer.setVisibility(View.VISIBLE);
					}
				}else{
					if(bottomContainer!=null && bottomContainer.getVisibility()!= View.GONE){
						bottomContainer.setVisibility(View.GONE);
					}
				}
				// The header is fully opaque (255) while index is below the parent tab index and
				// fully transparent (0) from it onward. At an equal index it stays transparent and
				// the bottom container stays hidden.
				if(getParentTabIndex() > index){
					// Here currentIndex holds an alpha in the range 0 to 255, not a list position.
					currentIndex = 255 ;
					
					if(headerSubtitleView!=null){
						headerSubtitleView.setTextColor(AppUtils.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white));
					}
				}else{
					currentIndex = 0 ;
					if(headerSubtitleView!=null){
						headerSubtitleView.setTextColor(getActivity().getResources().getColor(R.color.white));
					}
				}
				
				if(placeholderDrawable!=null){
					placeholderDrawable.setAlpha(currentIndex);
					setHeaderBackground(placeholderDrawable, false);

				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 

	private void showMessage(String message) {
		// Messages go to MainActivity only when no listener is set.
		if(listener == null){
			((MainActivity) getActivity()).showMessage(message);
		}	
	}
	 

	private void onItemsLoaded(List<MediaItem> items) {
	}
 
	 
	/**
	 * This does nothing unless both header views exist; an empty subtitle hides its view instead
	 * of showing blank text.
	 */
	private void setTitleAndSubtitle(String title, String subtitle) {
		if(headerTitleView!=null && headerSubtitleView!=null){
			headerTitleView.setText(title);
			if(TextUtils.isEmpty(subtitle)){
				headerSubtitleView.setVisibility(View.GONE);
			}else{
				headerSubtitleView.setVisibility(View.VISIBLE);
				headerSubtitleView.setText(subtitle);
			}
		}

	}
	 
	private void populateTrackDetails(final MediaTrackDetails trackDetails) {
		// Null details leave the header untouched.
		if (trackDetails != null) {
			try {
				headerView.findViewById(R.id.view_media_details_album_details_seperator1).setVisibility(View.GONE);
				setupPlayButtons(mediaItem.getTitle());

				LanguageTextView albumNameTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_album_name);
				LanguageTextView yearTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_year);
				LanguageTextView languageTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_language);
				LanguageTextView musicByTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_music_by);
				LanguageTextView singerNameTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_singer_name);
				LanguageTextView lyricistNameTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_lyricist_name);
				LanguageTextView numPlaysTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_num_plays);


				LanguageTextView musicTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_music);
				LanguageTextView singerTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_singer);
				LanguageTextView lyricistTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_lyricist);
				LanguageTextView labelTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_label);
				headerView.findViewById(R.id.text_view_media_details_song_details_year_seperator).setVisibility(View.VISIBLE);
				 
				albumNameTextView.setText(trackDetails.getAlbumName());
				yearTextView.setText(trackDetails.getReleaseYear());
				languageTextView.setText(trackDetails.getLanguage());
				 
				// The label line is set only when a label exists; otherwise the view keeps its
				// layout text.
				if(trackDetails.getLabel()!=null){
					labelTitleTextView.setText(AppUtils.getTranslatedText(appContext,getString(R.string.media_details_song_details_label))+": "+trackDetails.getLabel());
				}
				String musicBy = trackDetails.getMusicDirector();
				// An empty credit hides both its value and its title, so no label is shown without
				// a name.
				if (!TextUtils.isEmpty(musicBy)) {
					musicByTextView.setText(musicBy);
				} else {
					musicByTextView.setVisibility(View.GONE);
					musicTitleTextView.setVisibility(View.GONE);
				}

				String singerName = trackDetails.getSingers();
				if (!TextUtils.isEmpty(singerName)) {
					singerNameTextView.setText(singerName);
				} else {
					singerNameTextView.setVisibility(View.GONE);
					singerTitleTextView.setVisibility(View.GONE);
				}

				String lyricistName = trackDetails.getLyricist();
				if (!TextUtils.isEmpty(lyricistName)) {
					lyricistNameTextView.setText(lyricistName);
				} else {
					lyricistNameTextView.setVisibility(View.GONE);
					lyricistTitleTextView.setVisibility(View.GONE);
				}
				numPlaysTextView.setText(AppUtils.formatNumber(String.valueOf(trackDetails.getNumOfPlays()),0));

				// This button does not open a playlist; it forwards to the favourite toggle.
				addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						favoriteButton.performClick();
					}
				});

				// Toggles the favourite state and updates the count shown.
				favoriteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppUtils.isOnline()) {
							// The selected state marks an item that is already a favourite, so a
							// tap removes it; setFavouriteState sets that state.
							if (v.isSelected()) {
								artworkView.setImageDrawable(backgroundDrawable);
				            	favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
				            	favoriteIconTop.setImageResource(R.drawable.ic_favourite_white);
				            	// The count shown is derived from the loaded count, not stored:
				            	// with 10 it shows 9 after removing and 11 after adding, however
				            	// often this is tapped.
				            	titleView.setText(AppUtils.formatCount(trackDetails.getFavouriteCount()-1));
								dataManager.removeFromFavorites(
										String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
							} else {
								artworkView.setImageDrawable(favoriteDrawable);
				            	favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);

				            	favoriteIconTop.setImageResource(R.drawable.ic_favourite_outline_feel);
				            	titleView.setText(AppUtils.formatCount(trackDetails.getFavouriteCount()+1));
								dataManager.addToFavorites(
										String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
								AppRater appRater = new AppRater(appContext);
								appRater.onSignificantEvent(true);
							}
							// Both buttons are disabled once a request is sent, so a second tap
							// cannot send another.
							favoriteButton.setEnabled(false);
							addToPlaylistButton.setEnabled(false);

						} else {
							// When offline, no icon, count or request changes; only the message is
							// shown.
							AppUtils.showOfflineMessage(getActivity());
						}
 
					}
				});
				
				titleView.setText(AppUtils.formatCount(trackDetails.getFavouriteCount()));
				onViewClicked(headerView);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		}
	}
	 
	/**
	 * The dialog is skipped when the activity is gone or finishing, or when there are no tracks.
	 */
	private void showPlaylistDialog(List<Track> tracks) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if ((tracks != null && tracks.size() > 0)) {
				PlaylistDialog playlistDialog = PlaylistDialog.newInstance(tracks, false, eventName);
				playlistDialog.show(fragmentManager, "PlaylistDialogFragment");
			}
		}
	}

 
	/**
	 * For example, year "2015", subtitle "S" and 12 tracks give "2015 | S | 12 songs"; a playlist
	 * gives "S | 12 songs".
	 */
	private String buildSetSubtitle(MediaSetDetails setDetails) {
		StringBuilder builder = new StringBuilder();
		if (setDetails.getReleaseYear() != null) {
			builder.append(setDetails.getReleaseYear()).append(" | ");
		}
		if(mediaItem.getMediaType() == MediaType.PLAYLIST){
			// Clearing happens before the subtitle is appended, so only the year is dropped.
			builder.delete(0, builder.length());
		}
		if (setDetails.getSubtitle() != null) {
			builder.append(setDetails.getSubtitle()).append(" | ");
		}
		builder.append(setDetails.getNumberOfTracks()).append(" songs");

		return builder.toString();
	}
	
	/**
	 * 1 marks a favourite and 0 a non-favourite; any other value leaves the icons and selection as
	 * they are.
	 */
	private void setFavouriteState(int starValue) {
		 if(starValue==1){
			artworkView.setImageDrawable(favoriteDrawable);
			favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
			favoriteIconTop.setImageResource(R.drawable.ic_favourite_outline_feel);
			favoriteButton.setSelected(true);
			addToPlaylistButton.setSelected(true);
		}else if(starValue==0){
			artworkView.setImageDrawable(backgroundDrawable);
			favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
			favoriteIconTop.setImageResource(R.drawable.ic_favourite_white);
			favoriteButton.setSelected(false);
			addToPlaylistButton.setSelected(false);
		}
		
	}
	
}
