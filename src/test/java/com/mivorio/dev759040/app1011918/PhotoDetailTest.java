/*
 * Checks the detail screen. Opening at an index must show that photo's title, caption and
 * full-size image. The captions menu item must hide captions on every built page, and the hidden
 * state must survive recreation. updateCaptions must act only on a change unless forced.
 * Out-of-range page events must create no page, and the screen must use the pinned toolbar style.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PhotoDetailTest extends AppTestCase {

    /**
     * Passes the index through index_position, the extra the grid sends, and runs setup so the
     * pages exist.
     */
    static ActivityController<Gallery210991_Content> openAt(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery210991_Content.class)
                .putExtra("index_position", index);
        return Robolectric.buildActivity(Gallery210991_Content.class, intent).setup();
    }

    /**
     * Reads a built page's view from the adapter's fragmentRefs by position; a position that was
     * never built gives null and this throws.
     */
    static View page(Gallery210991_Content content, int position) {
        return content.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    static int visibility(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void opensAtThePhotoAndTheCaptionsItemHidesCaptionsThroughRecreation() throws Exception {
        ActivityController<Gallery210991_Content> controller = openAt(1);
        Gallery210991_Content content = controller.get();
        assertEquals(1, content.viewPager.getCurrentItem());
        View page = page(content, 1);
        assertEquals(content.getResources().getStringArray(R.array.Gallery210991_photo_titles)[1],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(content.getResources().getStringArray(R.array.Gallery210991_photo_captions)[1],
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        idleUntil(() -> photo.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // green_tall.jpg, the photo at position 1, is 60 by 120
        assertEquals(60, shown.getWidth());
        assertEquals(120, shown.getHeight());

        // The change must reach pages that are already built, here the shown page 1 and its
        // neighbour 0, not only the current page.
        shadowOf(content).clickMenuItem(R.id.captions);
        for (int position : new int[] {1, 0}) {
            assertEquals(View.GONE, visibility(page(content, position), R.id.title));
            assertEquals(View.GONE, visibility(page(content, position), R.id.caption));
        }

        // After recreate the pages are rebuilt from their saved arguments, so the hidden flag must
        // still hold for the current page and for page 2.
        content = controller.recreate().get();
        // Runs posted main-thread work so the pager builds its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(page(content, content.viewPager.getCurrentItem()), R.id.title));
        assertEquals(View.GONE, visibility(page(content, 2), R.id.caption));
    }

    @Test
    public void updateCaptionsActsOnAChangeOrWhenForced() {
        Gallery210991_Content content = openAt(0).get();
        PhotoViewerFragment fragment = (PhotoViewerFragment) content.pagerAdapter.fragmentRefs.get(0).get();
        View title = fragment.getView().findViewById(R.id.title);

        // INVISIBLE is a state updateCaptions never sets, so it shows whether the views were
        // touched.
        title.setVisibility(View.INVISIBLE);
        // The arguments already say shown, so without force nothing changes.
        fragment.updateCaptions(true, false);
        assertEquals(View.INVISIBLE, title.getVisibility());
        fragment.updateCaptions(true, true);
        assertEquals(View.VISIBLE, title.getVisibility());
        // A real change applies GONE without force.
        fragment.updateCaptions(false, false);
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void pagesOutOfRangeAreNotRefreshed() {
        Gallery210991_Content content = openAt(2).get();
        // Events naming a neighbouring or negative position must not add pages 3 or -1 to
        // fragmentRefs.
        content.onPageScrolled(2, 0f, 0);
        content.onPageSelected(-1);
        assertFalse(content.pagerAdapter.fragmentRefs.containsKey(3));
        assertFalse(content.pagerAdapter.fragmentRefs.containsKey(-1));
    }

    @Test
    public void theDetailScreenPinsItsToolbar() {
        Gallery210991_Content content = openAt(0).get();
        // The base activity returns the unpinned style, so the detail screen must return the
        // pinned one in its place.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, content.getDetailOverridesResId());
    }
}
