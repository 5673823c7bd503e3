/*
 * Keeps a query, a result type and one MainSearchResultsFragment that is created on the first
 * submitted search and reused after that. A query arrives from the keyboard, a recent-search tap
 * or the host. search(String, boolean) stores it and, once submitted, either creates the results
 * through showResults or passes the query to them. A submit before the view exists sets
 * searchPending, which onCreateView turns into the first results. refreshResults shows either the
 * bar or the results container, keyed only on whether searchResults is set.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.List;
import java.util.Map;

/**
 * The search screen HomeActivity opens (back-stack tag "MainSearchActivity"). It shows a search bar,
 * its voice control and the user's recent searches until a search runs; from then on it hosts a
 * MainSearchResultsFragment with the results, which reports every later query back through
 * {@link #search(String)}.
 * <p>
 * Arguments: "fragment_argument_query", "fragment_argument_type", "fragment_argument_type_id",
 * "from_full_player" (handed on to the results), "needToSearch" (run the query at once).
 */
public class SearchFragment extends BaseFragment2 {

    /** The query shown in the bar and searched last. MainSearchResultsFragment sets it too. */
    public String query;
    /** The result type the results open on ("Song", "Album", "Playlist", "Videos"; empty: Song). */
    public String searchType;
    /** The options menu the screen was last given. */
    public Menu menu;
    /** The results of the last search; null before the first one. */
    public MainSearchResultsFragment searchResults;

