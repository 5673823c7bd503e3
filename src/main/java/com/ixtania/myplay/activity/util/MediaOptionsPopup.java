/*
 * Builds the options menu for the track now playing. It offers up to eight fixed actions, some
 * hidden by the constructor's flags, in a Dialog headed by the current track. The constructor
 * inflates the layout and attaches MediaOptionsAdapter, then filters defaultOptions and
 * defaultIcons into optionLabels and enabledIcons, which the adapter reads for its rows. showAt
 * moves the popup's content into a Dialog. A tapped row logs an analytics event, goes to the
 * OptionSelectionListener by label and by its position in the filtered list, and closes the popup.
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
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaOptionsPopup extends BasePopup implements ListView.OnItemClickListener, PopupWindow.OnDismissListener {
    private LayoutInflater inflater;
    private int layoutMode;
    private View contentLayout;
    ListView listView;
    private RelativeLayout scroller;

    MediaOptionsAdapter adapter;
    private OptionSelectionListener optionListener;
    private boolean selected;
    private MediaOptionsPopup.DismissListener dismissListener;
    Context context;
    boolean showDetails, showSimilar, showComments, showVideo, showTrivia, showAlbum;
    private int visibleCount;
    private int initialIndex = 0;
    String sourceSection = null;

    /**
     * defaultOptions, defaultIcons and the entries added to enabledFlags are parallel by index, so
     * a new action needs an entry at the same index in all three.
     */
    private String[] defaultOptions = {"Similar", "Album", "Video", "Share", "Trivia", "Comments", "View Details", "Info"};
    private int[] defaultIcons = {R.drawable.ic_similar_grey, R.drawable.ic_albums, R.drawable.ic_video, R.drawable.ic_share,
            R.drawable.icon_general_trivia_grey, R.drawable.ic_comments, R.drawable.ic_view_detail, R.drawable.ic_about};
    /**
     * optionLabels and enabledIcons receive only the enabled entries, always in pairs, so they
     * stay the same length; getView relies on this when it reads both by position.
     */
    private ArrayList<Boolean> enabledFlags = new ArrayList<>();
    private ArrayList<Boolean> visibilityFlags = new ArrayList<>();
    private ArrayList<String> optionLabels = new ArrayList<>();
    private ArrayList<Integer> enabledIcons = new ArrayList<>();

    /**
     * @param layoutMode 0 for the horizontal layout, otherwise the vertical one
     */
    public MediaOptionsPopup(Context context, int layoutMode, boolean showDetails, boolean showSimilar, boolean showComments,
                             boolean showVideo, boolean showTrivia, boolean showAlbum) {
        super(context);
        this.context = context;
        this.showDetails = showDetails;
        this.showSimilar = showSimilar;
        this.showComments = showComments;
        this.showTrivia = showTrivia;
        this.showAlbum = showAlbum;
        this.showVideo = showVideo;
        this.layoutMode = layoutMode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflater is set just above because setupView inflates the layout with it.
        if (this.layoutMode == 0)
            this.setupView(R.layout.popup_horizontal);
        else
            this.setupView(R.layout.popup_vertical_fullplayer_setting);

        // enabledFlags follows the defaultOptions order: Similar, Album, Video, Share, Trivia,
        // Comments, View Details, Info. Share, Comments, View Details and Info are always on,
        // whatever flags are passed.
        enabledFlags.add(showSimilar);
        enabledFlags.add(showAlbum);
        enabledFlags.add(showVideo);
        enabledFlags.add(true);
        enabledFlags.add(showTrivia);
        enabledFlags.add(true);
        enabledFlags.add(true);
        enabledFlags.add(true);
        // keep only the enabled options together with their icons
        for (int j = 0; j < enabledFlags.size(); j++) {
            // For example, showSimilar false, showAlbum true, showVideo false and showTrivia true
            // give Album, Share, Trivia, Comments, View Details and Info: six rows whose positions
            // 0 to 5 no longer match their indices in defaultOptions.
            if (enabledFlags.get(j)) {
                optionLabels.add(defaultOptions[j]);
                enabledIcons.add(defaultIcons[j]);
            }

        }
        this.visibleCount = 5;
    }

    /**
     * Uses layoutMode 1, which selects the vertical layout.
     */
    public MediaOptionsPopup(Context context, boolean showDetails, boolean showSimilar, boolean showComments, boolean showVideo,
                             boolean showTrivia, boolean showAlbum) {
        this(context, 1, showDetails, showSimilar, showComments, showVideo, showTrivia, showAlbum);
    }

    /**
     * Inflates the chosen layout, finds the list and scroller in it, registers it as the popup's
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

    /**
     * Besides storing the callback, this hands the popup itself to setOnDismissListener as the
     * PopupWindow.OnDismissListener, so onDismiss is wired only when a dismiss callback is asked
     * for.
     */
    public void setDismissListener(MediaOptionsPopup.DismissListener listener) {
        setOnDismissListener(this);
        this.dismissListener = listener;
    }

    public void setOptionListener(OptionSelectionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Shows the menu in a Dialog built from the popup's content view; any exception during setup
     * or show is caught here and not rethrown.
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
                // requestFeature has to precede setContentView, because Android rejects it once
                // content has been added, so this block must stay above setContentView.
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

        }

    }

    /**
     * The header shows whatever PlayerService is playing, not an item passed in. Both the service
     * instance and its current track must be non-null before AppUtils.toMediaItem converts the
     * track; otherwise the header row is hidden.
     */
    void bindHeader() {
        MediaItem mediaItem = null;
        if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null)
            mediaItem = AppUtils.toMediaItem(PlayerService.instance.getCurrentTrack());
        if (mediaItem == null)
            contentLayout.findViewById(R.id.ll_popup_header).setVisibility(View.GONE);
        else
            setHeader(contentLayout, mediaItem);
    }

    void setupList() {
        adapter = new MediaOptionsPopup.MediaOptionsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Notifies the DismissListener only while selected is false, then detaches the adapter; the
     * try block keeps a failure in that detach from escaping the dismiss path.
     */
    @Override
    public void onDismiss() {
        if (!selected && dismissListener != null)
            dismissListener.onDismissed();
        try {
            listView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * position is an index into the filtered optionLabels, not into defaultOptions. With Similar
     * hidden, Album arrives as 0 instead of 1, so only the label names the same action whatever
     * flags were passed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Map<String, String> eventParams = new HashMap<>();
        // SourceSection is always the Fullplayer key here, whereas FullPlayerOptionsPopup takes it
        // from its caller.
        eventParams.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), AnalyticsKeys.AnalyticsKey2.Fullplayer.toString());
        eventParams.put(AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), optionLabels.get(position));
        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked.toString(), eventParams);
        // optionListener has no null check, so setOptionListener must be called before any row can
        // be tapped. The label goes first and the filtered index second.
        optionListener.onOptionSelected3(optionLabels.get(position));
        optionListener.onOptionIndexSelected(position);
        onDismiss();
        dismissPopup();
    }

    /**
     * getCount reads optionLabels.size() on every call, so the row count follows the filtered
     * list.
     */
    public class MediaOptionsAdapter extends BaseAdapter {
        int index = 0;

        @Override
        public int getCount() {
            return optionLabels.size();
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
            MediaOptionsPopup.MediaViewHolder viewHolder = new MediaOptionsPopup.MediaViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_options, parent, false);
                viewHolder.textView = (LanguageTextView) convertView.findViewById(R.id.tv_option_item);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_option_item);
                viewHolder.iconContainer = (RelativeLayout) convertView.findViewById(R.id.rlIcons);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MediaOptionsPopup.MediaViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(AppUtils.getLanguageText(isVisible, optionLabels.get(position)));
            // enabledIcons holds, at the same position, the icon that was filtered in together
            // with this label.
            viewHolder.iconView.setImageResource(enabledIcons.get(position));
            return convertView;
        }
    }

    static class MediaViewHolder {
        LanguageTextView textView;
        ImageView iconView;
        RelativeLayout iconContainer;
    }


    public interface DismissListener {
        void onDismissed();
    }

    /**
     * onOptionSelected3 receives the label first, and onOptionIndexSelected then receives the
     * position within the filtered list.
     */
    public interface OptionSelectionListener {
        void onOptionSelected3(String selection);

        void onOptionIndexSelected(int index);
    }
}
