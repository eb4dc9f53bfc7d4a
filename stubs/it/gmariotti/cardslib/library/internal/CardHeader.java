/* Stand-in for a card library's card header (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader
{
  public String mTitle;
  public final int innerLayoutId;

  public CardHeader(Context context, int innerLayoutId)
  {
    this.innerLayoutId = innerLayoutId;
  }

  /** Fills the header's inflated layout. */
  public void setupInnerViewElements(View view)
  {
  }
}
