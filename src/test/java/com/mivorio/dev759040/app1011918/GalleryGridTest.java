/*
 * Checks the gallery grid screen under Robolectric. The grid must list as many items as there are
 * photos, and each loaded thumbnail must keep the photo's full pixel size and 32-bit format. A tap
 * must open the detail screen at that position, and the column count must fit the display width.
 * ThumbnailCallback must ignore a view that waits for another asset, and Up must show only on the
 * detail screen and lead back to the grid.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryGridTest extends AppTestCase {

    /**
     * Works only for positions with a bound view holder; a position that is not laid out gives
     * null and this throws.
     */
    static ImageView thumbnail(Gallery210991 grid, int position) {
        return (ImageView) grid.recyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.thumbnail);
    }

    @Test
    public void launcherShowsEachPhotoAndATapOpensItsDetail() throws Exception {
        Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
        String[] photos = grid.getResources().getStringArray(R.array.Gallery210991_photo_index_files);
        assertEquals(grid.getString(R.string.Gallery210991_activity_title),
                ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());
        assertEquals(photos.length, grid.recyclerView.getAdapter().getItemCount());
        // Waits until every thumbnail has a drawable, since each one arrives through a Glide
        // callback posted to the main thread.
        idleUntil(() -> {
            for (int i = 0; i < photos.length; i++) {
                if (thumbnail(grid, i).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < photos.length; i++) {
            Bitmap shown = ((BitmapDrawable) thumbnail(grid, i).getDrawable()).getBitmap();
            // inJustDecodeBounds reads only the asset's width and height, without decoding pixels,
            // for comparison with the shown bitmap.
            BitmapFactory.Options photo = new BitmapFactory.Options();
            photo.inJustDecodeBounds = true;
            try (InputStream in = grid.getAssets().open(PHOTO_DIR + photos[i])) {
                BitmapFactory.decodeStream(in, null, photo);
            }
            // Equal sizes show that the thumbnail is the full photo, not a downscaled copy; the
            // file name labels any failure.
            assertEquals(photos[i], photo.outWidth, shown.getWidth());
            assertEquals(photos[i], photo.outHeight, shown.getHeight());
            // GlideConfiguration, read from the manifest, asks for 32-bit decoding
            assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        }

        // Tapping position 1 must start the detail screen with index_position 1; the default of -1
        // tells a missing extra apart from 0.
        grid.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery210991_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void theColumnsFillTheDisplaysWidth() {
        // {width, height, columns, thumbnail size}: 1000 / 333 is more than 3, so 4 columns of 250
        for (int[] display : new int[][] {{1000, 1200, 4, 250}, {1080, 1920, 3, 360}}) {
            // At mdpi one dp is one pixel, so the dp sizes set here are also the pixel widths in
            // which the expected thumbnail sizes are measured; a new grid is built for each
            // display.
            RuntimeEnvironment.setQualifiers("w" + display[0] + "dp-h" + display[1] + "dp-mdpi");
            Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
            assertEquals(display[2], ((GridLayoutManager) grid.layoutManager).getSpanCount());
            assertEquals(display[3], thumbnail(grid, 0).getLayoutParams().width);
        }
    }

    @Test
    public void aLoadedThumbnailIsSetOnlyWhileTheViewStillWaitsForIt() {
        // A bare ImageView and a 2 by 2 bitmap are enough, since the callback only compares the
        // view's tag with its asset.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(),
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        // The view waits for b.jpg, so a callback for a.jpg must leave it empty.
        view.setTag("b.jpg");
        new ThumbnailCallback(view, "a.jpg").onThumbnailLoaded(drawable);
        assertNull(view.getDrawable());

        // Once the tag matches, that same drawable instance is set on the view.
        view.setTag("a.jpg");
        new ThumbnailCallback(view, "a.jpg").onThumbnailLoaded(drawable);
        assertSame(drawable, view.getDrawable());
    }

    @Test
    public void upShowsOnTheDetailScreenOnlyAndGoesBackToTheGrid() {
        // The grid has no parent to go to, so the Up arrow stays off in its action bar.
        Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
        assertFalse(grid.isParentReachable());
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ActivityController<Gallery210991_Content> detail = Robolectric.buildActivity(Gallery210991_Content.class).setup();
        Gallery210991_Content content = detail.get();
        assertTrue(content.isParentReachable());
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The Up arrow arrives as a menu item with the id android.R.id.home; onOptionsItemSelected
        // must return true, start the grid and finish the detail screen.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(content.onOptionsItemSelected(up));
        assertEquals(Gallery210991.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
