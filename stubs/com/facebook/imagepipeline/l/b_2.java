/* Stand-in for an image pipeline's request builder (not the library itself): it only keeps the
   request's Uri or resource id; nothing is fetched. */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2
{
  public final Uri uri;
  public final int resId;

  private b_2(Uri uri, int resId)
  {
    this.uri = uri;
    this.resId = resId;
  }

  public static b_2 a(Uri uri)
  {
    return new b_2(uri, 0);
  }

  public static b_2 a(int resId)
  {
    return new b_2(null, resId);
  }

  /** Builds the request, which keeps the builder's values. */
  public b_2 a()
  {
    return this;
  }
}
