/*
 * Names content kinds, which Gson maps from "music", "video" and "radio"; Gson reads any other
 * value as null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

public enum MediaContentType {
    @SerializedName("music") MUSIC,
    @SerializedName("video") VIDEO,
    @SerializedName("radio") RADIO
}
