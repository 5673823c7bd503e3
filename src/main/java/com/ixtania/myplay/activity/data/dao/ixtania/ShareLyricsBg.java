/*
 * All four fields are final and set once by the constructor, so a background never changes after
 * it is made. The id has no getter and is kept only in the object and its Java-serialized form.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/**
 * A background offered for sharing lyrics as an image: a colour ("#RRGGBB") or an image URL,
 * and the colour of the lyrics drawn over it. An empty text means the value is not given.
 */
public class ShareLyricsBg implements Serializable {

    private final long id;
    private final String bgColor;
    private final String bgImagePath;
    private final String textColor;

    public ShareLyricsBg(long id, String bgColor, String bgImagePath, String textColor) {
        this.id = id;
        this.bgColor = bgColor;
        this.bgImagePath = bgImagePath;
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public String getTextColor() {
        return textColor;
    }
}
