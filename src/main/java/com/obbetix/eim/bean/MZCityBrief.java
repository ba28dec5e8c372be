package com.obbetix.eim.bean;

/**
 * A province or city by id and name.
 */
public class MZCityBrief extends MZObject {
}
