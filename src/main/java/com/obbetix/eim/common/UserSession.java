/*
 * Keeps the logged-in user's profile and access token in memory, backed by a private
 * SharedPreferences file. The constructor treats a non-empty stored token as a login, restores the
 * stored fields and sets the token on ApiClient. saveUser overwrites memory and preferences from a
 * server user and also sets the token. logout clears the session and notifies listeners.
 * toUserBase rebuilds a user object from the cached fields for other managers such as IMManager.
 */
package com.obbetix.eim.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.manager.ApiClient;

import java.util.List;

public class UserSession
{
	private static volatile UserSession instance;

	private final SharedPreferences preferences;
	private Context context;
	private List<SessionListener> sessionListeners;

	private boolean loggedIn = false;
	private String accessToken;
	private String userId;
	private String accountId;
	private String imUserId;
	private String userName;
	private String nickname;
	private String avatarUrl;
	private String coverUrl;
	private String userType;
	private String imSignature;
	private String birthday;
	private String address;
	private String gender;
	private String genderPreference;
	private boolean defaultPassword = true;

	private UserSession(Context context)
	{
		this.context = context;
		preferences = context.getApplicationContext().getSharedPreferences("MUZHI_CHAT_PREF", Context.MODE_PRIVATE);

		accessToken = preferences.getString("KEY_ACCESS_TOKEN", null);
		// Login state comes only from the token: null or "" means logged out, and the profile
		// fields then stay null, with defaultPassword left true.
		loggedIn = !TextUtils.isEmpty(accessToken);

		if (loggedIn) {
			userId = preferences.getString("KEY_USER_ID", null);
			accountId = preferences.getString("KEY_USER_ACCOUNT_ID", null);
			imUserId = preferences.getString("KEY_USER_IM_ID", null);
			userName = preferences.getString("KEY_USER_NAME", null);
			birthday = preferences.getString("KEY_USER_BIRTHDAY", null);
			gender = preferences.getString("KEY_USER_GENDER", null);
			address = preferences.getString("KEY_USER_ADDRESS", null);
			nickname = preferences.getString("KEY_USER_NICKNAME", null);
			// When the key is absent, the gender preference falls back to "female" rather than
			// null.
			genderPreference = preferences.getString("KEY_GENDER", "female");
			avatarUrl = preferences.getString("KEY_USER_AVATAR", null);
			coverUrl = preferences.getString("KEY_USER_COVER", null);
			defaultPassword = preferences.getBoolean("KEY_DEFAULT_PASSWORD", true);
			userType = preferences.getString("KEY_USER_TYPE", null);
			imSignature = preferences.getString("KEY_USER_IM_SIG", null);
			ApiClient.getInstance().setAuthToken(accessToken);
		}
	}

	/**
	 * Only the first context is used. Once the instance exists, later calls return it and ignore
	 * their argument.
	 */
	public static UserSession getInstance(Context context)
	{
		if (instance == null) {
			synchronized (UserSession.class) {
				instance = new UserSession(context);
			}
		}
		return instance;
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	public void saveUser(MZUserBase muzhiUser)
	{
		// A null user leaves both memory and preferences unchanged.
		if (null == muzhiUser)
			return;

		loggedIn = true;
		userId = muzhiUser.getId();
		accountId = muzhiUser.getAccountid();
		imUserId = muzhiUser.getImuid();
		userName = muzhiUser.getName();
		nickname = muzhiUser.getNickname();
		avatarUrl = muzhiUser.getAvatar();
		genderPreference = muzhiUser.getGender();
		// getTim() must return a non-null value here, or a NullPointerException is thrown after
		// the earlier fields have already been replaced.
		userType = muzhiUser.getTim().getAccountType();
		imSignature = muzhiUser.getTim().getUserSig();
		accessToken = muzhiUser.getSessionToken();
		ApiClient.getInstance().setAuthToken(accessToken);

		// Only the token and eight identity fields are written. Birthday, address, gender, gender
		// preference, cover and the default-password flag keep whatever values memory and
		// preferences already had.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("KEY_ACCESS_TOKEN", accessToken);
		editor.putString("KEY_USER_ID", userId);
		editor.putString("KEY_USER_ACCOUNT_ID", accountId);
		editor.putString("KEY_USER_IM_ID", imUserId);
		editor.putString("KEY_USER_NAME", userName);
		editor.putString("KEY_USER_NICKNAME", nickname);
		editor.putString("KEY_USER_AVATAR", avatarUrl);
		editor.putString("KEY_USER_TYPE", userType);
		editor.putString("KEY_USER_IM_SIG", imSignature);
		// apply queues the write to disk asynchronously, and the in-memory fields are already
		// updated.
		editor.apply();
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getUserId()
	{
		return userId;
	}

	/**
	 * Fields that were never restored or saved, such as birthday after a fresh saveUser, are
	 * passed to the builder as null.
	 */
	public MZUserBase toUserBase()
	{
		return new MZUserBase.Builder()
				.setAccountid(accountId)
				.setUserId(userId)
				.setIMUid(imUserId)
				.setNickName(nickname)
				.setGender(gender)
				.setAddress(address)
				.setBirthday(birthday)
				.setAvatar(avatarUrl)
				.setTimSig(imSignature)
				.setTimType(userType)
				.setGender(genderPreference)
				.setCoverImage(coverUrl)
				.setDefaultPassword(defaultPassword)
				.build();
	}

	public void logout()
	{
		// accountId, imUserId, imSignature, birthday, address, gender and genderPreference stay in
		// memory, even though the account id, IM id and signature keys are cleared in preferences
		// below.
		loggedIn = false;
		accessToken = null;
		userId = null;
		userName = null;
		nickname = null;
		avatarUrl = null;
		userType = null;
		coverUrl = null;
		defaultPassword = true;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("KEY_ACCESS_TOKEN", null);
		editor.putString("KEY_USER_TYPE", null);
		editor.putString("KEY_USER_IM_SIG", null);
		editor.putString("KEY_USER_ID", null);
		editor.putString("KEY_USER_ACCOUNT_ID", null);
		editor.putString("KEY_USER_IM_ID", null);
		editor.putString("KEY_USER_NAME", null);
		editor.putString("KEY_USER_AVATAR", null);
		editor.putString("KEY_USER_COVER", null);
		editor.putString("KEY_USER_TYPE", null);
		editor.apply();
		notifySessionListeners();
	}

	private void notifySessionListeners()
	{
		// A null or empty listener list means logout notifies no one.
		if (null !=sessionListeners && !sessionListeners.isEmpty()) {
			for (final SessionListener listener : sessionListeners) {
				listener.onLogout();
			}
		}
	}

	public interface SessionListener
	{
		void onLogout();
	}
}
