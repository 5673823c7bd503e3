/*
 * Shows a no-title dialog that asks the user to log in. Its text comes from setParams, which must
 * run before the view is created because the arguments bundle stays empty. onCreateView renders
 * the title and button caption as HTML, turns the body's "@@@"-marked text into a link, and
 * applies the optional button colour and icon. The main button and that link both dismiss the
 * dialog and then start LoginActivity with the extra is_from_mi_login set to true; the skip view
 * only dismisses. Every dismissal is forwarded to the listener given to setDismissListener.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

public class MiLoginDialog extends DialogFragment {

	/**
	 * Used only to gate the icon load in onCreateView: with a null context no image request is
	 * made.
	 */
	Context context;
	String titleText;
	String bodyText;
	String buttonColor;
	String buttonTitle;
	String message;
	String iconUrl;
	
	/**
	 * Returns a dialog with an empty arguments bundle; its content is supplied afterwards through
	 * setParams.
	 */
	public static MiLoginDialog newInstance() {
		MiLoginDialog frag = new MiLoginDialog();
	    Bundle args = new Bundle();
	    frag.setArguments(args);
	    return frag;
	}
	
	/**
	 * A launch failure is logged rather than thrown, so the click handlers that call this after
	 * dismiss still return normally.
	 */
	private void openLogin() {
		try {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.putExtra("is_from_mi_login", true);
			startActivity(intent);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	public void setParams(Context context, String title, String body, String buttonColor, String muiltileMsg, String buttonTitle, String iconUrl) {
		this.context = context;
		this.titleText = title;
		this.bodyText = body;
		this.buttonColor = buttonColor;
		this.message = muiltileMsg;
		this.buttonTitle = buttonTitle;
		this.iconUrl = iconUrl;
	}
	
	private DialogInterface.OnDismissListener dismissListener;
	
	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * Handles the replacement of the span with one that opens the login screen.
	 */
	protected void replaceLinkSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
		// Range and flags are read before the URL span is removed, so the replacement covers
		// exactly the characters the link covered and keeps its styling.
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);

		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Logger.logMessage("Clicked on :::::: " + span);
				dismiss();
				openLogin();
			}
		};
		// The URL span is removed so that a tap runs only the login action below instead of
		// opening its href.
		strBuilder.removeSpan(span);
		strBuilder.setSpan(clickable, start, end, flags);
	}

	/**
	 * Turns the text between the first two "@@@" markers into a link that opens the login screen.
	 */
	protected void setHtmlText(TextView textView, String string) {
		try {
			if (!TextUtils.isEmpty(string)) {
				// Example: "Tap @@@here@@@ to log in" becomes "Tap <a href=...>here</a> to log
				// in", giving one URL span over "here". Any markers after the first two stay as
				// literal "@@@" text.
				string = string.replaceFirst("@@@", "<a href=\"http://www.musicservice.example\">");
				string = string.replaceFirst("@@@", "</a>");
				Spanned span = Html.fromHtml(string);
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(span);
				// An anchor already present in the body's HTML also yields a URL span here, and
				// each one is turned into the same login link.
				URLSpan[] urls = strBuilder.getSpans(0, span.length(), URLSpan.class);
				for (URLSpan span1 : urls) {
					replaceLinkSpan(strBuilder, span1);
				}
				textView.setText(strBuilder);
				// LinkMovementMethod delivers taps to the ClickableSpan; without it the link text
				// would not react.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_MI_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_mi_account, container);
		
		if (!TextUtils.isEmpty(titleText)) {
			TextView title = (TextView) v.findViewById(R.id.title_text1);
			title.setText(Html.fromHtml(titleText));
		}
		
		TextView body = (TextView) v.findViewById(R.id.title_text2);
		setHtmlText(body, bodyText);
		
		// buttonColor must be text that Color.parseColor accepts, for example "#FF6600".
		if (!TextUtils.isEmpty(buttonColor)) {
			View buttonView = v.findViewById(R.id.login_button_xiaomi);
			buttonView.setBackgroundColor(Color.parseColor(buttonColor));
		}
		
		if (!TextUtils.isEmpty(buttonTitle)) {
			TextView buttonTitle = (TextView) v.findViewById(R.id.login_button_mi_title);
			buttonTitle.setText(Html.fromHtml(this.buttonTitle));
		}
		
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageView miIcon = (ImageView) v.findViewById(R.id.mi_icon);

			ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
			imageLoader.cancelLoad(miIcon);
			// The image is requested only when setParams also supplied a non-null context; the URL
			// checks here repeat the outer test.
			if (context!=null && iconUrl!=null && !TextUtils.isEmpty(iconUrl)) {
				imageLoader.loadImage(null, iconUrl, miIcon,
						R.drawable.bg_icon_mi);
			}
		}

		// Theme implementation here
		AppUtils.applyTheme(v, getActivity());
		
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Dismissal is requested before LoginActivity is started, in the same order the body link
		// uses.
		v.findViewById(R.id.login_button_xiaomi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				openLogin();
			}
		});
		
		v.findViewById(R.id.title_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return v;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// super.onDismiss runs first; the listener then receives the same DialogInterface, and a
		// missing listener is skipped.
		super.onDismiss(dialog);
		if(dismissListener != null){
			dismissListener.onDismiss(dialog);
		}
	}

}
