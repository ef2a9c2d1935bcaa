/*
 * Masks each bitmap set through setImageBitmap to a six-point path inside a square as wide as the
 * view's smaller measured side. init prepares one orange fill paint. drawHexagon draws the path
 * with that paint, draws the image into a layer merged through SRC_IN so that only pixels over the
 * path remain, and then resets the paint.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evnevo.AndroidApp.Widget.ImageView;
import com.evnevo.soccerexpressapps.R;

public class FrameImageView extends ImageView {
	
	Paint mPaint;

	public FrameImageView(Context context) {
		super(context);
		init();
	}

	public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.highlight_orange));
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(5);
		  	        
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		super.setImageBitmap(drawHexagon(bm));
	}

	// Clips the bitmap to a hexagon-like path inside a square of the view's smaller side
	private Bitmap drawHexagon(Bitmap bm) {
    	
		Drawable imageDrawable = new BitmapDrawable(getResources(), bm);
				
		// Uses the measured size, so the view must be measured first; a zero side makes
		// createBitmap throw. Example: a 400 x 300 view gives sideWidth 300, left 50 and top 0.
		int targetHeight = getMeasuredHeight();
		int targetWidth = getMeasuredWidth();
		int sideWidth = 0;
		int left = 0;
		int top = 0;

		if (targetHeight > targetWidth) {
			sideWidth = targetWidth;
			top = (targetHeight - sideWidth) / 2;
		} else {
			sideWidth = targetHeight;
			left = (targetWidth - sideWidth) /2;
		}
		Bitmap output = Bitmap.createBitmap(sideWidth, sideWidth, Bitmap.Config.ARGB_8888);
		
		Canvas outputCanvas = new Canvas(output);
		final RectF outRectf = new RectF(0, 0, sideWidth, sideWidth);

		Path path = new Path();
		// With sideWidth 300 and sin 60° about 0.866, the points are (0,150), (75,129.9),
		// (225,129.9), (150,150), (225,259.8) and (75,259.8); integer division also gives 225 for
		// sideWidth 302.
		path.moveTo(0, sideWidth /2);
		path.lineTo(sideWidth/4, (float) ((sideWidth/2)*Math.sin(Math.toRadians(60))));
		path.lineTo(sideWidth/4*3, (float) ((sideWidth/2)*Math.sin(Math.toRadians(60))));
		path.lineTo(sideWidth/2, sideWidth/2);
		path.lineTo(sideWidth/4*3, ((float) ((sideWidth/2)*Math.sin(Math.toRadians(60)))) *2 );
		path.lineTo(sideWidth/4, ((float) ((sideWidth/2)*Math.sin(Math.toRadians(60)))) *2 );
		path.lineTo(0, sideWidth /2);
		path.close();
		outputCanvas.drawPath(path, mPaint);
		// The mode is set only after the path is drawn, so the path fills normally; on restore,
		// the layer saved with this paint merges through SRC_IN and keeps the image only where the
		// path left pixels.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		imageDrawable.setBounds(left, top, left+sideWidth, top+sideWidth);
		outputCanvas.saveLayer(outRectf, mPaint, Canvas.ALL_SAVE_FLAG);
		imageDrawable.draw(outputCanvas);
		outputCanvas.restore();
		// mPaint is shared between calls, so clearing the mode lets the next path draw plainly.
		mPaint.setXfermode(null);

		return output;
	}
}
