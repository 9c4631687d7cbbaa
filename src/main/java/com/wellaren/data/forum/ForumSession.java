/*
 * Holds per-module client state that ForumManager fills from the forum and the screens read
 * through the helper checks. Each check treats an unloaded config as all off and counts only the
 * exact string "1" as on.
 */
package com.wellaren.data.forum;

/** What the app knows of one forum module: its config, the signed-in user and its statistics. */
public final class ForumSession {

	public final long moduleId;
	public Config config;
	public User user;
	public ForumStatistics statistics;

	public ForumSession(long moduleId) {
		this.moduleId = moduleId;
	}

	/** The forum's config, as it sends it: "1" enables a setting. */
	public static final class Config {
		public String registrationEnabled;
		public String guestMembersVisible;
		public String guestSearchAllowed;
		public String messageEnabled;
		public String conversationEnabled;
		public String restricted;
	}

	public static final class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}

	/**
	 * Judged from the loaded user alone, not from ForumManager's session token, so clearing user
	 * makes this module read as signed out.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchAllowed() {
		return config != null && "1".equals(config.guestSearchAllowed);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}
}
