/* Stand-in for a card library's card with a list (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
  private i header;
  private List<c_2> items;

  public a_2(Context context)
  {
    super(context);
  }

  /** The header. */
  protected abstract i a();

  /** Sets the card up. */
  protected abstract void b();

  /** The list items. */
  protected abstract List<c_2> c();

  /** Fills the row of one item. */
  public abstract View a(c_2 item, View view);

  /** The row layout. */
  public abstract int d();

  /** Whether the card shows a progress bar; the stand-in shows none either way. */
  public void a(boolean useProgressBar)
  {
  }

  @Override
  public void w()
  {
    this.header = a();
    b();
    this.items = c();
  }

  @Override
  public void fill(ViewGroup target)
  {
    LayoutInflater inflater = LayoutInflater.from(this.v);
    View headerView = inflater.inflate(this.header.innerLayoutId, target, false);
    this.header.a(headerView);
    target.addView(headerView);
    for (final c_2 item : this.items)
    {
      View row = a(item, inflater.inflate(d(), target, false));
      if (item instanceof a_3 && ((a_3) item).listener != null)
      {
        row.setOnClickListener(view -> ((a_3) item).listener.a(item));
      }
      target.addView(row);
    }
  }

  /** A list item. */
  public interface c_2
  {
  }

  /** The default list item. */
  public static class a_3 implements c_2
  {
    private d_2 listener;

    public a_3(b_2 parent)
    {
    }

    public void a(d_2 listener)
    {
      this.listener = listener;
    }
  }

  /** A list item's click listener. */
  public interface d_2
  {
    void a(c_2 item);
  }
}
