/*
 * Sizes an ImageView so that its drawable keeps its proportions. The constructor reads an adjust
 * bit mask, an optional ancestor id and two ratios from XML once. onMeasure first narrows the
 * space it may use to a fraction of that ancestor, but only when an id is set and a ratio differs
 * from 1. It then builds EXACTLY specs from the drawable's intrinsic size. With no drawable, no
 * adjust flag or no positive intrinsic size, ImageView measures from the incoming specs unchanged.
 */
package com.mivorio.dev759040.app1011918;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView
  extends ImageView
{
  private final boolean adjustWidth;
  private final boolean adjustHeight;
  /**
   * Id of the ancestor that bounds the size. It is -1 when the attribute is absent, and -1 turns
   * that bound off.
   */
  private final int parentViewId;
  /**
   * Fractions of the ancestor's width and height. Both default to 1, and when both are 1 the
   * ancestor bound is skipped.
   */
  private final double widthRatio;
  private final double heightRatio;
  
  public AspectRatioImageView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
    // adjust is a bit mask: bit 1 scales from the width, bit 2 from the height
    this.adjustWidth = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 0x1) == 1;
    this.adjustHeight = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 0x2) == 2;
    this.parentViewId = typedArray.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
    this.widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0F);
    this.heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0F);
    // The fields already hold primitive copies of every attribute value, so the array can go back
    // to the framework.
    typedArray.recycle();
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int horizontalPadding = getPaddingLeft() + getPaddingRight();
    int verticalPadding = getPaddingTop() + getPaddingBottom();
    // The space left for content is the spec size minus padding, read whatever the spec's mode is.
    double maxWidth = View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
    double maxHeight = View.MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
    if ((this.parentViewId != -1) && ((this.widthRatio != 1.0D) || (this.heightRatio != 1.0D)))
    {
      // walk up to the configured ancestor and limit the size to a fraction of it
      ViewParent parent = getParent();
      while (true)
      {
        // The window's root is not a View, so the walk ends there too.
        View view = parent instanceof View ? (View)parent : null;
        if (view == null) {
          break;
        }
        // Only the nearest ancestor with the matching id is used, and the walk stops there even
        // when it has no layout params.
        if (view.getId() == this.parentViewId)
        {
          ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
          if (layoutParams != null)
          {
            // A fixed positive layout width wins, otherwise the ancestor's measured width is used.
            // For example, a 400 px width, widthRatio 0.5 and 20 px padding give 400*0.5-20 = 180.
            double limitWidth = (layoutParams.width > 0 ? layoutParams.width : view.getMeasuredWidth()) * this.widthRatio - horizontalPadding;
            double limitHeight;
            if (layoutParams.height > 0) {
              limitHeight = layoutParams.height * this.heightRatio - verticalPadding;
            } else {
              limitHeight = view.getMeasuredHeight() * this.heightRatio - verticalPadding;
            }
            // A limit can only tighten the bound, and a non-positive limit, such as one from an
            // ancestor measured as 0, is ignored.
            if ((limitWidth > 0.0D) && (maxWidth > limitWidth)) {
              maxWidth = limitWidth;
            }
            if ((limitHeight > 0.0D) && (maxHeight > limitHeight)) {
              maxHeight = limitHeight;
            }
          }
          break;
        }
        parent = view.getParent();
      }
    }
    Drawable drawable = getDrawable();
    if (drawable != null)
    {
      if ((this.adjustWidth) && (this.adjustHeight))
      {
        double intrinsicWidth = drawable.getIntrinsicWidth();
        double intrinsicHeight = drawable.getIntrinsicHeight();
        if ((intrinsicWidth > 0.0D) && (intrinsicHeight > 0.0D))
        {
          // Fit inside both bounds. For example, a 200x100 drawable in 300x300 gives scale
          // min(1.5, 3) = 1.5, so it measures 300x150 plus padding.
          double scale = Math.min(Math.abs(maxWidth / intrinsicWidth), Math.abs(maxHeight / intrinsicHeight));
          // Adding 0.5 before the int cast rounds to the nearest pixel, and EXACTLY makes
          // ImageView take this size.
          super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(intrinsicWidth * scale + 0.5D) + horizontalPadding, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec((int)(intrinsicHeight * scale + 0.5D) + verticalPadding, View.MeasureSpec.EXACTLY));
          return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      if (this.adjustWidth)
      {
        double intrinsicWidth = drawable.getIntrinsicWidth();
        if (intrinsicWidth > 0.0D)
        {
          // Width keeps its incoming spec, and height is the bound width times the drawable's
          // height/width ratio. For example, maxWidth 300 with a 200x100 drawable gives
          // 300*100/200 = 150, plus the vertical padding.
          super.onMeasure(widthMeasureSpec,
              View.MeasureSpec.makeMeasureSpec((int)(0.5D + maxWidth * drawable.getIntrinsicHeight() / intrinsicWidth) + verticalPadding, View.MeasureSpec.EXACTLY));
          return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      if (this.adjustHeight)
      {
        double intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight > 0.0D)
        {
          // This mirrors the width case. Height keeps its spec and width is maxHeight times
          // width/height, so a 100x200 drawable with maxHeight 300 gives 150 plus the horizontal
          // padding.
          super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(0.5D + maxHeight * drawable.getIntrinsicWidth() / intrinsicHeight) + horizontalPadding, View.MeasureSpec.EXACTLY),
              heightMeasureSpec);
          return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
