package com.garvalio.bubbles.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A view waiting for the picture at a path. The view's tag says which path it still waits for: a
 * recycled view that has moved on to another path keeps its new picture.
 */
public class ThumbnailRequest {
  private final ImageView view;
  private final String path;

  public ThumbnailRequest(ImageView view, String path) {
    this.view = view;
    this.path = path;
  }

  // May be called from any thread; the view is touched on its own.
  void onBitmapLoaded(final BitmapDrawable drawable) {
    view.post(() -> {
      if (path.equals(view.getTag())) {
        view.setImageDrawable(drawable);
        view.setTag(null);
      }
    });
  }
}
