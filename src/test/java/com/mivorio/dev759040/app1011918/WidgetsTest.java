/*
 * Robolectric tests for several custom views and a data class. AspectRatioImageView sizes itself
 * to its drawable's shape according to its adjust flags, and a widthRatio of a fixed-width
 * ancestor caps its width. ColumnGridLayoutManager picks the column count whose width is nearest a
 * reference. DetachingRecyclerView drops its adapter on detaching, and AudioItem round-trips
 * through a Parcel.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WidgetsTest extends AppTestCase {
    /**
     * A fixed 300-pixel spec, used for both sides in most measurements.
     */
    static final int EXACTLY_300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);

    /**
     * Every view built here points parentId at the pager and uses a widthRatio of 0.5. The 200x100
     * drawable gives a 2:1 width-to-height shape for the flags to follow.
     */
    static AspectRatioImageView photoView(String adjust, boolean withDrawable) {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust)
                .addAttribute(R.attr.parentId, "@id/pager").addAttribute(R.attr.widthRatio, "0.5").build();
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs);
        if (withDrawable) {
            ShapeDrawable drawable = new ShapeDrawable();
            drawable.setIntrinsicWidth(200);
            drawable.setIntrinsicHeight(100);
            view.setImageDrawable(drawable);
        }
        return view;
    }

    static void assertMeasures(int width, int height, View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    @Test
    public void theDetailPhotoTakesItsDrawablesShape() throws Exception {
        Gallery210991_Content content = PhotoDetailTest.openAt(1).get();
        View photo = PhotoDetailTest.page(content, 1).findViewById(R.id.photo);
        // Measurements are only meaningful once the photo has loaded and no layout is pending.
        idleUntil(() -> ((AspectRatioImageView) photo).getDrawable() != null && !photo.isLayoutRequested());
        // green_tall.jpg is twice as high as it is wide
        assertTrue(photo.getHeight() > 100);
        // The 0.02 tolerance absorbs pixel rounding of the scaled photo.
        assertEquals(2.0, photo.getHeight() / (double) photo.getWidth(), 0.02);
    }

    @Test
    public void theFlagsChooseWhichSideFollowsTheDrawable() {
        // a 200x100 drawable in 300x300: fit inside, keep the width, keep the height
        assertMeasures(300, 150, photoView("width|height", true), EXACTLY_300, EXACTLY_300);
        assertMeasures(300, 150, photoView("width", true), EXACTLY_300, EXACTLY_300);
        // Keeping the height at 300 makes the width 600, overriding the exact 300 width spec.
        assertMeasures(600, 300, photoView("height", true), EXACTLY_300, EXACTLY_300);
        int atMost300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
        // With no drawable there is no shape to follow, and the view measures 0x0 even with 300
        // allowed.
        assertMeasures(0, 0, photoView("width|height", false), atMost300, atMost300);
    }

    @Test
    public void theAncestorsFixedWidthCapsTheSize() {
        FrameLayout ancestor = new FrameLayout(RuntimeEnvironment.getApplication());
        // This id matches the views' parentId, and its fixed layout width of 400 is what the 0.5
        // ratio applies to.
        ancestor.setId(R.id.pager);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 1000));
        AspectRatioImageView view = photoView("width|height", true);
        view.setPadding(10, 0, 10, 0);
        ancestor.addView(view);
        // 400 * 0.5 - 20 of padding leaves 180 for the drawable: 180x90, plus the padding
        assertMeasures(200, 90, view, EXACTLY_300, EXACTLY_300);

        // with no such ancestor up to the window's root, the size is left uncapped
        AspectRatioImageView stray = photoView("width|height", true);
        Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
        ((ViewGroup) grid.findViewById(android.R.id.content)).addView(stray);
        // The measurement matches the uncapped case above, 300x150.
        assertMeasures(300, 150, stray, EXACTLY_300, EXACTLY_300);
    }

    /**
     * The RecyclerView is laid out at the given pixel width before attaching, so the count on
     * attach sees that width. The manager asks for 3 columns.
     */
    static ColumnGridLayoutManager attachedGrid(Context context, int width) {
        RecyclerView recycler = new RecyclerView(context);
        recycler.layout(0, 0, width, 100);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(context, 3);
        recycler.setLayoutManager(grid);
        grid.onAttachedToWindow(recycler);
        return grid;
    }

    /**
     * At mdpi one dp is one pixel, so the 1200dp screen width is 1200 pixels.
     */
    @Test
    @Config(qualifiers = "w1200dp-h1600dp-mdpi")
    public void theColumnCountWhoseWidthIsNearestTheReferenceWins() {
        // the reference 1200 over 3 columns asks for 400 a column
        assertEquals(3, attachedGrid(RuntimeEnvironment.getApplication(), 1000).getSpanCount());
        // With 2000 pixels, 5 columns give exactly 400 each. For the 1000-pixel grid above, 3
        // columns give about 333, which is 67 off, beating 2 columns at 500, which is 100 off.
        ColumnGridLayoutManager wide = attachedGrid(RuntimeEnvironment.getApplication(), 2000);
        assertEquals(5, wide.getSpanCount());
        // attached again, as on coming back to the screen, it counts from the 3 asked for
        wide.onAttachedToWindow(wide.recyclerViewRef.get());
        assertEquals(5, wide.getSpanCount());
        // With no RecyclerView attached, computeSpanCount returns the count it is passed.
        assertEquals(4, new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 3).computeSpanCount(4));

        // Resources that report false only for adaptive_columns, so the grid keeps the 3 columns
        // it asked for at any width.
        Context notAdaptive = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                Resources resources = super.getResources();
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.adaptive_columns && super.getBoolean(id);
                    }
                };
            }
        };
        assertEquals(3, attachedGrid(notAdaptive, 2000).getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1200dp-h1600dp-mdpi")
    public void aViewWithNoWidthYetIsCountedAfterItsLayout() {
        // At zero width the count stays at the 3 asked for.
        ColumnGridLayoutManager grid = attachedGrid(RuntimeEnvironment.getApplication(), 0);
        assertEquals(3, grid.getSpanCount());
        RecyclerView recycler = grid.recyclerViewRef.get();
        recycler.layout(0, 0, 2000, 100);
        // The global layout makes the manager count again, now at 2000 pixels, giving 5.
        recycler.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(5, grid.getSpanCount());
    }

    @Test
    public void theGridDropsItsAdapterWhenItLeavesTheWindow() {
        Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
        RecyclerView recycler = grid.recyclerView;
        assertTrue(recycler instanceof DetachingRecyclerView);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    @Test
    public void anAudioItemComesBackFromAParcelAsANewOne() {
        Parcel parcel = Parcel.obtain();
        // The item is read from an empty parcel, then written back into the same parcel.
        AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so the read sees what was just written.
        parcel.setDataPosition(0);
        AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotNull(back);
        assertNotSame(item, back);
    }
}
