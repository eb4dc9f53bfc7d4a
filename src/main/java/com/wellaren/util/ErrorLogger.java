/*
 * Logs exceptions at error level; a null message logs as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger
{
  public static void log(Exception e)
  {
    Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
  }
}
