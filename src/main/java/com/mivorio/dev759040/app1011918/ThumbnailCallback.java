package com.mivorio.dev759040.app1011918;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a loaded drawable to the view that waits for it. The view's tag names the asset it waits
 * for; a recycled view may wait for another asset by the time the load ends.
 */
public class ThumbnailCallback {
    private final ImageView view;
    private final String asset;

    public ThumbnailCallback(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
    }

    public void onThumbnailLoaded(BitmapDrawable drawable) {
        if (asset.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
