/* Stand-in for an image library's entry point (not the library itself): only what the app calls. */
package com.facebook.drawee.a.a;

public class a_2
{
  public static final a_2 a = new a_2();

  /** A new controller builder. */
  public c_2 b()
  {
    return new c_2();
  }
}
