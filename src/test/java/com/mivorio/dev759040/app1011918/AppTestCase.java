/*
 * Base of the app's Robolectric tests: it resets Glide after each test and offers idleUntil,
 * because Glide delivers loaded images through main-thread messages.
 */
package com.mivorio.dev759040.app1011918;

import android.os.Looper;

import com.bumptech.glide.GlideReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric and lets Glide's loads reach the main thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Asset folder of the gallery's photos; tests put it in front of the names in the photo
     * arrays.
     */
    static final String PHOTO_DIR = "Gallery210991/gallery_1011918_759040_210991/";

    @After
    public void resetGlide() throws ReflectiveOperationException {
        GlideReset.reset();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and runs the queued main-thread messages each round; it fails once 5
        // seconds pass without the condition holding.
        for (long deadline = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
