/*
 * Offers to open the trend screen for one track. Both the trend and cancel buttons save the "do
 * not show again" checkbox into the preference that controls whether this dialog is shown. Only
 * the trend button builds a MediaItem from the track and starts TrendNowActivity with it. The
 * close button only dismisses and leaves the preference unchanged. dismiss clears the track and
 * context references after closing.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageCheckBox;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

public class TrendNowDialog extends Dialog {
    private Context context;
    private Track track;

    public TrendNowDialog(Context context, Track track) {
        super(context);
        this.context = context;
        this.track = track;
    }

    @Override
    public void dismiss() {
        // The fields are cleared after super.dismiss, so no click handler can use them once the
        // dialog is closed.
        super.dismiss();
        this.track = null;
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_discovery_of_the_day_trend_dialog);

        View mainLayoutView = findViewById(R.id.llMainLayout);

        // The dark theme applies the themed background.
        if (DataManager.getInstance(getContext().getApplicationContext()).getAppPreferences().isDarkTheme()) {
            AppUtils.applyTheme(mainLayoutView, getContext());
        }

        LanguageTextView trendBtn = (LanguageTextView) this.findViewById(R.id.btnTrendThis);
        LanguageTextView cancelBtn = (LanguageTextView) this.findViewById(R.id.btnCancel);
        final LanguageCheckBox doNotShowAgainCb = (LanguageCheckBox) this.findViewById(R.id.cbDoNotShowAgain);

        final AppPreferences preferences = AppPreferences.getInstance(context);

        trendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The saved value is the inverse of the checkbox: checked stores false, unchecked
                // stores true. An earlier "do not show" choice is therefore overwritten when the
                // box is left unchecked.
                if (doNotShowAgainCb.isChecked()) {
                    preferences.setShowTrendDialog(false);
                } else {
                    preferences.setShowTrendDialog(true);
                }

                // With a null track the preference is still saved and the dialog still closes, but
                // no screen opens.
                if (track != null) {

                    // The track fields are copied in the order of this MediaItem constructor, and
                    // the media type is the lower-cased TRACK name.
                    MediaItem item = new MediaItem(
                            track.getId(),
                            track.getTitle(),
                            track.getAlbumName(),
                            track.getArtistName(),
                            ImageUrlHelper.getImageUrl(track.getImages()),
                            track.getBigImageUrl(),
                            MediaType.TRACK.name().toLowerCase(),
                            0,
                            0,
                            track.getImages(),
                            track.getAlbumId(),
                            track.getSource()
                    );

                    Intent intent = new Intent(context, TrendNowActivity.class);
                    Bundle bundle = new Bundle();
                    // Sent as a Serializable under "extra_data_media_item", the key the receiving
                    // activity must read.
                    bundle.putSerializable("extra_data_media_item", item);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }

                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The same inverse mapping as the trend button, so cancelling also records the
                // checkbox choice.
                if (doNotShowAgainCb.isChecked()) {
                    preferences.setShowTrendDialog(false);
                } else {
                    preferences.setShowTrendDialog(true);
                }

                dismiss();
            }
        });

        findViewById(R.id.tivia_dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
