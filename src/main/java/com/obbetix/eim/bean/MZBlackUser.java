package com.obbetix.eim.bean;

/**
 * A user on a room's blacklist.
 */
public class MZBlackUser {
}
