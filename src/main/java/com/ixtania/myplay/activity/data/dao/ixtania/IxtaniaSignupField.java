/*
 * Holds one sign-up form field: the name the server gave it and the value the user enters.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One field of the sign-up form, such as "email", with the value filled in.
 */
public class IxtaniaSignupField {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** Fills in the value the user typed for this field. */
    public void setValue(String value) {
        // The only setter in the class: the name stays as the reply gave it, while the value can
        // be replaced any number of times.
        this.value = value;
    }
}
