package com.obbetix.eim.bean;

/**
 * A city of the city list.
 */
public class MZCity {
}
