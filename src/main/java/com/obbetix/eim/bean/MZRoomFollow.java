package com.obbetix.eim.bean;

/**
 * A follow of a room.
 */
public class MZRoomFollow {
}
