package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid that can replace the requested span count with one whose column width best matches a
 * reference width.
 */
public class ColumnGridLayoutManager
  extends GridLayoutManager
{
  protected int spanCount;
  protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
  
  public ColumnGridLayoutManager(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
  }
  
  /**
   * Returns the given count unchanged when no view is attached, the view has no width yet, or
   * adaptive columns are off.
   */
  protected final int computeSpanCount(int paramInt)
  {
    RecyclerView localRecyclerView = this.recyclerViewRef.get();
    if (localRecyclerView == null) {
      return paramInt;
    }
    if (localRecyclerView.getWidth() == 0)
    {
      // A width of 0 means the view is not laid out yet, so the count is computed again after
      // layout. Each such call registers another listener.
      localRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(localRecyclerView));
      return paramInt;
    }
    Context localContext = localRecyclerView.getContext();
    if (ScreenUtils.useAdaptiveColumns(localContext))
    {
      int width = localRecyclerView.getWidth();
      // For example, a reference of 1200 and a base of 3 give a target of 400. With a width of
      // 1000, 3 columns give a diff of 67 and 4 give 150. The diff grew, so 3 is returned.
      int targetColumnWidth = ScreenUtils.getReferenceWidth(localContext) / paramInt;
      int offset = 0;
      int bestDiff = Integer.MAX_VALUE;
      int bestCount = paramInt;
      int previousDiff = Integer.MAX_VALUE;
      // try up to 9 larger column counts and keep the one whose column width is closest to the target
      while (offset < 9)
      {
        int candidate = paramInt + offset;
        int diff = Math.abs(width / candidate - targetColumnWidth);
        // The scan stops early once the diff starts growing, because larger counts only move
        // further away.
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
    localRecyclerView.getWidth();
    return paramInt;
  }
  
  @Override
  public void onAttachedToWindow(RecyclerView paramRecyclerView)
  {
    super.onAttachedToWindow(paramRecyclerView);
    this.recyclerViewRef = new WeakReference<RecyclerView>(paramRecyclerView);
    // The adapted count goes to the grid alone, so spanCount stays the count that was asked for.
    super.setSpanCount(computeSpanCount(this.spanCount));
  }
  
  @Override
  public void onDetachedFromWindow(RecyclerView paramRecyclerView, RecyclerView.Recycler paramRecycler)
  {
    super.onDetachedFromWindow(paramRecyclerView, paramRecycler);
    // Dropping the reference keeps a detached view from being held or measured.
    this.recyclerViewRef = new WeakReference<RecyclerView>(null);
  }
  
  @Override
  public void setSpanCount(int paramInt)
  {
    super.setSpanCount(paramInt);
    this.spanCount = paramInt;
  }
  
  protected final class SpanCountUpdater
    implements ViewTreeObserver.OnGlobalLayoutListener
  {
    private RecyclerView recyclerView;
    
    public SpanCountUpdater(RecyclerView paramRecyclerView)
    {
      this.recyclerView = paramRecyclerView;
    }
    
    @Override
    public final void onGlobalLayout()
    {
      RecyclerView localRecyclerView = this.recyclerView;
      // removeGlobalOnLayoutListener is the name before API 16.
      if (Build.VERSION.SDK_INT < 16) {
        localRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        localRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      ColumnGridLayoutManager.super.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.spanCount));
    }
  }
}
