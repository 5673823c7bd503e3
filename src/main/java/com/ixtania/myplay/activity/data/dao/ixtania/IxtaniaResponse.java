/*
 * Unwraps a reply's "response" member as T; Gson needs the full generic type, such as a TypeToken,
 * to build T.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a server reply: {"response": data}.
 */
public class IxtaniaResponse<T> {

    @Expose
    @SerializedName("response")
    private T data;

    public T getData() {
        return data;
    }
}
