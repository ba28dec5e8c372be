/*
 * Carries a user's profile, IM sign-in data and session token, and gives users an identity by id:
 * equals and hashCode both read only getId(), so records loaded at different times or as
 * subclasses match in lists and hash sets. The nested Builder fills a fresh instance through the
 * public setters and the Tim object, and leaves every other field at its default.
 */
package com.obbetix.eim.bean;

/**
 * Fields every user record carries: profile, IM account and the session token given at login.
 * Two users are equal when their ids are equal.
 */
public class MZUserBase extends MZObject {
    private String nickname;
    private String avatar;
    private String gender;
    private String imuid;       // IM 账号
    private String accountid;   // account id
    private String birthday;
    private String address;
    private String phone;
    private String coverImage;  // 封面图片
    /** 成长等级 **/
    private int growthLv;
    /** vip值 **/
    private int vip;
    private boolean defaultPassword;
    /**
     * Not set by the Builder, so a user built from session values has a null token.
     */
    private String sessionToken;
    /**
     * Starts non-null, so getTim() can be read without a check.
     */
    private Tim tim = new Tim();

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getImuid() {
        return imuid;
    }

    public void setImuid(String imuid) {
        this.imuid = imuid;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getGrowthLv() {
        return growthLv;
    }

    public void setGrowthLv(int growthLv) {
        this.growthLv = growthLv;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public boolean isDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(boolean defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Tim getTim() {
        return tim;
    }

    /**
     * Accepts null, which would break the non-null promise on tim that getTim() callers and
     * Builder.setTimSig rely on.
     */
    public void setTim(Tim tim) {
        this.tim = tim;
    }

    /**
     * Equal to any user record with the same id, so a user built from the session finds the
     * same user in a list.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference is equal even when the id is null, which keeps equals reflexive for
        // users without an id.
        if (this == obj) return true;
        // Uses instanceof rather than a class check, so a subclass record such as MZRedPacketUser
        // equals a plain MZUserBase with the same id.
        if (!(obj instanceof MZUserBase)) return false;
        // A null id equals nothing else, so two users without ids are never equal; equal id
        // strings match whatever the other fields hold.
        return getId() != null && getId().equals(((MZUserBase) obj).getId());
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to agree with equals, and null maps to 0. Since setId can change the
        // id, changing it while the user is in a hash set or is a map key leaves it filed under
        // the old hash.
        return getId() == null ? 0 : getId().hashCode();
    }

    /**
     * IM sign-in data: the account type and the user signature.
     */
    public static class Tim {
        private String accountType;
        private String userSig;

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public String getUserSig() {
            return userSig;
        }

        public void setUserSig(String userSig) {
            this.userSig = userSig;
        }
    }

    /**
     * Builds a user from the values kept in the session.
     */
    public static class Builder {
        /**
         * One instance per Builder: each setter writes into it and build() hands back that same
         * object, so calling build() twice returns the same user, and later setter calls change a
         * user already returned.
         */
        private final MZUserBase user = new MZUserBase();

        public Builder setAccountid(String accountid) {
            user.setAccountid(accountid);
            return this;
        }

        /**
         * Sets the inherited id, which is the only value equals and hashCode compare.
         */
        public Builder setUserId(String userId) {
            user.setId(userId);
            return this;
        }

        public Builder setIMUid(String imuid) {
            user.setImuid(imuid);
            return this;
        }

        public Builder setNickName(String nickname) {
            user.setNickname(nickname);
            return this;
        }

        public Builder setGender(String gender) {
            user.setGender(gender);
            return this;
        }

        public Builder setAddress(String address) {
            user.setAddress(address);
            return this;
        }

        public Builder setBirthday(String birthday) {
            user.setBirthday(birthday);
            return this;
        }

        public Builder setAvatar(String avatar) {
            user.setAvatar(avatar);
            return this;
        }

        /**
         * Writes into the Tim created with the user, so no null check is needed.
         */
        public Builder setTimSig(String userSig) {
            user.getTim().setUserSig(userSig);
            return this;
        }

        public Builder setTimType(String accountType) {
            user.getTim().setAccountType(accountType);
            return this;
        }

        public Builder setCoverImage(String coverImage) {
            user.setCoverImage(coverImage);
            return this;
        }

        public Builder setDefaultPassword(boolean defaultPassword) {
            user.setDefaultPassword(defaultPassword);
            return this;
        }

        public MZUserBase build() {
            return user;
        }
    }
}
