// Stand-in for the cards library's Card (it.gmariotti.cardslib), which no registry here serves:
// only the members that the app calls, written from its callers.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

	private final Context context;
	private boolean flag = true;

	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** A plain flag of the card; the app's cards clear it. */
	public void a(boolean flag) {
		this.flag = flag;
	}
}
