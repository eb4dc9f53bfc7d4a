/* Stand-in for a card library's card view (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Each card set clears the children, then the card fills this layout.
 */
public class CardViewNative extends LinearLayout
{
  private Card card;

  public CardViewNative(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public Card getCard()
  {
    return this.card;
  }

  public void setCard(Card card)
  {
    this.card = card;
    removeAllViews();
    card.fill(this);
  }

  /** Shows a new card in place of the old one. */
  public void replaceCard(Card card)
  {
    setCard(card);
  }
}
