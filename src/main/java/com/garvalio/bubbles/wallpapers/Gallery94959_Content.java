/*
 * Shows one gallery photo full size: the intent's "index_position" picks a file name from the
 * gallery's photo list, and the picture comes from the shared image cache at once if cached,
 * otherwise later through a request bound to the view. Up returns to the first class of
 * activity_000_classes.
 */
package com.garvalio.bubbles.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The large image view of the photo at the extra "index_position" of the gallery.
 */
public class Gallery94959_Content extends AndromoActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery94959_activity_title);
    int index = getIntent().getIntExtra("index_position", 0);
    String path = "Gallery94959/gallery_0/"
        + getResources().getStringArray(R.array.Gallery94959_photo_files)[index];
    ImageView photo = findViewById(R.id.photo);
    // The tag is set before the cache call, since a queued load checks it when done; a cache hit
    // clears it because nothing is awaited then.
    photo.setTag(path);
    BitmapDrawable bitmapDrawable =
        ImageCache.getInstance(this).getBitmap(path, new ThumbnailRequest(photo, path));
    if (bitmapDrawable != null) {
      photo.setImageDrawable(bitmapDrawable);
      photo.setTag(null);
    }
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_content);
  }
}
