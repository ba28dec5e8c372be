/*
 * Stand-in for daimajia's AndroidSwipeLayout (not on Maven Central): what the item manager asks of
 * the adapter.
 */
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface
{
	/**
	 * The id of the SwipeLayout in the row at this position (the row's root may carry it).
	 */
	int getSwipeLayoutResourceId(int position);
}
