package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
 * signatures, and the SDK 35 jar the tests run on lacks it, so WallpaperManager could not load at all.
 */
public final class WallpaperDescription {
}
