/*
 * Shows the music categories in a list dialog and reports the name the user taps to a
 * StatusListener. setup should be called before the fragment is shown, to pass the context, an
 * optional preloaded response, and the callback. When that response has no categories,
 * loadCategories (run from onCreateView) parses a cached JSON copy from the app config instead.
 * LanguageAdapter reads the fragment's categories list directly. Back reports null to the
 * callback, a tap reports the category name, and selectionMade stops the dismiss listener from
 * firing after a tap.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Category;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.ui.StatusListener;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link DialogFragment} pops up a languages list for the user to pick his
 * language of choice.
 */
public class LanguageDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    Context context;
    StatusListener callback;
    protected DataManager dataManager;

    private MusicCategoriesResponse response;
    /**
     * Shared data for the adapter and the click handler, and filled either by setup or by
     * loadCategories.
     */
    private List<Category> categories;
    private ListView listView;
    private LanguageAdapter adapter;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * True once a row is tapped, so onDismiss can tell a selection from a plain dismissal.
     */
    private boolean selectionMade = false;

    public static LanguageDialogFragment newInstance() {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setup(Context context, MusicCategoriesResponse response, StatusListener callback) {
        this.response = response;
        this.callback = callback;
        this.context = context;

        // A null response leaves categories unset, which makes loadCategories use the config
        // fallback.
        if (response != null) {
            categories = response.getCategories();
        }
    }

    public void loadCategories() {
        // Falls back to the host activity when setup was not called with a context.
        dataManager = DataManager.getInstance(context != null ? context : getActivity());
        // A non-null but empty list also takes the fallback path below.
        if (categories != null && categories.size() > 0) {
            showCategories();
        } else {
            // if categories are not initialized, try other sources.
            String jsonString = dataManager.getAppConfig().getMusicCategoriesJson();
            try {
                Gson l_Gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);

                JSONObject jObject;
                jObject = new JSONObject(jsonString);
                JSONObject jsonObject = jObject.getJSONObject("response");
                response = l_Gson.fromJson(jsonObject.toString(), MusicCategoriesResponse.class);
                categories = response.getCategories();
            } catch (JsonSyntaxException e) {
                // Parse errors are only printed, leaving categories as they were, so no list is
                // shown.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The list is updated only when parsing produced categories; otherwise the ListView
            // keeps its inflated state.
            if (categories != null) {
                showCategories();
            }

        }
    }

    public void showCategories() {
        // An empty or missing list hides the ListView instead of showing an empty adapter.
        if (categories != null && !categories.isEmpty()) {
            adapter = new LanguageAdapter(getActivity());
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the framework dismiss so exceptions it throws are logged instead of propagating.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.vvproduction.jiosaavn.R.layout.fragment_language_dialog, container);

        // Applied to the inflated root before the views are looked up and filled.
        AppUtils.applyLanguage(rootView, getActivity());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView = (ListView) rootView.findViewById(com.vvproduction.jiosaavn.R.id.list_view);
        listView.setOnItemClickListener(this);

        // Must run after listView is assigned, because showCategories sets its adapter or
        // visibility.
        loadCategories();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (callback != null) {
                        callback.onStatusUpdate(null);
                    }
                }
                // Returns true for every key, so the dialog consumes all key events, not only
                // Back.
                return true;
            }
        });

        // Reset on each view creation so a re-shown fragment again reports a plain dismissal.
        selectionMade = false;
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped after a tap, because onItemClick sets selectionMade before calling dismiss.
        if (!selectionMade) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

    public class LanguageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Returns zero while categories is unset, so the list stays empty instead of failing.
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(com.vvproduction.jiosaavn.R.layout.itemable_row_item, parent, false);
                holder = new ItemViewHolder();

                holder.nameView = (TextView) convertView.findViewById(com.vvproduction.jiosaavn.R.id.row_item_name);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The data object.
            String item = categories.get(position).getName();

            holder.nameView.setText(item);

            return convertView;
        }

        class ItemViewHolder {
            TextView nameView;
        }
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this
     * will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Set before dismiss so the dismiss listener is skipped for a real selection.
            selectionMade = true;
            dismiss();
            if (callback != null) {
                // The callback gets the tapped category's name; an exception here is only printed.
                callback.onStatusUpdate(categories.get(position).getName());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
