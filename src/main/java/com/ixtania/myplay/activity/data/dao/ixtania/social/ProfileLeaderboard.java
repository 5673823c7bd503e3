package com.ixtania.myplay.activity.data.dao.ixtania.social;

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
}
