/*
 * Backs a ListView of settings rows, each a label plus a switch whose checked state comes from a
 * map keyed by the label string. getView recycles rows through a holder and shows the label either
 * raw or localized, depending on the preferred language. It attaches the supplied fragment as the
 * switch's change listener, so the fragment must implement CompoundButton.OnCheckedChangeListener.
 * Each switch carries its key as a tag so the listener can tell which setting changed, and tapping
 * anywhere on the row toggles the switch.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.List;
import java.util.Map;

public class SettingsListAdapter extends BaseAdapter {

    private List<String> keys;
    // 1: Switch ON, 0: Switch OFF
    private Map<String, Integer> switchStates;
    private LayoutInflater inflater;
    private Context context;
    private DataManager dataManager;
    private Fragment fragment;
    private AppPreferences preferences;

    public SettingsListAdapter(Context context, List<String> valList, Map<String, Integer> map, Fragment fragment, DataManager dataManager) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.keys = valList;
        this.switchStates = map;
        this.context = context;
        this.dataManager = dataManager;
        this.fragment = fragment;
        preferences = this.dataManager.getAppPreferences();
    }

    @Override
    public int getCount() {
        return keys != null ? keys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingRowHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_row_layout_new, parent, false);
            holder = new SettingRowHolder();
            holder.propertyText = (LanguageTextView) convertView.findViewById(R.id.property);
            holder.toggle = (Switch) convertView.findViewById(R.id.switch_button);
            convertView.setTag(holder);
        } else {
            holder = (SettingRowHolder) convertView.getTag();
        }

        try {
            // Detaches the listener before setChecked, so restoring a recycled row's state does
            // not send a change event to the fragment. The listener is reattached afterwards.
            holder.toggle.setOnCheckedChangeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String value = keys.get(position);
        // Language id 0 shows the key as it is; any other id looks up localized text for that key.
        if (preferences.getLanguageId() == 0) {
            holder.propertyText.setText(value);
        } else {
            AppUtils.setLocalizedText(context, holder.propertyText, value);
        }

        final SettingRowHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards a row tap to the switch, so it toggles exactly as a direct tap would
                // and notifies the fragment.
                clickHolder.toggle.performClick();

            }
        });

        holder.toggle.setTag(value);

        // Only a stored value of 1 turns the switch on. Every key must have an entry in
        // switchStates, because the Integer is unboxed for this comparison.
        holder.toggle.setChecked(switchStates.get(value) == 1);

        try {
            // If the fragment does not implement the interface, the cast throws
            // ClassCastException, which is caught and printed, leaving the switch with no
            // listener.
            holder.toggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class SettingRowHolder {
        LanguageTextView propertyText;
        Switch toggle;
    }
}
