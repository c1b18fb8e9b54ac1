// Stand-in for Android 16's class, named by Robolectric's WallpaperManager shadow but absent from Android 15.
package android.app.wallpaper;

public class WallpaperDescription {}
