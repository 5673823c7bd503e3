/*
 * Selects how PlayerService reports plays and which radio or discover state it keeps.
 */
package com.ixtania.myplay.activity.player;

/**
 * What the player plays: a queue of songs, a live station, an artist radio or a discover mix.
 */
public enum PlayerMode {
    MUSIC,
    LIVE_STATION_RADIO,
    TOP_ARTISTS_RADIO,
    DISCOVERY_MUSIC
}
