package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18's wallpaper shadow names this API 36 class in its method
 * signatures, and the API 35 android-all jar does not have it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
}
