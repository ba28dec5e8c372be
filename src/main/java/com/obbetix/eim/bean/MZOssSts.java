/*
 * Upload configuration: a credential set in Sts, plus upload targets for program media (JSON key
 * program) and for user media (JSON key user). Each target is a HostInfo naming a bucket, a host
 * and a recommended put directory. Programs have one target each for video, audio and pic; users
 * have those three plus sound. All values are kept as received, and nothing here checks or
 * combines them.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MZOssSts {
    private Sts sts;
    /**
     * Read from the JSON key program; userHostInfos below is read from the key user.
     */
    @JSONField(name = "program")
    private ProgramHostInfos programHostInfos;
    @JSONField(name = "user")
    private UserHostInfos userHostInfos;

    public Sts getSts() {
        return sts;
    }

    public void setSts(Sts sts) {
        this.sts = sts;
    }

    public ProgramHostInfos getProgramHostInfos() {
        return programHostInfos;
    }

    public void setProgramHostInfos(ProgramHostInfos programHostInfos) {
        this.programHostInfos = programHostInfos;
    }

    public UserHostInfos getUserHostInfos() {
        return userHostInfos;
    }

    public void setUserHostInfos(UserHostInfos userHostInfos) {
        this.userHostInfos = userHostInfos;
    }

    /**
     * Wraps the single PutDir string, which is the directory that HostInfo.recommend suggests.
     */
    public static class Dir {
        private String PutDir;

        public String getPutDir() {
            return PutDir;
        }

        public void setPutDir(String putDir) {
            PutDir = putDir;
        }
    }

    /**
     * One upload target: the bucket and host a file goes to, plus the suggested directory in
     * recommend. Any of these stays null if it is absent from the JSON.
     */
    public static class HostInfo {
        private String bucket;
        private Dir recommend;
        private String host;

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public Dir getRecommend() {
            return recommend;
        }

        public void setRecommend(Dir recommend) {
            this.recommend = recommend;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }

    /**
     * Credential set made of a key id, a key secret, a security token and an expiration time.
     * Expiration is kept as an unparsed string, and no expiry check happens here.
     */
    public static class Sts {
        private String AccessKeySecret;
        private String AccessKeyId;
        private String Expiration;
        private String SecurityToken;

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            AccessKeySecret = accessKeySecret;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            AccessKeyId = accessKeyId;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String expiration) {
            Expiration = expiration;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String securityToken) {
            SecurityToken = securityToken;
        }
    }

    /**
     * Upload targets for program media, one HostInfo per kind. A kind absent from the JSON stays
     * null.
     */
    public static class ProgramHostInfos {
        private HostInfo video;
        private HostInfo audio;
        private HostInfo pic;

        public HostInfo getAudio() {
            return audio;
        }

        public void setAudio(HostInfo audio) {
            this.audio = audio;
        }

        public HostInfo getPic() {
            return pic;
        }

        public void setPic(HostInfo pic) {
            this.pic = pic;
        }

        public HostInfo getVideo() {
            return video;
        }

        public void setVideo(HostInfo video) {
            this.video = video;
        }
    }

    /**
     * Same as ProgramHostInfos, with one more kind: sound.
     */
    public static class UserHostInfos {
        private HostInfo video;
        private HostInfo audio;
        private HostInfo pic;
        private HostInfo sound;

        public HostInfo getSound() {
            return sound;
        }

        public void setSound(HostInfo sound) {
            this.sound = sound;
        }

        public HostInfo getAudio() {
            return audio;
        }

        public void setAudio(HostInfo audio) {
            this.audio = audio;
        }

        public HostInfo getPic() {
            return pic;
        }

        public void setPic(HostInfo pic) {
            this.pic = pic;
        }

        public HostInfo getVideo() {
            return video;
        }

        public void setVideo(HostInfo video) {
            this.video = video;
        }
    }
}
