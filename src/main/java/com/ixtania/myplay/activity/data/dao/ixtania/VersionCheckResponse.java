/*
 * Maps the version check answer's "version" key to a string, which is null when the key is
 * missing, so callers comparing versions must check for that first.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The latest app version, as a plain version name.
 */
public class VersionCheckResponse {

    @Expose
    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}
