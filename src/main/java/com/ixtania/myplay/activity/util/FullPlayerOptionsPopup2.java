package com.ixtania.myplay.activity.util;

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
 * Options popup for the full player, holding the single "Info" entry. Its header comes from the
 * current track. It is its own list click listener and can be its own popup dismiss listener.
 */
public class FullPlayerOptionsPopup2 extends BasePopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	/** View elements */
	private View popupView;
	private RelativeLayout scroller;
	private OnOptionSelectedListener optionListener;
	private OnOptionsDismissListener dismissListener;
	private boolean dismissed;
	private int popupType;
	private LayoutInflater inflater;
	/** Popup options */
	private String[] options = { "Info" };
	private int[] optionIcons = { R.drawable.icon_info_full_player_context_menu };
	private int selectedIndex = 0;
	int maxItems;
	String title = null;
	private ListView listView;
	OptionsAdapter adapter;
	Context context;

	public interface OnOptionSelectedListener {
		public void onOptionSelected(String option);
	}

	public interface OnOptionsDismissListener {
		public void onDismissed();
	}

	public FullPlayerOptionsPopup2(Context context) {
		this(context,1);
	}

	/**
	 * Type 0 picks the horizontal layout; any other value picks the full player settings layout.
	 * The one-argument constructor passes 1.
	 */
	public FullPlayerOptionsPopup2(Context context,int type) {
		super(context);
		this.context = context;
		popupType = type;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (popupType == 0) {
			initView(R.layout.popup_horizontal);
		} else {
			initView(R.layout.popup_vertical_fullplayer_setting);
		}
		// This is set after initView, so list and header setup run while maxItems is still 0.
		maxItems = 5;
	}

	public void initView(final int layoutId) {
		popupView = (ViewGroup) inflater.inflate(layoutId, null);
		listView = (ListView) popupView.findViewById(R.id.listview_hd_options);
		scroller = (RelativeLayout) popupView.findViewById(R.id.scroller);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setRootView(popupView);
		setupList();
		bindHeader();
	}

	/**
	 * Sets a special listener to be called when the popup menu is dismissed.
	 * 
	 * @param listener
	 */
	public void setDismissListener(OnOptionsDismissListener listener) {
		// Registering this class is what lets the popup window's own dismissal reach onDismiss
		// and, through it, the given listener.
		setOnDismissListener(this);
		dismissListener = listener;
	}

	/**
	 * Sets the popup menu listener.
	 * 
	 * @param listener
	 */
	public void setOptionListener(OnOptionSelectedListener listener) {
		optionListener = listener;
	}

	public void showAsDialog(final View anchorView) {
		try {
			preShow();
			/** Get the content view from the popup window. */
			final View contentView = popupWindow.getContentView();
			/** Implement a customized dialog. */
			dialog = new Dialog(context) {
				@Override
				public void dismiss() {
					/** Call the super to dismiss the dialog. */
					super.dismiss();
				}
			};
			if (animateDialog) {
				// requestFeature has to come before setContentView below, or the window throws.
				// That is why both calls sit ahead of it.
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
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
				public void onCancel(DialogInterface dialog) {
					/** Dismiss the dialog. */
					dialog.dismiss();
					// A cancel also dismisses the dialog, so the anchor is re-enabled by both
					// listeners; doing it twice does no harm.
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

		}
	}

	/**
	 * Sets the header from the currently playing media item, or hides it when
	 * there is none.
	 */
	void bindHeader() {
		MediaItem mediaItem = null;
		// There is no track when the player service is not running or nothing is loaded. The
		// header is then hidden.
		if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
			mediaItem = AppUtils.toMediaItem(PlayerService.instance.getCurrentTrack());
		}
		if (mediaItem == null) {
			popupView.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		} else {
			setHeader(popupView, mediaItem);
		}
	}

	void setupList() {
		adapter = new OptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * An implementation of
	 * {@link android.widget.PopupWindow.OnDismissListener} to perform tasks
	 * when the pop up is dismissed.
	 */
	@Override
	public void onDismiss() {
		if (!dismissed) {
			if (dismissListener != null) {
				dismissListener.onDismissed();
			}
		}
		try {
			// Once the adapter is detached the list shows nothing, so a reused instance needs
			// setupList again.
			listView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> analyticData = new HashMap<String, String>();
		analyticData.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), AnalyticsKeys.AnalyticsKey2.Fullplayer.toString());
		// The analytics value and the listener both get the raw string from options, not the
		// translated label on screen.
		analyticData.put(AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), options[position]);
		AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), analyticData);
		optionListener.onOptionSelected(options[position]);
		// onDismiss is called directly, so the dismiss listener fires and the adapter is detached
		// even when setDismissListener never registered this class with the popup.
		onDismiss();
		dismissPopup();
	}

	/**
	 * getView reads options and optionIcons at the same index, so the two arrays must stay the
	 * same length and order.
	 */
	public class OptionsAdapter extends BaseAdapter {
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
			OptionsViewHolder holder = new OptionsViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_options, parent, false);
				holder.label = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_option_item);
				convertView.setTag(holder);
			} else {
				holder = (OptionsViewHolder) convertView.getTag();
			}
			/** Set the text. */
			holder.label.setText(AppUtils.getLocalizedText(baseContext, options[position]));
			holder.icon.setImageResource(optionIcons[position]);
			/** Return the view. */
			return convertView;
		}
	}

	static class OptionsViewHolder {
		LanguageTextView label;
		ImageView icon;
	}
}
