package android.app.wallpaper;

/**
 * Stands in for the platform class of API 36 that Robolectric's ShadowWallpaperManager names in its
 * method signatures: on the SDK the tests run (35) the class is missing, so the shadow cannot load
 * and every WallpaperManager call fails with NoClassDefFoundError. Nothing uses it.
 */
public final class WallpaperDescription {
}
