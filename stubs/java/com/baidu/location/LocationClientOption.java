/*
 * Stand-in for the Baidu location SDK: the client options. The stand-in client uses only the scan
 * span; it has no Baidu coordinates, addresses or positioning modes to choose from.
 */
package com.baidu.location;

public class LocationClientOption
{
	int scanSpan;

	public void setCoorType(String coorType)
	{
	}

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType)
	{
	}

	public void setPriority(int priority)
	{
	}
}
