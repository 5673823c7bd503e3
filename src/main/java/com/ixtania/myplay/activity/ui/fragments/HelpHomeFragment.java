/*
 * Builds an expandable list in which each question is a group with exactly one child, its answer,
 * through a SimpleExpandableListAdapter fed with maps keyed "text". Questions and answers are
 * paired by index, so the answers array needs at least as many entries as the questions.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FAQ page: the questions (help_faq_questions), each opening to its answer
 * (help_faq_answers), in the app's language.
 */
public class HelpHomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_home, container, false);
        String[] questions = getResources().getStringArray(R.array.help_faq_questions);
        String[] answers = getResources().getStringArray(R.array.help_faq_answers);
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        // The loop runs over the questions only, so answers beyond the last question are never
        // shown.
        for (int i = 0; i < questions.length; i++) {
            // A fresh map per row, since the adapter reads each group's text under the key "text".
            Map<String, String> question = new HashMap<>();
            question.put("text", AppUtils.getLocalizedText(getActivity(), questions[i]));
            groups.add(question);
            Map<String, String> answer = new HashMap<>();
            answer.put("text", AppUtils.getLocalizedText(getActivity(), answers[i]));
            // singletonList gives each group exactly one fixed child.
            children.add(Collections.singletonList(answer));
        }
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.help_faq_list);
        // The same "text" key and android.R.id.text1 map both the groups and the children, one
        // TextView per row.
        list.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                groups, android.R.layout.simple_expandable_list_item_1,
                new String[]{"text"}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1,
                new String[]{"text"}, new int[]{android.R.id.text1}));
        return view;
    }
}
