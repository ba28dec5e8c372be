package com.obbetix.eim.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource the user posts to the friend circle (photos or a video), passed to the posting
 * service in an Intent. The parcel keeps the fields a post is made of.
 */
public class MZBaseRes extends MZResource implements Parcelable {
    private String address; // 发布地点

    public MZBaseRes() {
    }

    /**
     * The read order must match writeToParcel field for field, or every later field shifts.
     */
    protected MZBaseRes(Parcel in) {
        setName(in.readString());
        setAvType(in.readString());
        // readStringList fills the list returned by getPicUrls in place, so that list must not be
        // null.
        in.readStringList(getPicUrls());
        setUrl(in.readString());
        setImage(in.readString());
        address = in.readString();
        setDuration(in.readLong());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getAvType());
        dest.writeStringList(getPicUrls());
        dest.writeString(getUrl());
        dest.writeString(getImage());
        dest.writeString(address);
        // Duration is written last as a long and read last with readLong.
        dest.writeLong(getDuration());
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the parcel.
        return 0;
    }

    public static final Creator<MZBaseRes> CREATOR = new Creator<MZBaseRes>() {
        @Override
        public MZBaseRes createFromParcel(Parcel in) {
            return new MZBaseRes(in);
        }

        @Override
        public MZBaseRes[] newArray(int size) {
            return new MZBaseRes[size];
        }
    };
}
