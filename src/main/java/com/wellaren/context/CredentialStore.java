/*
 * Keys each module's user name and password by its module id, e.g. module 1 uses "userName.1" and
 * "password.1", so modules never share credentials.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/** The forum credentials of each module, kept in the app's SharedPreferences; null removes one. */
public final class CredentialStore {

	private final SharedPreferences preferences;

	CredentialStore(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		return preferences.getString("userName." + session.moduleId, null);
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password." + session.moduleId, null);
	}

	public void setUserName(ForumSession session, String value) {
		// apply writes to disk later but updates the in-memory values at once, so a get right
		// after sees the new value.
		preferences.edit().putString("userName." + session.moduleId, value).apply();
	}

	public void setPassword(ForumSession session, String value) {
		preferences.edit().putString("password." + session.moduleId, value).apply();
	}
}
