/*
 * Maps the reply to a login, sign-up or silent-user request on top of the fields shared through
 * BaseIxtaniaResponse. A finished login carries the user's id, names, email and country. A sign-up
 * step can instead carry the form fields, each of which is filled with setValue.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a login, sign-up or silent-user request: the user, or for the sign-up form the fields
 * to fill. Status 1 = done.
 */
public class LoginResponse extends BaseIxtaniaResponse {

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("email")
    private String email;

    /** The user's country code (e.g. "IN"), as the server places the user. */
    @Expose
    @SerializedName("country_id")
    private String countryId;

    @Expose
    @SerializedName("signup_fields")
    private List<IxtaniaSignupField> signupFields;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * Returns the parsed list itself, so values set on its fields stay in this reply; null when no
     * fields were sent.
     */
    public List<IxtaniaSignupField> getSignupFields() {
        return signupFields;
    }
}
