/*
 * Central table of server endpoint path fragments, plus a few type-name words and the server
 * address and port. Every member is a final string constant except BASE_URL and DEFAULT_PORT,
 * which are public, non-final, and also exposed through setters, so any later reader sees the
 * latest assignment. The four url helpers build per-resource paths by plain string concatenation
 * of an id or name onto one of the constants.
 */
package com.obbetix.eim.apis;

/**
 * The <code>APIURLConfigs</code> http和socket请求的url
 */
public class APIURLConfigs {

    // 只有这里的配置是需要修改的！！！
    public static final String WS = "";// ws开头的是websocket连接，输入为空是http请求
    /**
     * Being non-final, it can be replaced at runtime via setBaseUrl; most of the endpoint
     * constants below begin with a slash.
     */
    public static String BASE_URL = "";
    /**
     * 80 is the standard HTTP port; setDefaultPort overwrites it.
     */
    public static int DEFAULT_PORT = 80;

    /**
     * Assigns the argument as given, with no check, so a null or malformed value is stored as is.
     */
    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public static void setDefaultPort(int defaultPort) {
        DEFAULT_PORT = defaultPort;
    }


    public static final String CHANNEL_URL = "";

    /**
     * Shares the "/auth/" prefix with AUTH and LOGIN, but each is a separate literal, so changing
     * AUTH does not change this one.
     */
    public static final String LOGIN_V2 = "/auth/loginv2/"; // 新登录接口

    public static final String LOGIN = "/auth/login/";// 登录

    /**
     * Unlike LOGIN and LOGIN_V2, this path has no trailing slash, so anything appended must supply
     * its own separator.
     */
    public static final String SMS_LOGIN = "/auth/smsLogin";

    public static final String URL_PUSH_MESSAGE = "/pushmessage/";

    public static final String THIRDPARTAUTH = "/thirdPartAuth/";// third-part auth login

    public static final String HOTVOTINGS = "/hottestVotings/";

    public static final String AUTH = "/auth/";// 登陆注册相关

    public static final String ACTIVITIES = "/activities/";

    public static final String ROOMS_URL = "/rooms/";// 房间

    // 积木推荐页
    public static final String DISCOVERY_ROOM_CATEGORIES = "/index/";

    public static final String DISCOVERY_ROOM_CATEGORIES_V2 = "/indexv2/";

    public static final String ROOM_MANAGES =                  "/managedRooms/";// 角色是管理员的房间

    public static final String USER = "/user/";// 按用户名查询一个用户

    // 积木推荐页
    public static final String CATEGORIES_RECOMMENDATION = "/categories/recommendation/";

    public static final String URL_WEB_LOGIN = "/auth/scanauth/";

    public static final String AVATAR = "/avatar/";// 头像

    public static final String MEMBERS = "/members/";// 房间中成员

    public static final String MESSAGE_SERVICE_BASE = "/push/";

    public static final String MESSAGE_SERVICE = "/message/";

    /**
     * This and SUPPORT_MESSAGE have no leading slash, unlike the endpoint paths around them.
     */
    public static final String OPPOSITION_MESSAGE = "opposition";

    public static final String SUPPORT_MESSAGE = "support";

    public static final String USER_FOLLOWS = "/follows/";// user follow up

    public static final String USER_FANS = "/fans/";// user fan

    public static final String BLACKLIST = "/blacklist/";// user blacklist

    public static final String CATEGORY_URL = "/category/";

    public static final String ROOM_TOPIC =                    "/topics/";// room include topic

    public static final String PROVINCE_URL = "/provinces";// province

    public static final String OPTIONS = "/options/";

    public static final String CATEGORIES_ROOMS_URL = "/categoriedrooms/";// category
                                                                          // rooms

    public static final String BRIEFCACHE_URL =                "/briefprovinces";

    /**
     * CATEGORIES_URL and CATEGORY_URL differ only by the plural and hold distinct paths.
     */
    public static final String CATEGORIES_URL = "/categories/";// all category in
                                                               // server

    public static final String CITIES = "/cities";// all city in server

    public static final String FAVORITE_VOTES = "/favoriteVotes";

    public static final String FAVORITE_TOPICS = "/favoriteTopics";

    public static final String FAVORITE_ACTIVITIES = "/favoriteActivities";

    public static final String FAVORITE_PROGRAMS =             "/favoritePrograms";

    public static final String PROGRAMS = "/programs/";

    public static final String LIVE_ROOMS = "/liveRooms";// live rooms

    public static final String VOTING_ROOMS = "/votingRooms";

    public static final String VOTINGS = "/votings/";

    public static final String RESOURCES =                     "/resources/";

    public static final String PRODUCTS =                      "/products/";

    public static final String VOTES =                         "/votes/";

    public static final String READ =                          "/read/";// message is read

    /**
     * The value is the literal two lines down; the blank line between does not change it.
     */
    public static final String UNREAD =

    "/unread/";

    public static final String PERSON_ALLACTS = "/newactsv1/";

