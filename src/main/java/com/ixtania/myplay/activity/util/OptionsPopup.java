/*
 * Shows a plain list of string options, each with an optional icon, in a PopupWindow that drops
 * down below an anchor view, and reports the tapped option by label and by index. The constructor
 * inflates popup_vertical with its header hidden, attaches OptionsAdapter and registers the popup
 * as its own dismiss listener; showAt then displays it. A tap goes to the OptionSelectionListener
 * and closes the popup. onDismiss tells the DismissListener about the close while the selected
 * flag is unset.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

/**
 * Logic used for displaying popup with options to select.
 * 
 */
public class OptionsPopup  extends BasePopup implements ListView.OnItemClickListener, PopupWindow.OnDismissListener {

	private OptionSelectionListener optionListener;
	private String[] options;
	private int[] optionIcons;
	ListView listView;
	private boolean selected;
	private DismissListener dismissListener;

	

	/**
	 * Detaches the adapter after the optional callback; the try block keeps a failure in that
	 * detach from escaping the dismiss path.
	 */
	public void onDismiss() {
		if (!selected && dismissListener != null) dismissListener.onDismissed(); 
		try {
			
			listView.setAdapter(null);
	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// optionListener has no null check, so setOptionListener must be called before a row is
		// tapped. options[position] is reported first and the index second.
		optionListener.onOptionSelected(options[position]);
		optionListener.onOptionIndexSelected(position);
		dismissPopup();
	}

	/**
	 * Passes a null context to BasePopup and leaves options, optionIcons and listView null.
	 */
	protected OptionsPopup() {
		super(null);
	}

	/**
	 * A list of the options, each with its icon when optionIcons is given (null for none), that
	 * drops down from the view passed to showAt.
	 */
	public OptionsPopup(Activity activity, String[] options, int[] optionIcons, boolean animateDialog) {
		super(activity);
		this.options = options;
		this.optionIcons = optionIcons;
		this.animateDialog = animateDialog;
		View root = LayoutInflater.from(activity).inflate(R.layout.popup_vertical, null);
		root.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
		listView = (ListView) root.findViewById(R.id.listview_hd_options);
		listView.setAdapter(new OptionsAdapter());
		listView.setOnItemClickListener(this);
		setRootView(root);
		// Here the popup registers itself as its own dismiss listener in the constructor rather
		// than in a setter.
		setOnDismissListener(this);
	}

	public void setOptionListener(OptionSelectionListener optionListener) {
		this.optionListener = optionListener;
	}

	/** Shows the options below the anchor. */
	public void showAt(View anchor) {
		preShow();
		if (animateDialog) {
			// The animation style is set before showAsDropDown because a PopupWindow applies a new
			// animation style only the next time it is shown.
			popupWindow.setAnimationStyle(R.style.PopUpDialogAnimation);
		}
		popupWindow.showAsDropDown(anchor);
	}

	private class OptionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			// Unlike the other option adapters, getItem returns the label string rather than the
			// position.
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_options, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_option_item)).setText(options[position]);
			ImageView icon = (ImageView) convertView.findViewById(R.id.img_option_item);
			// Visibility is set in both branches so that a recycled row never keeps the icon state
			// of the row it last showed.
			if (optionIcons == null) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(optionIcons[position]);
			}
			return convertView;
		}
	}

	public interface OptionSelectionListener {
		public void onOptionSelected(String selection);
		public void onOptionIndexSelected(int index);
	}



	public interface DismissListener {
		public void onDismissed();
	}


}
