/*
 * Four role flags for a channel and a room, read from the JSON keys isChnlHost, isChnlManager,
 * isHost and isChatroomManager.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MZIdentity {
    /**
     * The JSON keys carry an "is" prefix that the field names drop, so these annotations do the
     * binding. Renaming a key means editing its annotation.
     */
    @JSONField(name = "isChnlHost")
    private boolean chnlHost; //  是否为频道创建者
    @JSONField(name = "isChnlManager")
    private boolean chnlManager; //   是否为频道管理员
    @JSONField(name = "isHost")
    private boolean host; //是否为房间创建者
    @JSONField(name = "isChatroomManager")
    private boolean chatroomManager; // 是否为房间管理员

    public boolean isChnlHost() {
        return chnlHost;
    }

    public void setChnlHost(boolean chnlHost) {
        this.chnlHost = chnlHost;
    }

    public boolean isChnlManager() {
        return chnlManager;
    }

    public void setChnlManager(boolean chnlManager) {
        this.chnlManager = chnlManager;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean isChatroomManager() {
        return chatroomManager;
    }

    public void setChatroomManager(boolean chatroomManager) {
        this.chatroomManager = chatroomManager;
    }
}
