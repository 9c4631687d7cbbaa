// Stand-in for the cards library's CardWithList (it.gmariotti.cardslib), which no registry here
// serves: only the members that the app calls, written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card with a header and one row per child; CardViewNative shows it. */
public abstract class CardWithList extends Card {

	private CardHeader header;
	private List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	/** Builds the header, sets the card up and takes its rows. */
	public void init() {
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	public CardHeader getCardHeader() {
		return header;
	}

	public List<ListObject> getChildren() {
		return children;
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	/** Fills the view of one row, inflated from getChildLayoutId(). */
	public abstract View setupChildView(ListObject object, View view);

	public abstract int getChildLayoutId();

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public static class DefaultListObject implements ListObject {

		private OnItemClickListener listener;

		/**
		 * This stub drops the parent card, which the library's DefaultListObject keeps.
		 */
		public DefaultListObject(Card parent) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return listener;
		}
	}

	public interface OnItemClickListener {
		/** Called when the row of this object is tapped. */
		void onItemClick(ListObject object);
	}
}
