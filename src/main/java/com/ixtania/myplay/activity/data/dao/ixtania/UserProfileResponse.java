/*
 * Carries the profile answer's fields as Gson maps them from their snake_case JSON keys. Status,
 * identity_id and added_on are read-only here, while the name, e-mail and phone fields also have
 * setters so a caller can change them on the object after parsing.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's profile. Status 200 = found.
 */
public class UserProfileResponse {

    /**
     * When the key is absent it stays 0, which never equals the 200 that marks a found profile.
     */
    @Expose
    @SerializedName("status")
    private int status;

    /**
     * A long, so ids beyond the int range fit; 0 when the key is absent.
     */
    @Expose
    @SerializedName("identity_id")
    private long identityId;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("phone")
    private String phone;

    /**
     * Kept as the server's text and never parsed into a date here.
     */
    @Expose
    @SerializedName("added_on")
    private String addedOn;

    public int getStatus() {
        return status;
    }

    public long getIdentityId() {
        return identityId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddedOn() {
        return addedOn;
    }
}
