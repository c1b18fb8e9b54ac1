package com.garvalio.bubbles.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's pictures, decoded from its assets once and kept while memory allows.
 */
public final class ImageCache {
  private static ImageCache instance;

  private final Resources resources;
  private final ExecutorService loader = Executors.newSingleThreadExecutor();
  private final LruCache<String, BitmapDrawable> bitmaps =
      new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String path, BitmapDrawable drawable) {
          return drawable.getBitmap().getByteCount();
        }
      };

  private ImageCache(Context context) {
    resources = context.getResources();
  }

  public static synchronized ImageCache getInstance(Context context) {
    if (instance == null) {
      instance = new ImageCache(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * @return the picture at the asset path if it is cached; otherwise null, and the request gets it
   * once it is loaded
   */
  public BitmapDrawable getBitmap(final String path, final ThumbnailRequest request) {
    BitmapDrawable cached = bitmaps.get(path);
    if (cached == null) {
      loader.execute(() -> {
        try (InputStream in = resources.getAssets().open(path)) {
          BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
          bitmaps.put(path, drawable);
          request.onBitmapLoaded(drawable);
        } catch (IOException e) {
          e.printStackTrace();
        }
      });
    }
    return cached;
  }
}
