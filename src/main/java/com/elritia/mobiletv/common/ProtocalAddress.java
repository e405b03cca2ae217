/*
 * Holds the server base addresses and the request paths of the app's HTTP API as string constants.
 * Most paths are relative, with no leading slash, and end in App_Version; segments written as
 * :name or %s are slots for values such as a channel or device id.
 */
package com.elritia.mobiletv.common;

public class ProtocalAddress {

    /**
     * Starts with '?', so each path it ends becomes a path plus query string.
     */
    public static final String App_Version = "?client_version=android_wtv_5.2.2";

    /**
     * This base and HEADER_IP_ADDRESS end in a slash, fitting the relative paths below; the two
     * playback bases end in a port with no slash.
     */
    public static final String HEADER_DOMAIN = "http://video.example/";

    public static final String HEADER_IP_ADDRESS = "http://203.0.113.1:8080/";

    public static final String PLAYBACK_DOMAIN = "http://playback.example:4110";

    public static final String PLAYBACK_IP = "http://203.0.113.2:4110";

    public static final String CHANNEL_INFO = "p2/tv/channel/:channel_id/:device.json"
            + App_Version;

    // 节目单接口地址
    public static final String Channel_Program_List = "p3/tv/plays/%s/%s/%s/1.json" + App_Version;

    public static final String CHANNEL_LINK = "p2/tv/liveurls/:channel_id/:device.json" + App_Version;

    public static final String HOT_ADD = "p3/tv/visit/:channel_id/:device.json" + App_Version;

    public static final String HOT_DEL = "p3/tv/quit_visit/:id/:device.json" + App_Version;

    public static final String RECOMMEND_CHANNELS = "p2/tv/hot_channels/:device.json" + App_Version;

    public static final String CHANNEL_GROUP = "p2/tv/groups/:parent_id/:device.json" + App_Version;

    public static final String GROUP_CHANNELS = "p2/tv/group_channels/:group_id/:device.json"
            + App_Version;

    public static final String STAMP_GROUP_CHANNEL = "p2/tv/groups_update/:device.json"
            + App_Version;

    public static final String CHANNEL_GROGRAMES = "p2/tv/plays/:channel_id/0.json" + App_Version;

    public static final String ADV_CONTROL = "p2/app/app_config/param/:device.json" + App_Version;

    public static final String GLOBAL_TIMESTAMP = "p2/tv/global_update/1.json" + App_Version;

    public static final String LINK_TIMESTAMP = "p/tv/plays_liveurls_update/1.json" + App_Version;

    public static final String HIT_CHANNEL = "p2/tv/hot_playing/:device.json" + App_Version;

    public static final String LINK_STATE = "p3/tv/liveurl_state/:tv_liveurl_id/:state/:opentime/:buffrate/:network/:device.json"
            + App_Version;

    public static final String QUERY_MOVIE = "p3/video/search/:video_cate_id/:keyword/:page/:device.json"
            + App_Version;

    public static final String VIDEO_LIST = "p3/video/videos/:video_cate_id/:area_id/:order/:page/:device.json"
            + App_Version;

    public static final String VIDEO_DETAIL = "p3/video/video/:video_id/:device.json" + App_Version;

    public static final String PLAYBACK_SERVER_LIST = "p3/app/app_config/server_list/:device.json"
            + App_Version;

    public static final String SOURCE_SEQUENCE = "p3/video/video_sources/1.json" + App_Version;

    public static final String MOVIE_VISIT = "p3/video/visit/:video_id/:device.json" + App_Version;

    /**
     * Already absolute, carrying its own host, unlike the relative paths.
     */
    public static final String SERVER_LIST = "http://203.0.113.3/p3/app/app_config/backend_serverlist1/0.json"
            + App_Version;

    public static final String GIRLSHOW = "p3/app/app_config/girlshow/0.json" + App_Version;

    /**
     * Begins with a slash and carries no App_Version, unlike the other relative paths.
     */
    public static final String PROGRAM_FORBIT = "/p3/app/app_config/wtv_program_state/0.json";

    /**
     * Absolute and without App_Version; its query already holds its own parameters.
     */
    public static final String FLVCD = "http://m.flvcd.com/parse.php?url=page_addr&format=super";

    /**
     * Like Channel_Program_List, it has three %s slots in the form String.format fills in order.
     */
    public static final String PROGRAM_SEARCH = "p3/tv/plays_search/%s/%s/%s/1.json" + App_Version;

    public static final String uploadUserUrl = "p3/user/add_liveurl/%s/%s/%s/1.json" + App_Version;
}
