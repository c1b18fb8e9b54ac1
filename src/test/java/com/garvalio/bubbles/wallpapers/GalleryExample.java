/*
 * Builds the gallery on a 360 by 640 dp xhdpi screen and prints its title, each visible cell's
 * thumbnail size in pixels and the photo it shows, then draws the whole window into a PNG.
 */
package com.garvalio.bubbles.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, on a phone-sized screen, and prints what the gallery shows.
 * Not a test: run it with mvn test -Dtest=GalleryExample; it writes target/gallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryExample {
  @Test
  public void start() throws Exception {
    Gallery94959 gallery = Robolectric.buildActivity(Gallery94959.class).setup().get();
    System.out.println("Title: " + gallery.getSupportActionBar().getTitle());
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    for (int position = 0; position < grid.getChildCount(); position++) {
      ImageView thumbnail = grid.getChildAt(position).findViewById(R.id.thumbnail);
      String shown = "nothing";
      for (String photo : GalleryTest.PHOTOS) {
        // Each shows call waits for the picture, then compares pixels; the last matching photo
        // wins, and "nothing" stays if none matches.
        shown = GalleryTest.shows(thumbnail, photo) ? photo : shown;
      }
      System.out.println("Cell " + position + ": " + thumbnail.getWidth() + "x"
          + thumbnail.getHeight() + " px, showing " + shown);
    }
    View screen = gallery.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size, and drawing the view into it under native
    // graphics gives the rendered screen.
    Bitmap png =
        Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(png));
    try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
      png.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: target/gallery.png");
  }
}
