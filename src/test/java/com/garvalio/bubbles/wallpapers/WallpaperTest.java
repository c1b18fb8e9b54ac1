/*
 * Checks "Set as wallpaper" from the long-press menu: asking for storage permission, with or
 * without a rationale dialog, exporting the photo to the public Pictures folder, registering it
 * with the media scanner and MediaStore, and attaching its MediaStore URI to a chooser, or setting
 * the wallpaper directly when no app can take it. JUnit makes a new instance per test method, so
 * each test gets a freshly built gallery activity.
 */
package com.garvalio.bubbles.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
  static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};
  final Gallery94959 gallery = Robolectric.buildActivity(Gallery94959.class).setup().get();
  final Application app = gallery.getApplication();
  final File pictures = new File(Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_PICTURES), "Bubbles Wallpapers");

  @Test
  public void rationaleDialogRequestsThePermissionOnlyFromItsPositiveButton() {
    // Forcing the rationale makes the first attempt show the explanation dialog instead of
    // requesting at once.
    shadowOf(gallery.getPackageManager())
        .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
    setAsWallpaper(0);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(gallery.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    // Cancelling the dialog must leave no permission request behind.
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    setAsWallpaper(0);
    click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    // The request uses code 2, which the tests also pass back to onRequestPermissionsResult.
    assertEquals(2, request.requestCode);
    assertArrayEquals(STORAGE, request.requestedPermissions);
  }

  @Test
  public void grantedRequestExportsThePhotoAndStartsTheChooser() throws Exception {
    setAsWallpaper(0);
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    // Clearing first makes the null check below see only activities started by the two results.
    shadowOf(gallery).clearNextStartedActivities();
    // A denial and an empty result, as after an interrupted request, must neither write the copy
    // nor start anything.
    gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
    gallery.onRequestPermissionsResult(2, STORAGE, new int[0]);
    assertFalse(pictures.exists());
    assertNull(shadowOf(gallery).getNextStartedActivity());

    shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
    // The copy is named wallpaper.jpg while the folder has none yet.
    File copy = new File(pictures, "wallpaper.jpg");
    assertArrayEquals(photo(0), Files.readAllBytes(copy.toPath()));
    // The scan broadcast and the MediaStore insert both carry the copy's path.
    Intent scan = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(copy.getPath(), scan.getData().getPath());
    assertEquals(copy.getPath(), shadowOf(gallery.getContentResolver()).getInsertStatements().get(0)
        .getContentValues().getAsString(MediaStore.Images.Media.DATA));
    // With the copy newly inserted, the attached URI ends in id 1.
    assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
        attachedUri());

    // Set again, with the copy's row already in MediaStore.
    shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new BaseCursor() {
          // Any column name maps to column 0 and every read gives 7, so the lookup finds an
          // existing row with id 7.
          @Override
          public void close() {
          }

          @Override
          public boolean moveToFirst() {
            return true;
          }

          @Override
          public int getColumnIndex(String column) {
            return 0;
          }

          @Override
          public int getInt(int column) {
            return 7;
          }
        });
    setAsWallpaper(0);
    // wallpaper.jpg exists from the first export, so the second copy is wallpaper1.jpg, and the
    // found row's id 7 is attached rather than a new insert's.
    assertArrayEquals(photo(0), Files.readAllBytes(new File(pictures, "wallpaper1.jpg").toPath()));
    assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"),
        attachedUri());
  }

  @Test
  public void withNoAppToChooseThePhotoIsSetDirectly() throws Exception {
    shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // Checking activities makes the chooser intent resolve to no app, so with no chooser fallback
    // the photo is set through WallpaperManager.
    shadowOf(app).checkActivities(true);
    setAsWallpaper(0);
    byte[] photo = photo(0);
    assertTrue(shadowOf(WallpaperManager.getInstance(gallery))
        .getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(BitmapFactory.decodeByteArray(photo, 0, photo.length)));

    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(gallery.getString(R.string.wallpaper_set_successfully),
        ShadowToast.getTextOfLatestToast());
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // The second change broadcast adds no toast: the success message is shown once.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  void setAsWallpaper(int position) {
    // Menu item 0 is "Set as wallpaper".
    shadowOf(GalleryTest.longPress(gallery, position).getListView()).performItemClick(0);
  }

  static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Idling runs the dialog's click handling, posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  Uri attachedUri() {
    // Takes the next started activity, so each call consumes one chooser.
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(gallery.getString(R.string.set_as_chooser_title),
        chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    return attach.getData();
  }

  byte[] photo(int position) throws Exception {
    try (InputStream in = gallery.getAssets()
        .open("Gallery94959/gallery_0/" + GalleryTest.PHOTOS[position])) {
      return in.readAllBytes();
    }
  }
}
