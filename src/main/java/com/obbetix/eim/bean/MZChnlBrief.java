package com.obbetix.eim.bean;

/**
 * A channel by id and name.
 */
public class MZChnlBrief extends MZObject {
}
