/*
 * Shows a drawer list built from the menu JSON kept in CacheStore, with the signed-in user's name
 * and email above it. onResume first redraws from the stored JSON, then asks DataManager for the
 * menu and, when a user is signed in, for the profile. Both answers come back through the
 * ResponseListener callbacks. The menu answer only makes refresh() read the store again, so the
 * list always comes from the stored JSON and never from the response map. A profile answer is
 * shown only if the user who was signed in when it was asked for is still signed in. A tap passes
 * the tapped entry to MainActivity.onMenuItemSelected.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.UserProfileResponse;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The menu in the end drawer: the signed-in user's profile (DataManager.getUserProfile) above the
 * entries of the drawer menu the server supplied, as last stored; each resume fetches both again.
 * A tap hands the entry to the host screen.
 */
public class MenuFragment extends Fragment implements ResponseListener {

    /** An entry of the drawer menu. */
    public class MenuItemData {
        public final String title;
        /**
         * refresh() always fills this with an empty string; only the title is shown in the list.
         */
        public final String subtitle;
        public final String icon;
        public final String activeIcon;
        public final String navigation;
        public final String webUrl;
        public final String groupType;

        public MenuItemData(String title, String subtitle, String icon, String activeIcon,
                            String navigation, String webUrl, String groupType) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.activeIcon = activeIcon;
            this.navigation = navigation;
            this.webUrl = webUrl;
            this.groupType = groupType;
        }

        /**
         * The adapter uses simple_list_item_1, which shows each entry's toString(), so the row
         * text is the title chosen in refresh().
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /** A menu link that arrived with a notification or deep link: a page, a web page or a message. */
    public class GlobalMenuItem {
        public final String title;
        public final String icon;
        public final String subtitle;
        public final String id;
        public final String linkType;
        public final String htmlUrl;
        public final String popupMessage;
        public final String navigation;

        public GlobalMenuItem(String title, String icon, String subtitle, String id, String linkType,
                              String htmlUrl, String popupMessage, String navigation) {
            this.title = title;
            this.icon = icon;
            this.subtitle = subtitle;
            this.id = id;
            this.linkType = linkType;
            this.htmlUrl = htmlUrl;
            this.popupMessage = popupMessage;
            this.navigation = navigation;
        }
    }

    /**
     * This list backs the adapter and is cleared and refilled in place by refresh(), never
     * replaced. The adapter made in onCreateView keeps seeing it, and click positions index
     * straight into it.
     */
    private final List<MenuItemData> items = new ArrayList<>();
    private ArrayAdapter<MenuItemData> adapter;
    private TextView profileView;
    /** The signed-in user whose profile was asked for: an answer shows only while that user is signed in. */
    private String profileUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        profileView = (TextView) rootView.findViewById(R.id.menu_profile);
        ListView list = (ListView) rootView.findViewById(R.id.menu_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        // The position maps directly to items because the adapter reads that same list; the second
        // argument to onMenuItemSelected is always null here.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).onMenuItemSelected(items.get(position), null);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the stored menu at once, so the drawer is not empty while the fetches below run.
        refresh();
        if (getActivity() != null) {
            DataManager dataManager = DataManager.getInstance(getActivity().getApplicationContext());
            // The answer arrives in onSuccess, which only calls refresh() again.
            dataManager.getLeftMenu(this);
            if (dataManager.getAppPreferences().isUserLoggedIn()) {
                // Recorded before the request so onSuccess can drop the answer if another user is
                // signed in by the time it arrives.
                profileUserId = dataManager.getAppPreferences().getUserId();
                dataManager.getUserProfile(this);
            }
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // For id 200409 the response map is ignored and the list is rebuilt from CacheStore. For
        // 200077 the profile is shown only when the response, the view and the activity are all
        // present and the same user is still signed in.
        if (requestId == 200409) {
            refresh();
        } else if (requestId == 200077 && response != null && profileView != null && getActivity() != null
                && DataManager.getInstance(getActivity()).getAppPreferences().isUserLoggedIn()
                && TextUtils.equals(profileUserId, DataManager.getInstance(getActivity()).getAppPreferences().getUserId())) {
            UserProfileResponse profile = (UserProfileResponse) response.get("response_key_user_detail");
            if (profile != null) {
                // Each missing name part becomes "" and the joined result is trimmed. First "Ann"
                // with last null gives "Ann"; both null give "".
                String name = ((profile.getFirstName() == null ? "" : profile.getFirstName()) + " "
                        + (profile.getLastName() == null ? "" : profile.getLastName())).trim();
                // With no email only the name shows; otherwise the name, a line break, then the
                // email.
                profileView.setText(TextUtils.isEmpty(profile.getEmail()) ? name : name + "\n" + profile.getEmail());
                profileView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Failures are ignored; the drawer keeps whatever the last refresh and the last profile answer
     * showed.
     */
    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String message) {
    }

    /**
     * Reads the stored drawer menu again and shows its entries (an entry's title, else its name);
     * without a signed-in user no profile shows.
     */
    public void refresh() {
        // Cleared first, so the list ends empty when there is no activity or the stored JSON
        // cannot be parsed.
        items.clear();
        // The profile is hidden only when no one is signed in; a signed-in user's profile stays as
        // onSuccess last set it.
        if (profileView != null && getActivity() != null
                && !DataManager.getInstance(getActivity()).getAppPreferences().isUserLoggedIn()) {
            profileView.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            String json = new CacheStore(getActivity()).getLeftMenuCache();
            try {
                // Any exception while parsing or walking the stored JSON is logged. Entries added
                // before it stay in the list.
                LeftMenuResponse menu = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                        .fromJson(json, LeftMenuResponse.class);
                if (menu != null && menu.getItems() != null) {
                    for (LeftMenuItem item : menu.getItems()) {
                        // An empty or null title falls back to the item's name.
                        String title = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getName();
                        items.add(new MenuItemData(title, "", item.getIcon(), item.getActiveIcon(),
                                item.getNavigation(), item.getWebUrl(), item.getGroupType()));
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // adapter is null until onCreateView has run, and refresh() is public and may be called
        // before that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Opens the drawer that holds this menu. */
    public void open() {
        // The drawer view is looked up in the activity by R.id.right_drawer and opened through its
        // parent, which is cast to DrawerLayout.
        View drawer = getActivity().findViewById(R.id.right_drawer);
        ((DrawerLayout) drawer.getParent()).openDrawer(drawer);
    }
}
