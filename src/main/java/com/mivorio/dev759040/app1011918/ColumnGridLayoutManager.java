/*
 * A GridLayoutManager that can swap the requested column count for one fitted to the
 * RecyclerView's real width. setSpanCount keeps the requested count in spanCount. Attaching, and a
 * one-shot global-layout listener, pass the adapted count straight to the grid. The RecyclerView
 * is held weakly and cleared on detach, so computeSpanCount returns the requested count whenever
 * no view is attached.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager
  extends GridLayoutManager
{
  /**
   * The count callers asked for, which is the base for adapting. It can differ from the grid's
   * current span count.
   */
  protected int spanCount;
  protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
  
  public ColumnGridLayoutManager(Context context, int spanCount)
  {
    super(context, spanCount);
  }
  
  protected final int computeSpanCount(int baseCount)
  {
    RecyclerView recyclerView = this.recyclerViewRef.get();
    if (recyclerView == null) {
      return baseCount;
    }
    // A width of 0 means the view has not been laid out yet. The base count is used for now and is
    // worked out again after the next layout.
    if (recyclerView.getWidth() == 0)
    {
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
      return baseCount;
    }
    Context context = recyclerView.getContext();
    if (ScreenUtils.useAdaptiveColumns(context))
    {
      int width = recyclerView.getWidth();
      // The target column width is the reference width split into the base count.
      int targetColumnWidth = ScreenUtils.getReferenceWidth(context) / baseCount;
      int offset = 0;
      int bestDiff = Integer.MAX_VALUE;
      int bestCount = baseCount;
      int previousDiff = Integer.MAX_VALUE;
      // try up to 9 larger column counts and keep the one whose column width is closest to the target
      while (offset < 9)
      {
        int candidate = baseCount + offset;
        // For example, with base 2 and a reference width of 720 the target is 360. A 1080 px view
        // gives differences of 180, 0 and 90 for 2, 3 and 4 columns, so 3 is returned once 4 does
        // worse.
        int diff = Math.abs(width / candidate - targetColumnWidth);
        if (diff < bestDiff)
        {
          bestCount = candidate;
          bestDiff = diff;
        }
        else if (diff > previousDiff)
        {
          return bestCount;
        }
        offset++;
        previousDiff = diff;
      }
      return bestCount;
    }
    return baseCount;
  }
  
  @Override
  public void onAttachedToWindow(RecyclerView recyclerView)
  {
    super.onAttachedToWindow(recyclerView);
    this.recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
    // The adapted count goes to the grid alone, so spanCount stays the count that was asked for.
    super.setSpanCount(computeSpanCount(this.spanCount));
  }
  
  @Override
  public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler)
  {
    super.onDetachedFromWindow(recyclerView, recycler);
    // Dropping the reference frees the view and makes later computations return the base count.
    this.recyclerViewRef = new WeakReference<RecyclerView>(null);
  }
  
  @Override
  public void setSpanCount(int spanCount)
  {
    super.setSpanCount(spanCount);
    this.spanCount = spanCount;
  }
  
  protected final class SpanCountUpdater
    implements ViewTreeObserver.OnGlobalLayoutListener
  {
    private RecyclerView recyclerView;
    
    public SpanCountUpdater(RecyclerView recyclerView)
    {
      this.recyclerView = recyclerView;
    }
    
    @Override
    public final void onGlobalLayout()
    {
      // The listener removes itself first so that it runs once. Releases before Jelly Bean only
      // have the older method name.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      // The superclass setter is called directly so that the adapted count does not overwrite
      // spanCount.
      ColumnGridLayoutManager.super.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.spanCount));
    }
  }
}
