/* Stand-in for a card library's card (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public class Card
{
  protected Context mContext;

  public Card(Context context)
  {
    this.mContext = context;
  }

  /** Adds the card's views to the view that shows it. */
  public void fill(ViewGroup target)
  {
  }
}
