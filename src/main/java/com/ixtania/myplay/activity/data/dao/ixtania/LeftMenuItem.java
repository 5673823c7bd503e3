/*
 * Maps one server-supplied drawer entry: its title and name, its icons for the normal and active
 * states, its "navigation" and "web_url" values, and its group type. Every value is a read-only
 * string exactly as the reply gave it, or null for a missing key.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the drawer menu the server supplies.
 */
public class LeftMenuItem {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("active_icon")
    private String activeIcon;

    @Expose
    @SerializedName("navigation")
    private String navigation;

    @Expose
    @SerializedName("web_url")
    private String webUrl;

    @Expose
    @SerializedName("group_type")
    private String groupType;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public String getNavigation() {
        return navigation;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getGroupType() {
        return groupType;
    }
}
