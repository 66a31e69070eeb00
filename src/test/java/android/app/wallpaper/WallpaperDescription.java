// Host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this API-36 class in its
// method signatures, which the SDK 35 android-all jar lacks, so WallpaperManager could not load.
// The shadow only touches it when a description was set (never below API 36).
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return null;
    }
}
