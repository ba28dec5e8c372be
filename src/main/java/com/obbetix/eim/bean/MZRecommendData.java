/*
 * Recommended feed item that extends room info with ad fields: a url, an adtype string, a weight,
 * detail text, an official flag, a manager-online flag and vote fields. getAdvType maps adtype to
 * an ADV_TYPE_* code and caches the result in advType.
 */
package com.obbetix.eim.bean;

import com.obbetix.mzlibs.util.StringUtil;

public class MZRecommendData extends MZRoomInfo {
    public static final int ADV_TYPE_PIC = 0;
    public static final int ADV_TYPE_ROOM = 1;
    public static final int ADV_TYPE_USER = 2;
    public static final int ADV_TYPE_WEBURL = 3;
    private String url;
    private String adtype;
    private int weight;
    /**
     * -1 means not yet computed. Once getAdvType sets it, the value is kept, so a later setAdtype
     * does not change what getAdvType returns.
     */
    private int advType = -1;
    private String detail;
    private boolean official_verified;
    private boolean isManagerIsOnline;
    private String vote_Name;
    private int vote_id;
    /**
     * vote_start and vote_end are kept as unparsed strings.
     */
    private String vote_start;
    private String vote_end;

    public int getAdvType() {
        if (advType != -1)
            return advType;
        else if (adtype == null)
            return advType;

        if (StringUtil.isEqual(adtype, "pic")) {
            advType = ADV_TYPE_PIC;
        } else if (StringUtil.isEqual(adtype, "room")) {
            advType = ADV_TYPE_ROOM;
        } else if (StringUtil.isEqual(adtype, "user")) {
            advType = ADV_TYPE_USER;
        } else {
            advType = ADV_TYPE_WEBURL;
        }
        return advType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isOfficial_verified() {
        return official_verified;
    }

    public void setOfficial_verified(boolean official_verified) {
        this.official_verified = official_verified;
    }

    /**
     * Overrides the parent's accessor to return this class's own field, which is set through
     * setIsManagerIsOnline.
     */
    @Override
    public boolean isManagerIsOnline() {
        return isManagerIsOnline;
    }

    public void setIsManagerIsOnline(boolean isManagerIsOnline) {
        this.isManagerIsOnline = isManagerIsOnline;
    }

    public String getVote_Name() {
        return vote_Name;
    }

    public void setVote_Name(String vote_Name) {
        this.vote_Name = vote_Name;
    }

    public int getVote_id() {
        return vote_id;
    }

    public void setVote_id(int vote_id) {
        this.vote_id = vote_id;
    }

    public String getVote_start() {
        return vote_start;
    }

    public void setVote_start(String vote_start) {
        this.vote_start = vote_start;
    }

    public String getVote_end() {
        return vote_end;
    }

    public void setVote_end(String vote_end) {
        this.vote_end = vote_end;
    }
}
