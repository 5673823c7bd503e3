/*
 * Holds one leaderboard row in public mutable fields that any holder may change; being
 * Serializable, it can go through Java serialization whole.
 */
package com.ixtania.myplay.activity.data.dao.ixtania.social;

import java.io.Serializable;

/**
 * One row of a leaderboard.
 */
public class LeaderBoardUser implements Serializable {

    public long id;
    public int rank;
    public String name;
    /**
     * The score as text.
     */
    public String totalPoint;
    public String profileImageUrl;
}
