/* Stand-in for a card library's card (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2
{
  protected Context v;

  public b_2(Context context)
  {
    this.v = context;
  }

  /** Builds the card. */
  public void w()
  {
  }

  /** Adds the card's views to the view that shows it. */
  public void fill(ViewGroup target)
  {
  }
}
