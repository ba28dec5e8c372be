package com.obbetix.eim.bean;

import android.text.TextUtils;

/**
 * One playback line of a room: its key (playHlsRoom, playHlsChnl, playFlvMobile, ...), the stream
 * address and the name shown on the line button.
 */
public class MZLineInfo {
    private String key;
    private String flv; // 播放地址
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFlv() {
        return flv;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The same line when key and address match, so a refreshed room keeps the line it is playing
     * and a changed address counts as a new line.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MZLineInfo)) return false;
        MZLineInfo line = (MZLineInfo) o;
        // TextUtils.equals treats two nulls as equal, so two lines both missing a key or an
        // address still match.
        return TextUtils.equals(key, line.key) && TextUtils.equals(flv, line.flv);
    }

    @Override
    public int hashCode() {
        // Hashes the key only. Equal lines always share a key, and lines whose address changed
        // land in the same bucket but do not compare equal.
        return key == null ? 0 : key.hashCode();
    }
}
