/*
 * Stand-in for the Tencent IM SDK: the account that logs in; the identifier is what the IM relay knows the user by.
 */
package com.tencent;

public class TIMUser
{
	String identifier;
	private String accountType;
	private String appIdAt3rd;

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}

	public void setAppIdAt3rd(String appIdAt3rd)
	{
		this.appIdAt3rd = appIdAt3rd;
	}
}
