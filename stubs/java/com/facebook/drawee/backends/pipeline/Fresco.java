// Stand-in for the image pipeline (com.facebook.fresco), which fetches, decodes and renders
// images: a plain replacement that only lets the app's calls run.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
