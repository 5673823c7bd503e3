/*
 * Groups the fixed strings the analytics calls send, as enum constants. No enum overrides
 * toString, so a constant's string is its identifier with its case and underscores, and renaming a
 * constant changes what is sent. A name declared in more than one enum gives the same string from
 * each: Duration appears in AnalyticsKey and AnalyticsKey2, and Download in three enums.
 */
package com.ixtania.myplay.activity.util;

/**
 * Names for analytics events, parameters, screens and sources. Callers log a constant through
 * toString(), which gives the constant's name as written here.
 */
public class AnalyticsKeys {
    /**
     * A single constant; its string is OnBoardingLanguage.
     */
    public enum Action {
        OnBoardingLanguage
    }

    /**
     * The constants mix styles, e.g. lower-case open and Share_ImageChosen with an underscore, and
     * each is sent exactly as spelled.
     */
    public enum AnalyticsAction {
        AddToPlaylist, Apply, Browse, BucketTapped, Delete, Download, Downloads, Era, Favorite,
        FollowArtist, Genre, HomeTopNavigation, Language, Minimize, Mood, MoreButtonTapped, Play,
        SaveAsPlaylist, SearchRecent3DotMenuAlbum, SearchRecent3DotMenuPlaylists,
        SearchRecent3DotMenuSongs, SearchRecent3DotMenuVideo, SearchRecentTappedToPlay,
        Share_ImageChosen, Share_Initiated, Share_Save, Shuffle, SkipToNext, SkipToPrevious,
        StartRadio, SwipeToDynamicLyrics, SwipeToMoodOptions, SwipeToPlayerQueue, TabTapped,
        TappedToOpen, Tempo, ThreeDotsBottom, ThreeDotsSong, ThreeDotsTop, ThreedotMenu, open
    }

    /**
     * AddtoPlaylist here differs in case from AnalyticsAction's AddToPlaylist, so the two give
     * different strings.
     */
    public enum AnalyticsAction2 {
        AddtoPlaylist, Addtoqueue, Album, AlbumTab, All, AudioSettings, Auto, Comments, Download,
        EqualizerSettings, GymMode, High, Low, Medium, PlayNext, PlaylistTab, Radio, Share,
        Similar, SleepMode, Song, SongsTab, Trivia, Video, VideoTab, ViewAlbum, ViewDetails
    }

    public enum AnalyticsAction3 {
        ActionTaken, AddToPlaylist, Favorite, PlayAll, PlayAllTapped, Share, Videos, yes
    }

    public enum AnalyticsAttributeKey {
        ArtistName, Title
    }

    /**
     * Event names; each constant's string is the event name it stands for.
     */
    public enum AnalyticsEvent {
        AlbumSongs, BrowseBy, Download, FavoriteButton, FullPlayerLyrics, FullPlayerTrivia,
        InfoTab, LiveRadio, LocalSongsPlayAll, MusicSection, MusicSection3dots,
        OfflineSongsPlayAll, PlaylistDetail, RelatedVideos, SimilarSongs, SongSelectedForPlay,
        ThreeDotsClicked, TileClicked, TopArtistRadio, VideoSection, VideoSelected,
        VideosSection3dots
    }

    /**
     * Parameter keys; Duration and Shuffle also exist in other enums with the same string.
     */
    public enum AnalyticsKey {
        Back, ClearQueue, DeleteSong, Duration, GymModeUsed, NextFromFullPlayer, OnLoop,
        PlayerQueueViewed, PrevFromFullPlayer, Shuffle, SleepModeUsed, SongByTap, SongPlayed,
        TimeOfDay, VideoPlayed
    }

    public enum AnalyticsKey2 {
        Album, AlbumFullPlayer, Duration, Fullplayer, LanguageSelected, Leaderboard,
        LocalSongSelectedForPlay, LocalSongsAddedToQueue, OfflineMusic, OptionSelected, Playlist,
        SearchResult, Section, Song, Source, SourceSection, SubSection, TabSelected, Title,
        TitleContentID, TitleOfTheSong, Type, Video
    }

