/* Stand-in for an image library's controller builder (not the library itself): only what the app calls. */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2
{
  private b_2 request;

  public c_2 a(b_2 request)
  {
    this.request = request;
    return this;
  }

  /** Whether animations play by themselves; the stand-in shows still images only. */
  public c_2 a(boolean autoPlayAnimations)
  {
    return this;
  }

  /** The view's old controller; the stand-in has nothing to reuse from it. */
  public c_2 a(Controller oldController)
  {
    return this;
  }

  public Controller c()
  {
    return new Controller(this.request);
  }

  /** What the view shows: one image request. */
  public static final class Controller
  {
    public final b_2 request;

    Controller(b_2 request)
    {
      this.request = request;
    }
  }
}
