package com.obbetix.eim.bean;

/**
 * A room the user hosts or manages; the same fields as MZRoomInfo.
 */
public class MZManageRoomInfo extends MZRoomInfo {
}
