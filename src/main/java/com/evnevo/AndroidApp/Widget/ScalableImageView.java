/*
 * Sizes itself to the size its parent offers times UIHelper's scale ratio, then paints border
 * bands and guide lines over the image. The size is taken once, on the first measure pass that has
 * a drawable, and every later pass reuses it; before that, width and height stay 0.
 * UIHelper.initFrameSize must run first, since an unset ratio is 0 and would measure the view at 0
 * by 0.
 */
package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

public class ScalableImageView extends android.widget.ImageView {
    private boolean measured;
    private int imageWidth;
    private int imageHeight;
    private Paint paint = new Paint();

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measured && getDrawable() != null) {
            imageWidth = MeasureSpec.getSize(widthMeasureSpec);
            imageHeight = MeasureSpec.getSize(heightMeasureSpec);
            Log.e("###", "ScalableImageView.onMeasure 1 width: " + imageWidth + ", height: " + imageHeight);
            // The compound assignment truncates back to int, so 481 at a ratio of 1.5 gives 721,
            // dropping the half.
            imageWidth *= UIHelper.getScaleRatio();
            imageHeight *= UIHelper.getScaleRatio();
            Log.e("###", "ScalableImageView.onMeasure 2 width: " + imageWidth + ", height: " + imageHeight);

            measured = true;
        }
        setMeasuredDimension(imageWidth, imageHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bands as wide as UIHelper's borders are painted in one colour on the left and right
        // edges and in another on the top and bottom, over the image.
        int horBorder = UIHelper.getScaleHorBorder();
        int verBorder = UIHelper.getScaleVerBorder();
        paint.setColor(0xFFFFFF00);
        canvas.drawRect(0, 0, horBorder, getHeight(), paint);
        canvas.drawRect(getWidth() - horBorder, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFFF00FF);
        canvas.drawRect(0, 0, getWidth(), verBorder, paint);
        canvas.drawRect(0, getHeight() - verBorder, getWidth(), getHeight(), paint);

        paint.setColor(0xFF00FFFF);
        int width = getWidth();
        int height = getHeight();
        // Lines fall at 0, one third and two thirds of the width, each labelled with its x value;
        // a 720-wide view gets lines at 0, 240 and 480.
        int gap = width / 3;
        for (int i = 0; i < 3; i++) {
            int x = i * gap;
            canvas.drawLine(x, 0, x, height, paint);
            canvas.drawText(String.valueOf(x), x + 10, 20, paint);
        }
    }
}
