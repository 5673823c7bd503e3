/*
 * Holds one name, set by Gson from the "name" key or by the constructor; being Serializable, it
 * can be written with Java serialization.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One singer of a track as the server lists it.
 */
public class Singer implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    public Singer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
