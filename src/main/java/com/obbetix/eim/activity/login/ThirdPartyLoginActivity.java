/*
 * Base activity that runs a third-party sign-in through the UMeng share SDK and builds an
 * MZThirdAuthData from the results. authorize() starts OAuth. On a non-empty result it stores the
 * token map, starts the profile request and posts message 2 to the subclass's handler; an empty
 * result or an error posts 3. The profile request stores its map and posts 1, or posts 4 on an
 * empty result or error, and cancels post nothing. After message 1 the subclass calls
 * getAuthData(), which maps both stored maps into the fields of Sina, QQ or WeChat.
 */
package com.obbetix.eim.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.bean.MZThirdAuthData;
import com.obbetix.mzlibs.base.SafeHandler;
import com.obbetix.mzlibs.util.DateUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import util.log.Logger;

/**
 * 第三方联合登录，获取认证数据
 */

public abstract class ThirdPartyLoginActivity extends BaseActivity {
    private UMShareAPI shareApi;
    private SHARE_MEDIA currentPlatform;
    /**
     * Filled with putAll and never cleared here, so keys from an earlier authorization remain
     * unless a later result overwrites them; the same holds for userInfo.
     */
    private Map<String, String> oauthInfo = new HashMap<>();
    private Map<String, String> userInfo = new HashMap<>();
    /**
     * Receives message codes: 1 profile fetched, 2 authorized, 3 authorization failed, 4 profile
     * fetch failed.
     */
    protected SafeHandler callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareApi and callback are set only here, so authorize() must not be called before
        // onCreate.
        initShareApi();
    }

    private void initShareApi() {
        shareApi = UMShareAPI.get(this);
        callback = createCallback();
    }

    protected abstract SafeHandler createCallback();

    private void fetchUserInfo(final SHARE_MEDIA platform) {
        shareApi.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> map) {
                Logger.debug("getUserInfo# onComplete#share_media: %s status:%d map:%s", media.toString(), action, map != null ? map.keySet() : null);
                if (map != null && !map.isEmpty()) {
                    userInfo.putAll(map);
                    // Records the platform whose profile actually arrived, which getAuthData()
                    // uses to pick the field mapping.
                    currentPlatform = platform;
                    callback.sendEmptyMessage(1);
                } else {
                    callback.sendEmptyMessage(4);
                }

            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                Logger.debug("getUserInfo# onError# %s",throwable.getMessage());
                callback.sendEmptyMessage(4);

            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                // A cancel posts no message, so the handler is never told the profile request
                // ended.
                Logger.debug("getUserInfo# onCancel# platform: %s", platform.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives the sign-in result through this call; it needs it to complete
        // authorizations that return through another activity and to invoke the listeners.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The uid and token come from the OAuth map and the rest from the profile map. String.valueOf
     * turns a missing profile value into the text "null" rather than null.
     */
    private void fillWeixinData(Map<String, String> oauthInfo, Map<String, String> userInfo, MZThirdAuthData authData) {
        authData.getAuthData().setType("weixin");
        authData.getAuthData().setUid((oauthInfo.get("openid")));
        authData.getAuthData().setUnionid(String.valueOf(userInfo.get("unionid")));
        authData.getAuthData().setProvince(String.valueOf(userInfo.get("province")));
        authData.getAuthData().setCity(String.valueOf(userInfo.get("city")));
        authData.getAuthData().setAvatar(String.valueOf(userInfo.get("headimgurl")));
        String gender = String.valueOf(userInfo.get("sex"));
        // Only "1" maps to male; "2", "", or "null" from a missing key all give female.
        authData.getAuthData().setGender(TextUtils.isEmpty(gender) ? "female" : gender.equals("1") ? "male" : "female");
        authData.getAuthData().setNickname(userInfo.get("nickname"));
        authData.getAuthData().setAccess_token(oauthInfo.get("access_token"));
        // The quoted Z is literal text, so setting the UTC zone is what makes the string a real
        // UTC timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // expires_in is in seconds; for example 7200 puts the expiry two hours from now. If
        // expires_in is missing or not a number, parseInt throws and getAuthData() returns null.
        String time = DateUtil.format(Integer.parseInt(oauthInfo.get("expires_in")) * 1000L + System.currentTimeMillis(), sdf);
        authData.getAuthData().setExpires_time(time);
    }

    private void fillSinaData(Map<String, String> oauthInfo, Map<String, String> userInfo, MZThirdAuthData authData) {
        authData.getAuthData().setType("sina");
        // A missing uid or access_token makes toString() throw, and getAuthData() then returns
        // null.
        authData.getAuthData().setUid((oauthInfo.get("uid")).toString());
        authData.getAuthData().setAccess_token(oauthInfo.get("access_token").toString());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = DateUtil.format(Integer.parseInt(oauthInfo.get("expires_in")) * 1000L + System.currentTimeMillis(), sdf);
        authData.getAuthData().setExpires_time(time);
        // A failure while parsing the profile JSON is only logged; uid, token and expiry stay
        // filled, and the profile fields stay unset.
        try {
            SinaUserInfo sinaUserInfo = JSON.parseObject(userInfo.get("result"), SinaUserInfo.class);
            String loc = sinaUserInfo.getLocation();
            if (!TextUtils.isEmpty(loc)) {
                // Splits on single spaces. For example, "A B" gives province A and city B, "A"
                // gives only a province, and three or more parts set only the province.
                String[] locs = loc.split(" ");
                authData.getAuthData().setProvince(locs[0]);
                if (locs.length == 2) {
                    authData.getAuthData().setCity(locs[1]);
                }
            }
            authData.getAuthData().setAvatar(sinaUserInfo.getAvatar());
            String gender = sinaUserInfo.getGender();
            // Only "m" maps to male; any other value, or an empty one, gives female.
            authData.getAuthData().setGender(TextUtils.isEmpty(gender) ? "female" : gender.equals("m") ? "male" : "female");
            authData.getAuthData().setNickname(sinaUserInfo.getScreenName());
        } catch (Exception e) {
            Logger.error("getSinaUserInfo# %s", e);
        }
    }

    /**
     * Same layout as the WeChat mapping, but with QQ's key names. The avatar comes from
     * profile_image_url and the nickname from screen_name.
     */
    private void fillQqData(Map<String, String> oauthInfo, Map<String, String> userInfo, MZThirdAuthData authData) {
        authData.getAuthData().setType("qq");
        authData.getAuthData().setUid((oauthInfo.get("openid")));
        authData.getAuthData().setProvince(String.valueOf(userInfo.get("province")));
        authData.getAuthData().setCity(String.valueOf(userInfo.get("city")));
        authData.getAuthData().setAvatar(String.valueOf(userInfo.get("profile_image_url")));
        String gender = String.valueOf(userInfo.get("gender"));
        // Only the character 男 maps to male; anything else, including "null" for a missing key,
        // gives female.
        authData.getAuthData().setGender(TextUtils.isEmpty(gender) ? "female" : gender.equals("男") ? "male" : "female");
        authData.getAuthData().setNickname(userInfo.get("screen_name"));
        authData.getAuthData().setAccess_token(oauthInfo.get("access_token"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = DateUtil.format(Integer.parseInt(oauthInfo.get("expires_in")) * 1000L + System.currentTimeMillis(), sdf);
        authData.getAuthData().setExpires_time(time);
    }

    /**
     * 发起第三方授权，成功后获取用户信息
     */
    public void authorize(final SHARE_MEDIA platform) {
        // Set now and overwritten by fetchUserInfo once the profile arrives.
        this.currentPlatform = platform;
        shareApi.doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> map) {
                Logger.debug("onComplete#share_media: %s i:%d map:%s", media.toString(), action, map != null ? map.keySet() : null);
                if (map != null && !map.isEmpty()) {
                    oauthInfo.putAll(map);
                    // The profile request starts before message 2 is posted, so message 2 means
                    // only that OAuth succeeded; the profile still comes later as 1 or 4.
                    fetchUserInfo(media);
                    callback.sendEmptyMessage(2);
                } else {
                    callback.sendEmptyMessage(3);
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                Logger.debug("onError# %s", throwable.getMessage());
                callback.sendEmptyMessage(3);
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                Logger.debug("onCancel# mCurrentPlatform: %s", platform.toString());
            }
        });
    }

    public MZThirdAuthData getAuthData() {
        MZThirdAuthData authData = null;
        Logger.debug("getAuthData# ");
        // Returns null until both maps hold data. If currentPlatform matches none of the three
        // branches, the new object is returned with nothing filled in here.
        if (!oauthInfo.isEmpty() && !userInfo.isEmpty()) {
            authData = new MZThirdAuthData();
            try {
                if (currentPlatform == SHARE_MEDIA.SINA) {
                    fillSinaData(oauthInfo, userInfo, authData);
                } else if (currentPlatform == SHARE_MEDIA.QQ) {
                    fillQqData(oauthInfo, userInfo, authData);
                } else if (currentPlatform == SHARE_MEDIA.WEIXIN) {
                    fillWeixinData(oauthInfo, userInfo, authData);
                }
            } catch (Exception e) {
                Logger.error("getAuthData# fail: %s", e);
                authData = null;
            }
        }
        return authData;
    }

    //新浪微博返回值
    public static class SinaUserInfo {
        private String location;
        private String avatar;
        private String gender;
        private String screenName;

        public String getLocation() {
            return location;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public String getScreenName() {
            return screenName;
        }
    }


}
