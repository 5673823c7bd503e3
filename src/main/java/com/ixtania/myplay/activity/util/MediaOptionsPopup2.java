package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

/**
 * A pop-up list of media options shown inside a dialog; in offline mode some options are shown as disabled.
 * 
 */
public class MediaOptionsPopup2 extends BasePopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	/**
	 * A listener for menu selection.
	 * 
	 */
	OptionListener optionListener;
	/**
	 * A listener for pop-up dismissed.
	 * 
	 */
	private DismissListener dismissListener;
	/** The pop-up view layout. */
	private View popupView;
	/** The pop-up view contents list. */
	ListView listView;
	/** The pop-up view scroller. */
	private RelativeLayout scroller;
	/** The layout inflater. */
	private LayoutInflater inflater;
	/** The option labels. */
	private String[] options;
	/** The option icons. */
	private int[] icons;
	/** The options adapter. */
	OfflineOptionsAdapter adapter;

	/** The layout style; 0 selects the horizontal layout. */
	private int layoutStyle;
	private int offset = 0;
	/** The source index passed back to the option listener. */
	private int sourceIndex = 0;
	/** Whether offline mode is enabled. */
	private boolean offlineMode = false;
	/** Whether the queue options are shown; also passed back to the option listener. */
	private boolean showQueue;
	String title = null;
	Activity activity;
	/** The media-item shown in the pop-up header. */
	private MediaItem mediaItem;
	/** A Boolean flag stating whether the dismiss listener should be suppressed. */
	private boolean suppressDismiss;
	/** show play next option */
	private boolean showPlayNext;
	/** Max visible items. */
	private int maxVisibleItems;
	private boolean showDelete;

	/**
	 * Instantiates a new media options popup.
	 * 
	 * @param activity
	 *            the activity
	 * @param layoutStyle
	 *            the layout style
	 * @param optionListener
	 *            the option listener
	 * @param sourceIndex
	 *            the source index passed back to the listener
	 * @param mediaItem
	 *            the media-item for the header, or null to hide it
	 */
	public MediaOptionsPopup2(Activity activity, int layoutStyle, OptionListener optionListener, boolean showQueue, boolean showPlayNext, int sourceIndex,
			boolean showDelete, MediaItem mediaItem) {
		super(activity);
		this.activity = activity;
		this.mediaItem = mediaItem;
		// Offline mode is read once, at construction. A later change of the preference does not
		// affect an open popup.
		offlineMode = DataManager.getInstance(activity).getAppPreferences().isOfflineMode();
		this.optionListener = optionListener;
		this.layoutStyle = layoutStyle;
		this.showQueue = showQueue;
		this.showPlayNext = showPlayNext;
		this.sourceIndex = sourceIndex;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showDelete = showDelete;
		// showQueue, showPlayNext, showDelete and activity are all assigned before this call,
		// because setupLayout builds the option list from them.
		if (layoutStyle == 0) {
			setupLayout(R.layout.popup_horizontal);
		} else {
			setupLayout(R.layout.popup_vertical);
		}
		this.maxVisibleItems = 5;
	}

	public MediaOptionsPopup2(Activity activity, OptionListener optionListener, boolean showQueue, boolean showPlayNext, int sourceIndex, boolean showDelete,
			MediaItem mediaItem) {
		this(activity, 1, optionListener, showQueue, showPlayNext, sourceIndex, showDelete, mediaItem);
	}

	/**
	 * Setup layout.
	 */
	public void setupLayout(int layoutId) {
		popupView = (ViewGroup) inflater.inflate(layoutId, null);
		this.listView = (ListView) popupView.findViewById(R.id.listview_hd_options);
		this.scroller = (RelativeLayout) popupView.findViewById(R.id.scroller);

		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setRootView(popupView);

		// showPlayNext wins over the other flags and gives 2 rows. showQueue with showDelete gives
		// 6 rows, showQueue alone gives 2, and showDelete alone gives 1. With no flags the list is
		// empty. The same position can mean different actions: index 0 is play-next, add-to-queue
		// or delete depending on the flags.
		if (showPlayNext) {
			options = new String[] { activity.getString(R.string.music_detial_3dot_for_playnext), activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue) };

			// icons must stay parallel to options: same length and same order.
			icons = new int[] { R.drawable.ic_next, R.drawable.ic_add_to_queue };

		} else if (showQueue) {

			if (showDelete) {
				options = new String[] { activity.getString(R.string.music_detial_3dot_for_playnext), activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
						activity.getString(R.string.more_menu_add_to_playlist), activity.getString(R.string.music_detial_3dot_for_viewalbum),
						activity.getString(R.string.media_details_custom_dialog_long_click_view_details), activity.getString(R.string.media_details_custom_dialog_long_click_delete) };

				icons = new int[] { R.drawable.ic_next, R.drawable.ic_add_to_queue, R.drawable.ic_add_to_playlist_new, R.drawable.ic_albums, R.drawable.ic_view_detail, R.drawable.ic_trash };
			} else {

				options = new String[] { activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
						activity.getString(R.string.media_details_custom_dialog_long_click_view_details) };

				icons = new int[] { R.drawable.ic_add_to_queue, R.drawable.ic_view_detail };

			}

		} else if (showDelete) {

			options = new String[] { activity.getString(R.string.media_details_custom_dialog_long_click_delete) };
			icons = new int[] { R.drawable.ic_trash };

		} else {

			// Empty arrays produce a list with zero rows. The header is still bound if mediaItem
			// is non-null.
			options = new String[] {};
			icons = new int[] {};

		}

		setupList();
		bindHeader();
	}

	/**
	 * Adds a dismiss listener.
	 * 
	 * @param dismissListener
	 *            the dismiss listener
	 */
	public void setDismissListener(DismissListener dismissListener) {
		setOnDismissListener(this);
		this.dismissListener = dismissListener;
	}

	void bindHeader() {
		if (mediaItem == null) {

			popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		} else {
			// populate the pop-up view header.
			setHeader(popupView, mediaItem);
		}
	}

	/**
	 * Sets up the options list.
	 */
	void setupList() {

		adapter = new OfflineOptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(MediaOptionsPopup2.this);
	}

	/**
	 * A listener for pop-up dismissed.
	 * 
	 */
	public interface DismissListener {
		/** On the pop-up dismissed. */
		void onDismissed();
	}

	/**
	 * Implementing this interface will tell the handling class which option was selected.
	 * 
	 */
	public interface OptionListener {

		/**
		 * Called when a menu option is selected.
		 */
		void onOptionSelected(int optionIndex, int sourceIndex, String option, boolean fromQueue);
	}

	/** The adapter for options list. */
	public class OfflineOptionsAdapter extends BaseAdapter {
		/** Current selected option. */
		int selectedIndex = 0;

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
			/* THe pattern for optimized list is to use the ViewHolder */
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_options_offline, parent, false);
				holder.label = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_option_item);
				holder.disabledOverlay = (LinearLayout) convertView.findViewById(R.id.llDisableView);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.rlmain);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String option = options[position];

			// In offline mode rows are matched by their label text against string resources.
			// Changing a label resource changes which rows appear disabled.
			if (offlineMode) {
				if (option.equals(activity.getString(R.string.general_download))) {

					holder.disabledOverlay.setVisibility(View.VISIBLE);
					// Every branch sets both the background and the overlay visibility. Rows are
					// recycled, so an unset overlay would keep a previous row's disabled look.
					holder.background.setBackgroundColor(Color.WHITE);
				} else if (option.equals(activity.getString(R.string.media_details_custom_dialog_long_click_view_details))) {

					holder.background.setBackgroundColor(Color.WHITE);
					holder.disabledOverlay.setVisibility(View.VISIBLE);
				} else if (option.equals(activity.getString(R.string.music_detial_3dot_for_viewalbum))) {

					holder.background.setBackgroundColor(Color.WHITE);
					holder.disabledOverlay.setVisibility(View.VISIBLE);
				}

				else if (option.equals(activity.getString(R.string.more_menu_add_to_playlist))) {

					holder.background.setBackgroundColor(Color.WHITE);
					holder.disabledOverlay.setVisibility(View.VISIBLE);
				} else {
					// Rows not matched above get the normal theme selector with the overlay
					// hidden, the same as in online mode.
					if (AppPreferences.getInstance(activity).isDarkTheme()) {
						holder.background.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector_dark);
					} else {
						holder.background.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector);
					}
					holder.disabledOverlay.setVisibility(View.GONE);
				}

			} else {
				if (AppPreferences.getInstance(activity).isDarkTheme()) {
					holder.background.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector_dark);
				} else {
					holder.background.setBackgroundResource(R.drawable.background_media_details_long_press_menu_item_selector);
				}
				holder.disabledOverlay.setVisibility(View.GONE);
			}

			holder.label.setText(AppUtils.getLocalizedText(activity, option));
			holder.icon.setImageResource(icons[position]);
			return convertView;
		}
	}

	/**
	 * A static ViewHolder class for optimized ListView.
	 * 
	 */
	static class ViewHolder {
		/** The text label of the list item. */
		LanguageTextView label;
		/** The ImageView icon of the list item. */
		ImageView icon;

		LinearLayout disabledOverlay;
		RelativeLayout background;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.logMessage("onItemClick");
		// The popup is hidden before the listener runs, the reverse of TrackOptionsPopup.
		dismissPopup();
		// The listener receives the position, the sourceIndex passed to the constructor, the
		// label, and showQueue as fromQueue. Because positions shift with the flags, the label is
		// the stable way to identify the option.
		this.optionListener.onOptionSelected(position, sourceIndex, options[position], showQueue);
	}

	@Override
	public void onDismiss() {

		if (!suppressDismiss) {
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

	public void showPopup(final View anchor) {

		try {
			preShow();

			View windowView = popupWindow.getContentView();

			// The dialog is built on the activity passed to the constructor.
			dialog = new Dialog(activity) {
				@Override
				public void dismiss() {
					super.dismiss();
				}
			};
			if (animateDialog) {
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setContentView(windowView);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow = null;
					anchor.setEnabled(true);
					onDismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					anchor.setEnabled(true);
					dialog.dismiss();
				}
			});
		} catch (Exception ex) {
			// Any failure while building or showing the dialog is only logged, so the popup simply
			// does not appear.
			Logger.logException(ex);
		}

	}

}
