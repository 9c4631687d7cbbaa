package com.wellaren;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the image pipeline's native library loader in the tests: the JVM gives the app no
 * directory of native libraries, so the loader starts with none.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

	@Implementation
	protected static void init(Context context, int flags) {
	}
}
