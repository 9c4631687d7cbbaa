// Stand-in for the image pipeline (com.facebook.fresco), which fetches, decodes and renders
// images: a plain replacement that only lets the app's calls run.
package com.facebook.drawee.interfaces;

import android.net.Uri;

/** What a SimpleDraweeView is asked to show: the URI of the requested image. */
public final class DraweeController {

	public final Uri uri;

	public DraweeController(Uri uri) {
		this.uri = uri;
	}
}
