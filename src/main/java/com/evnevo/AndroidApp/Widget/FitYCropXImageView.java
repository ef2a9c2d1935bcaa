package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Scales the drawable so its height fills the view and centres it horizontally. Any width beyond
 * the view falls outside the bounds. The matrix is computed on the first measure pass that has a
 * drawable and again whenever the view or drawable size changes.
 */
public class FitYCropXImageView extends ImageView {
    boolean done = false;
    private int lastViewWidth = 0;
    private final RectF drawableRect = new RectF(0, 0, 0, 0);
    private final RectF viewRect = new RectF(0, 0, 0, 0);
    private final Matrix m = new Matrix();
    public FitYCropXImageView(final Context context) {
        super(context);
        // MATRIX scale type is required, otherwise the matrix set in onMeasure is not applied.
        setScaleType(android.widget.ImageView.ScaleType.MATRIX);
    }

    public FitYCropXImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(android.widget.ImageView.ScaleType.MATRIX);
    }

    public FitYCropXImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(android.widget.ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The flag stops the requestLayout below from causing an endless measure loop. A size
        // change only recomputes the matrix.
        if (!done || sizeChanged()) {
            final Drawable d = getDrawable();
            if (d != null) {
                final int viewHeight = getMeasuredHeight();
                final int viewWidth = getMeasuredWidth();
                final int drawableWidth = d.getIntrinsicWidth();
                final int drawableHeight = d.getIntrinsicHeight();

                drawableRect.set(0, 0, drawableWidth, drawableHeight);
                // Integer division truncates before the float conversion: a width of 101 gives 50.
                final float viewHalfWidth = viewWidth / 2;

                // Fit the drawable to the view height and center it horizontally
                final float scale = (float) viewHeight / drawableHeight;
                // Example: drawable 200x100 in a 300x400 view gives scale 4 and a half width of
                // 400. The target rect is then -250..550 by 0..400.
                final float scaledHalfWidth = (drawableWidth * scale) / 2;

                viewRect.set(viewHalfWidth - scaledHalfWidth, 0, viewHalfWidth + scaledHalfWidth, viewHeight);
                // viewRect already has the drawable's aspect ratio, so CENTER maps it exactly,
                // with no letterboxing.
                m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                setImageMatrix(m);
                lastViewWidth = viewWidth;
                // Requests a layout pass so the first matrix takes effect. A recomputed matrix is
                // only set, as a parent that measures at two sizes would otherwise relayout endlessly.
                if (!done) requestLayout();
                done = true;
            }
        }
    }

    private boolean sizeChanged() {
        final Drawable d = getDrawable();
        return d != null && (drawableRect.right != d.getIntrinsicWidth()
                || drawableRect.bottom != d.getIntrinsicHeight()
                || viewRect.bottom != getMeasuredHeight() || lastViewWidth != getMeasuredWidth());
    }
}
