// Stand-in for the image pipeline (com.facebook.fresco), which fetches, decodes and renders
// images: a plain replacement that only lets the app's calls run.
package com.facebook.drawee.controller;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public abstract class AbstractDraweeControllerBuilder {

	/** A plain flag of the builder; the app clears it. */
	public boolean d = true;
	protected Uri imageRequest;

	public AbstractDraweeControllerBuilder setImageRequest(Uri imageRequest) {
		this.imageRequest = imageRequest;
		return this;
	}

	/** Nothing is cached here, so the view's old controller is not reused. */
	public AbstractDraweeControllerBuilder setOldController(DraweeController oldController) {
		return this;
	}

	public abstract DraweeController build();
}
