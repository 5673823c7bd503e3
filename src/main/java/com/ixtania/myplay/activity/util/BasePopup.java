/*
 * Holds one root view and a PopupWindow around it, with the dialog and flags a subclass uses to
 * show it. setRootView and setOnDismissListener write into the window when one exists, and preShow
 * applies them again. So a window a subclass cleared to null and preShow made again still gets
 * both. setHeader fills the shared header row from a MediaItem.
 */
package com.ixtania.myplay.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.vvproduction.jiosaavn.R;

/**
 * Base of the option popups. The subclass sets its root view; preShow wraps it in a PopupWindow
 * whose content view the subclass then shows inside its own dialog.
 */
public class BasePopup {

	/** The window holding the root view; a subclass clears it when its dialog is cancelled. */
	protected PopupWindow popupWindow;

	/** The dialog a subclass shows the root view in. */
	protected Dialog dialog;

	/** Whether the dialog opens and closes with the popup animation. */
	protected boolean animateDialog = true;

	/** The context the popup was made with. */
	protected Context baseContext;

	/** True from preShow until dismissPopup. */
	protected boolean isVisible;

	private View rootView;

	private PopupWindow.OnDismissListener dismissListener;

	public BasePopup(Context context) {
		this.baseContext = context;
		this.popupWindow = new PopupWindow();
	}

	/** The view the popup shows. */
	public void setRootView(View rootView) {
		this.rootView = rootView;
		// With no window, the view is only stored and is set on the window that preShow makes.
		if (popupWindow != null) {
			popupWindow.setContentView(rootView);
		}
	}

	/** Builds the window around the root view, so that its content view can be shown. */
	protected void preShow() {
		// a view shown before still sits in the previous dialog's frame
		if (rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// A window cleared by a subclass is made again here, and the stored view and dismiss
		// listener are set on it below.
		if (popupWindow == null) {
			popupWindow = new PopupWindow();
		}
		popupWindow.setContentView(rootView);
		// Wrap-content in both directions sizes the window to the root view itself.
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(dismissListener);
		isVisible = true;
	}

	/** Closes the dialog and the window. */
	public void dismissPopup() {
		// The flag is cleared before either dismiss, so a dismiss listener run by the window
		// already sees false.
		isVisible = false;
		// Only a showing dialog is dismissed; the window's dismiss is called whenever a window
		// exists.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/** The listener told when the window is dismissed. */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		// The listener is also kept in a field so preShow can put it on any window made later.
		this.dismissListener = listener;
		if (popupWindow != null) {
			popupWindow.setOnDismissListener(listener);
		}
	}

	/** Shows the item's art, title and subtitle in the header of the given popup view. */
	protected void setHeader(View root, MediaItem mediaItem) {
		View header = root.findViewById(R.id.ll_popup_header);
		header.setVisibility(View.VISIBLE);
		TextView title = (TextView) root.findViewById(R.id.tv_popup_header_title);
		TextView subtitle = (TextView) root.findViewById(R.id.tv_popup_header_subtitle);
		ImageView image = (ImageView) root.findViewById(R.id.iv_popup_header_image);
		title.setText(mediaItem.getTitle());
		String line = mediaItem.getSubtitle();
		// An empty or missing subtitle falls back to the album name; if that is empty too, the
		// subtitle view is hidden rather than left blank.
		if (line == null || line.length() == 0) {
			line = mediaItem.getAlbumName();
		}
		subtitle.setText(line);
		subtitle.setVisibility(line == null || line.length() == 0 ? View.GONE : View.VISIBLE);
		ImageLoader.getInstance(baseContext).loadImage(mediaItem.getImageUrl(), image,
				R.drawable.background_home_tile_album_default);
	}
}
