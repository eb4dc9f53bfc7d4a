/* Stand-in for a card library's card header (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
  public String A;
  public final int innerLayoutId;

  public i(Context context, int innerLayoutId)
  {
    this.innerLayoutId = innerLayoutId;
  }

  /** Fills the header's inflated layout. */
  public void a(View view)
  {
  }
}