    public static final String CONTRIBUTION =                  "/contrib/";

    /**
     * Holds the same value as USERS_URL; urlUserById and urlFollowRooms build on this one.
     */
    public static final String USERS =                         "/users/";

    /**
     * ROOM_ALLACTS, PERSON_ALLACTS and NEWACTS are distinct paths, and NEWACTS has no trailing
     * slash.
     */
    public static final String ROOM_ALLACTS = "/allacts/";

    /**
     * USER_CHAT_ROOMS_URL below holds the same "/chatRooms/" path.
     */
    public static final String USER_CHATROOMS = "/chatRooms/";

    public static final String BOARD =                         "/board/";

    public static final String SEARCH = "/resetPassword/";

    public static final String SEARCH_URL = "/search/";

    /**
     * URL_MESSAGE_BOX_ALL extends this path with "all/".
     */
    public static final String URL_MESSAGE_BOX =
                                                  "/user/messages/";

    public static final String URL_MESSAGE_BOX_ALL =
                                                      "/user/messages/all/";

    public static final String ADD_FRIEND =
                                                 "/RequestFriend/";

    public static final String USER_CHAT_ROOMS_URL =
                                                          "/chatRooms/";

    public static final String URL_OSS = "";

    public static final String URL_OSS_SIGNATURE =
                                                    "/ossSignature";

    public static final String DELETE = "/delete/";

    public static final String RECENT_VISIT_ROOMS =
                                                      "/recentVisitRooms";

    public static final String STATISTIC =                     "/statistic";

    public static final String USERS_URL = "/users/";

    public static final String USERS_LOGIN =                   "/users/login/";

    /**
     * The STORY_TYPE_ values are bare words, not paths, and carry no slashes.
     */
    public static final String STORY_TYPE_TOPIC = "topic";

    public static final String STORY_TYPE_ACT = "activity";

    public static final String STORY_TYPE_VOTE =               "vote";

    public static final String STORY_TYPE_RESOURCE = "resource";

    public static final String STORY_TYPE_PROGRAM = "program";

    public static final String SAVE_MESSAGES =                 "/messages/";// message save

    public static final String MOST_VISIT_ROOMS =
                                                   "/mostVisitRooms";

    public static final String TOPGALLERY = "/toprooms/";

    public static final String URL_LIVE_STREAM =               "/liveSteam/";// Living

    /**
     * Same path as LOCAL_LIVE_ROOMS but without the trailing slash; urlLocalRooms uses the slashed
     * one so an id can follow directly.
     */
    public static final String LOCAL_LIVE = "/localLiveRooms";// Living


    public static final String LOCAL_LIVE_ROOMS =				"/localLiveRooms/";

    public static final String GIFTS = "/gifts/";

    public static final String USER_FEEDBACKS =                "/feedbacks/";

    public static final String USER_FRIENDS = "/friends/";

    public static final String ROOM_FOLLOWS =
                                                "/followRooms/";

    public static final String USER_OWNED_MANAGED_ROOMS =
                                                            "/ownedManagedRooms/";

    public static final String USER_NAME = "/username";

    public static final String PHONE = "/phone";

    public static final String PASSWORDRESET =
                                                   "/resetPassword";

    public static final String USER_PASSWORD = "/password";

    public static final String SEND_GIFT_TO_ROOM =             "/sendGiftToRoom/";

    public static final String TOPIC =                         "/topic/";

    public static final String TOPIC_DIG = "";

    public static final String TOPIC_BURY =
                                                 "/bury/";

    public static final String SEND_GIFT = "/sendGift/";

    public static final String REQUESTPHONEVERIFYCODE =
                                                          "/smsCode";

    public static final String HOTHOSTS = "/users/getHosts";

    public static final String NEWACTS = "/newacts";// 活动列表

    public static final String HOTACTIVITIES =
                                                    "/hottestActvities/";

    public static final String AV_TYPE_PIC = "";

    /**
     * The AV_TYPE_ values are plain media-type words rather than paths.
     */
    public static final String AV_TYPE_AUDIO =
                                                  "audio";

    public static final String AV_TYPE_VIDEO =
                                                  "video";

    public static final String AV_TYPE_DOC = "doc";

    /**
     * For example, "42" gives "/users/42"; a null id yields "/users/null" by Java string
     * concatenation.
     */
    public static String urlUserById(String uid) {
        return USERS + uid;
    }

    /**
     * Uses the singular "/user/" prefix, so "abc" gives "/user/abc".
     */
    public static String urlUserByName(String username) {
        return USER + username;
    }

    /**
     * For example, "42" gives "/users/42/followRooms/", with the id between two slashed segments.
     */
    public static String urlFollowRooms(String uid) {
        return USERS + uid + ROOM_FOLLOWS;
    }

    /**
     * For example, "7" gives "/localLiveRooms/7".
     */
    public static String urlLocalRooms(String localId) { return LOCAL_LIVE_ROOMS + localId;}
}
