// Stand-in for the cards library's CardViewNative (it.gmariotti.cardslib), which no registry here
// serves: only the members that the app calls, written from its callers.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Shows a card: its header, then one row per child; a tap on a row calls the child's listener. */
public class CardViewNative extends LinearLayout {

	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return card;
	}

	public void setCard(CardWithList card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// This stub inflates the header and rows straight into itself, without the library's card
		// frame layout.
		View header = inflater.inflate(card.getCardHeader().getLayoutId(), this, false);
		card.getCardHeader().setupInnerViewElements(header);
		addView(header);
		for (final CardWithList.ListObject child : card.getChildren()) {
			View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (child.getOnItemClickListener() != null)
						child.getOnItemClickListener().onItemClick(child);
				}
			});
			addView(row);
		}
	}

	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}
