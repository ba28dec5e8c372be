/*
 * Wraps the Tencent IM SDK for the logged-in user. Creating the singleton configures SDK logging,
 * reporting and environment. initIm acts only when UserSession reports a login: it initializes
 * TIMManager with the AppConfig app id and the session's account type, logs in with the session's
 * IM id and signature, and installs connection, log, status, message and upload listeners. Joining
 * and leaving groups go through TIMGroupManager. Leaving is gated on a server list of rooms that
 * may not be quit. parseMessageAttr reads extra attributes as JSON from a message's second
 * element.
 */
package com.obbetix.eim.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZMessageAttr;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.common.AppConfig;
import com.obbetix.eim.common.UserSession;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMLogListener;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUploadProgressListener;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;

import java.util.ArrayList;
import java.util.List;

import util.log.Logger;

public class IMManager
{
	private static IMManager instance;
	/**
	 * Once initIm has run, each upload-progress event the SDK reports is forwarded to every
	 * listener in this list.
	 */
	private List<TIMUploadProgressListener> uploadListeners = new ArrayList<>();

	/**
	 * Set only by initIm. exitGroup passes it to UserSession and ApiRequests, so it is null until
	 * initIm has been called.
	 */
	private Context appContext;

	private IMManager()
	{
		configure();
	}

	public static IMManager getInstance()
	{
		if (instance == null) {
			synchronized (IMManager.class) {
				if (instance == null) {
					instance = new IMManager();
				}
			}
		}
		return instance;
	}

	private void configure()
	{
		TIMManager.getInstance().setLogPrintEanble(false);

		// 关闭Beacon上报
		TIMManager.getInstance().disableBeaconReport();
		/* 关闭crash上报 */
		TIMManager.getInstance().disableCrashReport();
		TIMManager.getInstance().setEnv(0);
	}

	/**
	 * Synchronized so two callers cannot interleave SDK init, login and listener registration.
	 * Returning true means login was only requested: its outcome arrives later and is only logged.
	 */
	public synchronized boolean initIm(Context context)
	{
		boolean result = false;
		appContext = context.getApplicationContext();
		if (!UserSession.getInstance(appContext).isLoggedIn()) {
			Logger.error("init# login first");
		} else {
			TIMManager.getInstance().init(appContext, AppConfig.getInstance().appId,
					UserSession.getInstance(appContext).toUserBase().getTim().getAccountType());

			MZUserBase muzhiUser = UserSession.getInstance(appContext).toUserBase();

			// Login is asynchronous, and the listeners below are registered without waiting for it
			// to finish.
			loginIm(muzhiUser.getImuid(), muzhiUser.getTim().getAccountType(), muzhiUser.getTim().getUserSig());

			registerConnectionListener();
			registerLogListener();
			registerUserStatusListener();
			registerMessageListener();
			registerUploadListener();

			result = true;
		}
		return result;
	}

	private void registerUploadListener()
	{
		TIMManager.getInstance().setUploadProgressListener(new TIMUploadProgressListener()
		{
			@Override
			public void onMessagesUpdate(TIMMessage msg, int curSize, int totalSize, int type)
			{
				Logger.debug("onMessagesUpdate# %s", msg.getMsgId());
				for (TIMUploadProgressListener listener : uploadListeners) {
					listener.onMessagesUpdate(msg, curSize, totalSize, type);
				}
			}
		});
	}

	private void registerMessageListener()
	{
		TIMManager.getInstance().addMessageListener(new TIMMessageListener()
		{
			@Override
			public boolean onNewMessages(List<TIMMessage> list)
			{
				return false;
			}
		});
	}

