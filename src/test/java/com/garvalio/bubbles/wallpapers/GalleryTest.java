/*
 * Checks the gallery end to end under Robolectric: the thumbnail grid and its sizes, tapping a
 * cell to open the photo large and Up back, and long-pressing to share the photo's bytes through
 * the asset provider. The helpers longPress and shows serve the other test classes too; shows
 * polls the main looper until the cache's background load has posted its picture, then compares
 * pixels with a fresh decode of the asset.
 */
package com.garvalio.bubbles.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
  /**
   * File names in the order of the gallery's cells; the tests rely on cell i showing PHOTOS[i].
   */
  static final String[] PHOTOS = {"bubbles_red.jpg", "bubbles_green.jpg", "bubbles_blue.jpg"};

  @Test
  @Config(qualifiers = "w1000dp-h1600dp-mdpi")
  public void galleryShowsEachPhotoInColumnsSizedFromTheScreen() throws Exception {
    Gallery94959 gallery = Robolectric.buildActivity(Gallery94959.class).setup().get();
    assertEquals("Bubbles Wallpapers", gallery.getSupportActionBar().getTitle());
    // The app's theme is not "material", so the gallery shows no Up.
    assertEquals(0,
        gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    // At mdpi one dp is one pixel, so the expected 250 px thumbnails are a 1000 px width split
    // over these 4 columns.
    assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    assertEquals(3, grid.getChildCount());
    for (int i = 0; i < 3; i++) {
      ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
      assertEquals(250, thumbnail.getLayoutParams().width);
      assertEquals(250, thumbnail.getLayoutParams().height);
      assertTrue(shows(thumbnail, PHOTOS[i]));
    }
    // Each cell's decoration adds half the spacing on both sides, so two neighbouring halves make
    // the 4 px gap.
    assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
  }

  @Test
  public void tappingAPhotoOpensItLargeAndUpReturns() throws Exception {
    Gallery94959 gallery = Robolectric.buildActivity(Gallery94959.class).setup().get();
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    grid.getChildAt(1).performClick();
    Intent started = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery94959_Content.class.getName(), started.getComponent().getClassName());
    // The default of -1 makes a missing extra fail instead of reading as position 0.
    assertEquals(1, started.getIntExtra("index_position", -1));

    Gallery94959_Content content =
        Robolectric.buildActivity(Gallery94959_Content.class, started).setup().get();
    assertTrue(shows(content.findViewById(R.id.photo), PHOTOS[1]));
    // Up starts the first parent class with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen,
    // which the next two assertions check.
    shadowOf(content).clickMenuItem(android.R.id.home);
    assertEquals(Gallery94959.class.getName(),
        shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    assertTrue(content.isFinishing());
  }

  @Test
  public void longPressSharesThePhotoThroughTheProvider() throws Exception {
    Gallery94959 gallery = Robolectric.buildActivity(Gallery94959.class).setup().get();
    AlertDialog menu = longPress(gallery, 2);
    assertEquals("Photo", shadowOf(menu).getTitle());
    ListAdapter items = menu.getListView().getAdapter();
    assertEquals(2, items.getCount());
    assertEquals("Set as wallpaper", items.getItem(0).toString());
    assertEquals("Share", items.getItem(1).toString());
    shadowOf(menu.getListView()).performItemClick(1);

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The authority is the provider's class name, and the path is the asset path the provider
    // opens.
    assertEquals("content://com.garvalio.bubbles.wallpapers.provider.FileAssetProvider/"
        + "Gallery94959/gallery_0/bubbles_blue.jpg", stream.toString());
    try (InputStream shared = gallery.getContentResolver().openInputStream(stream);
        InputStream asset = gallery.getAssets().open("Gallery94959/gallery_0/bubbles_blue.jpg")) {
      // Reading through the content resolver must return the asset's exact bytes.
      assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
    }
  }

  /**
   * Long-presses the cell at the position and returns the context menu that shows.
   */
  static AlertDialog longPress(Gallery94959 gallery, int position) {
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    grid.getChildAt(position).performLongClick();
    // The menu shown by the long press is the latest dialog.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Waits until the view has a picture, then tells whether it is the photo.
   */
  static boolean shows(ImageView view, String photo) throws Exception {
    // Up to 500 rounds of 10 ms, about five seconds: the load runs on the cache's own thread, and
    // idling the main looper runs the post that sets the drawable.
    for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    try (InputStream in = view.getContext().getAssets().open("Gallery94959/gallery_0/" + photo)) {
      return ((BitmapDrawable) view.getDrawable()).getBitmap()
          .sameAs(BitmapFactory.decodeStream(in));
    }
  }
}
