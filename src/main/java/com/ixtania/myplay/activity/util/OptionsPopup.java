package com.ixtania.myplay.activity.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Logic used for displaying popup with options to select.
 * 
 */
public class OptionsPopup  extends BasePopup implements ListView.OnItemClickListener, PopupWindow.OnDismissListener {

	private OptionSelectionListener optionListener;
	private String[] options;
	ListView listView;
	private boolean selected;
	private DismissListener dismissListener;

	

	public void onDismiss() {
		// The listener is told only when the popup closes with selected false, and the adapter is
		// then detached.
		if (!selected && dismissListener != null) dismissListener.onDismissed(); 
		try {
			
			listView.setAdapter(null);
	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * options and optionListener must be set before any click. position is an index into options.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		optionListener.onOptionSelected(options[position]);
		optionListener.onOptionIndexSelected(position);
		dismiss();
	}

	protected OptionsPopup() {
		super(null);
	}

	public interface OptionSelectionListener {
		public void onOptionSelected(String selection);
		public void onOptionIndexSelected(int index);
	}



	public interface DismissListener {
		public void onDismissed();
	}


}
