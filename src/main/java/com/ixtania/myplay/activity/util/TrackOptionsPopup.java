package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

/**
 * A pop-up list of options for a track, shown inside a dialog.
 * 
 */
public class TrackOptionsPopup extends BasePopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	/**
	 * A listener for menu selection.
	 * 
	 */
	private OptionListener optionListener;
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
	OptionsAdapter adapter;
	/** The supporting context. */
	Context context;
	/** The layout style; 0 selects the horizontal layout. */
	private int layoutStyle;
	private int offset = 0;
	String title = null;
	/** The track the options refer to. */
	Track track;
	/** The media-item shown in the pop-up header. */
	private MediaItem mediaItem;
	/** A Boolean flag stating whether the dismiss listener should be suppressed. */
	private boolean suppressDismiss;
	/** Max visible items. */
	private int maxVisibleItems;

	/**
	 * Instantiates a new track options popup.
	 * 
	 * @param context
	 *            the context
	 * @param layoutStyle
	 *            the layout style
	 * @param options
	 *            the option labels
	 * @param icons
	 *            the option icons
	 * @param track
	 *            the track
	 * @param mediaItem
	 *            the media-item for the header, or null to hide it
	 */
	public TrackOptionsPopup(Context context, int layoutStyle, String[] options, int[] icons, Track track, MediaItem mediaItem) {
		// Every field that setupLayout reads (inflater, options, icons, mediaItem) is assigned
		// before the layout call below; moving those assignments after it would build the list and
		// header from null values.
		super(context);

		this.mediaItem = mediaItem;
		this.context = context;
		this.layoutStyle = layoutStyle;
		this.track = track;
		this.icons = icons;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.options = options;

		if (layoutStyle == 0) {
			setupLayout(R.layout.popup_horizontal);
		} else {
			setupLayout(R.layout.popup_vertical);
		}
		maxVisibleItems = 5;
	}

	/**
	 * Layout style 1 selects the vertical layout.
	 */
	public TrackOptionsPopup(Context context, String[] options, int[] icons, Track track, MediaItem mediaItem) {
		this(context, 1, options, icons, track, mediaItem);
	}

	/**
	 * Setup layout.
	 */
	public void setupLayout(int layoutId) {
		// Inflated with no parent, so the root gets no layout params from XML; they are set
		// explicitly below.
		popupView = (ViewGroup) inflater.inflate(layoutId, null);
		this.listView = (ListView) popupView.findViewById(R.id.listview_hd_options);
		this.scroller = (RelativeLayout) popupView.findViewById(R.id.scroller);

		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setRootView(popupView);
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
		// Registers this popup with the base class on every call, so onDismiss can run and forward
		// to dismissListener.
		setOnDismissListener(this);
		this.dismissListener = dismissListener;
	}

	/**
	 * Adds a options listener.
	 * 
	 * @param optionListener
	 *            the options listener
	 */
	public void setOptionListener(OptionListener optionListener) {
		this.optionListener = optionListener;
	}

	public void showPopup(final View anchor) {

		try {
			// preShow is called before popupWindow is read. The content view is then moved
			// into a Dialog instead of a PopupWindow.
			preShow();

			View windowView = popupWindow.getContentView();

			dialog = new Dialog(context) {

				@Override
				public void dismiss() {
					super.dismiss();

				}

			};
			if (animateDialog) {
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				// requestFeature must come before setContentView, or Android throws at runtime.
				// Keep this block above the content call.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			dialog.setContentView(windowView);
			dialog.setCancelable(true);
			// A transparent window background lets only the popup layout's own background show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
			// A cancel (back key or outside touch) re-enables the anchor, clears popupWindow and calls
			// onDismiss, which notifies dismissListener and detaches the adapter.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow = null;
					anchor.setEnabled(true);
					onDismiss();
				}
			});
			// A plain dismiss only re-enables the anchor. It does not call this popup's onDismiss.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					anchor.setEnabled(true);
					dialog.dismiss();
				}
			});
		} catch (Exception ex) {

		}

	}

	void bindHeader() {
		// A null mediaItem hides the header row entirely.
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

		adapter = new OptionsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(TrackOptionsPopup.this);
	}


	public interface DismissListener {
		/**
		 * On the pop-up dismissed.
		 */
		void onDismissed();
	}

	/**
	 * Implementing this interface will tell the handling class which option was selected.
	 * 
	 */
	public interface OptionListener {

		/**
		 * Called with the label of the selected option.
		 */
		void onOptionNameSelected(Track trackItem, String optionName);

		/**
		 * Called with the index of the selected option.
		 */
		void onOptionIndexSelected(Track trackItem, int optionIndex);
	}

	/**
	 * The adapter for options list.
	 * 
	 */
	public class OptionsAdapter extends BaseAdapter {
		/** Current selected option. */
		int selectedIndex = 0;

		@Override
		public int getCount() {
			// options must be non-null. icons must be at least as long, because getView indexes
			// both by the same position.
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is just the position. Labels and icons are read from the arrays by index.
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
				// A new holder is stored only for freshly inflated rows. Recycled rows reuse the
				// holder kept in their tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_options, parent, false);
				holder.label = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_option_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(AppUtils.getLocalizedText(context, options[position]));

			holder.icon.setImageResource(icons[position]);
			return convertView;
		}
	}

	/**
	 * A static ViewHolder class for optimized ListView.
	 */
	static class ViewHolder {
		/** The text label of the list item. */
		LanguageTextView label;
		/** The ImageView icon of the list item. */
		ImageView icon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// optionListener must be set before any click, or this throws. The name callback runs
		// before the index callback, and the popup is hidden only after both return.
		this.optionListener.onOptionNameSelected(track, options[position]);
		this.optionListener.onOptionIndexSelected(track, position);
		dismissPopup();
	}

	@Override
	public void onDismiss() {
		// dismissListener fires unless suppressDismiss is set.
		if (!suppressDismiss) {
			if (dismissListener != null) {
				dismissListener.onDismissed();
			}
		}

		try {

			// After this the list has no adapter, so setupList must run again before the same
			// popup is shown a second time.
			listView.setAdapter(null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
