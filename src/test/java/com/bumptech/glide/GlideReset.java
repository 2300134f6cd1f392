package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;

/**
 * Glide outlives a Robolectric test while the test's queued main-thread messages are dropped:
 * reset it, and the application's request manager that holds it, after each test that loads
 * images, or the next test's loads wait forever.
 */
public final class GlideReset {
    private GlideReset() {
    }

    public static void reset() throws ReflectiveOperationException {
        Glide.tearDown();
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        applicationManager.set(RequestManagerRetriever.get(), null);
    }
}
