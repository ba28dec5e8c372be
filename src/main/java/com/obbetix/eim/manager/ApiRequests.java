/*
 * Wraps the app's REST endpoints as static helpers: each one builds a path and a string-to-string
 * parameter map, then hands both to the ApiClient singleton's get, post, put, delete or upload.
 * Results arrive asynchronously through the caller's MyCallback, whose type parameter decides what
 * the response body is read into, such as MZUser, MZDataWrapper of a bean, a List or a raw String.
 * A few helpers also return a value directly from ApiClient's synchronous methods. No state is
 * kept between calls, so the helpers can be called in any order. Paths are joined from
 * caller-supplied ids by concatenation or String.format, without encoding or validation here.
 */
package com.obbetix.eim.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.apis.MZDataWrapper;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZAdSplash;
import com.obbetix.eim.bean.MZBaseRes;
import com.obbetix.eim.bean.MZCity;
import com.obbetix.eim.bean.MZCoin;
import com.obbetix.eim.bean.MZComment;
import com.obbetix.eim.bean.MZCommentReply;
import com.obbetix.eim.bean.MZGift;
import com.obbetix.eim.bean.MZLoginRegisterUser;
import com.obbetix.eim.bean.MZManageRoomInfo;
import com.obbetix.eim.bean.MZNews;
import com.obbetix.eim.bean.MZOfflineActivityEvent;
import com.obbetix.eim.bean.MZPayment;
import com.obbetix.eim.bean.MZProduct;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZRecommendCategory;
import com.obbetix.eim.bean.MZRedPacketInfo;
import com.obbetix.eim.bean.MZRedPacketWrapper;
import com.obbetix.eim.bean.MZResource;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZSystemMessage;
import com.obbetix.eim.bean.MZThirdAuthData;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZUpDownResult;
import com.obbetix.eim.bean.MZUploadResult;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.bean.MZUserBaseInfo;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.bean.RegistrationType;
import com.obbetix.eim.bean.ThirdPartLoginType;
import com.obbetix.mzlibs.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Has no fields and only static methods, so every request is independent; each method fetches the
 * shared client through ApiClient.getInstance() at call time rather than holding a reference.
 */
public class ApiRequests {

    public static void fetchBlankString(MyCallback<String> callback) {
        ApiClient.getInstance().get("", "", null, callback);
    }

    /**
     * Sends a PUT to "/users/{userId}/phone" with the phone and code, so userId "7" yields
     * "/users/7/phone". The callback's MZUser type tells the client to read the response as a
     * user.
     */
    public static void bindPhone(String userId, String phone, String code,
                                 MyCallback<MZUser> callback) {
        String api = "/users/" + userId + "/phone";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        ApiClient.getInstance().put("", api, params, callback);
    }

    /**
     * Uses the same phone and code keys as bindPhone, but both values are blank. The path is
     * userId followed by "/phone", with no "/users/" prefix.
     */
    public static void unbindPhone(String userId, final MyCallback<MZUser> callback) {
        String api = userId + "/phone";
        Map<String, String> params = new HashMap<>();
        params.put("phone", "");
        params.put("code", "");
        ApiClient.getInstance().put("", api, params, callback);
    }

    /**
     * Posts to the same "/users/" path as registerByPhone, so the type value
     * RegistrationType.QUICK is the only field that separates the two registration kinds. Only a
     * nickname goes along with it.
     */
    public static void registerQuick(Object tag, String nickname,
                                     MyCallback<MZLoginRegisterUser> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", RegistrationType.QUICK);
        params.put("nickname", nickname);
        ApiClient.getInstance().post(tag, "/users/", params, callback);
    }

    /**
     * Posts just the phone number, and the raw response comes back as a String. The same phone is
     * later sent together with a code by registerByPhone, loginWithSms, bindPhone and
     * resetPassword.
     */
    public static void sendSmsCode(Object tag, String phone, MyCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ApiClient.getInstance().post(tag, "/smsCode", params, callback);
    }

    /**
     * Sends type RegistrationType.PHONE plus phone, code and password to "/users/". The result is
     * read as MZLoginRegisterUser, the same type the login helpers use.
     */
    public static void registerByPhone(Object tag, String phone, String code, String password,
                                       MyCallback<MZLoginRegisterUser> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", RegistrationType.PHONE);
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        ApiClient.getInstance().post(tag, "/users/", params, callback);
    }

    /**
     * Sends the account string unchanged, so the caller decides what identifier it holds. The
     * password goes under "password" and the request is a POST to "/auth/loginv2/".
     */
    public static void loginWithPassword(Object tag, String account, String password,
                                         MyCallback<MZLoginRegisterUser> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        ApiClient.getInstance().post(tag, "/auth/loginv2/", params, callback);
    }

    /**
     * Logs in with phone and code only, with no password, through a POST to "/auth/smsLogin".
     */
    public static void loginWithSms(Object tag, String phone, String code,
                                    MyCallback<MZLoginRegisterUser> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        ApiClient.getInstance().post(tag, "/auth/smsLogin", params, callback);
    }

