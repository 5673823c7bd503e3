/*
 * Parses the status, code and message shared by action replies.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Plain reply of an action: status 1 = done.
 */
public class BaseIxtaniaResponse {

    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Read separately from status; the two are not combined here.
     */
    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The only setter, so status can be changed after parsing while code and message cannot.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /** The outcome: 1 = done. */
    public int getStatus() {
        return status;
    }
}
