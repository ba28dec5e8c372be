/*
 * Holds one room's data as parsed from JSON by fastjson: owner, name, counters, live and playback
 * addresses, schedule entries, and the member, manager, follower, tag and blacklist lists, plus
 * extras such as the last visit time. Most members are plain getters and setters over these
 * fields. isTimeBetween checks the current time against a begin and end pair. getHostList parses
 * the owner string and merges it into the managers list. equals treats rooms that share either the
 * IM group id or the id as the same, and hashCode is kept constant to match.
 */
package com.obbetix.eim.bean;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.obbetix.mzlibs.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MZRoomInfo extends MZObject {

    /**
     * Log tag, used when getHostList fails to parse the owner.
     */
    private static final String TAG = MZRoomInfo.class.getSimpleName();

    /**
     * Holds the owner as a JSON string; getHostList parses it into an MZUserBaseInfo.
     */
    private String owner; // 群主

    /*
     * biz data.
     */
    private String name;
    private boolean alreadyFollowed;    // 是否已关注

    // 群组人数/浏览人数
    private int onlineNum;              // 当前在线数
    private int visitTimes;             // 浏览人数
    private int followerNum;            // 关注数目

    private String desc;
    private String coverImage;          // 封面图片
    private String liveStream;
    private String chnl;
    private String fm;
    private String imGroupId;           // 群ID
    private String pushGroupId;         // push groupid
    private String province;            // 省
    private String city;                // 市
    /**
     * Unlike the lists further down, which start empty, categories, userTags, linesInfo and
     * chnlLiveTime stay null until set, so callers must check them for null.
     */
    List<MZCategory> categories;
    private int coin;
    /**
     * Boxed Boolean rather than boolean, so null can stand for a value never set, distinct from
     * false.
     */
    private Boolean pcLiveValid;
    private Boolean mobileLiveValid;
    private int memberMax;
    private int memberNum;

    private boolean isActive;
    private boolean isVoting;
    private boolean enable;
    private boolean isPublic;

    private boolean managerIsOnline;

    // 直播地址
    private String playSource;
    private String pushRtmpMobile;
    private String playFlvMobile;
    private String playFlvPc;
    private String playHlsChnl; // 点播地址
    private String playHlsRoom; // 直播点播地址
    private String playHlsMobile;
    private String playHlsPc;

    //脏词统计
    private String dirtyWordsRegStr;
    private MZPlayDate curChnlLiveTime;
    private List<MZPlayDate> chnlLiveTime;

    /**
     * These lists start empty, so their getters return empty lists instead of null on a fresh
     * object; a setter stores whatever list it is given, null included.
     */
    List<MZUserBaseInfo> managers = new ArrayList<>();
    List<MZRoomFollow> follows = new ArrayList<>();
    List<MZTag> tags = new ArrayList<>();
    List<MZUserBaseInfo> members = new ArrayList<>();
    List<MZBlackUser> blacklist = new ArrayList<>();
    /**
     * Kept as an untyped JSONObject; no code here reads its keys.
     */
    JSONObject recentNews;

    private List<MZUserTag> userTags;   // 赋予标签
    private List<MZLineInfo> linesInfo;

    /* extra data. */
    private String mainTopicType;   // 主话题类型
    private String mainTopicID;     // 主话题主题ID
    private String lastVisitTime;   // 上次访问时间

    private int allPostsNum;        // 全部帖子个数
    private int resourceNum;        // 资源个数

    private MZChnlBrief chnlBrief;

    public MZRoomInfo() {
    }

    /**
     * Sets only the id inherited from MZObject, which is enough for equals to match this room
     * against a fully loaded one with the same id.
     */
    public MZRoomInfo(String roomId) {
        this.id = roomId;
    }

    public MZRoomInfo(String roomId, String roomName) {
        this.id = roomId;
        this.name = roomName;
    }

    /**
     * Passes id and name to the two-argument constructor, then adds the IM group id, so equals can
     * match the result by either key.
     */
    public MZRoomInfo(String id, String name, String imGroupId) {
        this(id, name);
        this.imGroupId = imGroupId;
    }

    public String getDirtyWordsRegStr() {
        return dirtyWordsRegStr;
    }

    public void setDirtyWordsRegStr(String dirtyWordsRegStr) {
        this.dirtyWordsRegStr = dirtyWordsRegStr;
    }

    public List<MZUserTag> getUserTags() {
        return userTags;
    }

    public void setUserTags(List<MZUserTag> userTags) {
        this.userTags = userTags;
    }

    public List<MZLineInfo> getLinesInfo() {
        return linesInfo;
    }

    public void setLinesInfo(List<MZLineInfo> linesInfo) {
        this.linesInfo = linesInfo;
    }

    public String getPlayHlsRoom() {
        return playHlsRoom;
    }

    public void setPlayHlsRoom(String playHlsRoom) {
        this.playHlsRoom = playHlsRoom;
    }

    public String getPlayFlvMobile() {
        return playFlvMobile;
    }

    public void setPlayFlvMobile(String playFlvMobile) {
        this.playFlvMobile = playFlvMobile;
    }

    public String getPlayFlvPc() {
        return playFlvPc;
    }

    public void setPlayFlvPc(String playFlvPc) {
        this.playFlvPc = playFlvPc;
    }

    public String getPushRtmpMobile() {
        return pushRtmpMobile;
    }

    public void setPushRtmpMobile(String pushRtmpMobile) {
        this.pushRtmpMobile = pushRtmpMobile;
    }

    public String getPlayHlsChnl() {
        return playHlsChnl;
    }

    public void setPlayHlsChnl(String playHlsChnl) {
        this.playHlsChnl = playHlsChnl;
    }

    public String getPlaySource() {
        return playSource;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public String getPlayHlsMobile() {
        return playHlsMobile;
    }

    public void setPlayHlsMobile(String playHlsMobile) {
        this.playHlsMobile = playHlsMobile;
    }

    public String getPlayHlsPc() {
        return playHlsPc;
    }

    public void setPlayHlsPc(String playHlsPc) {
        this.playHlsPc = playHlsPc;
    }

    public MZPlayDate getCurChnlLiveTime() {
        return curChnlLiveTime;
    }

    public void setCurChnlLiveTime(MZPlayDate curChnlLiveTime) {
        this.curChnlLiveTime = curChnlLiveTime;
    }

    public List<MZPlayDate> getChnlLiveTime() {
        return chnlLiveTime;
    }

    public void setChnlLiveTime(List<MZPlayDate> chnlLiveTime) {
        this.chnlLiveTime = chnlLiveTime;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isAlreadyFollowed() {
        return alreadyFollowed;
    }

    public void setAlreadyFollowed(boolean alreadyFollowed) {
        this.alreadyFollowed = alreadyFollowed;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getLiveStream() {
        return liveStream;
    }

    public void setLiveStream(String liveStream) {
        this.liveStream = liveStream;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public int getVisitTimes() {
        return visitTimes;
    }

    public void setVisitTimes(int visitTimes) {
        this.visitTimes = visitTimes;
    }

    /**
     * By default fastjson names the property of a boolean isX getter x; the annotation keeps the
     * key as "isActive", the same name setIsActive writes.
     */
    @JSONField(name = "isActive")
    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isVoting() {
        return isVoting;
    }

    public void setIsVoting(boolean isVoting) {
        this.isVoting = isVoting;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean aPublic) {
        isPublic = aPublic;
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

    public String getChnl() {
        return chnl;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public MZChnlBrief getChnlBrief() {
        return chnlBrief;
    }

    public void setChnlBrief(MZChnlBrief chnlBrief) {
        this.chnlBrief = chnlBrief;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it into a boolean gets a
     * NullPointerException while it is unset.
     */
    public Boolean getMobileLiveValid() {
        return mobileLiveValid;
    }

    public void setMobileLiveValid(Boolean mobileLiveValid) {
        this.mobileLiveValid = mobileLiveValid;
    }

    public Boolean getPcLiveValid() {
        return pcLiveValid;
    }

    public void setPcLiveValid(Boolean pcLiveValid) {
        this.pcLiveValid = pcLiveValid;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getPushGroupId() {
        return pushGroupId;
    }

    public void setPushGroupId(String pushGroupId) {
        this.pushGroupId = pushGroupId;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getMemberMax() {
        return memberMax;
    }

    public void setMemberMax(int memberMax) {
        this.memberMax = memberMax;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public void setFollowerNum(int followerNum) {
        this.followerNum = followerNum;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public int getResourceNum() {
        return resourceNum;
    }

    public void setResourceNum(int resourceNum) {
        this.resourceNum = resourceNum;
    }

    public int getAllPostsNum() {
        return allPostsNum;
    }

    public void setAllPostsNum(int allPostsNum) {
        this.allPostsNum = allPostsNum;
    }

    public boolean isManagerIsOnline() {
        return managerIsOnline;
    }

    public void setManagerIsOnline(boolean managerIsOnline) {
        this.managerIsOnline = managerIsOnline;
    }

    public JSONObject getRecentNews() {
        return recentNews;
    }

    public void setRecentNews(JSONObject recentNews) {
        this.recentNews = recentNews;
    }

    public List<MZCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<MZCategory> categories) {
        this.categories = categories;
    }

    public List<MZUserBaseInfo> getManagers() {
        return managers;
    }

    public void setManagers(List<MZUserBaseInfo> managers) {
        this.managers = managers;
    }

    public List<MZRoomFollow> getFollows() {
        return follows;
    }

    public void setFollows(List<MZRoomFollow> follows) {
        this.follows = follows;
    }

    public List<MZTag> getTags() {
        return tags;
    }

    public void setTags(List<MZTag> tags) {
        this.tags = tags;
    }

    public List<MZUserBaseInfo> getMembers() {
        return members;
    }

    public void setMembers(List<MZUserBaseInfo> members) {
        this.members = members;
    }

    public List<MZBlackUser> getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(List<MZBlackUser> blacklist) {
        this.blacklist = blacklist;
    }

    public String getMainTopicType() {
        return mainTopicType;
    }

    public void setMainTopicType(String mainTopicType) {
        this.mainTopicType = mainTopicType;
    }

    public String getMainTopicID() {
        return mainTopicID;
    }

    public void setMainTopicID(String mainTopicID) {
        this.mainTopicID = mainTopicID;
    }

    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(String lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    /**
     * 判断当前时间是否在列表时间段内
     **/
    public boolean isTimeBetween(String beginTime, String endTime) {
        boolean flag = false;
        // A missing bound makes the check fail at once, without parsing null.
        if (beginTime == null || endTime == null) {
            flag = false;
        } else {
            // Both bounds go through DateUtil.parseTime, and the comparisons below rely on them
            // and now coming out on one scale.
            long bt = DateUtil.parseTime(beginTime);
            long et = DateUtil.parseTime(endTime);
            // The current time is formatted and then parsed back, so it passes through the same
            // parser as the bounds and is compared on the same scale.
            long now = DateUtil.parseTime(DateUtil.formatTime(DateUtil.now()));

            // An end earlier than the begin means the span wraps past midnight. In that case times
            // before the end and times after the begin on the same day both count.
            if (et < bt) { //跨天
                // Worked case: with bt parsed as 200 and et as 100, now 50 and now 250 give true,
                // now 150 gives false, and now equal to either bound also gives false.
                flag = now < et || now > bt;
            } else {
                // Strictly between the bounds, both ends excluded: with bt 100 and et 200, now 150
                // gives true while 100, 200 and 250 give false. Equal bounds take this branch and
                // always give false.
                flag = !(now >= et || now <= bt);
            }
        }
        return flag;
    }

    /**
     * 解析群主并加入管理员列表后返回该列表
     */
    public List<MZUserBaseInfo> getHostList() {
        // Starts null, so a failed parse leaves managers as it is.
        MZUserBaseInfo user = null;
        try {
            // Reads the owner string as JSON into a user object; any exception is caught below and
            // logged under TAG, and the method still returns managers.
            user = JSON.parseObject(getOwner(), MZUserBaseInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "parse owner fail");
        }

        if (user != null) {
            // The contains check depends on MZUserBaseInfo's equals to keep the owner from being
            // added twice when this method runs more than once.
            if(!managers.contains(user))
                managers.add(user);
        }
        // Returns the managers field itself, not a copy, so the owner added above stays in the
        // room's managers list, and changes the caller makes show up there too.
        return managers;
    }

    @Override
    public String toString() {
        // Prints id, name, desc, IM group id and the categories list; a null value prints as
        // "null" through String.format.
        return String.format("MZRoomInfo# id:%s name:%s desc:%s imGroupId:%s Categories:%s", getId(), getName(), getDesc(), getImGroupId(), getCategories());
    }

    /**
     * 业务逻辑上, 1.imid相同 2.id相同，视为同一个对象.
     **/
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // Any object that is not an MZRoomInfo, null included, falls through to false.
        if (obj instanceof MZRoomInfo) {
            // Example: a room with id "a" and group "g" equals one with id "b" and group "g", and
            // also one with id "a" and a null group; two rooms whose ids and groups are all null
            // are never equal unless they are the same object.
            MZRoomInfo room = (MZRoomInfo) obj;
            // Matching on either the IM group id or the room id is enough; a null one matches
            // nothing.
            if ((imGroupId != null && imGroupId.equals(room.imGroupId)) || (id != null && id.equals(room.id)))
                return true;
        }
        return false;
    }

    /**
     * Because every room hashes to the same value, a HashMap or HashSet keyed on rooms stays
     * consistent with equals, but a lookup may be compared against every room in it.
     */
    @Override
    public int hashCode() {
        // equals matches on the group id or on the id alone, so no field can go into the hash
        // without giving equal rooms different hashes: all rooms share one.
        return 0;
    }

    /**
     * Element type of the tags list: a single public tag string, with no accessors.
     */
    public static class MZTag {
        public String tag;
    }
}