	private void registerUserStatusListener()
	{
		TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener()
		{
			@Override
			public void onForceOffline()
			{
				Logger.debug("onForceOffline");
			}

			@Override
			public void onUserSigExpired()
			{
				Logger.debug("onUserSigExpired");
			}
		});
	}

	private void registerLogListener()
	{
		TIMManager.getInstance().setLogListener(new TIMLogListener()
		{
			@Override
			public void log(int level, String tag, String msg)
			{
				Logger.debug(msg);
			}
		});
	}

	private void registerConnectionListener()
	{
		TIMManager.getInstance().setConnectionListener(new TIMConnListener()
		{
			@Override
			public void onConnected()
			{
				Logger.debug("connected#");
			}

			@Override
			public void onDisconnected(int code, String desc)
			{
				Logger.error("disconnected: code:%d desc:%s", code, desc);
			}

			@Override
			public void onWifiNeedAuth(String name)
			{
				Logger.debug("onWifiNeedAuth# %s", name);
			}
		});
	}

	public void loginIm(String userImId, String accountType, String userSig)
	{
		Logger.debug("loginImServer# userImId:%s accountType:%s", userImId, accountType);
		TIMUser timUser = new TIMUser();
		timUser.setAccountType(accountType);
		timUser.setIdentifier(userImId);
		// The same app id is supplied both as a string on the user and as the integer argument to
		// login.
		timUser.setAppIdAt3rd(String.valueOf(AppConfig.getInstance().appId));

		TIMManager.getInstance().login(AppConfig.getInstance().appId, timUser, userSig, new TIMCallBack()
		{
			@Override
			public void onSuccess()
			{
				Logger.debug("loginImServer# onSuccess");
			}

			@Override
			public void onError(int code, String desc)
			{
				Logger.error("loginImServer# onError code:%d desc:%s", code, desc);
			}
		});
	}

	public void joinGroup(String imGroupId, MyCallback<String> callback)
	{
		Logger.debug("joinGroup# imGroupId:%s", imGroupId);
		// The callback may be null. On success it receives an empty string, and on failure it
		// receives the SDK's code and description.
		TIMGroupManager.getInstance().applyJoinGroup(imGroupId, "TODO nothing", new TIMCallBack()
		{
			@Override
			public void onError(int code, String desc)
			{
				Logger.error("joinGroup# fail: code:%d desc:%s ", code, desc);
				if (callback != null) {
					callback.onFailure(code, desc);
				}
			}

			@Override
			public void onSuccess()
			{
				Logger.debug("joinGroup# success");
				if (callback != null) {
					callback.onSuccess("");
				}
			}
		});
	}

	/**
	 * Quits only after the forbid-quit list arrives through onSuccess, and only when that list is
	 * null or does not contain this group.
	 */
	public void exitGroup(String imGroupId)
	{
		Logger.debug("exitGroup# imGroupId:%s", imGroupId);
		String userId = UserSession.getInstance(appContext).getUserId();
		ApiRequests.getForbidQuitRooms(appContext, userId, new MyCallback<List<String>>()
		{
			@Override
			public void onSuccess(List<String> strings)
			{
				checkForbidQuitRooms(strings);
			}

			public void checkForbidQuitRooms(List<String> forbidQuitRooms)
			{
				Logger.debug("EXIT_GROUP# forbidQuitRooms %s", forbidQuitRooms);
				// For example, with a forbid list of ["g1"], exiting "g1" does nothing, while
				// exiting "g2" quits.
				if (forbidQuitRooms == null || !forbidQuitRooms.contains(imGroupId)) {
					quitGroup(imGroupId);
				}
			}
		});
	}

	private void quitGroup(String imGroupId)
	{
		// No callback is given, so the result of quitting is not reported to anyone.
		TIMGroupManager.getInstance().quitGroup(imGroupId, null);
	}

	public MZMessageAttr parseMessageAttr(TIMMessage timMessage)
	{
		MZMessageAttr messageAttr;
		// A message with fewer than two elements, a non-text second element, or unparsable JSON
		// all yield null, so callers must handle null.
		if (timMessage.getElementCount() < 2) {
			messageAttr = null;
		} else {
			// the attributes travel as JSON in the second element
			TIMElem elem = timMessage.getElement(1);
			if (elem == null || elem.getType() != TIMElemType.Text) {
				Logger.error("getMessageAttr# elem null");
				messageAttr = null;
			} else {
				TIMTextElem textElem = (TIMTextElem) elem;
				String text = textElem.getText();
				// Unescapes HTML quotes only when the text starts with them. For example,
				// {&quot;a&quot;:1} becomes {"a":1}.
				String replaceText = text.startsWith("{&quot;") ? text.replaceAll("&quot;", "\"") : text;
				try {
					messageAttr = JSON.parseObject(replaceText, MZMessageAttr.class);
				} catch (Exception e) {
					Logger.error("getMessageAttr# ex: %s", e);
					messageAttr = null;
				}
			}
		}
		return messageAttr;
	}
}
