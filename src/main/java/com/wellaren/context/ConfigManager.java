/*
 * Loads the asset settings file once into one AppConfig. The rest of the app reads its public
 * fields, and tests overwrite them at runtime.
 */
package com.wellaren.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The app's settings, read from assets/settings.properties. */
public final class ConfigManager {

	public final AppConfig appConfig = new AppConfig();
	/** The theme's colours are part of the app's config: both names reach one object. */
	public final AppConfig theme = appConfig;

	public static final class AppConfig {
		/** "DARK" selects the dark layouts. */
		public String PrimaryBgColor;
		/** "#RRGGBB" */
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumUrl;
	}

	ConfigManager(Context context) {
		Properties settings = new Properties();
		try (InputStream in = context.getAssets().open("settings.properties")) {
			settings.load(in);
		} catch (IOException e) {
			// A missing or unreadable file stops the app at start rather than leaving every
			// setting null.
			throw new IllegalStateException("settings.properties", e);
		}
		appConfig.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
		appConfig.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
		// The only required key: a missing or non-numeric ForumModuleId throws
		// NumberFormatException, while other missing keys stay null.
		appConfig.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
		appConfig.ForumUrl = settings.getProperty("ForumUrl");
	}
}
