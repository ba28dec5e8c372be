/*
 * Stand-in for the Tencent IM SDK (TIMManager): a client of the replacement server's IM relay, found like the app's
 * own API at http://<BASE_URL>:<DEFAULT_PORT>/im/ (manifest meta-data). Every request carries the identifier and
 * userSig given to login; the relay checks them against the login object the server issued. This keeps the
 * conversation list and unread counts, and while logged in with a message listener registered it polls the relay
 * every second for new messages of other senders. HTTP work runs on one background thread; every callback comes on
 * the main looper.
 */
package com.tencent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TIMManager
{
	private static final TIMManager instance = new TIMManager();
	private static final long POLL_INTERVAL = 1000;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "TIM");
		thread.setDaemon(true);
		return thread;
	});
	private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
	/** Most recent activity first; touched only on the main thread. */
	private final List<TIMConversation> conversations = new ArrayList<>();
	private TIMUploadProgressListener uploadProgressListener;
	private TIMConnListener connListener;
	private String relayUrl;
	String identifier;
	private String userSig;
	/** The relay's last message id seen by the poll. */
	private long seq;
	/** Counts logins, so a poll loop of an earlier login stops. */
	private int logins;
	private boolean loggedIn;
	private boolean polling;

	/** A refusal from the relay, with its code and text. */
	static class RelayException extends IOException
	{
		final int code;

		RelayException(int code, String desc)
		{
			super(desc);
			this.code = code;
		}
	}

	public static TIMManager getInstance()
	{
		return instance;
	}

	public void setLogPrintEanble(boolean enable)
	{}

	public void disableBeaconReport()
	{}

	public void disableCrashReport()
	{}

	/**
	 * The environment is ignored here; every request goes to the relay set up by init.
	 */
	public void setEnv(int env)
	{}

	public void init(Context context, int sdkAppId, String accountType)
	{
		// sdkAppId and accountType are not used here, unlike the SDK; the relay address comes from
		// the manifest meta-data instead.
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			relayUrl = "http://" + meta.getString("BASE_URL") + ":" + meta.getInt("DEFAULT_PORT") + "/im/";
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user status and log listeners are kept by nothing: the relay neither forces logouts nor logs to the app. */
	public void setUserStatusListener(TIMUserStatusListener listener)
	{}

	public void setLogListener(TIMLogListener listener)
	{}

	/**
	 * Only onConnected is ever called here, once per successful login; onDisconnected and
	 * onWifiNeedAuth never come, unlike the SDK.
	 */
	public void setConnectionListener(TIMConnListener listener)
	{
		connListener = listener;
	}

	public void setUploadProgressListener(TIMUploadProgressListener listener)
	{
		uploadProgressListener = listener;
	}

	public void addMessageListener(TIMMessageListener listener)
	{
		messageListeners.add(listener);
		startPolling();
	}

	public void removeMessageListener(TIMMessageListener listener)
	{
		messageListeners.remove(listener);
	}

	/** Checks identifier and userSig with the relay and takes its list of conversations with their unread counts. */
	public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb)
	{
		// sdkAppId is not used here, unlike the SDK; the relay checks only identifier and userSig.
		identifier = user.identifier;
		this.userSig = userSig;
		final int login = ++logins;
		loggedIn = false;
		async(() -> post("login", new JSONObject()), new TIMValueCallBack<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject state)
			{
				if (login != logins) {
					return;
				}
				seq = state.getLongValue("seq");
				List<TIMConversation> list = new ArrayList<>();
				for (Object o : state.getJSONArray("conversations")) {
					JSONObject c = (JSONObject) o;
					TIMConversation conversation = getConversation(TIMConversationType.valueOf(c.getString("type")), c.getString("peer"));
					conversation.unread = c.getLongValue("unread");
					list.add(conversation);
				}
				conversations.clear();
				conversations.addAll(list);
				loggedIn = true;
				polling = false;
				startPolling();
				if (connListener != null) {
					connListener.onConnected();
				}
				if (cb != null) {
					cb.onSuccess();
				}
			}

			@Override
			public void onError(int code, String desc)
			{
				if (cb != null) {
					cb.onError(code, desc);
				}
			}
		});
	}

	/** The conversation with this peer, made (and listed) on first use. */
	public TIMConversation getConversation(TIMConversationType type, String peer)
	{
		for (TIMConversation conversation : conversations) {
			if (conversation.getType() == type && conversation.getPeer().equals(peer)) {
				return conversation;
			}
		}
		TIMConversation conversation = new TIMConversation(type, peer);
		conversations.add(conversation);
		return conversation;
	}

	public long getConversationCount()
	{
		return conversations.size();
	}

	public TIMConversation getConversationByIndex(long index)
	{
		return conversations.get((int) index);
	}

	/** Drops the conversation from the list; on the relay its messages up to now are gone for this user. */
	public boolean deleteConversation(TIMConversationType type, String peer)
	{
		TIMConversation conversation = getConversation(type, peer);
		conversations.remove(conversation);
		async(() -> post("conversation/delete", conversation.key()), null);
		return true;
	}

	/** Moves a conversation with a new message to the top of the list. */
	void touch(TIMConversation conversation)
	{
		conversations.remove(conversation);
		conversations.add(0, conversation);
	}

	void uploaded(final TIMMessage msg, final int index)
	{
		main(() -> {
			if (uploadProgressListener != null) {
				// Progress comes once per element, at 100, after its upload ends; the SDK reports
				// it as the upload goes.
				uploadProgressListener.onMessagesUpdate(msg, index, 0, 100);
			}
		}, 0);
	}

	private void startPolling()
	{
		if (loggedIn && !polling && !messageListeners.isEmpty()) {
			polling = true;
			final int login = logins;
			main(() -> poll(login), POLL_INTERVAL);
		}
	}

	/** One poll; the next is planned when this one has answered. */
	private void poll(final int login)
	{
		if (login != logins) {
			return;
		}
		if (messageListeners.isEmpty()) {
			polling = false;
			return;
		}
		async(() -> post("poll", json("after", seq)), new TIMValueCallBack<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject news)
			{
				if (login == logins) {
					seq = news.getLongValue("seq");
					for (Object o : news.getJSONArray("messages")) {
						receive((JSONObject) o);
					}
				}
				main(() -> poll(login), POLL_INTERVAL);
			}

			@Override
			public void onError(int code, String desc)
			{
				main(() -> poll(login), POLL_INTERVAL);
			}
		});
	}

	/** Hands a new message to the listeners, one message at a time, until one of them returns true. */
	private void receive(JSONObject j)
	{
		TIMConversation conversation = getConversation(TIMConversationType.valueOf(j.getString("type")), j.getString("peer"));
		TIMMessage msg = TIMMessage.load(j, conversation, identifier);
		conversation.unread++;
		touch(conversation);
		List<TIMMessage> list = Collections.singletonList(msg);
		for (TIMMessageListener listener : messageListeners) {
			if (listener.onNewMessages(list)) {
				break;
			}
		}
	}

	/** Runs work on the background thread and answers cb (which may be null) on the main looper. */
	<T> void async(final Callable<T> work, final TIMValueCallBack<? super T> cb)
	{
		executor.execute(() -> {
			try {
				final T result = work.call();
				main(() -> {
					if (cb != null) {
						cb.onSuccess(result);
					}
				}, 0);
			} catch (final Exception e) {
				main(() -> {
					if (cb != null) {
						cb.onError(e instanceof RelayException ? ((RelayException) e).code : -1, String.valueOf(e.getMessage()));
					}
				}, 0);
			}
		});
	}

	private static void main(Runnable r, long delay)
	{
		new Handler(Looper.getMainLooper()).postDelayed(r, delay);
	}

	static TIMValueCallBack<Object> wrap(final TIMCallBack cb)
	{
		return new TIMValueCallBack<Object>()
		{
			@Override
			public void onError(int code, String desc)
			{
				if (cb != null) {
					cb.onError(code, desc);
				}
			}

			@Override
			public void onSuccess(Object o)
			{
				if (cb != null) {
					cb.onSuccess();
				}
			}
		};
	}

	static JSONObject json(Object... keyValues)
	{
		JSONObject j = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			j.put((String) keyValues[i], keyValues[i + 1]);
		}
		return j;
	}

	JSONObject post(String path, JSONObject body) throws IOException
	{
		return JSON.parseObject(new String(http(path, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"), StandardCharsets.UTF_8));
	}

	/** Stores data on the relay; returns its uuid. */
	String upload(byte[] data) throws IOException
	{
		return JSON.parseObject(new String(http("file", data, "application/octet-stream"), StandardCharsets.UTF_8)).getString("uuid");
	}

	byte[] download(String uuid) throws IOException
	{
		return http("file/" + uuid, null, null);
	}

	Object download(String uuid, String path) throws IOException
	{
		byte[] data = download(uuid);
		OutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
		return null;
	}

	private byte[] http(String path, byte[] body, String contentType) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(relayUrl + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		c.setRequestProperty("X-TIM-Identifier", identifier);
		c.setRequestProperty("X-TIM-UserSig", userSig);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		int status = c.getResponseCode();
		InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
		byte[] data = in == null ? new byte[0] : read(in);
		c.disconnect();
		if (status != 200) {
			JSONObject error = data.length == 0 ? new JSONObject() : JSON.parseObject(new String(data, StandardCharsets.UTF_8));
			throw new RelayException(error.containsKey("code") ? error.getIntValue("code") : status, error.getString("desc"));
		}
		return data;
	}

	static byte[] read(String path) throws IOException
	{
		return read(new FileInputStream(path));
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
