/*
 * Lets the user choose the app language from a list fetched from the server. The constructor
 * builds the view and at once asks DataManager for languages, with this dialog as the listener for
 * request 200214. onStart and onFailure show or hide the progress bar, and onSuccess builds the
 * RecyclerView adapter from the returned list. Tapping a row, or pressing its radio button, sends
 * the language name, locale and id to the registered listener and closes the dialog.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Language;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.vvproduction.jiosaavn.R;

import java.util.List;
import java.util.Map;

/**
 * Application language selection dialog.
 */
public class LanguageSelectionDialog extends Dialog implements ResponseListener {

    private Context context;
    private RecyclerView languageList;
    private AppPreferences settings;
    private ProgressBar progressBar;
    private LanguageSelectionDialog.LanguageAdapter adapter;
    private LanguageSelectionListener listener;

    public LanguageSelectionDialog(Context context) {
        super(context);

        this.context = context;

        // The content view is set in the constructor and not in onCreate, so initViews can find
        // the views and start the request before the dialog is shown.
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_language_layout);

        initViews();
    }

    private void initViews() {
        settings = AppPreferences.getInstance(context);
        languageList = (RecyclerView) findViewById(R.id.app_language_recycleView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The request starts as soon as the dialog is constructed, so a listener set later with
        // setListener still receives the selection.
        DataManager.getInstance(context).getLanguages(this.context, this);
    }

    public void setListener(LanguageSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onFailure(final int requestId, ApiClient.ErrorType error, final String userMessage) {
        if (requestId == 200214) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart(int requestId) {
        if (requestId == 200214) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(final int requestId, Map<String, Object> responseObjects) {
        if (requestId == 200214) {
            // If the key is missing, no adapter is set and the list stays empty, but the progress
            // bar is still hidden.
            if (responseObjects.containsKey("result_key_object_language_items")) {
                final List<Language> object = (List<Language>) responseObjects.get("result_key_object_language_items");

                adapter = new LanguageAdapter(context, object);

                LinearLayoutManager llm = new LinearLayoutManager(context);
                languageList.setLayoutManager(llm);
                languageList.setAdapter(adapter);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    public interface LanguageSelectionListener {

        /**
         * The first argument is the language text shown in the row; the second and third are the
         * locale and id of the same item.
         */
        void onLanguageSelected(String language_engilsh, String language_locale, String language_id);

    }

    /**
     * Uses a single click listener for every row; each row's title view carries its language and
     * position as tags, which onClick reads back.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private Context context;
        private List<Language> languages;
        private String selectedLanguage;

        public LanguageAdapter(Context context, List<Language> languages) {
            this.context = context;
            this.languages = languages;

            // Read once per adapter, so the checked row reflects the preference at the time the
            // languages loaded.
            selectedLanguage = AppPreferences.getInstance(context).getSelectedLanguageText();
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LanguageViewHolder) {

                LanguageViewHolder viewHolder = (LanguageViewHolder) holder;

                String itemLanguage = languages.get(position).getLanguage();

                // The checked state is set on every bind, so a recycled row never keeps the check
                // from another language.
                if (selectedLanguage.equals(itemLanguage))
                    viewHolder.radioButton.setChecked(true);
                else
                    viewHolder.radioButton.setChecked(false);

                viewHolder.titleText.setText(itemLanguage);

                viewHolder.titleText.setTag(R.id.view_tag_object, itemLanguage);
                // Stored so onClick can look up the locale and id of the same item in the
                // languages list.
                viewHolder.titleText.setTag(R.id.view_tag_position, position);
                viewHolder.titleText.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the title view gets this listener. The dialog closes even when no listener is
            // set, and then the choice is dropped.
            if (v.getId() == R.id.radio_txt) {
                    if (listener != null) {
                        String itemLanguage = (String) v.getTag(R.id.view_tag_object);
                        int position = (int) v.getTag(R.id.view_tag_position);
                        listener.onLanguageSelected(itemLanguage, languages.get(position).getLocale(), languages.get(position).getId());
                    }
                    dismiss();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's layout parameters come from the layout
            // manager and not from the item layout's root.
            View view = LayoutInflater.from(context).inflate(R.layout.list_app_language_item, null);
            return new LanguageViewHolder(view);
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {

            RadioButton radioButton;
            LanguageTextView titleText;
            LinearLayout mainLayout;

            public LanguageViewHolder(View itemView) {
                super(itemView);

                radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
                titleText = (LanguageTextView) itemView.findViewById(R.id.radio_txt);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.llmain);

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // isPressed is true only for a touch by the user, so setChecked calls from
                        // onBindViewHolder do not trigger a selection; a user press is forwarded
                        // to the title's click handler.
                        if (buttonView.isPressed() && isChecked) {
                            titleText.performClick();
                        }
                    }
                });
            }
        }
    }

}
