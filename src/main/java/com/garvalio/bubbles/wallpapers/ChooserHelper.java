package com.garvalio.bubbles.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's settings for handing a picture to a wallpaper chooser.
 */
public final class ChooserHelper {
  public static boolean isChooserPreferred() {
    return true;
  }

  // No fallback is set, so a picture that no app takes is set directly.
  public static boolean hasChooserFallback() {
    return false;
  }

  public static void showChooserFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