    /**
     * Sends a PUT to "/users/{userId}/password". The keys here are old_password and new_password,
     * unlike resetPassword, which uses "password" for the new value.
     */
    public static void changePassword(Object tag, String userId,
                               String oldPassword, String newPassword,
                               MyCallback<String> callback) {
        String api = "/users/" + userId + "/password";
        Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        ApiClient.getInstance().put(tag, api, params, callback);
    }

    /**
     * Identifies the account by phone and code instead of a user id, so no login state is needed.
     * The new password goes under "password" in a PUT to "/resetPassword".
     */
    public static void resetPassword(Object tag, String phone, String code,
                                     String newPassword,
                                     MyCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", newPassword);
        ApiClient.getInstance().put(tag, "/resetPassword", params, callback);
    }

    /**
     * Turns the whole MZThirdAuthData bean into request parameters, so every property that
     * fastjson serializes becomes a form field with no per-field mapping here.
     */
    public static void loginWithThirdParty(Object tag, MZThirdAuthData authData,
                                    MyCallback<MZLoginRegisterUser> callback) {
        HashMap<String, String> params;
        try {
            // fastjson writes the bean as a JSON object string, and JsonUtils.parseToMap flattens
            // it into the String map that ApiClient.post takes.
            String json = JSON.toJSONString(authData);
            params = JsonUtils.parseToMap(json);
        } catch (JSONException e) {
            // If the conversion throws JSONException, no request is sent; the failure is reported
            // as status -1 with "parse fail", but only when a callback was given.
            if (null != callback) callback.onFailure(-1, "parse fail");
            return;
        }
        ApiClient.getInstance().post(tag, "/auth/login/", params, callback);
    }

    /**
     * Converts the bean the same way as loginWithThirdParty and has the same early -1 failure. It
     * then sends a PUT to "/thirdPartAuth/" and reads the reply as a list of MZThirdAuthData.
     */
    public static void bindThirdParty(Object tag, MZThirdAuthData authData,
                                      MyCallback<List<MZThirdAuthData>> callback) {
        HashMap<String, String> params;
        try {
            String json = JSON.toJSONString(authData);
            params = JsonUtils.parseToMap(json);
        } catch (JSONException e) {
            if (null != callback) callback.onFailure(-1, "parse fail");
            return;
        }
        ApiClient.getInstance().put(tag, "/thirdPartAuth/", params, callback);
    }

    /**
     * A plain GET on "/thirdPartAuth/" with no parameters, read as a list of MZThirdAuthData.
     */
    public static void getThirdPartyAccounts(Object tag,
                                             MyCallback<List<MZThirdAuthData>> callback) {
        ApiClient.getInstance().get(tag, "/thirdPartAuth/", null, callback);
    }

