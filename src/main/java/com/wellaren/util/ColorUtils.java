/*
 * Picks a contrasting icon colour from a background's weighted brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils
{
  /** The icon colour for a background: white on a dark one, black on a light one. */
  public static int getIconColor(int color)
  {
    // The weights sum to 1000, keeping the result in 0 to 255: #FFFFFF gives 255 and black icons,
    // while pure blue gives 29 and white ones.
    int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    return brightness < 128 ? Color.WHITE : Color.BLACK;
  }
}
