package com.obbetix.eim.bean;

/**
 * A tag given to a user in a room, by id and name.
 */
public class MZUserTag extends MZObject {
}