    /**
     * Sends a DELETE, not a GET, to "/thirdPartAuth/", carrying type and identifier. type must be
     * non-null because toString() is called on it before any request is made.
     */
    public static void findThirdPartyAccount(Object tag, ThirdPartLoginType type,
                                             String identifier,
                                             MyCallback<List<MZThirdAuthData>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type.toString());
        params.put("identifier", identifier);
        ApiClient.getInstance().delete(tag, "/thirdPartAuth/", params, callback);
    }

    /**
     * Sends the username with both the password and its repeat, under confirm_password, in a PUT
     * to "/users/{userId}/username".
     */
    public static void setUsername(Object tag, String userId, String username, String password,
                                   String repeatedPassword,
                             MyCallback<MZUserBaseInfo> callback) {
        String api = "/users/" + userId + "/username";
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("confirm_password", repeatedPassword);
        ApiClient.getInstance().put(tag, api, params, callback);
    }

    /**
     * The path comes entirely from APIURLConfigs.urlUserById, so any change to the URL format
     * belongs there and not here.
     */
    public static void getUserById(Object tag, String userId,
                                   MyCallback<MZUser> callback) {
        String api = APIURLConfigs.urlUserById(userId);
        ApiClient.getInstance().get(tag, api, null, callback);
    }

    /**
     * Like getUserById, but the path is built by APIURLConfigs.urlUserByName from the username.
     */
    public static void getUserByName(Object tag, String username,
                                     MyCallback<MZUser> callback) {
        String api = APIURLConfigs.urlUserByName(username);
        ApiClient.getInstance().get(tag, api, null, callback);
    }

    /**
     * Paging is passed as decimal strings, so skip 20 and limit 10 become "skip"="20" and
     * "limit"="10". No range check is made, and negative values are sent unchanged.
     */
    public static void getFollows(Object tag, String userId, int skip, int limit,
                                  MyCallback<MZDataWrapper<MZUserBaseInfo>> callback) {
        String api = userId + "/follows/";
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * A paged GET on "/users/getHosts"; the page comes back as MZDataWrapper of full MZUser
     * objects.
     */
    public static void getHosts(Object tag, int skip, int limit,
                                MyCallback<MZDataWrapper<MZUser>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        ApiClient.getInstance().get(tag, "/users/getHosts", params, callback);
    }

    /**
     * Works like getFollows, with "/fans/" instead of "/follows/", and also sends brief as the
     * literal "true" or "false".
     */
    public static void getFans(Object tag, String userId, int skip, int limit, boolean brief,
                               MyCallback<MZDataWrapper<MZUserBaseInfo>> callback) {
        String api = userId + "/fans/";
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("brief", String.valueOf(brief));
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * Sends a POST to userId + "/follows/" + followId. unfollowUser sends a DELETE to the exact
     * same path, so the two must stay in step if the path changes.
     */
    public static void followUser(Object tag, String userId, String followId,
                                  MyCallback<MZUserBaseInfo> callback) {
        String api = userId + "/follows/" + followId;
        Map<String, String> params = new HashMap<>();
        params.put("", followId);
        ApiClient.getInstance().post(tag, api, params, callback);
    }

    public static void unfollowUser(Object tag, String userId, String followId,
                                    MyCallback<MZUserBaseInfo> callback) {
        String api = userId + "/follows/" + followId;
        ApiClient.getInstance().delete(tag, api, null, callback);
    }

    /**
     * The content argument is sent under the key "body", not "content", next to title, in a POST
     * to "/feedbacks/".
     */
    public static void sendFeedback(Object tag, String title, String content,
                                    MyCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("body", content);
        ApiClient.getInstance().post(tag, "/feedbacks/", params, callback);
    }

    /**
     * Starts the async GET that reports through the callback, then separately returns whatever
     * requestGet gives for the same path and callback. The caller can therefore get a value both
     * as the return result and later in onSuccess.
     */
    public static MZVote getVote(Object tag, String userId, String voteId,
                                 MyCallback<MZVote> callback) {
        String cmd = userId + "/votings/" + voteId;
        ApiClient.getInstance().get(tag, cmd, null, callback);
        return requestGet(cmd, null, callback);
    }

    /**
     * Follows the same two-step pattern as getVote: an async GET, then the requestGet result
     * returned for userId + "/topics/" + topicId.
     */
    public static MZTopic getTopic(Object tag, String userId, String topicId,
                                   MyCallback<MZTopic> callback) {
        String cmd = userId + "/topics/" + topicId;
        ApiClient.getInstance().get(tag, cmd, null, callback);
        return requestGet(cmd, null, callback);
    }

    /**
     * A paged GET on "/newactsv2/" with no user in the path, read as MZDataWrapper of MZNews.
     */
    public static void getNewActivities(Object tag, int skip, int limit,
                                        MyCallback<MZDataWrapper<MZNews>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, "/newactsv2/", params, callback);
    }

    /**
     * Same paging as getNewActivities, but scoped to a user through the path userId +
     * "/allactsv2/".
     */
    public static void getAllActivities(Object tag, String userId, int skip, int limit,
                                        MyCallback<MZDataWrapper<MZNews>> callback) {
        String cmd = userId + "/allactsv2/";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    /**
     * Goes to "/allacts/" rather than "/allactsv2/", and each page element is read as a raw String
     * instead of MZNews.
     */
    public static void getActivityFeed(Object tag, String userId, int skip, int limit,
                                       MyCallback<MZDataWrapper<String>> callback) {
        String cmd = userId + "/allacts/";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    /**
     * Follows the getVote pattern for activities: an async GET plus the returned requestGet value
     * for userId + "/activities/" + actId.
     */
    public static MZOfflineActivityEvent getOfflineActivity(Object tag, String userId, String actId,
                                                            MyCallback<MZOfflineActivityEvent> callback) {
        String cmd = userId + "/activities/" + actId;
        ApiClient.getInstance().get(tag, cmd, null, callback);
        return requestGet(cmd, null, callback);
    }

    /**
     * typeId is sent under the key "room", and type is sent as-is alongside the paging values.
     */
    public static void getBoardContributors(Object tag, int skip, int limit, String type, String typeId,
                                     MyCallback<MZDataWrapper<MZUser>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        params.put("type", type);
        params.put("room", typeId);
        ApiClient.getInstance().get(tag, "/board//contrib//rooms/", params, callback);
    }

    /**
     * Each favorite helper below is a paged GET that differs only in the path suffix after userId
     * and in the element type of the MZDataWrapper.
     */
    public static void getFavoriteVotes(Object tag, String userId, int skip, int limit,
                                        MyCallback<MZDataWrapper<MZVote>> callback) {
        String cmd = userId + "/favoriteVotes";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    public static void getFavoriteTopics(Object tag, String userId, int skip, int limit,
                                         MyCallback<MZDataWrapper<MZTopic>> callback) {
        String cmd = userId + "/favoriteTopics";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    public static void getFavoriteActivities(Object tag, String userId, int skip, int limit,
                                             MyCallback<MZDataWrapper<MZActivityEvent>> callback) {
        String cmd = userId + "/favoriteActivities";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    public static void getFavoritePrograms(Object tag, String userId, int skip, int limit,
                                           MyCallback<MZDataWrapper<MZProgram>> callback) {
        String cmd = userId + "/favoritePrograms";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    /**
     * A paged GET on userId + "/followRooms". followRoom and unfollowRoom add and remove entries
     * under the same prefix.
     */
    public static void getFollowedRooms(Object tag, String userId, int skip, int limit,
                                        MyCallback<MZDataWrapper<MZRoomInfo>> callback) {
        String followRooms = userId + "/followRooms";
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        ApiClient.getInstance().get(tag, followRooms, params, callback);
    }

    /**
     * Shares "/search/" with searchHosts; the fixed type value "chatroom" here and "host" there
     * decides which kind of result is returned and so which element type the callback must expect.
     */
    public static void searchRooms(Object tag, int skip, int limit, String key,
                                   MyCallback<MZDataWrapper<MZRoomInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        params.put("key", key);
        params.put("type", "chatroom");
        ApiClient.getInstance().get(tag, "/search/", params, callback);
    }

    public static void searchHosts(Object tag, int skip, int limit, String key,
                                   MyCallback<MZDataWrapper<MZUserBaseInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        params.put("key", key);
        params.put("type", "host");
        ApiClient.getInstance().get(tag, "/search/", params, callback);
    }

    /**
     * messageTypeCsv is passed unchanged under "type", so the caller formats any comma-separated
     * list itself.
     */
    public static void getSystemMessages(Object tag, int skip, int limit,
                                         String messageTypeCsv,
                                         MyCallback<MZDataWrapper<MZSystemMessage>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("type", messageTypeCsv);
        ApiClient.getInstance().get(tag, "/user/messages/all/", params, callback);
    }

    /**
     * Sends a PUT with no parameters to messageId + "/read/"; the updated message comes back as
     * MZSystemMessage.
     */
    public static void markMessageRead(Object tag, String messageId,
                                       MyCallback<MZSystemMessage> callback) {
        String api = messageId + "/read/";
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    // QR code scan login
    public static void scanLogin(Object tag, String token, MyCallback<String> callback) {
        // The scanned token is sent under the key "uuid" in a POST to "/auth/scanauth/".
        Map<String, String> params = new HashMap<>();
        params.put("uuid", token);
        ApiClient.getInstance().post(tag, "/auth/scanauth/", params, callback);
    }

    /**
     * The path is just roomId as a string. Like getVote, it both starts the async GET and returns
     * the requestGet result for that path.
     */
    public static MZRoomInfo getRoomInfo(Object tag, String roomId,
                                         MyCallback<MZRoomInfo> callback) {
        String rooms = "" + roomId;
        ApiClient.getInstance().get(tag, rooms, null, callback);
        return requestGet(rooms, null, callback);
    }

    /**
     * Sends a POST to userId + "/followRooms/" + roomId with no body parameters. unfollowRoom
     * below sends a DELETE to the same path.
     */
    public static void followRoom(Object tag, String userId, String roomId,
                                  MyCallback<String> callback) {
        String followRooms = userId + "/followRooms/" + roomId;
        ApiClient.getInstance().post(tag, followRooms, null, callback);
    }

    public static void unfollowRoom(Object tag, String userId, String roomId,
                                    MyCallback<String> callback) {
        String followRooms = userId + "/followRooms/" + roomId;
        ApiClient.getInstance().delete(tag, followRooms, null, callback);
    }

    /**
     * Takes no tag and passes an empty one to the client. The paging parameters go to userId +
     * "/ownedManagedRooms/".
     */
    public static void getManagedRooms(String userId, int skip, int limit,
                                       MyCallback<MZDataWrapper<MZManageRoomInfo>> callback) {
        String api = userId + "/ownedManagedRooms/";
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        ApiClient.getInstance().get("", api, params, callback);
    }

    /**
     * Joining sends a POST and leaving sends a DELETE to the same userId + "/chatRooms/" +
     * chatRoomId path, and both read the reply as MZRoomInfo.
     */
    public static void joinChatRoom(Object tag, String userId, String chatRoomId,
                                    MyCallback<MZRoomInfo> callback) {
        String chatRooms = userId + "/chatRooms/" + chatRoomId;
        ApiClient.getInstance().post(tag, chatRooms, null, callback);
    }

    public static void leaveChatRoom(Object tag, String userId, String chatRoomId,
                                     MyCallback<MZRoomInfo> callback) {
        String chatRooms = userId + "/chatRooms/" + chatRoomId;
        ApiClient.getInstance().delete(tag, chatRooms, null, callback);
    }

    /**
     * The type argument is sent under the key "avtype" along with the paging values.
     */
    public static void getPrograms(Object tag, String userId, String type, int skip, int limit,
                                   MyCallback<MZDataWrapper<MZProgram>> callback) {
        String cmd = userId + "/programs";
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        params.put("avtype", type);
        ApiClient.getInstance().get(tag, cmd, params, callback);
    }

    /**
     * Uses the async-plus-returned-value pattern of getVote on userId + "/programs/" + programId.
     */
    public static MZProgram getProgram(Object tag, String userId, String programId,
                                       MyCallback<MZProgram> callback) {
        String cmd = userId + "/programs/" + programId;
        ApiClient.getInstance().get(tag, cmd, null, callback);
        return requestGet(cmd, null, callback);
    }

    /**
     * Uses the same pattern with a path made of just resId.
     */
    public static MZResource getResource(Object tag, String resId,
                                         MyCallback<MZResource> callback) {
        String cmd = "" + resId;
        ApiClient.getInstance().get(tag, cmd, null, callback);
        return requestGet(cmd, null, callback);
    }

    /**
     * Sends only the fields that are set: each getter result is added only when TextUtils.isEmpty
     * is false, so null and "" are both left out. A user with only a nickname set yields a
     * one-entry map. userInfo itself must be non-null.
     */
    public static void updateUserInfo(Object tag, String userId, MZUserBaseInfo userInfo,
                                      MyCallback<String> callback) {
        String url = "" + userId;
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            params.put("avatar", userInfo.getAvatar());
        }
        if (!TextUtils.isEmpty(userInfo.getNickname())) {
            params.put("nickname", userInfo.getNickname());
        }
        if (!TextUtils.isEmpty(userInfo.getCoverImage())) {
            params.put("coverImage", userInfo.getCoverImage());
        }
        if (!TextUtils.isEmpty(userInfo.getGender())) {
            params.put("gender", userInfo.getGender());
        }
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            params.put("birthday", userInfo.getBirthday());
        }
        if (!TextUtils.isEmpty(userInfo.getAddress())) {
            params.put("address", userInfo.getAddress());
        }
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            params.put("phone", userInfo.getPhone());
        }
        if (!TextUtils.isEmpty(userInfo.getDesc())) {
            params.put("desc", userInfo.getDesc());
        }
        // City and province are sent only as a pair. If city is "X" but province is empty, neither
        // key is added.
        if (!TextUtils.isEmpty(userInfo.getCity()) && !TextUtils.isEmpty(userInfo.getProvince())) {
            params.put("city", userInfo.getCity());
            params.put("province", userInfo.getProvince());
        }
        // The PUT path is just userId; the result is read as a raw String.
        ApiClient.getInstance().put(tag, url, params, callback);
    }

    /**
     * Grabbing is a GET, not a POST, on userId + "/redpackets/" + redpacketId + "/grab", and the
     * reply is read as MZRedPacketInfo.
     */
    public static void grabRedPacket(Object tag, String userId, String redpacketId,
                                     MyCallback<MZRedPacketInfo> callback) {
        String grabRedPacket = userId + "/redpackets/" + redpacketId + "/grab";
        ApiClient.getInstance().get(tag, grabRedPacket, null, callback);
    }

    /**
     * Follows the same path pattern with "/unpack" at the end, also as a GET, with a String
     * result.
     */
    public static void unpackRedPacket(Object tag, String userId, String redpacketId,
                                       MyCallback<String> callback) {
        String unpackRedPacket = userId + "/redpackets/" + redpacketId + "/unpack";
        ApiClient.getInstance().get(tag, unpackRedPacket, null, callback);
    }

    /**
     * Follows the same path pattern with "/grabusers" at the end; the reply is read as a single
     * MZRedPacketWrapper rather than a paged list.
     */
    public static void getRedPacketGrabbers(Object tag, String userId, String redpacketId,
                                       MyCallback<MZRedPacketWrapper> callback) {
        String grabUsers = userId + "/redpackets/" + redpacketId + "/grabusers";
        ApiClient.getInstance().get(tag, grabUsers, null, callback);
    }

    /**
     * Used by the single-object getters. It returns directly whatever ApiClient.getCacheSync
     * returns, typed by the callback's T, so the caller gets a value without waiting for
     * onSuccess.
     */
    public static <T> T requestGet(String url, Map<String, String> params,
                                      MyCallback<T> callback) {
        return ApiClient.getInstance().getCacheSync(url, params, callback);
    }

    /**
     * Passes a null tag, unlike most helpers, and sends shortName as the only filter on "/cities".
     */
    public static void getCities(String shortName, MyCallback<List<MZCity>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shortName", shortName);
        ApiClient.getInstance().get(null, "/cities", params, callback);
    }

    /**
     * Takes no tag and passes an empty one. The new text goes under "desc" in a PUT to "/rooms/" +
     * roomId.
     */
    public static void updateRoomDescription(String roomId, String description,
                                             MyCallback<MZRoomInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("desc", description);
        ApiClient.getInstance().put("", "/rooms/" + roomId, params, callback);
    }

    /**
     * Joining sends a POST and leaving sends a DELETE to the same members path under the activity,
     * with no parameters.
     */
    public static void joinActivity(Object tag, String userId, String actId,
                                    MyCallback<String> callback) {
        String cmd = userId + "/activities/" + actId + "/members/";
        ApiClient.getInstance().post(tag, cmd, null, callback);
    }

    public static void leaveActivity(Object tag, String userId, String actId,
                                     MyCallback<String> callback) {
        String cmd = userId + "/activities/" + actId + "/members/";
        ApiClient.getInstance().delete(tag, cmd, null, callback);
    }

    /**
     * vote must be non-null because its id and options are read to build the path and the body.
     */
    public static void submitVote(String userId, MZVote vote,
                                  MyCallback<MZVote> callback) {
        String api = userId + "/votings/" + vote.getId() + "/votes/";
        Map<String, String> params = new HashMap<>();
        // The whole options collection is serialized by fastjson into one JSON string held in a
        // single "options" parameter.
        params.put("options", JSON.toJSONString(vote.getOptions()));
        ApiClient.getInstance().post("", api, params, callback);
    }

    /**
     * dataPartKey must be non-null because equals is called on it. The callback must also be
     * non-null, since the wrapper forwards every event to it without a check.
     */
    public static void uploadFile(String content, String type, final String dataPartKey,
                                  final MyCallback<MZUploadResult> callback) {
        // The key "avatar" selects the user avatar endpoint; any other key goes to "/ossObject".
        String url = dataPartKey.equals("avatar") ? "/users//avatar/" : "/ossObject";
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("file", content);
        params.put("dataPartKey", dataPartKey);
        // Declared with the raw MyCallback type. It forwards success through onResult, and passes
        // failure and upload progress (total and num) straight to the caller's callback.
        MyCallback myCallback = new MyCallback<MZUploadResult>() {
            @Override
            public void onSuccess(MZUploadResult data) {
                onResult(data);
            }

            public void onResult(MZUploadResult data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                callback.onFailure(statusCode, errMsg);
            }

            @Override
            public void update(long total, long num) {
                callback.update(total, num);
            }
        };
        // Uploads with an empty tag. The type, file content and dataPartKey all travel as
        // parameters in the same map.
        ApiClient.getInstance().upload("", url, params, myCallback);

    }

    /**
     * The only parameter is cityId under "cityid"; a null cityId is still put in the map as a null
     * value.
     */
    public static void getIndexCategories(Object tag, String cityId,
                                          MyCallback<List<MZRecommendCategory>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cityid", cityId);
        ApiClient.getInstance().get(tag, "/indexv2/", params, callback);
    }

    /**
     * The endpoint path comes from the caller, so this one method serves several list screens.
     */
    public static void getRoomList(Object tag, String cityId, String extraData,
                                   String api, int skip, int limit,
                                   MyCallback<MZDataWrapper<MZRoomInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", Integer.toString(skip));
        params.put("limit", Integer.toString(limit));
        // Only a null check is made here, so an empty cityId or extraData is still sent.
        if (cityId != null) {
            params.put("cityid", cityId);
        }
        if (extraData != null) {
            params.put("", extraData);
        }
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * Delegates completely to getRoomList, so it sends the same parameters and reads elements as
     * MZRoomInfo.
     */
    public static void getNewsList(Object tag, String cityId, String extraData,
                                   String api, int skip, int limit,
                                   MyCallback<MZDataWrapper<MZRoomInfo>> callback) {
        getRoomList(tag, cityId, extraData, api, skip, limit, callback);
    }

    /**
     * A generic paged GET on a path the caller supplies, read as MZUserBaseInfo entries.
     */
    public static void getUserList(Object tag, String api, int skip, int limit,
                                   MyCallback<MZDataWrapper<MZUserBaseInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * The parameter key is the type value itself. For type "topic" and objectId "42", the path is
     * "topicComments/" and the parameters are topic=42, skip and limit.
     */
    public static void getComments(Object tag, String type, String objectId, int skip, int limit,
                                   MyCallback<MZDataWrapper<MZComment>> callback) {
        Map<String, String> params = new HashMap<>();
        String api = "" + type + "Comments/";
        params.put(type, objectId);
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * Builds "/" + type + "Comments/" + commentId and also sends objectId under the key named by
     * type. For example, type "vote" gives "/voteComments/{commentId}" with vote={objectId}.
     */
    public static void getComment(Object tag, String type, String objectId, String commentId,
                                  MyCallback<MZComment> callback) {
        Map<String, String> params = new HashMap<>();
        String api = "/" + type + "Comments/" + commentId;
        params.put(type, objectId);
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * objectId comes before type in this signature, the reverse of getComments, so callers must
     * keep the argument order in mind.
     */
    public static void addComment(Object tag, String objectId, String type, String comment,
                                 MyCallback<MZComment> callback) {
        Map<String, String> params = new HashMap<>();
        String api = "/" + type + "Comments/";
        params.put(type, objectId);
        params.put("comment", comment);
        ApiClient.getInstance().post(tag, api, params, callback);
    }

    /**
     * The path is type + "Comments/" + commentId, with no parameters and no leading slash.
     */
    public static void deleteComment(Object tag, String type, String commentId,
                                     MyCallback<MZCommentReply> callback) {
        String api = "" + type + "Comments/" + commentId;
        ApiClient.getInstance().delete(tag, api, null, callback);
    }

    /**
     * commentId comes before type here. Liking is a PUT and unlikeComment is a DELETE on the same
     * formatted path, so "topic" and "5" give "/topicComments/5/liked" for both.
     */
    public static void likeComment(Object tag, String commentId, String type,
                                   MyCallback<MZUpDownResult> callback) {
        String api = String.format("/%sComments/%s/liked", type, commentId);
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    public static void unlikeComment(Object tag, String commentId, String type,
                                     MyCallback<MZUpDownResult> callback) {
        String api = String.format("/%sComments/%s/liked", type, commentId);
        ApiClient.getInstance().delete(tag, api, null, callback);
    }

    /**
     * The path is named after type, but the parent comment id is sent under the fixed key
     * "comment" rather than a type-named key.
     */
    public static void getCommentReplies(Object tag, int skip, int limit, String type, String commentId,
                                         MyCallback<MZDataWrapper<MZCommentReply>> callback) {
        String api = "" + type + "CommentReplies/";
        Map<String, String> params = new HashMap<>();
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        params.put("comment", commentId);
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    /**
     * Sends the parent object under the key named by type, the text as "reply", the replied-to
     * user as "replyUser" and the parent comment as "comment".
     */
    public static void addCommentReply(Object tag, String objectId, String type,
                                       String replyContent, String replyId,
                                       String commentId,
                                  MyCallback<MZCommentReply> callback) {
        Map<String, String> params = new HashMap<>();
        String api = "/" + type + "CommentReplies/";
        params.put(type, objectId);
        params.put("reply", replyContent);
        params.put("replyUser", replyId);
        params.put("comment", commentId);
        ApiClient.getInstance().post(tag, api, params, callback);
    }

    /**
     * The path is type + "CommentReplies/" + replyId, sent as a DELETE with no parameters.
     */
    public static void deleteCommentReply(Object tag, String type, String replyId,
                                     MyCallback<MZCommentReply> callback) {
        String api = "" + type + "CommentReplies/" + replyId;
        ApiClient.getInstance().delete(tag, api, null, callback);
    }

    /**
     * Liking is a PUT and unlikeCommentReply is a DELETE on
     * "/{type}CommentReplies/{replyId}/liked"; here type comes before replyId.
     */
    public static void likeCommentReply(Object tag, String type, String replyId,
                                        MyCallback<MZUpDownResult> callback) {
        String api = String.format("/%sCommentReplies/%s/liked", type, replyId);
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    public static void unlikeCommentReply(Object tag, String type, String replyId,
                                          MyCallback<MZUpDownResult> callback) {
        String api = String.format("/%sCommentReplies/%s/liked", type, replyId);
        ApiClient.getInstance().delete(tag, api, null, callback);
    }

    /**
     * Any type other than "vote" or "topic" falls to the activities path, so "program" with id "9"
     * becomes "/activities/9/up".
     */
    public static void upvote(Object tag, String objectId, String type,
                              MyCallback<MZUpDownResult> callback) {
        String api;
        // A switch on a String throws NullPointerException when type is null, before any request
        // is made.
        switch (type) {
            case "vote":
                api = String.format("/votes/%s/up", objectId);
                break;
            case "topic":
                api = String.format("/topics/%s/up", objectId);
                break;
            default:
                api = String.format("/activities/%s/up", objectId);
                break;
        }
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    /**
     * Mirrors upvote with "/down" and the same fallback to activities for unknown types.
     */
    public static void downvote(Object tag, String objectId, String type,
                                MyCallback<MZUpDownResult> callback) {
        String api;
        switch (type) {
            case "vote":
                api = String.format("/votes/%s/down", objectId);
                break;
            case "topic":
                api = String.format("/topics/%s/down", objectId);
                break;
            default:
                api = String.format("/activities/%s/down", objectId);
                break;
        }
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    /**
     * "vote" maps to "/votings/" rather than "/votes/". Any unlisted type falls back to the
     * programs path, so "activity" must be spelled exactly to reach "/activities/{id}/favorite".
     */
    public static void favorite(Object tag, String objectId, String type,
                                MyCallback<MZUpDownResult> callback) {
        String api;
        switch (type) {
            case "vote":
                api = String.format("/votings/%s/favorite", objectId);
                break;
            case "activity":
                api = String.format("/activities/%s/favorite", objectId);
                break;
            case "program":
                api = String.format("/programs/%s/favorite", objectId);
                break;
            case "topic":
                api = String.format("/topics/%s/favorite", objectId);
                break;
            default:
                api = String.format("/programs/%s/favorite", objectId);
                break;
        }
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    /**
     * There is no "activity" case here; that value, and any other unlisted type, reaches
     * "/activities/{id}/favorite" through the default branch. The request is a DELETE.
     */
    public static void unfavorite(Object tag, String objectId, String type,
                                  MyCallback<MZUpDownResult> callback) {
        String api;
        switch (type) {
            case "vote":
                api = String.format("/votings/%s/favorite", objectId);
                break;
            case "topic":
                api = String.format("/topics/%s/favorite", objectId);
                break;
            case "program":
                api = String.format("/programs/%s/favorite", objectId);
                break;
            default:
                api = String.format("/activities/%s/favorite", objectId);
                break;
        }
        ApiClient.getInstance().delete(tag, api, null, callback);
    }

    /**
     * Sends title and body in a POST to "/Whistleblowings".
     */
    public static void reportWhistleblowing(Object tag, String title, String body,
                                     MyCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("body", body);
        ApiClient.getInstance().post(tag, "/Whistleblowings", params, callback);
    }

    public static void getProducts(Object tag, MyCallback<MZDataWrapper<MZProduct>> callback) {
        ApiClient.getInstance().get(tag, "/products/", null, callback);
    }

    public static void getGifts(Object tag, MyCallback<MZDataWrapper<MZGift>> callback) {
        ApiClient.getInstance().get(tag, "/gifts/", null, callback);
    }

    /**
     * count is a String and is sent unchanged, so any number formatting is up to the caller. The
     * reply is read as MZCoin.
     */
    public static void sendGift(Object tag, String receiver, String gift, String count,
                                MyCallback<MZCoin> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("receiver", receiver);
        params.put("gift", gift);
        params.put("count", count);
        ApiClient.getInstance().post(tag, "/sendGiftToRoom/", params, callback);
    }

    /**
     * A GET on "/usercoin" with no parameters, read as MZCoin.
     */
    public static void getUserCoin(Object tag, MyCallback<MZCoin> callback) {
        ApiClient.getInstance().get(tag, "/usercoin", null, callback);
    }

    /**
     * Delegates to requestPayment with 0 as directCallback and the other arguments unchanged.
     */
    public static void createPayment(Object tag, String productNo, String type, String desc,
                                     MyCallback<MZPayment> callback) {
        requestPayment(tag, productNo, 0, type, desc, callback);
    }

    /**
     * Sends the product number under "prodNo", together with type and desc, in a POST to
     * "/payment".
     */
    public static void requestPayment(Object tag, String productNo, int directCallback, String type, String desc,
                                      MyCallback<MZPayment> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("prodNo", productNo);
        params.put("type", type);
        params.put("desc", desc);
        ApiClient.getInstance().post(tag, "/payment", params, callback);
    }

    /**
     * Returns the String from ApiClient.getSync directly, with no callback, so the result is in
     * hand as soon as this method returns.
     */
    public static String getConfig() {
        return ApiClient.getInstance().getSync("", null);
    }

    /**
     * Serializes the resource bean with fastjson as the request body and returns the String result
     * of postSync. The Context is passed in the position other helpers use for the tag.
     */
    public static String uploadResource(Context context, String userId, MZBaseRes resource) {
        String api = userId + "/resources";
        return ApiClient.getInstance().postSync(context, api, JSON.toJSONString(resource));
    }

    /**
     * Passes the Context as the tag and sends a DELETE to userId + "/resources/" + resourceId.
     */
    public static void deleteResource(Context context, String userId, String resourceId,
                                      MyCallback<String> callback) {
        String api = userId + "/resources/" + resourceId;
        ApiClient.getInstance().delete(context, api, null, callback);
    }

    /**
     * Passes an empty map rather than null as the parameters; the path is id + "/members".
     */
    public static void getRoomMembers(Object tag, String id, MyCallback<MZDataWrapper<MZUserBase>> callback) {
        String api = "" + id + "/members";
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().get(tag, api, params, callback);
    }

    public static void getSplashAd(Object tag, MyCallback<MZAdSplash> callback) {
        ApiClient.getInstance().get(tag, "", null, callback);
    }

    /**
     * Sends a PUT, not a DELETE, to roomId + "/delete/" with no parameters.
     */
    public static void deleteRecord(Object tag, String roomId, MyCallback<String> callback) {
        String api = "" + roomId + "/delete/";
        ApiClient.getInstance().put(tag, api, null, callback);
    }

    /**
     * Passes the Context as the tag; the reply is read as a plain list of Strings.
     */
    public static void getForbidQuitRooms(Context context, String userId, MyCallback<List<String>> callback) {
        String api = "" + userId + "/forbidQuitRooms";
        ApiClient.getInstance().get(context, api, null, callback);
    }

    /**
     * Sends an empty parameter map in a POST to "/rooms/" + roomId + "/like", with a String
     * result.
     */
    public static void likeRoom(Object tag, String roomId, MyCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().post(tag, "/rooms/" + roomId + "/like", params, callback);
    }
}
