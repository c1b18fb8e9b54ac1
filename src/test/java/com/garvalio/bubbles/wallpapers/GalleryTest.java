package com.garvalio.bubbles.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
  static final String[] PHOTOS = {"bubbles_red.jpg", "bubbles_green.jpg", "bubbles_blue.jpg"};

  @Test
  @Config(qualifiers = "w1000dp-h1600dp-mdpi")
  public void galleryShowsEachPhotoInColumnsSizedFromTheScreen() throws Exception {
    Gallery94959 gallery = Robolectric.buildActivity(Gallery94959.class).setup().get();
    System.out.println(gallery.getWindowManager().getDefaultDisplay().getWidth() + "x" + gallery.getWindowManager().getDefaultDisplay().getHeight());
    assertEquals("Bubbles Wallpapers", gallery.getSupportActionBar().getTitle());
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    assertEquals(3, grid.getChildCount());
    for (int i = 0; i < 3; i++) {
      ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
      assertEquals(250, thumbnail.getLayoutParams().width);
      assertEquals(250, thumbnail.getLayoutParams().height);
      assertTrue(shows(thumbnail, PHOTOS[i]));
    }
  }

  static boolean shows(ImageView view, String photo) throws Exception {
    for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    try (InputStream in = view.getContext().getAssets().open("Gallery94959/gallery_0/" + photo)) {
      return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in));
    }
  }
}
