package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that drops its adapter when it leaves the window.
 */
public class DetachingRecyclerView
  extends RecyclerView
{
  public DetachingRecyclerView(Context paramContext)
  {
    super(paramContext);
  }
  
  public DetachingRecyclerView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public DetachingRecyclerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Passing true removes and recycles the current item views, so the old adapter no longer holds
    // them.
    swapAdapter(null, true);
  }
}
