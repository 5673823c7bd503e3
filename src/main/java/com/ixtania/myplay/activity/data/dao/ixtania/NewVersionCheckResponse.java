/*
 * Gson fills both fields: a missing "mandatory" key reads false, so the update is then optional,
 * and a missing "url" stays null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An update for the installed app: where to get it and whether it must be installed.
 */
public class NewVersionCheckResponse {

    @Expose
    @SerializedName("mandatory")
    private boolean mandatory;

    @Expose
    @SerializedName("url")
    private String url;

    public boolean isMandatory() {
        return mandatory;
    }

    public String getUrl() {
        return url;
    }
}
