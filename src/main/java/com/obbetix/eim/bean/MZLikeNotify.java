package com.obbetix.eim.bean;

/**
 * A like in a room, pushed over MQTT.
 */
public class MZLikeNotify extends MZObject {
}
