package com.mivorio.dev759040.app1011918;

import android.app.WallpaperManager;
import android.os.Build;

public final class FeatureCheck {
    private FeatureCheck() {
    }

    /**
     * True where the device can't take a wallpaper from the app, as WallpaperManager reports
     * (API 24 and up; older devices always can).
     */
    public static boolean isWallpaperDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
