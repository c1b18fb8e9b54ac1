// Stand-in for an Android 16 class that Robolectric's WallpaperManager shadow names and Android 15
// lacks.
package android.app.wallpaper;

public class WallpaperDescription {}