    private View rootView;
    private View searchBar;
    private EditText searchInput;
    private View resultsContainer;
    /** The recent searches (DataManager.getSearchHistory) under their title; a tap searches one. */
    private LinearLayout recentSearches;
    /** A search asked for before the view existed: it runs once the view is made. */
    private boolean searchPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Fields set before onCreate, by the host or the results, win over the arguments.
            if (query == null) {
                query = arguments.getString("fragment_argument_query");
            }
            if (searchType == null) {
                searchType = arguments.getString("fragment_argument_type");
            }
            // OR-ed so that a search already pending stays pending; needToSearch with an empty
            // query starts nothing.
            searchPending = searchPending || (arguments.getBoolean("needToSearch") && !TextUtils.isEmpty(query));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchBar = rootView.findViewById(R.id.ll_search_bar);
        searchInput = (EditText) rootView.findViewById(R.id.et_search_bar);
        resultsContainer = rootView.findViewById(R.id.fl_search_results);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on the keyboard's search action or on Enter's key-up, so a press is not
                // handled on both down and up. Blank text searches nothing, but the event is still
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    String text = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        search(text, true);
                    }
                    return true;
                }
                return false;
            }
        });
        // A query from the arguments or an earlier search is put back into a newly made view.
        if (!TextUtils.isEmpty(query)) {
            searchInput.setText(query);
        }
        rootView.findViewById(R.id.btn_search_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity.onActivityResult (3000) searches the recogniser's first guess.
                Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Without a speech recogniser the start fails; the error is logged and nothing
                // else happens.
                try {
                    getActivity().startActivityForResult(speech, 3000);
                } catch (ActivityNotFoundException e) {
                    Logger.logException(e);
                }
            }
        });
        recentSearches = (LinearLayout) rootView.findViewById(R.id.ll_recent_searches);
        // The answer goes to historyListener. If it lands after onDestroyView, showRecentSearches
        // finds recentSearches null and returns.
        DataManager.getInstance(getActivity()).getSearchHistory(historyListener, 0, 10);
        updatePadding();
        // Focus and keyboard go to the bar only on a fresh screen: not when results exist and not
        // when a search is about to run.
        setupToolbar(searchResults == null && !searchPending, false);
        // The pending search runs here once; the flag is cleared first so it is not repeated.
        if (searchPending) {
            searchPending = false;
            showResults(query);
        }
        // Runs even without a pending search, so a view made again after results existed shows the
        // results rather than the bar.
        refreshResults();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // With rootView null, a later submitted search is kept pending and refreshResults does
        // nothing until a new view exists.
        rootView = null;
        searchBar = null;
        searchInput = null;
        resultsContainer = null;
        recentSearches = null;
        super.onDestroyView();
    }

    private final ResponseListener historyListener = new ResponseListener() {
        @Override
        public void onStart(int requestCode) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int requestCode, Map<String, Object> result) {
            showRecentSearches((List<String>) result.get("result_key_search_history"));
        }

        @Override
        public void onFailure(int requestCode, ApiClient.ErrorType errorType, String message) {
        }
    };

    /** Lists the searches, newest first, under the bar (none: no list); a tap searches one again. */
    private void showRecentSearches(List<String> searches) {
        // Nothing is added when there is no list view (no view yet, or it was destroyed) or no
        // list.
        if (recentSearches == null || searches == null) {
            return;
        }
        // One plain text row per entry, in the order given; the rows are added to any already
        // there.
        for (final String text : searches) {
            TextView row = new TextView(getActivity());
            row.setText(text);
            row.setTextColor(getResources().getColor(R.color.black));
            row.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_6dp), 0,
                    getResources().getDimensionPixelSize(R.dimen.margin_6dp));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is counted for analytics, then searched as a submitted search.
                    CommonAnalytics.trackRecentSearchTapped(text);
                    search(text, true);
                }
            });
            recentSearches.addView(row);
        }
        // Hidden when the list is empty.
        recentSearches.setVisibility(searches.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean handleBackPress() {
        // Never consumes Back, so the host handles it.
        return false;
    }

    /** The host heard of a new query (from the results' own search field): the bar shows it. */
    public void search(String query) {
        search(query, false);
    }

    /**
     * Puts the query in the search bar; with submit it is searched too: the first search opens the
     * results, later ones run in them.
     */
    public void search(String query, boolean submit) {
        this.query = query;
        // The bar is set only when its text differs, so text already typed is not written again.
        // The query is stored even when it is not run.
        if (searchInput != null && query != null && !query.equals(searchInput.getText().toString())) {
            searchInput.setText(query);
        }
        // Without submit, or with an empty query, only the bar changes.
        if (!submit || TextUtils.isEmpty(query)) {
            return;
        }
        // With no view yet, the search waits for onCreateView. Example: search("rock", true)
        // before the view exists sets searchPending, and onCreateView then opens results for rock.
        if (rootView == null) {
            searchPending = true;
            return;
        }
        hideKeyboard();
        // The first search makes the results; each later search reuses them.
        if (searchResults == null) {
            showResults(query);
        } else {
            searchResults.submitSearch(query);
        }
        refreshResults();
    }

    private void showResults(String query) {
        // Uses a copy, so this screen's own arguments stay as they were while the results get
        // every other argument, such as from_full_player.
        Bundle arguments = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        arguments.putString("fragment_argument_query", query);
        // A null type is passed as empty, and a missing type id as "0".
        arguments.putString("fragment_argument_type", searchType == null ? "" : searchType);
        if (arguments.getString("fragment_argument_type_id") == null) {
            arguments.putString("fragment_argument_type_id", "0");
        }
        MainSearchResultsFragment results = new MainSearchResultsFragment();
        results.setArguments(arguments);
        // Linked before the transaction, so the results can report back as soon as they exist.
        setSearchResults(results);
        // replace drops any results already in the container. Committing with state loss allowed
        // lets the transaction run even after the state was saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_search_results, results, "MainSearchResultsFragment")
                .commitAllowingStateLoss();
    }

    /** The type the next results open on. */
    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * Makes these the screen's results: they report their queries to this screen and hand tapped
     * items to the activity.
     */
    public void setSearchResults(MainSearchResultsFragment searchResults) {
        this.searchResults = searchResults;
        // Null clears the link and brings the search bar back.
        if (searchResults != null) {
            // The results call search(String) through this link.
            searchResults.searchController = this;
            // Taps reach the activity only when it implements the listener.
            if (getActivity() instanceof MainSearchResultsFragment.SearchItemListener) {
                searchResults.setSearchListener((MainSearchResultsFragment.SearchItemListener) getActivity());
            }
        }
        refreshResults();
    }

    /** Shows the results once a search has run, the search bar before. */
    public void refreshResults() {
        if (rootView == null) {
            return;
        }
        boolean hasResults = searchResults != null;
        // Exactly one of the two is visible.
        resultsContainer.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    /**
     * The search screen's toolbar: back arrow, no search action of the activity's own. With
     * activeSearch the bar takes the focus and the keyboard; with clearSearch the bar is emptied.
     */
    public void setupToolbar(boolean activeSearch, boolean clearSearch) {
        // This part runs even before the view exists, and only when the host is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showBackButton(true);
            activity.setSearchEnabled(false);
            activity.setToolbarTitle("", "");
        }
        if (searchInput == null) {
            return;
        }
        // Clearing is skipped once results exist, so the bar keeps the query behind them.
        if (clearSearch && searchResults == null) {
            searchInput.setText("");
        }
        if (activeSearch) {
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Null-checked because getSystemService may return no manager.
            if (imm != null) {
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /** Keeps the search bar clear of the toolbar that lies over the screen. */
    public void updatePadding() {
        if (searchBar != null && getActivity() != null) {
            // Only the top padding changes, to the action bar's height; the other paddings are
            // kept.
            searchBar.setPadding(searchBar.getPaddingLeft(), AppUtils.getActionBarHeight(getActivity()),
                    searchBar.getPaddingRight(), searchBar.getPaddingBottom());
        }
    }

    /** The search bar: touches inside it keep the keyboard up. */
    public View getSearchBarView() {
        return searchBar;
    }

    /**
     * Keeps the menu; called directly (no inflater) it also rebuilds the results' search menu, as
     * the host does when the screen comes back to the front.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        // The inflater tells the two callers apart: the framework passes one, and the host's
        // direct call passes null.
        if (inflater == null && searchResults != null && menu != null) {
            searchResults.onCreateOptionsMenu(menu, null);
        }
    }

    private void hideKeyboard() {
        // Any failure while hiding the keyboard is logged and ignored; without an activity or a
        // view, nothing is done.
        try {
            if (getActivity() != null && searchInput != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
