// Stand-in for the cards library's CardHeader (it.gmariotti.cardslib), which no registry here
// serves: only the members that the app calls, written from its callers.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

	private final int layoutId;
	protected String mTitle;

	/**
	 * This stub drops the context, which the library's CardHeader keeps.
	 */
	public CardHeader(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Fills the header's view, inflated from its layout; the app's headers override it. */
	public void setupInnerViewElements(View view) {
	}
}