    public enum AnalyticsParam {
        LoggedIn, SourcePage, TapsOnUpgrade
    }

    /**
     * VideoPlayer is the section and source name VideoActivityView passes to the share dialog.
     */
    public enum AnalyticsScreen {
        Artist, DynamicLyrics, LinearTV, MoodRadio, MusicPage, MusicPlayerQueue, Offline, Player,
        PlayerQueue, Playlists, RecentlyPlayed, Search, VideoPlayer, VideoPlayerSimilar
    }

    public enum AnalyticsType {
        Comment, FullPlayerMore, Info, Lyrics, Music, OptionSelected, Share, Similar, SleepMode,
        Title, Trivia, Type
    }

    public enum Category {
        Language
    }

    public enum ContentKind {
        Album, Playlist
    }

    public enum EventAction {
        Seekbar, Source, ThreedotMenu
    }

    public enum FlurrySection {
        Home, Search, VideoAlbum
    }

    public enum LongPressSource {
        FullPlayer, LongPressMenuAlbum, LongPressMenuPlaylist, LongPressMenuSong,
        LongPressMenuVideo, MyPlaylist, PlayerQueue
    }

    public enum PlayType {
        LiveRadio
    }

    public enum PlayerKey {
        ActionDone, DiscoveryMusic, Drag, Music, QueueButtonClicked, Radio, TextButtonClicked, Type
    }

    public enum PlayerSection {
        FullPlayerSimilarSongs, MiniPlayer, MusicNew, MyFavorite, OfflineMusic, SearchResults,
        Video, VideoRelatedAudio
    }

    /**
     * Lower-case, snake_case identifiers, so the string is the identifier itself, e.g.
     * recently_played gives "recently_played".
     */
    public enum ScreenSource {
        ad_deeplink, artist_album, artist_detail, artist_playlist, artist_song, auto, discovery,
        favorites, fullplayer, mood_radio, music, musicTv, musicmore, musicvideos,
        my_favorites_albums, my_favorites_artists, my_favorites_playlists, my_favorites_songs,
        my_favorites_video_playlists, my_favorites_videos, my_music_artist_radio, my_playlist_all,
        my_playlist_downloads, myplaylist, notification, offlinealbum, offlinemusic,
        offlineplaylist, offlinesong, offlinevideo, playersimilar, playervideos, playlist_page,
        queue, radio, recently_downloaded, recently_played, recommended_album,
        recommended_artist_radio, recommended_playlist, recommended_song, search,
        similar_artist_detail, similar_tab, similaralbum, similarplaylist, spotlight, video,
        video_bucket, video_bucket_more, video_playlist, video_playlist_more, videoalbum
    }

    /**
     * Search keys; each is sent spelled exactly as declared.
     */
    public enum SearchKeys {
        ActionBarSearch, Filter, FilterValue, NumberOfResults, Search, SearchResultTapped,
        SearchTerm, TitleOfResultTapped, TypeOfResultTaped
    }

    /**
     * Underscores divide the labels into where the item came from and its kind, and they stay in
     * the string.
     */
    public enum SourceLabel {
        Auto, Favorite_Albums, Favorite_Artists, Favorite_Playlists, Favorite_Songs, Search_Albums,
        Search_Playlists, Search_Songs, Similar_Tab
    }

    /**
     * Lower and mixed case are kept as declared in the string.
     */
    public enum SourceSection {
        OfflineMusic, my_playlist_favorites, notification, queue, video
    }

    /**
     * How a play or queue action started; each constant's string is its name.
     */
    public enum SourceType {
        FullPlayer, TapOnAddToQueueInContextualMenu, TapOnPlayAlbumPlaylistDetail,
        TapOnPlaySearchResult, TapOnPlaySongDetail
    }

    /**
     * Keys for the user's status properties.
     */
    public enum UserStatusKey {
        PaidStatus, RegistrationStatus, Status
    }
}
