package com.obbetix.eim.bean;

/**
 * A third-party (weixin, sina, qq) authorization sent to log in or to bind the account; its JSON
 * keys become the request parameters.
 */
public class MZThirdAuthData {
    /**
     * Starts non-null, so the caller fills it in right after construction.
     */
    private AuthData authData = new AuthData();

    public AuthData getAuthData() {
        return authData;
    }

    /**
     * Passing null gives up the non-null start, and ProfileFragment reads getAuthData() without a
     * check.
     */
    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    /**
     * The platform's user profile and token. snake_case names copy the JSON keys.
     */
    public static class AuthData {
        /**
         * ProfileFragment compares this with ThirdPartLoginType.toString(), so both must be
         * spelled the same or a bound account shows as not bound.
         */
        private String type; // weixin, sina, qq
        /**
         * Picks the account when unbinding from the profile screen.
         */
        private String uid;
        private String unionid; // 仅微信
        private String province;
        private String city;
        private String avatar;
        private String gender; // male, female
        /**
         * Shown after "已绑定" in the profile's binding row.
         */
        private String nickname;
        private String access_token;
        /**
         * Kept as text in the given form; nothing here parses or checks it.
         */
        private String expires_time; // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getExpires_time() {
            return expires_time;
        }

        public void setExpires_time(String expires_time) {
            this.expires_time = expires_time;
        }
    }
}
