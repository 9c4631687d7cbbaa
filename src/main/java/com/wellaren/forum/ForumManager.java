/*
 * Turns the forum's JSON answers into ForumSession objects, one per module id, created on first
 * request and kept for the app's life. Every request goes through the inherited call, which
 * carries the shared cookie and token. signIn is the only method here that sets the token. A
 * refused config answer keeps the earlier config, while a refused user answer clears the user.
 */
package com.wellaren.forum;

import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.remote.ForumRepository;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The forum client's state: a ForumSession per module, and the forum's cookie and session token. */
public final class ForumManager extends ForumRepository {

	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

	public ForumManager(String url) {
		super(url);
	}

	/**
	 * Synchronized so two threads asking for the same new module still get one shared session.
	 */
	public synchronized ForumSession getForumSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession(moduleId);
			sessions.put(moduleId, session);
		}
		return session;
	}

	/**
	 * Returns the very session getForumSession does.
	 */
	public ForumSession getModule(long moduleId) {
		return getForumSession(moduleId);
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> result = call("config");
		// A refused answer keeps any config loaded before; a key the forum omits is stored as
		// null, which the session's checks read as off.
		if (result.success) {
			ForumSession.Config config = new ForumSession.Config();
			config.registrationEnabled = result.data.optString("registrationEnabled", null);
			config.guestMembersVisible = result.data.optString("guestMembersVisible", null);
			config.guestSearchAllowed = result.data.optString("guestSearchAllowed", null);
			config.messageEnabled = result.data.optString("messageEnabled", null);
			config.conversationEnabled = result.data.optString("conversationEnabled", null);
			config.restricted = result.data.optString("restricted", null);
			getForumSession(moduleId).config = config;
		}
	}

	/** Sets the forum's config up, which opens a session on the forum. */
	public void initForumSession(long moduleId) throws IOException, JSONException {
		loadConfig(moduleId);
	}

	public boolean isSignedIn() {
		return sessionToken != null;
	}

	/** Keeps the session token of an accepted sign-in; a missing name or password is refused. */
	public ServiceResult<JSONObject> signIn(String userName, String password) throws IOException, JSONException {
		ServiceResult<JSONObject> result = call("signin", "userName", userName, "password", password);
		// The token is kept only on success, and a success without "token" throws JSONException
		// out of this call.
		if (result.success)
			sessionToken = result.data.getString("token");
		return result;
	}

	/** The signed-in user, or null when the forum knows none. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> result = call("user");
		ForumSession.User user = null;
		// Any failed answer leaves user null, so the module reads as signed out; a success without
		// userId throws.
		if (result.success) {
			user = new ForumSession.User();
			user.userId = result.data.getLong("userId");
			user.userName = result.data.optString("userName", null);
			user.avatarUrl = result.data.optString("avatarUrl", null);
		}
		getForumSession(moduleId).user = user;
	}

	/** Whether the forum ended the session. */
	public boolean signOut(long moduleId) {
		try {
			return call("signout").success;
		} catch (IOException | JSONException e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getForumStatistics(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> answer = call("statistics");
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = answer.success;
		result.message = answer.message;
		// Figures are stored whenever data came back, even with success false, and they replace
		// the session's earlier statistics.
		if (answer.data != null) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = figure(answer.data, "totalThreads");
			statistics.totalPosts = figure(answer.data, "totalPosts");
			statistics.totalMembers = figure(answer.data, "totalMembers");
			statistics.activeMembers = figure(answer.data, "activeMembers");
			statistics.totalOnline = figure(answer.data, "totalOnline");
			statistics.guestOnline = figure(answer.data, "guestOnline");
			result.data = statistics;
			getForumSession(moduleId).statistics = statistics;
		}
		return result;
	}

	private static Long figure(JSONObject data, String name) {
		// isNull is true for an absent key and for a JSON null, and both give null; a non-numeric
		// value falls back to optLong's 0.
		return data.isNull(name) ? null : data.optLong(name);
	}
}
