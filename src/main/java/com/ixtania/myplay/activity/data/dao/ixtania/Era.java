package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A span of release years.
 */
public class Era {

    @Expose
    @SerializedName("start")
    private int start;

    @Expose
    @SerializedName("end")
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
