/*
 * Serializable holder of an earned reward's texts, coin count and display case, read through
 * getters only.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/**
 * Coins or a badge the user earned, as the overlay shows them: a message, the coin count, an
 * optional bottom text and the display case (1 to 4; cases 2 and 4 show the bottom text).
 */
public class BadgesAndCoins implements Serializable {

    private String message;
    private int coins;
    private String bottomMessage;
    /**
     * Stays 0 when never set, which is outside the 1 to 4 range.
     */
    private int displayCase;

    public String getMessage() {
        return message;
    }

    public int getCoins() {
        return coins;
    }

    public String getBottomMessage() {
        return bottomMessage;
    }

    public int getDisplayCase() {
        return displayCase;
    }
}
