/*
 * Shows the localized topic titles in a plain list. A tap asks the hosting HelpAndFAQActivity to
 * show either the FAQ fragment or a web page. The two string arrays are matched by position: the
 * topic at index i uses the url at index i, so both arrays must have the same length and order.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.ui.HelpAndFAQActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Help & FAQ start page: the help topics (help_topics). A topic with a web page
 * (help_topic_urls, below the server base) opens it; the one without opens the FAQ page.
 */
public class HelpFaqListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_faq_list, container, false);
        // Final so the click listener can read it; it is indexed by the list position.
        final String[] urls = getResources().getStringArray(R.array.help_topic_urls);
        List<String> topics = new ArrayList<>();
        for (String topic : getResources().getStringArray(R.array.help_topics)) {
            // Titles go through getLocalizedText; the urls are used as they stand.
            topics.add(AppUtils.getLocalizedText(getActivity(), topic));
        }
        ListView list = (ListView) view.findViewById(R.id.help_topic_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, topics));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Requires the host activity to be a HelpAndFAQActivity.
                HelpAndFAQActivity activity = (HelpAndFAQActivity) getActivity();
                // An empty entry means the topic has no page: with urls {"", "a/b"} the first
                // topic opens the FAQ and the second opens the base URL followed by "a/b".
                if (TextUtils.isEmpty(urls[position])) {
                    activity.showFaqFragment();
                } else {
                    // A plain concatenation, so the base URL and the entry must fit together
                    // without any added separator.
                    activity.openWebPage(AppConfig.getInstance(activity).getServerBaseUrl() + urls[position]);
                }
            }
        });
        return view;
    }
}
