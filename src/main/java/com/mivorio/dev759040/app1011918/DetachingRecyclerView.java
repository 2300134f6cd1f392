/*
 * A RecyclerView that lets go of its adapter when it leaves the window. swapAdapter with null and
 * true removes and recycles the current item views and releases the adapter.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView
  extends RecyclerView
{
  public DetachingRecyclerView(Context context)
  {
    super(context);
  }
  
  public DetachingRecyclerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    swapAdapter(null, true);
  }
}
