/*
 * Gson maps each constant to and from its lower-case name, e.g. "medium" to MEDIUM.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

public enum Tempo {
    @SerializedName("auto") AUTO,
    @SerializedName("low") LOW,
    @SerializedName("medium") MEDIUM,
    @SerializedName("high") HIGH
}
