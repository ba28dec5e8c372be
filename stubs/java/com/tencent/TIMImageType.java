/*
 * Stand-in for the Tencent IM SDK: the sizes an image message offers.
 */
package com.tencent;

public enum TIMImageType
{
	/**
	 * The SDK also has a Large size, which this stub lacks.
	 */
	Original, Thumb
}
