package com.obbetix.eim.bean;

/**
 * The splash advertisement.
 */
public class MZAdSplash {
}
