/*
 * Shows a list of options for one media item inside a Dialog, with a header built from that item,
 * and reports the tapped option by label and by index. The constructor stores the labels, icons,
 * source section and item, then setupView inflates the vertical layout, attaches
 * FullPlayerOptionsAdapter and binds the header. showAt moves the popup's content view into a
 * Dialog. A tap runs onItemClick, which logs an analytics event, calls the OptionSelectionListener
 * and closes the popup. Cancelling the dialog runs onDismiss instead, so the DismissListener can
 * hear that the popup closed.
 */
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
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.Map;

public class FullPlayerOptionsPopup extends BasePopup implements ListView.OnItemClickListener, PopupWindow.OnDismissListener {
    private LayoutInflater inflater;
    private int layoutMode;
    private View contentLayout;
    ListView listView;
    private RelativeLayout scroller;
    FullPlayerOptionsAdapter adapter;
    /**
     * optionLabels and optionIcons are parallel arrays: optionIcons[i] is drawn beside
     * optionLabels[i], so when icons are given there must be at least one per label, while a null
     * icons array hides the icon on every row.
     */
    private String[] optionLabels;
    private int[] optionIcons;
    private OptionSelectionListener optionListener;
    private boolean itemSelected;
    private FullPlayerOptionsPopup.DismissListener dismissListener;
    String title = null;
    Context context;
    private int visibleCount;
    private int selectedPosition = 0;
    private MediaItem mediaItem;
    String sourceSection;

    public FullPlayerOptionsPopup(Context context, String[] optionLabels, int[] optionIcons, String sourceSection, MediaItem mediaItem) {
        super(context);
        this.context = context;
        // layoutMode is fixed to 1 here, so the branch below always picks
        // popup_vertical_fullplayer_setting.
        this.layoutMode = 1;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourceSection = sourceSection;
        this.optionLabels = optionLabels;
        this.optionIcons = optionIcons;
        this.visibleCount = 5;
        this.mediaItem = mediaItem;
        // mediaItem and inflater are assigned above because setupView inflates with inflater and
        // bindHeader reads mediaItem.
        if (this.layoutMode == 0)
            this.setupView(R.layout.popup_horizontal);
        else
            this.setupView(R.layout.popup_vertical_fullplayer_setting);
    }

    /**
     * Inflates the given layout, finds the list and scroller in it, registers it as the popup's
     * root view, and then fills the list and the header.
     */
    public void setupView(int layoutResource) {
        contentLayout = (ViewGroup) inflater.inflate(layoutResource, null);
        listView = (ListView) contentLayout.findViewById(R.id.listview_hd_options);
        scroller = (RelativeLayout) contentLayout.findViewById(R.id.scroller);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setRootView(this.contentLayout);
        setupList();
        bindHeader();
    }

    public void setOptionListener(OptionSelectionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Besides storing the callback, this hands the popup itself to setOnDismissListener as the
     * PopupWindow.OnDismissListener, so onDismiss is wired only when a dismiss callback is asked
     * for.
     */
    public void setDismissListener(FullPlayerOptionsPopup.DismissListener listener) {
        setOnDismissListener(this);
        this.dismissListener = listener;
    }

    /**
     * Shows the popup's content view inside a Dialog rather than showing the PopupWindow itself;
     * any exception while building or showing it is logged instead of propagating.
     */
    public void showAt(final View anchor) {
        try {
            preShow();
            View v = popupWindow.getContentView();
            dialog = new Dialog(context) {
                @Override
                public void dismiss() {
                    super.dismiss();
                }
            };
            if (animateDialog) {
                dialog.getWindow().setWindowAnimations(R.style.PopUpDialogAnimation);
                // requestFeature has to be called before setContentView, because Android rejects
                // it once content has been added, so this block must stay above setContentView.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setContentView(v);
            dialog.setCancelable(true);
            // A transparent window background lets the inflated layout's own background show in
            // place of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
            // A cancel, such as Back on this cancelable dialog, drops the popupWindow reference,
            // re-enables the anchor and runs onDismiss, so the dismiss callback and the adapter
            // detach still happen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    popupWindow = null;
                    anchor.setEnabled(true);
                    onDismiss();
                }
            });
            // Every dismissal, whether after a cancel or a selection, re-enables the anchor view.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    anchor.setEnabled(true);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Hides the header row when no MediaItem was passed; otherwise setHeader fills it from the
     * item.
     */
    void bindHeader() {
        if (mediaItem == null)
            contentLayout.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        else
            setHeader(contentLayout, mediaItem);
    }

    void setupList() {
        adapter = new FullPlayerOptionsPopup.FullPlayerOptionsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Notifies the DismissListener only while itemSelected is false, then detaches the adapter;
     * the try block keeps a failure in that detach from escaping the dismiss path.
     */
    @Override
    public void onDismiss() {
        if (!itemSelected && dismissListener != null)
            dismissListener.onDismissed();
        try {
            listView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * position indexes straight into optionLabels, so tapping the third row logs and reports
     * optionLabels[2] and then the index 2. optionListener has no null check, so setOptionListener
     * must be called before any row can be tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
        eventParams.put(AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), optionLabels[position]);
        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), eventParams);

        optionListener.onOptionSelected(optionLabels[position]);
        optionListener.onOptionIndexSelected(position);
        // onDismiss is called directly so that the dismiss callback and the adapter detach run
        // before dismissPopup closes the popup.
        onDismiss();
        dismissPopup();
    }

    /**
     * Rows map one to one onto optionLabels; getItem and getItemId both return the position itself
     * rather than the label.
     */
    public class FullPlayerOptionsAdapter extends BaseAdapter {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call, but a recycled row swaps it for the holder in its
            // tag, so the view lookups run only when a row is first inflated.
            FullPlayerOptionsPopup.FullPlayerViewHolder viewHolder = new FullPlayerOptionsPopup.FullPlayerViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_options_fullplayer, parent, false);
                viewHolder.textView = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_option_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FullPlayerOptionsPopup.FullPlayerViewHolder) convertView.getTag();
            }


            viewHolder.textView.setText(AppUtils.getLanguageText(isVisible, optionLabels[position]));
            if (optionIcons == null) {
                viewHolder.iconView.setVisibility(View.GONE);
            } else {
                viewHolder.iconView.setImageResource(optionIcons[position]);
            }
            return convertView;
        }
    }

    static class FullPlayerViewHolder {
        LanguageTextView textView;
        ImageView iconView;
    }


    public interface DismissListener {
        void onDismissed();
    }

    /**
     * onOptionSelected receives the label first, and onOptionIndexSelected then receives the row
     * position.
     */
    public interface OptionSelectionListener {
        void onOptionSelected(String selection);

        void onOptionIndexSelected(int index);
    }
}
