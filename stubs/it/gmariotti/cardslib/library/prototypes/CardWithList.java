/* Stand-in for a card library's card with a list (not the library itself): only what the app calls. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card
{
  private CardHeader header;
  private List<ListObject> items;

  public CardWithList(Context context)
  {
    super(context);
  }

  protected abstract CardHeader initCardHeader();

  protected abstract void initCard();

  protected abstract List<ListObject> initChildren();

  /** Fills the row of one item. */
  public abstract View setupChildView(ListObject item, View view);

  /** The row layout. */
  public abstract int getChildLayoutId();

  /** Whether the card shows a progress bar; the stand-in shows none either way. */
  public void setUseProgressBar(boolean useProgressBar)
  {
  }

  /** Builds the card. */
  public void init()
  {
    this.header = initCardHeader();
    initCard();
    this.items = initChildren();
  }

  @Override
  public void fill(ViewGroup target)
  {
    LayoutInflater inflater = LayoutInflater.from(this.mContext);
    View headerView = inflater.inflate(this.header.innerLayoutId, target, false);
    this.header.setupInnerViewElements(headerView);
    target.addView(headerView);
    for (final ListObject item : this.items)
    {
      View row = setupChildView(item, inflater.inflate(getChildLayoutId(), target, false));
      if (item instanceof DefaultListObject && ((DefaultListObject) item).listener != null)
      {
        row.setOnClickListener(view -> ((DefaultListObject) item).listener.onItemClick(item));
      }
      target.addView(row);
    }
  }

  /** A list item. */
  public interface ListObject
  {
  }

  /** The default list item. */
  public static class DefaultListObject implements ListObject
  {
    private OnItemClickListener listener;

    public DefaultListObject(Card parentCard)
    {
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
      this.listener = listener;
    }
  }

  /** A list item's click listener. */
  public interface OnItemClickListener
  {
    void onItemClick(ListObject item);
  }
}
