package com.garvalio.bubbles.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not part of this project: it serves no ad and leaves the
 * ad area empty.
 */
public final class AdLoader {
  public static void loadAd(Activity activity, LinearLayout adLayout) {
  }
}
