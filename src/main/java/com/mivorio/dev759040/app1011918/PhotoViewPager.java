package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screen's pager of photos.
 */
public class PhotoViewPager extends ViewPager {
    /** The view of the page being acted on; cleared when another page is selected. */
    public View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
