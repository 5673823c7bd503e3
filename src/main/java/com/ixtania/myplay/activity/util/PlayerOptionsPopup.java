/*
 * Shows a small full-player settings menu as a dialog with one or two fixed rows and hands the
 * tapped row's label to an ItemSelectedListener. The constructor sets singleOption before
 * inflating, because inflateLayout reads it to fill the parallel label and icon arrays that the
 * adapter and onItemClick index by row position. Rows are built once, at construction, and
 * showPopup only moves the prepared window content into a Dialog. setItemSelectedListener must be
 * called before a row is tapped, since onItemClick calls it without a null check.
 */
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
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

public class PlayerOptionsPopup extends BasePopup implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener{
	
	private RelativeLayout scrollerLayout;
	private LayoutInflater inflater;
	Context context;
	private View popupView;
	
	private DismissListener dismissListener;
	
	private int itemLimit;
	
	private boolean dismissing;
	
	private int layoutType;
	
	private int displayMode = 0;
	
	private MediaItem mediaItem;
	
	/**
	 * Parallel arrays of equal length; index i gives row i's label and icon.
	 */
	private String[] optionLabels;
	private int[] optionIcons;
	
	OptionsAdapter optionsAdapter;
	
	ListView optionsList;
	
	String label = null;
	
	private ItemSelectedListener itemSelectedListener;
	
	/**
	 * Zero for layoutType inflates popup_horizontal; any other value inflates the full-player
	 * vertical layout.
	 */
	public PlayerOptionsPopup(Context context, int layoutType, boolean singleOption, MediaItem mediaItem) {
		super(context);
		
		this.mediaItem = mediaItem;
		this.context = context;
		this.layoutType = layoutType;
		this.singleOption = singleOption;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (this.layoutType == 0)		
		{
			inflateLayout(R.layout.popup_horizontal);
		}
		else	
		{
			inflateLayout(R.layout.popup_vertical_fullplayer_setting);
		}
		
		itemLimit = 5;
	}
	
	boolean singleOption;
	
	/**
	 * The argument is a layout resource id, not the mode held in the field of the same name.
	 */
	public void inflateLayout(int layoutType){
		popupView = (ViewGroup) inflater.inflate(layoutType, null);
		optionsList = (ListView) popupView.findViewById(R.id.listview_hd_options);
		scrollerLayout = (RelativeLayout) popupView.findViewById(R.id.scroller);
		
		
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setRootView(popupView);
		
		context.getString(R.string.video_player_setting_menu_comments);
		context.getString(R.string.video_player_setting_menu_share);
		context.getString(R.string.video_player_setting_menu_Download_mp4);
		String trend_label = context.getString(R.string.full_player_setting_menu_Trend_This);
		String view_album_label = context.getString(R.string.music_detial_3dot_for_viewalbum);
		
		// A single-option menu has just the trend row; otherwise view album is row 0 and trend row
		// 1, so tapping index 1 delivers the trend label.
		if(singleOption)
		{
			optionLabels = new String[]{trend_label};
			optionIcons = new int[]{R.drawable.icon_general_download_grey_mp4_gray};
				
		}
		else
		{
			optionLabels = new String[]{view_album_label, trend_label};
			optionIcons = new int[]{R.drawable.ic_albums, R.drawable.icon_media_details_trend_grey};
				
		}
		setupList();
		bindHeader();
	}
	
	public void setDismissListener(DismissListener dismissListener) {
		setOnDismissListener(this);
		this.dismissListener = dismissListener;
	}
	
	public void setItemSelectedListener(ItemSelectedListener listener){
		this.itemSelectedListener = listener;
	}
	
	/**
	 * Uses the rows built at construction; any exception is discarded without logging.
	 */
	public void showPopup(final View anchor) {
		try
		{
			preShow();
			final View contentView = popupWindow.getContentView();
			dialog = new Dialog(context) {
				@Override
				public void dismiss() {
					super.dismiss();
				}
			};
			
			if (animateDialog)
			{
				dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
				// requestFeature must precede setContentView on the dialog window.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			
			dialog.setContentView(contentView);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.show();
			
			// Cancelling clears popupWindow rather than dismissing it, then re-enables the anchor
			// and runs onDismiss.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					popupWindow = null;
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
		}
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
	
	@Override
	public void onDismiss() {
		if (!dismissing && dismissListener != null)
			dismissListener.onDismiss();
		
		try{
			optionsList.setAdapter(null);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The raw label from optionLabels is delivered, so callers match it against the same
		// string resources.
		itemSelectedListener.onItemSelected(optionLabels[position]);
		
		dismissPopup();
		
	}
	
	public class OptionsAdapter extends BaseAdapter{
		
		int index = 0;

		@Override
		public int getCount() {
			return optionLabels.length;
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
			
			viewHolder.label.setText(AppUtils.getLocalizedText(baseContext, optionLabels[position]));
			viewHolder.icon.setImageResource(optionIcons[position]);
			
			viewHolder.cacheProgress.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			
			return convertView;
		}
			
		
	}
	
	static class ViewHolder {
		LanguageTextView label;
		ImageView icon;
		CustomCacheStateProgressBar cacheProgress;
	}
	
public interface DismissListener {
		
		public void onDismiss();
	}
/**
 * Receives the unlocalized label; only the displayed text goes through AppUtils.getLocalizedText.
 */
public interface ItemSelectedListener{
		
		public void onItemSelected(String label);
	}
}
