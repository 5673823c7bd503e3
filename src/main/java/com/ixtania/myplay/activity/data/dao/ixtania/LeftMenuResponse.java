/*
 * Maps the drawer menu reply: the "items" array becomes a list of LeftMenuItem, or null when the
 * key is absent.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The drawer menu the server supplies.
 */
public class LeftMenuResponse {

    @Expose
    @SerializedName("items")
    private List<LeftMenuItem> items;

    /**
     * Returns the parsed list itself.
     */
    public List<LeftMenuItem> getItems() {
        return items;
    }
}
