// Stand-in for the image pipeline (com.facebook.fresco), which fetches, decodes and renders
// images: a plain replacement that only lets the app's calls run.
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {

	/** The URI of a drawable of the app's own resources. */
	public static Uri getUriForResourceId(int resourceId) {
		return Uri.parse("res:///" + resourceId);
	}
}
