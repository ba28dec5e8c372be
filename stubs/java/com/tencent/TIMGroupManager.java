/*
 * Stand-in for the Tencent IM SDK (TIMGroupManager): joins and quits groups on the IM relay, which keeps one group
 * per room (its imGroupId) and delivers a group's new messages to its members.
 */
package com.tencent;

public class TIMGroupManager
{
	private static final TIMGroupManager instance = new TIMGroupManager();

	public static TIMGroupManager getInstance()
	{
		return instance;
	}

	public void applyJoinGroup(String groupId, String reason, TIMCallBack cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		// The reason is not sent here; the SDK passes it along with the request.
		manager.async(() -> manager.post("group/join", TIMManager.json("group", groupId)), TIMManager.wrap(cb));
	}

	public void quitGroup(String groupId, TIMCallBack cb)
	{
		final TIMManager manager = TIMManager.getInstance();
		manager.async(() -> manager.post("group/quit", TIMManager.json("group", groupId)), TIMManager.wrap(cb));
	}
}
