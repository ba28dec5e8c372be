/*
 * Carries the public-facing profile of a user: identity strings, location data, avatar and profile
 * text, level and score counters, and follow and favorite counts. Most members only store values
 * through getters and setters. A few compute: getAddress joins the province and city brief names,
 * and getAlpha always returns an empty string. equals and hashCode identify a user by the id
 * inherited from MZUserBase, so lists and sets treat two objects with the same id as one user.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.obbetix.mzlibs.util.StringUtil;

public class MZUserBaseInfo extends MZUserBase
{
	/**
	 * Separate from MZUser.totalCoin; both are plain stored values.
	 */
	private int coin;
    /** 账户信用 **/
    private int credit;

    private String username;
    private String nickname;
    private String password;

    /**
     * Only these two brief objects feed getAddress; the province and city strings below are not
     * read by it.
     */
    private MZCityBrief cityBrief;
    private MZCityBrief provinceBrief;

    private String imuid;
    private String accountid; //account id
    private String province;
    private String city;
    //地点定位
    private String curProvince;
    private String curCity;

    private String avatar;
    private String gender;
    private String birthday;
    private String desc;
    /**
     * Boxed flag starting as false, so getAlreadyFollowed returns false until a setter changes it.
     */
    private Boolean alreadyFollowed = false;
    /**
     * Pins the fastjson key to defaultPassword for this boolean, whose accessor uses the is
     * prefix.
     */
    @JSONField(name = "defaultPassword")
    boolean defaultPassword;
    private MZIdentity identity;
    private boolean visible;

    /**
     * Accessed through getAnchor and setAnchor rather than the field name; both Boolean flags here
     * start as false.
     */
    private Boolean isAnchor = false;
    private Boolean hasAvatar = false;

    /** vip值 **/
    private int vip;
    /** 魅力值 **/
    private int charm;

    /** 成长值 **/
    private int growth;
    /** 成长等级 **/
    private int growthLv;
    /** 下一等级需要的成长值 **/
    private int nextGrowthLvValue;

    /**
     * Overrides the base accessor so the value comes from this class's own defaultPassword field.
     */
    @Override
    public boolean isDefaultPassword() {
        return defaultPassword;
    }

    @Override
    public void setDefaultPassword(boolean defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public Boolean getAnchor() {
        return isAnchor;
    }

    public void setAnchor(Boolean anchor) {
        isAnchor = anchor;
    }

    public Boolean getAlreadyFollowed() {
        return alreadyFollowed;
    }

    public void setAlreadyFollowed(Boolean alreadyFollowed) {
        this.alreadyFollowed = alreadyFollowed;
    }

    /** 粉丝数 **/
    private int fansNum;
    /** 关注人数 **/
    private int followedUsersNum;
    /** 关注的房间数 **/
    private int followedRoomsNum;
    /** 收藏的投票数 **/
    private int favoriteVotesNum;
    /** 收藏的话题数 **/
    private int favoriteTopicsNum;
    /** 收藏的新闻数 **/
    private int favoriteProgramsNum;
    /** 收藏的活动数 **/
    private int favoriteActivitiesNum;


    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowedUsersNum() {
        return followedUsersNum;
    }

    public void setFollowedUsersNum(int followedUsersNum) {
        this.followedUsersNum = followedUsersNum;
    }

    public int getFollowedRoomsNum() {
        return followedRoomsNum;
    }

    public void setFollowedRoomsNum(int followedRoomsNum) {
        this.followedRoomsNum = followedRoomsNum;
    }

    public int getFavoriteVotesNum() {
        return favoriteVotesNum;
    }

    public void setFavoriteVotesNum(int favoriteVotesNum) {
        this.favoriteVotesNum = favoriteVotesNum;
    }

    public int getFavoriteTopicsNum() {
        return favoriteTopicsNum;
    }

    public void setFavoriteTopicsNum(int favoriteTopicsNum) {
        this.favoriteTopicsNum = favoriteTopicsNum;
    }

    public int getFavoriteProgramsNum() {
        return favoriteProgramsNum;
    }

    public void setFavoriteProgramsNum(int favoriteProgramsNum) {
        this.favoriteProgramsNum = favoriteProgramsNum;
    }

    public int getFavoriteActivitiesNum() {
        return favoriteActivitiesNum;
    }

    public void setFavoriteActivitiesNum(int favoriteActivitiesNum) {
        this.favoriteActivitiesNum = favoriteActivitiesNum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * The nickname, avatar, gender, desc, imuid, accountid and birthday accessors all override
     * MZUserBase, so code holding a base reference reads these fields.
     */
    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public void setGender(String gender) {
        this.gender = gender;
    }


    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }


    @Override
    public String getImuid() {
        return imuid;
    }

    @Override
    public void setImuid(String imuid) {
        this.imuid = imuid;
    }


    @Override
    public String getAccountid() {
        return accountid;
    }

    @Override
    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Joins the names from provinceBrief and cityBrief with a single space, province first; for
     * example, province "Guangdong" and city "Shenzhen" give "Guangdong Shenzhen". Returns an
     * empty string when either brief is null or StringUtil.isEmpty reports either name empty, so
     * the result is never null.
     */
    @Override
    public String getAddress() {

        String defaultAddr = "";

        if ( getCityBrief() != null && getProvinceBrief() != null )
        {
            String city = getCityBrief().getName();
            String province = getProvinceBrief().getName();

            if ( !StringUtil.isEmpty(province) && !StringUtil.isEmpty(city))
                return String.format("%s %s", province, city);
            else
                return defaultAddr;
        }
        else return defaultAddr;

    }

    public Boolean getHasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(Boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Plain stored string, independent of cityBrief and curCity; none of the three are kept in
     * sync.
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCurCity() {
        return curCity;
    }

    public void setCurCity(String curCity) {
        this.curCity = curCity;
    }

    public String getCurProvince() {
        return curProvince;
    }

    public void setCurProvince(String curProvince) {
        this.curProvince = curProvince;
    }

    public MZCityBrief getCityBrief() {
        return cityBrief;
    }

    public void setCityBrief(MZCityBrief cityBrief) {
        this.cityBrief = cityBrief;
    }

    public MZCityBrief getProvinceBrief() {
        return provinceBrief;
    }

    public void setProvinceBrief(MZCityBrief provinceBrief) {
        this.provinceBrief = provinceBrief;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * growth, growthLv and nextGrowthLvValue are stored independently; no level is computed from
     * growth here.
     */
    @Override
    public int getGrowthLv() {
        return growthLv;
    }

    @Override
    public void setGrowthLv(int growthLv) {
        this.growthLv = growthLv;
    }

    public int getGrowth() {
        return growth;
    }

    public void setGrowth(int growth) {
        this.growth = growth;
    }

    public int getNextGrowthLvValue() {
        return nextGrowthLvValue;
    }

    public void setNextGrowthLvValue(int nextGrowthLvValue) {
        this.nextGrowthLvValue = nextGrowthLvValue;
    }

    @Override
    public int getVip() {
        return vip;
    }

    @Override
    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public MZIdentity getIdentity() {
        return identity;
    }

    public void setIdentity(MZIdentity identity) {
        this.identity = identity;
    }

    /**
     * Returns an empty string for every user; nothing in this class stores a value for it.
     */
    public String getAlpha() {
        return "";
    }


    /**
     * Each label follows the previous value with no separator; for example, id "7" and username
     * "ann" produce "MZUserBaseInfo# id7username: ann...". Password, location and counters are
     * left out.
     */
    @Override
    public String toString()
    {
        return "MZUserBaseInfo#"
                + " id" + id
                + "username: " + username
                + "nickname: " + nickname
                + "hasAvatar: " + hasAvatar
                + "avatar: " + avatar
                + "gender: " + gender
                + "desc: " + desc
                + "birthday: " + birthday;
    }

    /**
     * Accepts any MZUserBase, not only this class, and compares the other object's id to this one;
     * null or a non-MZUserBase gives false. The other object's id must be non-null or the call
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (!(obj instanceof MZUserBase)) return false;

        return ((MZUserBase) obj).id.equals(this.id);
    }

    // Equality is by id only, so the hash must depend on id only
    @Override
    public int hashCode() {
        // Throws NullPointerException when id is null, so a user needs an id before going into
        // hash-based collections.
        return id.hashCode();
    }
}
