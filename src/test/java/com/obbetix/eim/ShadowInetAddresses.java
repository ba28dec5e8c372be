package com.obbetix.eim;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part that Robolectric gets wrong for the storage upload: whether a host is a numeric address. Robolectric
 * answers by resolving the name, so "localhost" counts as numeric and the OSS SDK then sends its PUT with the Host
 * header it keeps for IP endpoints, which is unset (an exception before anything is sent). On a device only IP
 * literals are numeric.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses
{
	@Implementation
	protected static boolean isNumericAddress(String address)
	{
		// Four dot-separated groups of one to three digits count as IPv4, with ranges unchecked.
		// Any colon counts as IPv6, and names such as "localhost" are not numeric.
		return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
	}
}
