/*
 * Gson fills the status and message; a missing status reads 0, not the on value 1, and a missing
 * message stays null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Auto-renewal state of a subscription; status 1 = on.
 */
public class SubscriptionAutoRenewal {

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
