package com.garvalio.bubbles.wallpapers;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this project: it logs each event.
 */
public final class Analytics {
  public static void trackEvent(String category, String action, String label) {
    Log.i("Analytics", category + " / " + action + " / " + label);
  }

  public static void trackAction(String category, String action) {
    Log.i("Analytics", category + " / " + action);
  }
}
