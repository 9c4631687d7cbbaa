// Stand-in for the image pipeline (com.facebook.fresco), which fetches, decodes and renders
// images: a plain replacement that only lets the app's calls run.
package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Builds an image request, which here is only the image's URI. */
public final class ImageRequestBuilder {

	private final Uri source;

	private ImageRequestBuilder(Uri source) {
		this.source = source;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri source) {
		return new ImageRequestBuilder(source);
	}

	public Uri build() {
		return source;
	}
}
