// Stand-in for the image pipeline (com.facebook.fresco), which fetches, decodes and renders
// images: a plain replacement that only lets the app's calls run.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;

public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {

	@Override
	public DraweeController build() {
		return new DraweeController(imageRequest);
	}
}
