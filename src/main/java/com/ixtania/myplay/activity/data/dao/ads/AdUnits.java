/*
 * Lists each ad placement of the app as an AdSlot constant carrying three strings: the ad unit
 * path to request, the ad type text and a spot id name. Callers pick a slot for a screen and read
 * these strings through the three getters; nothing here loads or shows an ad. Many slots share one
 * unit path, so the slot constant, not the path, tells placements apart.
 */
package com.ixtania.myplay.activity.data.dao.ads;

public class AdUnits {

    /**
     * Constructor arguments are unit path, ad type and spot id, in that order; an ad type may join
     * several names with commas, and an empty string gives none.
     */
    public static enum AdSlot {

    	/**
    	 * Both splash slots give an empty ad type and use the splash spot id.
    	 */
    	SPLASH_AD("/NETWORK_CODE/Splash_Ad_New", "", "VMAX_SPLASH_SPOT_ID"),
    	Splash_Ad_Audio_Player("/NETWORK_CODE/Splash_Ad_Audio_Player", "", "VMAX_SPLASH_SPOT_ID"),
    	/**
    	 * The two video home slots differ only in the trailing slot number of their unit path.
    	 */
    	Video_Home_Top_Banner("/NETWORK_CODE/Music_APP_Native_Ad_Video_Slot1", 
    			"FLUID", "VMAX_BANNER_SPOT_ID"),
    	Video_Home_Banner("/NETWORK_CODE/Music_APP_Native_Ad_Video_Slot2", 
    			"FLUID", "VMAX_BANNER_SPOT_ID"),
    	/**
    	 * Shares its unit path with Popular_Music_Home_Top_Banner below.
    	 */
    	Music_Home_Top_Banner("/NETWORK_CODE/Music_Home", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
    	/**
    	 * These two slots and Category_Playlist_Listing further down request the same unit.
    	 */
    	More_Bucket_View_Top_Banner("/NETWORK_CODE/Music_APP_More_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
    	More_Video_Playlist_View_Top_Banner("/NETWORK_CODE/Music_APP_More_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Playlist_Banner("/NETWORK_CODE/Music_Playlist_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * The landscape and portrait slots and the three video related and info slots all request
         * the Video_Overlay unit.
         */
        Video_Landscape_Banner("/NETWORK_CODE/Video_Overlay", 
        		"SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Portrait_Banner("/NETWORK_CODE/Video_Overlay", 
        		"SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        
        /**
         * The album tile slots carry an empty spot id, as do the on-demand and live radio slots
         * below.
         */
        Music_Album_Rectangle("/NETWORK_CODE/Music_APP_Native_Ad", "FLUID", ""),
        Music_Album_Rectangle_125("/NETWORK_CODE/Music_Home_Tile_125x125", "MEDIUM_RECTANGLE", ""),
        Music_Album_Rectangle_200("/NETWORK_CODE/Music_Home_Tile_200x200", "MEDIUM_RECTANGLE", ""),
        Music_Album_Rectangle_250("/NETWORK_CODE/Music_Home_Tile_250x250", "MEDIUM_RECTANGLE", ""),

        /**
         * Takes the rectangle spot id, unlike the banner slots around it.
         */
        Search_Result("/NETWORK_CODE/Search_300x250_Banner", "MEDIUM_RECTANGLE", "VMAX_RECTANGLE_SPOT_ID"),
        
        /**
         * The only slot with the NATIVE_BANNER type.
         */
        Radio_Home_Banner("/NETWORK_CODE/Radio_Home_Tile", "NATIVE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Radio_Home_OnDemand_Banner("/NETWORK_CODE/Music_APP_Native_Ad_On_Demand_Radio", "FLUID", ""),
        Radio_Home_Live_Banner("/NETWORK_CODE/Music_APP_Native_Ad_Live_Radio", "FLUID", ""),
        
        /**
         * The radio, music and discover player slots share one rectangle unit.
         */
        Radio_Player("/NETWORK_CODE/Radio_Player_Rectangle", "MEDIUM_RECTANGLE", "VMAX_RECTANGLE_SPOT_ID"),
        Music_Player("/NETWORK_CODE/Radio_Player_Rectangle", "MEDIUM_RECTANGLE", "VMAX_RECTANGLE_SPOT_ID"),
        Discover_Player("/NETWORK_CODE/Radio_Player_Rectangle", "MEDIUM_RECTANGLE", "VMAX_RECTANGLE_SPOT_ID"),
        
        Radio_Home_Top_Banner("/NETWORK_CODE/Radio_Home_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * All six favourites slots request the same unit as Favorites_Songs.
         */
        Favorites_Songs("/NETWORK_CODE/My_Favourites_Songs_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Favorites_Albums("/NETWORK_CODE/My_Favourites_Songs_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Favorites_Playlists("/NETWORK_CODE/My_Favourites_Songs_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Favorites_Videos("/NETWORK_CODE/My_Favourites_Songs_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Favorites_Artists("/NETWORK_CODE/My_Favourites_Songs_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Favorites_Video_playlist("/NETWORK_CODE/My_Favourites_Songs_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        My_Playlists("/NETWORK_CODE/My_Playlist_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Player_Queue("/NETWORK_CODE/Player_Queue_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Offline_Music("/NETWORK_CODE/Offline_Music_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Related_Top_Banner("/NETWORK_CODE/Video_Overlay", 
        		"SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Related_Banner("/NETWORK_CODE/Video_Overlay", 
        		"SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Info_Banner("/NETWORK_CODE/Video_Overlay", 
        		"SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * Search_Result_Banner and the five typed search result slots after Search_Banner share
         * one unit path.
         */
        Search_Result_Banner("/NETWORK_CODE/Search_Results_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Search_Banner("/NETWORK_CODE/Search_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Search_Result_Album_Banner("/NETWORK_CODE/Search_Results_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Search_Result_Song_Banner("/NETWORK_CODE/Search_Results_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Search_Result_Video_Banner("/NETWORK_CODE/Search_Results_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Search_Result_Artist_Banner("/NETWORK_CODE/Search_Results_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Search_Result_Playlist_Banner("/NETWORK_CODE/Search_Results_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * Seven music player slots share this one unit.
         */
        Music_Lyrics_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Trivia_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Player_Album_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Player_Video_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Player_Video_Top_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Player_Info_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Music_Player_Similar_Banner("/NETWORK_CODE/Music_Player_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        
        /**
         * Reuses the units of Music_Playlist_Banner and Music_Home_Top_Banner.
         */
        Popular_Music_Home_Playlist_Banner("/NETWORK_CODE/Music_Playlist_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Popular_Music_Home_Top_Banner("/NETWORK_CODE/Music_Home", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        
        /**
         * The playlist and album detail slots share one unit.
         */
        Playlist_Detail_Banner("/NETWORK_CODE/Music_Details_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        Album_Detail_Banner("/NETWORK_CODE/Music_Details_Top_Banner", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),

        Home_Sticky_Banner("/NETWORK_CODE/Music_App_Mini_Player_Sticky_Ad_320x50", 
                "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * The type here is the comma-joined text of two names, FLUID and LARGE_BANNER, not a
         * single name.
         */
        Home_Listing_Banner1("/NETWORK_CODE/Music_APP_Home_320x100_Ad1", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_Listing_Banner2("/NETWORK_CODE/Music_APP_Home_320x100_Ad2", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_Listing_Banner3("/NETWORK_CODE/Music_APP_Home_320x100_Ad3", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_Listing_Banner4("/NETWORK_CODE/Music_APP_Home_320x100_Ad4", 
        		"FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_Listing_Banner5("/NETWORK_CODE/Music_APP_Home_320x100_Ad5",
        		"FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * Same list form ending in MEDIUM_RECTANGLE, yet this slot uses the banner spot id; the
         * spot id is set per slot and not derived from the ad type.
         */
        Home_Listing_Banner6("/NETWORK_CODE/Music_APP_Home_300x250",
                "FLUID,MEDIUM_RECTANGLE", "VMAX_BANNER_SPOT_ID"),
        Home_User_For_Banner_1("/NETWORK_CODE/Music_APP_Recommended_For_You_320x100_Ad1", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_User_For_Banner_2("/NETWORK_CODE/Music_APP_Recommended_For_You_320x100_Ad2", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_User_For_Banner_3("/NETWORK_CODE/Music_APP_Recommended_For_You_320x100_Ad3", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        
        /**
         * Artist details follow the same pairing as the home list, a LARGE_BANNER slot and then a
         * MEDIUM_RECTANGLE slot.
         */
        ArtistDetail_Listing_Banner1("/NETWORK_CODE/Artist_Details_320x100_Ad1", 
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        ArtistDetail_Listing_Banner2("/NETWORK_CODE/Artist_Details_300x250", 
                "FLUID,MEDIUM_RECTANGLE", "VMAX_BANNER_SPOT_ID"),

        /**
         * Radio and playlist page slots repeat that pairing, each with its own pair of units.
         */
        Radio_Listing_Banner("/NETWORK_CODE/Radio_Page_320x100_Ad1",
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Radio_Listing_Square("/NETWORK_CODE/Radio_Page_300x250",
                "FLUID,MEDIUM_RECTANGLE", "VMAX_BANNER_SPOT_ID"),

        Home_Category_Playlist("/NETWORK_CODE/Playlists_Page_320x100_Ad1",
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Home_Category_Playlist_Large("/NETWORK_CODE/Playlists_Page_300x250",
                "FLUID,MEDIUM_RECTANGLE", "VMAX_BANNER_SPOT_ID"),
        /**
         * Shares the More unit with More_Bucket_View_Top_Banner and
         * More_Video_Playlist_View_Top_Banner.
         */
        Category_Playlist_Listing("/NETWORK_CODE/Music_APP_More_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        
        /**
         * Landscape and portrait request separate units here, unlike the video overlay slots
         * above.
         */
        LinearTv_Landscape_Banner("/NETWORK_CODE/Example_Music_Linear_TV_320x50_L",
                "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        LinearTv_Portrait_Banner("/NETWORK_CODE/Example_Music_Linear_TV_320x50_P",
                "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * The constant suffix runs one behind the unit number: Video_Loading_page_Banner1 requests
         * the Ad2 unit.
         */
        Video_Loading_page_Banner("/NETWORK_CODE/Video_Landing-Page_320x100_Ad1",
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Loading_page_Banner1("/NETWORK_CODE/Video_Landing-Page_320x100_Ad2",
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Loading_page_Banner2("/NETWORK_CODE/Video_Landing-Page_300x250",
                "FLUID,MEDIUM_RECTANGLE", "VMAX_BANNER_SPOT_ID"),
        /**
         * The video playlist page pairs a LARGE_BANNER slot with a MEDIUM_RECTANGLE slot.
         */
        Video_Playlist_page_Banner("/NETWORK_CODE/Video_Playlist_320x100_Ad1",
                "FLUID,LARGE_BANNER", "VMAX_BANNER_SPOT_ID"),
        Video_Playlist_page_Banner1("/NETWORK_CODE/Video_Playlist_300x250",
                "FLUID,MEDIUM_RECTANGLE", "VMAX_BANNER_SPOT_ID"),

        // Offline Ads
        My_Playlist_Spot1("/NETWORK_CODE/Music_Offline_Details_Pages_Spot1_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        /**
         * Each offline spot, including My_Playlist_Spot1 above, requests its own unit.
         */
        My_Playlist_Spot2("/NETWORK_CODE/Music_Offline_Details_Pages_Spot2_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        My_Playlist_Spot3("/NETWORK_CODE/Music_Offline_Details_Pages_Spot3_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        My_Music_Landing_Spot1("/NETWORK_CODE/Music_Offline_My_Music_Landing_Page_Spot1_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        My_Music_Landing_Spot2("/NETWORK_CODE/Music_Offline_My_Music_Landing_Page_Spot2_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID"),
        My_Music_Landing_Spot3("/NETWORK_CODE/Music_Offline_My_Music_Landing_Page_Spot3_320x50", "SMART_BANNER", "VMAX_BANNER_SPOT_ID");

        /**
         * The constructor overwrites these defaults for every constant and no setter exists, so
         * each slot keeps the values listed above.
         */
        private String ad_unit_id = "";
        private String ad_type = "";
        private String vmax_ad_unit_id = "";
        
        /**
         * Runs once per constant when the enum class is first used.
         */
        private AdSlot(String _ad_unit_id, String _ad_type, String _vmax_ad_unit_id) {
            ad_unit_id = _ad_unit_id;
            ad_type = _ad_type;
            vmax_ad_unit_id = _vmax_ad_unit_id;
        }

        /**
         * Returns the raw text, which may be empty or comma-joined.
         */
        public String get_ad_type() {
            return ad_type;
        }

        /**
         * The same path can come back for different slots.
         */
        public String get_ad_unit_id() {
			return ad_unit_id;
		}
        
        /**
         * Empty for the album tile slots and the on-demand and live radio slots.
         */
        public String get_vmax_unit_id(){
        	return vmax_ad_unit_id;
        }
    }
}
