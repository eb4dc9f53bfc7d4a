/* Stand-in for a card library's card view (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout
{
  private b_2 card;

  public CardViewNative(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public b_2 getCard()
  {
    return this.card;
  }

  public void setCard(b_2 card)
  {
    this.card = card;
    removeAllViews();
    card.fill(this);
  }

  /** Shows a new card in place of the old one. */
  public void a(b_2 card)
  {
    setCard(card);
  }
}
