/*
 * Holds the ranked users of a profile leaderboard in a public list, next to the TYPE and PERIOD
 * enums whose values a request uses to pick the audience and time span.
 */
package com.ixtania.myplay.activity.data.dao.ixtania.social;

import java.util.List;

/**
 * Leaderboard of a user's profile; TYPE and PERIOD select which one is asked for.
 */
public class ProfileLeaderboard {

    public enum TYPE {
        EVERYONE, FRIENDS
    }

    public enum PERIOD {
        ALL, SEVEN
    }

    /** The ranked users, as the leaderboard answer lists them (media area). */
    public List<LeaderBoardUser> leaderBoardUsers;
}
