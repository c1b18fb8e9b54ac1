/*
 * Shows a grid of photos bundled as app assets, opens a detail screen when one is tapped, and
 * offers a long-press menu to set a photo as wallpaper or share it. For wallpaper,
 * onContextItemSelected checks the write-storage permission and keeps the chosen position in
 * pendingItemPosition until onRequestPermissionsResult resumes it. setAsWallpaper then either
 * streams the asset straight into WallpaperManager, or copies it to a public pictures folder,
 * resolves a MediaStore uri and offers it through an ACTION_ATTACH_DATA chooser. A receiver
 * registered in onCreate and removed in onDestroy shows a success toast only after the direct path
 * set wallpaperPending. PhotoAdapter binds names from a string array to thumbnails fetched through
 * a shared image cache.
 */
package com.garvalio.bubbles.wallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery94959 extends AndromoActivity implements ItemClickListener {
  /**
   * Read once when the class is initialised; it gates the wallpaper menu entry, the holders'
   * context menu listener and every wallpaper method below.
   */
  private static boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
  private static boolean shareEnabled = true;

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Request code for the rationale dialog's permission request; it is set to 2, the only code
   * onRequestPermissionsResult handles itself.
   */
  int pendingRequest;
  PhotoAdapter adapter;
  /**
   * -1 means not resolved yet; onCreate fills it from ConfigResolver on the first pass.
   */
  int galleryId = -1;

  /**
   * The long-pressed adapter position, kept across the asynchronous permission request so the
   * grant callback can set the same photo.
   */
  private int pendingItemPosition;

  private int savedIndex = -1;

  /**
   * Set just before setStream and cleared on failure or by the receiver, so a wallpaper-changed
   * broadcast with no request from here shows no toast.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

  private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

  // Grid column width and column count
  private int columnWidth = 0;
  private int columnCount = 0;

  // Layout type: 0 = list, 1 = grid
  private int layoutType = 1;

  /**
   * Handles calling the correct wallpaperChooser procedure, depending on the android version and
   * the ChooserHelper setting
   *
   * @param index gallery index of the image to be set as wallpaper
   */
  private void setAsWallpaper(int index) {
    // The direct stream route runs only below Gingerbread when ChooserHelper does not prefer a
    // chooser. On any newer release, setPictureAs is used whatever that setting is.
    if (wallpaperSupported) {
      if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
          && !ChooserHelper.isChooserPreferred()) {
        wallpaperChooserBackground(index);
      } else {
        setPictureAs(index);
      }
    }
  }

  /**
   * The procedure for setting a wallpaper the "old" way
   *
   * @param index gallery index of the image to set as wallpaper
   */
  private void wallpaperChooserBackground(int index) {
    if (wallpaperSupported) {
      String wallpaperPath = getAssetPath(index);
      if (wallpaperPath != "") {
        // The asset stream is closed by try-with-resources after setStream has read it. The flag
        // is raised before the call so the receiver sees it when the change broadcast arrives. The
        // catch lowers it again, so the failure toast is not followed by a success toast.
        try (InputStream is = getResources().getAssets().open(wallpaperPath)) {
          wallpaperPending = true;
          WallpaperManager wm = WallpaperManager.getInstance(this);
          wm.setStream(is);

          getActivityTitleForAnalytics();
          Analytics.trackEvent("Photo", "Set as wallpaper", wallpaperPath);
          Analytics.trackAction("Photo", "Set as wallpaper");
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Sets the wallpaper file using its fd so any wallpaper chooser from the current launcher can be
   * used
   *
   * @param index gallery index of the image to set as wallpaper
   */
  private void setPictureAs(int index) {
    if (wallpaperSupported) {
      String wallpaperPath = getAssetPath(index);
      if (wallpaperPath != "") {
        String mimeType = "image/*";
        // wallpaperSupported is true inside this branch, so the exported copy is named "wallpaper"
        // plus the asset's extension rather than keeping the asset's own name.
        Uri imageFileUri = exportToGallery(index, wallpaperSupported);
        File imageFile = (imageFileUri != null) ? new File(imageFileUri.getPath()) : null;
        // Reuses the MediaStore row if the scanner has already indexed the copy, otherwise inserts
        // one; null means the export failed or neither happened, and nothing is launched.
        Uri uri = (imageFile != null) ? findOrInsertMediaUri(this, imageFile) : null;
        if (uri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(uri, mimeType);
          intent.putExtra("mimeType", mimeType);
          // The grant flags let whichever app is picked open the content uri, which it could not
          // otherwise read.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
              Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(intent, getString(
              R.string.set_as_chooser_title));
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          Analytics.trackEvent("Photo", "Set picture as", wallpaperPath);
          Analytics.trackAction("Photo", "Set picture as");

          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            // When no activity can take the chooser, either the helper's own fallback is shown or
            // the direct stream route is tried. A NullPointerException from that route is
            // swallowed.
            if (ChooserHelper.hasChooserFallback()) {
              ChooserHelper.showChooserFallback(this);
            } else {
              try {
                wallpaperChooserBackground(index);
              } catch (NullPointerException npe) {
                // ignored, nothing more can be done
              }
            }
          }
        }
      }
    }
  }

  /**
   * Exports an asset to the public pictures directory, appending a number to the file name if a
   * file with that name already exists, and asks the media scanner to scan it.
   *
   * @param index gallery index of the image to export.
   * @return the file uri of the exported copy, or null
   */
  private Uri exportToGallery(int index, boolean setAsWallpaper) {
    String sourcePath = getAssetPath(index);
    Uri destUri = null;
    if (sourcePath != "") {
      Uri assetUri = Uri.parse(sourcePath);
      if (assetUri != null) {

        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot. For example, "Gallery94959/gallery_0/sea.png" gives the
        // last segment "sea.png" and the extension ".png".
        String extension = fileName.substring(fileName.lastIndexOf("."));

        // In wallpaper mode, every copy shares the base name "wallpaper", so repeated exports
        // become wallpaper.png, wallpaper1.png and so on. Otherwise, the asset's own name is kept.
        if (setAsWallpaper) {
          if (fileName == null || "".equals(fileName)) {
            fileName = "wallpaper";
            extension = ".jpg";
          } else {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
          }
        }

        File parentDir = null;
        File dest = null;
        // Froyo and later ask the platform for the public pictures directory. Older releases build
        // the same kind of path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          parentDir = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Bubbles Wallpapers");
        } else {
          parentDir = new File(
              Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                  File.separator + "Bubbles Wallpapers");
        }

        // The result of mkdirs is not checked. If the folder still does not exist,
        // FileOutputStream in copyAsset throws, and the catch below returns null.
        if (!parentDir.exists()) {
          parentDir.mkdirs();
        }

        String parentDirPath = parentDir.getAbsolutePath();
        String destPath = null;

        if (parentDirPath != null) {
          destPath = buildUniqueFileUri(parentDirPath, fileName, extension);
        }

        if (destPath != null) {
          destUri = Uri.parse(destPath);
          if (destUri != null) {
            dest = new File(destUri.getPath());
          }
        }

        if (dest != null) {
          try {
            // openFd works only on assets stored uncompressed; a FileNotFoundException for any
            // other asset lands in the catch below.
            copyAsset(getResources().getAssets().openFd(sourcePath), dest);
            // The scan request lets the MediaStore index the copy. Scanning runs asynchronously,
            // which is why findOrInsertMediaUri can insert a row itself.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
            sendBroadcast(scanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            // failed to export asset: drop the partial copy and return null.
            dest.delete();
            destUri = null;
          }
        }
      }
    }
    return destUri;
  }

  /**
   * Looks for an images row whose DATA equals the file's absolute path and builds a uri from its
   * _ID, for example id 57 gives EXTERNAL_CONTENT_URI/57. With no row but an existing file, it
   * inserts a row holding only DATA and returns that uri; otherwise it returns null. The cursor is
   * closed on both paths.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    Uri uri = null;
    String path = file.getAbsolutePath();
    String[] projection = new String[] { MediaStore.Images.Media._ID };
    String where = MediaStore.Images.Media.DATA + "=? ";
    String[] whereArgs = new String[] { path };
    String sortOrder = null;
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, sortOrder);
    if (cursor != null && cursor.moveToFirst()) {
      int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      int id = cursor.getInt(idIndex);
      uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else if (file.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, path);

      uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          values);
    }
    if (cursor != null) {
      cursor.close();
    }
    return uri;
  }

  private static String buildUniqueFileUri(String directory, String fileName, String extension) {
    String name = fileName + extension;
    File file = new File(directory, name);
    int number = 0;
    while (file.exists()) {
      ++number;
      name = fileName + number + extension;
      file = new File(directory, name);
    }
    return "file://" + directory + File.separator + name;
  }

  /**
   * Copies in 8 KB chunks until read returns -1. Errors are printed and rethrown, so
   * exportToGallery can delete the partial file. Both streams are closed in finally, input before
   * output.
   */
  private static void copyAsset(AssetFileDescriptor source, File dest) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(source.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(dest));
      byte[] b = new byte[8 * 1024];
      int r;
      while ((r = is.read(b)) != -1) {
        os.write(b, 0, r);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          // Closing the buffered output flushes the final partial chunk, so the copy on disk is
          // complete only once this call succeeds.
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Indexes the photo_files array directly by adapter position, so that array must line up entry
   * for entry with the photo_index_files array PhotoAdapter shows. A position outside the array
   * throws ArrayIndexOutOfBoundsException.
   */
  private String getAssetPath(int index) {
    String[] fileList =
        getResources().getStringArray(R.array.Gallery94959_photo_files);
    String fileNameWithDir = fileList[index];
    return (fileNameWithDir != "") ? "Gallery94959/gallery_0/" + fileNameWithDir : "";
  }


  /**
   * If photo clicked, open up the large image view
   *
   * @param item position of the item clicked
   */
  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })  public final void onItemClick(int item) {
    // The detail screen is looked up by name; if the class cannot be loaded, the tap does nothing.
    // The "index_position" extra tells that screen which photo to show.
    Class activityClass = null;
    try {
      activityClass = Class.forName("com.garvalio.bubbles.wallpapers.Gallery94959_Content");
      Intent intent = new Intent(this, activityClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", item);
      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException e) {
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery94959_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // The up arrow to the parent screen is offered only when ThemeHelper reports the "material"
    // style.
    return themeHelper.matchesStyle(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // onCreateContextMenu stores the adapter position in the item id and the action in the group
    // id (1 wallpaper, 3 share). An id of -1 goes straight to the superclass.
    boolean result = false;
    int pos = item.getItemId();
    if (pos != -1) {
      switch (item.getGroupId()) {
        case 1: // Set as wallpaper selected
          if (wallpaperSupported) {
            // Stored before any request, because a grant arrives later through
            // onRequestPermissionsResult rather than here.
            pendingItemPosition = pos;
            pendingRequest = 2;
            if ((ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) !=
                PackageManager.PERMISSION_GRANTED) {
              // Both dialog buttons share one listener, and only the positive button requests the
              // permission. Cancel leaves the position stored but starts nothing.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener positiveClickListener =
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                          ActivityCompat.requestPermissions(Gallery94959.this,
                              new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                              pendingRequest);
                        }
                      }
                    };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(android.R.string.ok, positiveClickListener)
                    .setNegativeButton(android.R.string.cancel, positiveClickListener).create()
                    .show();
              } else {
                // The literal 2 matches pendingRequest and the code onRequestPermissionsResult
                // checks.
                ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    2);
              }
            } else {
              // The permission is already held, so the wallpaper flow starts at once with the
              // stored position.
              setAsWallpaper(pendingItemPosition);
            }
          }
          result = true;
          break;
        // onCreateContextMenu never adds group 2; the selection is simply consumed.
        case 2: // Nothing to do
          result = true;
          break;
        case 3: // Share selected
          if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
              Intent sendIntent = new Intent(Intent.ACTION_SEND);
              String mimeType = "image/jpeg";
              sendIntent.setType(mimeType);
              // Sharing needs no copy on storage. The asset path is appended to the app's asset
              // provider authority, and the MIME type is fixed to image/jpeg whatever the file's
              // extension.
              String filePath = getAssetPath(pos);
              if (filePath != "") {
                String path =
                    "content://com.garvalio.bubbles.wallpapers.provider.FileAssetProvider/" + filePath;
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                String title = getString(R.string.share_using);
                shareIntent = Intent.createChooser(sendIntent, title);
              }
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          result = true;
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return result;
    }
    return super.onContextItemSelected(item);
  }



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for the activity's whole life; onDestroy unregisters it, so create and destroy
    // must stay paired.
    registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

    if (galleryId == -1) {
      galleryId = ConfigResolver.getGalleryId(this);
    }

    setToolbarTitle(R.string.Gallery94959_activity_title);

    recyclerView = findViewById(R.id.recycler);

    if (recyclerView != null) {
      // size the grid columns to at most a third of the smaller screen dimension, then spread
      // them evenly across the screen's width
      WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = window.getDefaultDisplay();
      columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / columnWidth;
      // Rounds the count up when the width is not an exact multiple. A 1000x1800 display gives
      // min(333, 600) = 333 and 1000 / 333 = 3; since 3 < 3.003, the count becomes 4, and the next
      // line resets the width to 1000 / 4 = 250.
      if (columnCount < (double) display.getWidth() / (double) columnWidth) {
        columnCount++;
      }

      // Recomputing the width from the rounded count makes the columns fill the screen's width,
      // less any integer remainder.
      columnWidth = display.getWidth() / columnCount;

      recyclerView.setHasFixedSize(true);

      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }

      recyclerView.setLayoutManager(layoutManager);

      // The column width doubles as the thumbnail size, so each grid cell is a square one column
      // wide.
      adapter = new PhotoAdapter(this, columnWidth, this);

      if (layoutType == 1) {
        // Spacing is added only in grid mode; the list layout gets no decoration.
        recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
      }

      recyclerView.setAdapter(adapter);
    }
    LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    // The ad is loaded here and again whenever onDelayedAdLoad fires.
    AdLoader.loadAd(this, adLayout);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangedReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {

    // Only request code 2 is handled here; other codes go to the superclass. A denial or an empty
    // result does nothing.
    if (requestCode != 2) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pendingItemPosition);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @SuppressWarnings("ConstantConditions")
  final class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      // The toast shows only for a change this activity started through the direct stream route.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * This class handles the photo indexView grid
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    // Bitmap holder object
    private ImageCache bitmapCache = null;
    /**
     * This array supplies the thumbnails, while getAssetPath reads a different array. Positions
     * are assumed to match across the two.
     */
    int fileNamesResId = R.array.Gallery94959_photo_index_files;
    Resources resources;
    private final LayoutInflater inflater;
    String[] fileNames;
    private int thumbnailSize;

    private ItemClickListener clickListener;

    // Loads the file names from the resource array and gets the shared bitmap cache instance.
    public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      bitmapCache = ImageCache.getInstance(context);
      resources = context.getResources();
      // The names are read once here, so the item count stays fixed for the adapter's life.
      fileNames = resources.getStringArray(fileNamesResId);
      this.thumbnailSize = thumbnailSize;
      this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
      return fileNames.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
      if (photoHolder != null && photoHolder.thumbnail != null) {
        // get String fileName to display
        String fileName = fileNames[position];

        // Uses the same asset folder prefix as getAssetPath, so a thumbnail and its full image
        // resolve from one folder.
        String filePath = "Gallery94959/gallery_0/" + fileName;

        ThumbnailRequest request =
            new ThumbnailRequest(photoHolder.thumbnail, filePath);

        // The tag is set before the cache lookup and cleared only when getBitmap returns a
        // drawable at once. A null result leaves the tag holding the path given to the request.
        photoHolder.thumbnail.setTag(filePath);

        BitmapDrawable bitmapDrawable = bitmapCache.getBitmap(filePath, request);
        if (bitmapDrawable != null) {
          photoHolder.thumbnail.setImageDrawable(bitmapDrawable);
          photoHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View gridCell = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);
      // Each new holder gets the square size and the activity as its click listener.
      return new PhotoViewHolder(gridCell, thumbnailSize, clickListener);
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {

      // The imageView
      ImageView thumbnail = null;

      private ItemClickListener listener;

      public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
        super(itemView);

        listener = clickListener;
        itemView.setOnClickListener(this);

        // No context menu listener is registered when both actions are off, so a long press then
        // shows no menu.
        if (wallpaperSupported || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Fixes the thumbnail as a square of the column width computed in onCreate.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public final void onClick(View view) {
        if (listener != null) {
          // getAdapterPosition can return -1 while the adapter is updating; the value is passed on
          // unchanged.
          int pos = getAdapterPosition();
          listener.onItemClick(pos);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view,
          ContextMenu.ContextMenuInfo menuInfo) {
        // The position goes in as the item id and the action as the group id, the encoding
        // onContextItemSelected reads back.
        int pos = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
          menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, pos, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
}
