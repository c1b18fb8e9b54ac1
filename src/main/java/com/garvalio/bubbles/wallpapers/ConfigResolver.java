package com.garvalio.bubbles.wallpapers;

import android.content.Context;

import java.io.IOException;

public final class ConfigResolver {
  /**
   * @return N of the gallery_N asset folder under the screen's own asset folder, named after its
   * class, or -1 where there is none
   */
  public static int getGalleryId(Context context) {
    try {
      for (String name : context.getAssets().list(context.getClass().getSimpleName())) {
        if (name.matches("gallery_\\d+")) {
          return Integer.parseInt(name.substring("gallery_".length()));
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return -1;
  }
}
