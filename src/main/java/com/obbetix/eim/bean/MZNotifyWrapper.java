package com.obbetix.eim.bean;

/**
 * A room notification as it arrives over MQTT; the same fields as MZNotify.
 */
public class MZNotifyWrapper extends MZNotify {
}
