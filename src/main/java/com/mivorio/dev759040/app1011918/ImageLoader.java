package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads photos from the app's assets through Glide and keeps each loaded drawable by its asset
 * path.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    private final Map<String, BitmapDrawable> cache = new HashMap<String, BitmapDrawable>();

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The loader the screens share. */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    /** A new loader with a cache of its own. */
    public static ImageLoader create(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Returns the asset's drawable when it is loaded already. Otherwise returns null, and the
     * callback gets the drawable once it is loaded.
     */
    public BitmapDrawable loadThumbnail(final String asset, final ThumbnailCallback callback) {
        BitmapDrawable cached = cache.get(asset);
        if (cached != null) {
            return cached;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/" + asset)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        cache.put(asset, drawable);
                        callback.onThumbnailLoaded(drawable);
                    }
                });
        return null;
    }
}
