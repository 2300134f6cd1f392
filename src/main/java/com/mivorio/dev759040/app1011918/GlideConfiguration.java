package com.mivorio.dev759040.app1011918;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // Decode images as 32-bit ARGB.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
