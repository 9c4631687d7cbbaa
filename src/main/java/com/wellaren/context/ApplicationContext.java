/*
 * Builds the app-wide objects once at start, in dependency order, and sends every screen started
 * from the app's context into a new task.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.forum.ForumManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The app: its settings, the forum client's state and the stored forum credentials, made when it
 * starts.
 */
public final class ApplicationContext extends Application {

	public ConfigManager configManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		// Fresco must be initialised before any SimpleDraweeView is inflated, hence before any
		// screen opens.
		super.onCreate();
		// The image pipeline keeps images in Java buffers, so it needs no native memory library.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
		// configManager must come first: the forum client takes its server address from the
		// settings.
		configManager = new ConfigManager(this);
		forumManager = new ForumManager(configManager.appConfig.ForumUrl);
		credentialStore = new CredentialStore(this);
	}

	/**
	 * Screens started from the app's context have no activity to join, so each starts in a task of
	 * its own.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Only this one-argument form is covered, and the flag is added to the caller's own intent
		// object.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
