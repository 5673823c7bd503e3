/*
 * Builds the full player's settings popup, showing either as a popup or as a Dialog. The
 * constructor stores the context and flags, then initView inflates the layout. initView picks the
 * menu entries from two checks: whether the system audio-effect panel can be opened, and whether
 * the height is compact. It then attaches the adapter and shows a header for the track
 * PlayerService is playing. A click logs an analytics event through AnalyticsTracker.logEventData,
 * passes the option text and position to the MenuListener, then dismisses the popup.
 */
package com.ixtania.myplay.activity.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Popup listing the settings options of the full player.
 */
public class PlayerSettingsPopup extends BasePopup implements AdapterView.OnItemClickListener,
				PopupWindow.OnDismissListener {

	/**
	 * The listener of this popup window.
	 */
	private MenuListener			listener;

	private LayoutInflater			inflater;
	private RelativeLayout			scrollerLayout;
	ListView						listView;
	private int						maxItems;
	private int						mode;
	private String[]				menuItems;
	private int[]					menuIcons;
	private DismissListener			dismissListener;
	private View					popupContentView;
	private boolean					dismissed;
	private int						pendingIndex	= 0;
	boolean							isCompact		= false;
	String							selectedTitle	= null;
	View							anchorView;
	Context							context;

	/**
	 * Uses mode 1 when no mode is given.
	 */
	public PlayerSettingsPopup( Context context, View anchor, boolean isVideo, boolean isCompactHeight ) {
		this( context, 1, anchor, isVideo, isCompactHeight );
	}

	/**
	 * context and isCompact are assigned before initView because initView reads both; moving that
	 * call earlier would read null or stale values.
	 */
	public PlayerSettingsPopup( Context context, int mode, View anchor, boolean isVideo, boolean isCompactHeight ) {
		super( context );
		anchorView = anchor;
		this.context = context;
		this.mode = mode;
		isCompact = isCompactHeight;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		initView( R.layout.popup_vertical_fullplayer_setting, isVideo );

		maxItems = 5;
	}


	/**
	 * Returns true only on API 9 or later, and only when some activity resolves the audio-effect
	 * control panel intent. An exception is logged, and the method returns false.
	 */
	@TargetApi(9)
	private boolean isAudioEffectPanelAvailable() {
		boolean retval = false;
		try {
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
				Intent intent = new Intent( "android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL" );
				if ( baseContext.getPackageManager().resolveActivity( intent, 0 ) != null ) {
					retval = true;
				}
			}
		} catch ( Exception e ) {
			Logger.logException( e );
		}
		return retval;
	}

	public void initView( int resource, boolean isVideo ) {
		popupContentView = (ViewGroup) inflater.inflate( resource, null );
		listView = (ListView) popupContentView.findViewById( R.id.listview_hd_options );
		scrollerLayout = (RelativeLayout) popupContentView.findViewById( R.id.scroller );
		popupContentView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT ) );
		setRootView( popupContentView );
		String applyToAlbum = context.getString( R.string.full_player_setting_menu_Audio_Settings );
		String addToPlaylist = context.getString( R.string.full_player_setting_menu_Equalizer_Settings );
		String shareItem = context.getString( R.string.full_player_setting_menu_Sleep_Mode );
		String download = context.getString( R.string.full_player_setting_menu_Gym_Mode );
		context.getString( R.string.full_player_setting_menu_Download_Mp3 );
		// menuItems and menuIcons are parallel arrays, because the adapter indexes both by
		// position, so their lengths must match. The equalizer entry appears only when the panel
		// resolves, and compact height drops the gym entry. For example, a resolvable panel
		// without compact height gives four entries, and neither condition gives three.
		if ( isAudioEffectPanelAvailable() ) {
			if ( isCompact ) {
				menuItems = new String[] { applyToAlbum, addToPlaylist, shareItem };
				menuIcons = new int[] { R.drawable.icon_main_player_settings_grey, R.drawable.icon_main_player_audio_effect_grey,
								R.drawable.icon_main_player_sleep_grey };
			} else {
				menuItems = new String[] { applyToAlbum, addToPlaylist, shareItem, download };
				menuIcons = new int[] { R.drawable.icon_main_player_settings_grey, R.drawable.icon_main_player_audio_effect_grey,
								R.drawable.icon_main_player_sleep_grey, R.drawable.icon_main_player_gym_grey };
			}
		} else {
			if ( isCompact ) {
				menuItems = new String[] { applyToAlbum, shareItem };
				menuIcons = new int[] { R.drawable.icon_main_player_settings_grey, R.drawable.icon_main_player_sleep_grey };
			} else {
				menuItems = new String[] { applyToAlbum, shareItem, download };
				menuIcons = new int[] { R.drawable.icon_main_player_settings_grey, R.drawable.icon_main_player_sleep_grey,
								R.drawable.icon_main_player_gym_grey };
			}
		}

		// Must follow the array setup, because the adapter's getCount reads menuItems.length.
		setupAdapter();

		// Runs last, after popupContentView has been inflated, because it looks up the header view
		// inside it.
		showHeader();
	}

	/**
	 * Registers this popup as the dismiss listener, so dismissListener is reached through
	 * onDismiss.
	 */
	public void setDismissListener( DismissListener dismissListener ) {
		setOnDismissListener( this );
		this.dismissListener = dismissListener;
	}

	public class MenuAdapter extends BaseAdapter {

		int	selectedPosition	= 0;

		@Override
		public int getCount() {

			return menuItems.length;
		}

		@Override
		public Object getItem( int arg0 ) {

			return arg0;
		}

		@Override
		public long getItemId( int arg0 ) {

			return arg0;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent ) {
			// A recycled row reuses the holder stored in its tag. Only a new row inflates the
			// layout and looks up its views. The text shown is the localized form of the menu
			// string.
			ViewHolder holder = new ViewHolder();

			if ( convertView == null ) {
				convertView = LayoutInflater.from( context ).inflate( R.layout.list_item_options, parent, false );
				holder.optionText = (LanguageTextView) convertView.findViewById( R.id.tv_option_item );
				holder.optionIcon = (ImageView) convertView.findViewById( R.id.img_option_item );
				holder.iconLayout = (RelativeLayout) convertView.findViewById( R.id.rlIcons );
				convertView.setTag( holder );
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.optionText.setText( AppUtils.getLocalizedText( baseContext, menuItems[position] ) );
			holder.optionIcon.setImageResource( menuIcons[position] );
			return convertView;
		}

	}

	static class ViewHolder {
		LanguageTextView	optionText;
		ImageView			optionIcon;
		RelativeLayout		iconLayout;
	}

	public void setListener( MenuListener listener ) {
		this.listener = listener;
	}

	/**
	 * preShow prepares popupWindow, and its content view is moved into a Dialog instead of being
	 * shown as a popup. requestFeature runs before setContentView, which Android requires.
	 * Cancelling clears popupWindow, re-enables the anchor and calls onDismiss. A plain dismiss
	 * only re-enables the anchor. Any exception is swallowed, and then nothing is shown.
	 */
	public void showAsDialog( final View anchor ) {
		try {
			preShow();
			View contentView = popupWindow.getContentView();
			dialog = new Dialog( context ) {
				@Override
				public void dismiss() {
					super.dismiss();
				}
			};
			if ( animateDialog ) {
				dialog.getWindow().setWindowAnimations( R.style.PopUpDialogAnimation );
				dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
			}
			dialog.setContentView( contentView );
			dialog.setCancelable( true );
			dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
			dialog.show();

			dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					dialog.dismiss();
					popupWindow = null;
					anchor.setEnabled( true );
					onDismiss();
				}
			} );

			dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss( DialogInterface dialog ) {
					anchor.setEnabled( true );
					dialog.dismiss();
				}
			} );
		} catch ( Exception e ) {

		}
	}

	/**
	 * The header is hidden when there is no PlayerService instance or no current track. Otherwise
	 * it shows the current track converted to a MediaItem.
	 */
	void showHeader() {
		MediaItem medeaItem = null;
		if ( PlayerService.instance != null ) {
			medeaItem = PlayerService.instance.getCurrentTrack() == null ? null
							: AppUtils.toMediaItem( PlayerService.instance.getCurrentTrack() );
		}
		if ( medeaItem == null ) {
			popupContentView.findViewById( R.id.ll_popup_header ).setVisibility( View.GONE );
		} else {
			setHeader( popupContentView, medeaItem );
		}
	}

	public interface MenuListener {

		public void onOptionSelected2( String result );

		public void onPositionSelected( int position );

	}

	public interface DismissListener {
		public void onDismissed();
	}

	MenuAdapter		adapter;

	void setupAdapter() {
		adapter = new MenuAdapter();
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( this );
	}

	@Override
	public void onDismiss() {
		// The listener is notified unless dismissed is set. The adapter is then detached from the
		// list.
		if ( !dismissed && dismissListener != null ) {
			dismissListener.onDismissed();
		}
		try {
			this.listView.setAdapter( null );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the click with the full player as the source section and the unlocalized option text.
	 * setListener must have been called first, because listener is used without a null check.
	 * onDismiss is called directly before dismissPopup, so the dismiss listener is notified from
	 * this click as well.
	 */
	@Override
	public void onItemClick( AdapterView< ? > arg0, View view, int position, long arg3 ) {

		Map< String, String > params = new HashMap< String, String >();
		params.put( AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), AnalyticsKeys.AnalyticsKey2.Fullplayer.toString() );
		params.put( AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), menuItems[position] );
		AnalyticsTracker.logEventData( AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), params );

		listener.onOptionSelected2( menuItems[position] );
		listener.onPositionSelected( position );
		onDismiss();
		dismissPopup();
	}

}
