/*
 * Gson fills the id, name, price and days; the class declares no accessors, so its values are
 * reached through Gson or Java serialization, which Serializable allows.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A recharge plan offered for purchase: its price and the days it lasts.
 */
public class RechargePlan implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private int price;

    @Expose
    @SerializedName("days")
    private int days;
}
