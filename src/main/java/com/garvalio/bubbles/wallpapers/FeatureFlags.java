package com.garvalio.bubbles.wallpapers;

/**
 * The app's feature switches.
 */
public final class FeatureFlags {
  // Wallpapers are on in this app.
  public static boolean isWallpaperDisabled() {
    return false;
  }
}
