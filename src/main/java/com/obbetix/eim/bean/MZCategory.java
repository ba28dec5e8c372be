package com.obbetix.eim.bean;

/**
 * A category a room belongs to.
 */
public class MZCategory {
}
