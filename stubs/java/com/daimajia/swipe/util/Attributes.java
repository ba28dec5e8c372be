/*
 * Stand-in for daimajia's AndroidSwipeLayout (not on Maven Central): the item manager's modes.
 * Single keeps at most one row open; Multiple lets any number stay open.
 */
package com.daimajia.swipe.util;

public class Attributes
{
	public enum Mode
	{
		Single, Multiple
	}
}
