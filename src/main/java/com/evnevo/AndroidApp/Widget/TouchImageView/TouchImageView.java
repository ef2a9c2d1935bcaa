/*
 * Shows a drawable in matrix mode and fits it to the view whenever an image is set or the view
 * resizes, then lets the user drag it, pinch-zoom it and double-tap it. onTouchEvent runs a NONE,
 * DRAG or ZOOM state machine. Each gesture copies matrix into savedMatrix when it starts, and
 * every move rebuilds matrix from that copy plus the total finger offset or spacing ratio.
 * Decisions read the on-screen image bounds cached in currentX, currentY, currentWidth and
 * currentHeight, which only convertPos refreshes, so it is called after matrix changes and before
 * those fields are read. Raw events also go to a GestureDetector for double taps.
 */
package com.evnevo.AndroidApp.Widget.TouchImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("FloatMath")
public class TouchImageView extends ImageView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
	/**
	 * Fit modes used by calcTranScale: the whole image centred, the width fitted and centred
	 * vertically, or the width fitted and pinned to the top.
	 */
	public static final int DEFAULTSCALETYPE_FITCENTER = 0;
	public static final int DEFAULTSCALETYPE_FITWIDTH = 1;
	public static final int DEFAULTSCALETYPE_FITWIDTHTOP = 2;
    private static final boolean ISDEBUG = false;
    private int intDefaultScaleType = DEFAULTSCALETYPE_FITCENTER;
    
    /**
     * View size in unscaled drawable pixels, that is the view size divided by the fit scale, set
     * by calcTranScale and setImage.
     */
    float bmpWidth;
    float bmpHeight;
    /**
     * Fit scale and centring offsets that calcTranScale records for the image as first shown.
     */
    float ftInitScale = 1;
    float ftInitX = 0;
    float ftInitY = 0;
    
    private static final String TAG = "TouchImageView";

    // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    
    /**
     * Placeholder view size used by calcTranScale until onSizeChanged reports the real one.
     */
    protected int intWidth = 480;
    protected int intHeight = 800;

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    
    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; each move's zoom factor is the current spacing divided
     * by this.
     */
    float oldDist = 1f;
    
    /**
     * On-screen image bounds written by convertPos; the 512 defaults hold only until it first runs
     * with a drawable.
     */
    float currentX = 0;
    float currentWidth = 512;
    float currentY = 0;
    float currentHeight = 512;
    
    private float currentPos2Y;
    private boolean canFlip = false;
    
    GestureDetector gDetector;
    Context context;
    
    private int intSDK;
    
    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setClickable(true);
		// Long press is turned off; the detector is kept for its double-tap callbacks.
		gDetector = new GestureDetector(this);
		gDetector.setIsLongpressEnabled(false);
		gDetector.setOnDoubleTapListener(this);
		
		this.context = context;
		
		intSDK = Build.VERSION.SDK_INT;
		
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
    }

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new size is stored before resetMatrix so that the refit uses it, which also discards
        // any zoom or pan on each resize.
        intWidth = w;
        intHeight = h;
        resetMatrix();
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	try
    	{
    		super.onDraw(canvas);
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public boolean onTouchEvent(MotionEvent raw_event) {
        // Without a drawable there is nothing to move, so the event gets the default ImageView
        // handling.
        if (getDrawable() == null) {
        	return super.onTouchEvent(raw_event);
        }else{
        	float nowDist = 0f;
        	
        	if (intSDK <= 4){
        	}
	        
	        WrapMotionEvent event = WrapMotionEvent.wrap(raw_event);
	                
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:{
	            // Copy for the drag; convertPos refreshes the bounds so the size test below sees
	            // the current zoom.
	            savedMatrix.set(matrix);
	            convertPos();
	            // If the image fits the view, mode stays NONE.
	            start.set(event.getX(), event.getY());
	            if ((int) currentWidth > intWidth || (int) currentHeight > intHeight) { // 圖片比畫面大才能動
	                mode = DRAG;
	            }
	        }break;
	        case MotionEvent.ACTION_UP: {
	        	// A release within 8 pixels of the down point on both axes counts as a click, and
	        	// a longer move pulls the image back against the view edges. With no break,
	        	// ACTION_UP then also runs the ACTION_POINTER_UP handling below.
	        	int xDiff = (int) Math.abs(event.getX() - start.x);
	            int yDiff = (int) Math.abs(event.getY() - start.y);
	            if (xDiff < 8 && yDiff < 8) {
	                performClick();
	            }else{
	                checkOverBorder();
	            }
	        }
	        case MotionEvent.ACTION_POINTER_UP: {
	            // Ending a drag refreshes the bounds, pulls the image back to the edges when
	            // canFlip is false, and moves start to the current finger point.
	            if (mode == DRAG) {
	            	
	            	convertPos();
	            	
	            	if (canFlip == true) {
	                    if ((int) currentX + (int) currentWidth / 3 < intWidth && (int) currentX > intWidth / 3 * 2) {
	            	    }
	                }else{
	            		checkOverBorder();
	            	}
	            	
	                resetMovePt(event);
	                
	            }
	            else if (mode == ZOOM){
	            	
	            	convertPos();
	            	// A pinch that leaves the image both narrower and shorter than the view ends
	            	// with the image refitted to its default layout.
	            	if (currentWidth < intWidth && currentHeight < intHeight) {
	            		resetMatrix();
	            	}
	            	
	            	convertPos();
	            	
	            }
	            else{
	            	convertPos();
	            }
	            mode = NONE;
	            
	        } break;
	        case MotionEvent.ACTION_POINTER_DOWN:{
	            // A pinch starts only when the two fingers are more than 10 pixels apart, which
	            // keeps oldDist, the divisor of later zoom factors, away from zero. A cached width
	            // of 0 is first replaced by the view width.
	            if ((int) currentWidth > intWidth || (int) currentHeight > intHeight || (int) currentWidth == intWidth || (int) currentHeight == intHeight) { // 縮放比例大於畫面 或是 剛好等於畫面
	                oldDist = spacing(event);
	                if (oldDist > 10f) {
	                	if ((int) currentWidth == 0) {
		                    currentWidth = intWidth;
		                }
	                	savedMatrix.set(matrix);
	                	midPoint(mid, event);
		                mode = ZOOM;
	                }
	            }else{
	            	oldDist = spacing(event);
	            	if (oldDist > 10f) {
	                	if ((int) currentWidth == 0) {
		                    currentWidth = intWidth;
		                }
	                	savedMatrix.set(matrix);
	                	midPoint(mid, event);
		                mode = ZOOM;
	                }
	            }
	            
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	            if (mode == DRAG) {
	            	convertPos();
	            	
	            	boolean bnNoMovementX;
	            	boolean bnNoMovementY;
	            	
	            	// 如果圖片寬度或是高度比Frame還窄，則不能移動
	            	bnNoMovementX = ((int) currentWidth <= intWidth) ? (true) : (false);
	            	bnNoMovementY = ((int) currentHeight <= intHeight) ? (true) : (false);
	            	
	        		// 紀錄移動動作
	        		float ftMovementX = event.getX() - start.x;
	        		float ftMovementY = event.getY() - start.y;
	        		
	            	// 移動動作方向
	        		boolean bMovementUp = (ftMovementY > 0) ? (true) : (false); // Y軸正方向
	        		boolean bMovementDown = !bMovementUp; // Y軸負方向
	        		
	        		boolean bMovementLeft = (ftMovementX > 0) ? (true) : (false); // X軸正方向
	        		boolean bMovementRight = !bMovementLeft; // X軸負方向
	            	
	        		boolean bnAllowMoveX;
	        		boolean bnAllowMoveY;
	        		boolean bAllowMoveToLeft;
	        		boolean bAllowMoveToRight;
	        		boolean bAllowMoveToUp;
	        		boolean bAllowMoveToDown;
	        		
	        		bnAllowMoveX = (bnNoMovementX == false) ? (true) : (false);
	        		// A positive x move is allowed only while the left edge is off-screen, and a
	        		// non-positive one only while the right edge lies past the view width; y works
	        		// the same way with the top and bottom edges. For a 960-wide image at x 0 in a
	        		// 480-wide view, a rightward drag is blocked and a leftward one allowed.
	        		bAllowMoveToLeft = ((int) currentX < 0) ? (true) : (false);
	        		bAllowMoveToRight = ((int) (currentWidth + currentX) > intWidth) ? (true) : (false);
            		
	        		bnAllowMoveY = (bnNoMovementY == false) ? (true) : (false);
    				bAllowMoveToUp = ((int) currentY < 0) ? (true) : (false);
    				bAllowMoveToDown = ((int) (currentHeight + currentY) > intHeight) ? (true) : (false);
	        		
	        		// When the image overhangs the view on all four sides, both axes follow the
	        		// finger.
	        		if (bnAllowMoveX == true
	            			&& bAllowMoveToRight == true
	            			&& bAllowMoveToLeft == true
	            			&& bnAllowMoveY == true
	            			&& bAllowMoveToDown == true
	            			&& bAllowMoveToUp == true) { // 可以在x跟y都移動
            			bnAllowMoveX = (bnNoMovementX == false) ? (true) : (false);
    	        		bnAllowMoveY = (bnNoMovementY == false) ? (true) : (false);
	        		}else{
            			
	            		// 根據可移動方向判斷是否可以移動
	        			if (bAllowMoveToRight == false && bMovementRight == true) {
		        			bnAllowMoveX = false;
		        		}else if (bAllowMoveToLeft == false && bMovementLeft == true) {
		        			bnAllowMoveX = false;
		        		}else{
		        			bnAllowMoveX = (bnNoMovementX == false) ? (true) : (false);
		        		}
	        			
	        			if (bAllowMoveToUp == false && bMovementUp == true) {
		        			bnAllowMoveY = false;
		        		}else if (bAllowMoveToDown == false && bMovementDown == true) {
		        			bnAllowMoveY = false;
		        		}else{
		        			bnAllowMoveY = (bnNoMovementY == false) ? (true) : (false);
		        		}
	        			
	            		
	            		// On a blocked axis start jumps to the finger, so the next delta on that
	            		// axis counts from where the finger is now.
	            		if (bnAllowMoveX == false) {
							start.set(event.getX(), start.y);
	            		}
	            		
	            		if (bnAllowMoveY == false) {
							start.set(start.x, event.getY());
	            		}
					}
	        		
	        		if (bnAllowMoveX || bnAllowMoveY) {
	            		
	            		if (bnAllowMoveX && bnAllowMoveY) { // x, y 都有動作
		            		// Rebuilding from savedMatrix applies the whole offset since start
		            		// each time rather than adding up per-move steps.
		            		matrix.set(savedMatrix);
		            		matrix.postTranslate(ftMovementX, ftMovementY);
	            		}else if (bnAllowMoveX) { // 只有x有動作
		            		matrix.set(savedMatrix);
		            		matrix.postTranslate(ftMovementX, 0);
	            		}else{ // 只有y有動作
		            		matrix.set(savedMatrix);
		            		matrix.postTranslate(0, ftMovementY);
	            		}
					}
	            }
	            else if (mode == ZOOM) {
	                nowDist = spacing(event);
	                // A spacing of 10 pixels or less is ignored, as at the pinch start.
	                if (nowDist > 10f) {
	                    matrix.set(savedMatrix);
	                    // The factor is relative to the pinch start: fingers 100 pixels apart at
	                    // first and 150 now give 1.5, applied to savedMatrix around mid.
	                    float scale = nowDist / oldDist;
	                    	                    
	                    // Because matrix was just reset to savedMatrix, this measures the image as
	                    // it was at the pinch start.
	                    convertPos();
	                    if (currentWidth < intWidth && currentHeight < intHeight && scale < 1) {
	                    	// Shrinking an image that is already smaller than the view refits it
	                    	// instead. resetMatrix replaces mid, so the pinch centre is kept and
	                    	// put back, and savedMatrix takes the fitted state so later moves
	                    	// scale from it.
	                    	PointF pinchMid = mid;
	                    	resetMatrix();
	                    	mid = pinchMid;
	                    	savedMatrix.set(matrix);
	            		}else{
	            			matrix.postScale(scale, scale, mid.x, mid.y);
	            			
	                        convertPos();
	            		}
	                }
	                
	            }
	        } break;
	        }
	        // The matrix is applied after every event, then the raw event goes to the detector for
	        // double taps; returning true keeps the rest of the gesture coming here.
	        setImageMatrix(matrix);
			gDetector.onTouchEvent(raw_event);
	        return true; // indicate event was handled
        }
    }
    
    @Override
    public void setImageDrawable(Drawable dw) {
        // Setting an image refits it with the current view size and default scale type.
        super.setImageDrawable(dw);
        
		calcTranScale();
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {

        super.setImageBitmap(bm);
        
		calcTranScale();
		
    }
    
    public void setDefaultScaleType(int intDefaultScaleType) {
    	// Takes effect at the next fit, that is the next image set or resize.
    	this.intDefaultScaleType = intDefaultScaleType;
    }
    
    public int getDefaultScaleType() {
    	return this.intDefaultScaleType;
    }
    

    private void calcTranScale(){
    	 
    	// scale and move to center
        Drawable dw = getDrawable();
        
        // The matrix check covers calls made before this class's fields are initialised, such as
        // from the superclass constructor.
        if (dw == null || matrix == null) {
        	return;
        }
        
        float scale = 1.0f;
        
        // The fit-width modes scale to the view width, and fit-centre takes the smaller of the two
        // view-to-drawable ratios so the whole image shows. For a 480 by 800 view and a 240 by 200
        // drawable the ratios are 2 and 4, giving 2, a 480 by 400 image and a vertical offset of
        // (800 - 400) / 2 = 200.
        if (intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTH || intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTHTOP) {
    		scale = ((float) intWidth / dw.getMinimumWidth());
    		
    	}else{
        	if ((float) intHeight / dw.getMinimumHeight() >= (float) intWidth / dw.getMinimumWidth()) { // meanings bitmap's height is more scale-able than width, ratio = screen size / bitmap size
    			scale = ((float) intWidth / dw.getMinimumWidth());
    		}else{
    			scale = ((float) intHeight / dw.getMinimumHeight());
    		}
    	}
        
        matrix.setTranslate(1f, 1f);
        // The scale is about the origin.
        matrix.postScale(scale, scale);
        setImageMatrix(matrix);
        
        float redundantYSpace = 0F;
    	float redundantXSpace = 0F;
        
        // Fit-width-top keeps both offsets at 0, so the image sits at the top-left.
        if (intDefaultScaleType != DEFAULTSCALETYPE_FITWIDTHTOP) {
	        redundantYSpace = (float) intHeight - (scale * (float) dw.getMinimumHeight());
	        redundantXSpace = (float) intWidth - (scale * (float) dw.getMinimumWidth());
	        redundantYSpace /= (float) 2;
	        redundantXSpace /= (float) 2;
		}
        
        // savedMatrix holds the fitted scale before the centring move.
        savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postTranslate(redundantXSpace, redundantYSpace);
		setImageMatrix(matrix);
		
		bmpWidth = (float) intWidth / scale;
		bmpHeight = (float) intHeight / scale;
		
		ftInitX = redundantXSpace;
		ftInitY = redundantYSpace;
		ftInitScale = scale;
    }
    
    private boolean checkOverBorder() {
    	// On each axis where the image is at least as large as the view, an edge pulled inside is
    	// pushed back: a positive left edge moves to 0, and a right edge more than one pixel short
    	// of the view moves out to meet it. A 960-wide image at x -600 in a 480-wide view ends at
    	// 360, so it shifts right by 120. Returns true when a shift was made.
    	convertPos();
    	
    	boolean blnNeedToResetMatrix = false;
    	float ftMoveX = 0;
        float ftMoveY = 0;  
            
        if (!(intWidth > currentWidth)) {
        	if (currentX > 0) {
        		ftMoveX = 0 - currentX;
        	}else if (currentX + currentWidth + 1 < intWidth) {
        		ftMoveX = intWidth - (currentX + currentWidth);
        	}
        }
        
        if (!(intHeight > currentHeight)) {
        	if (currentY > 0) {
        		ftMoveY = 0 - currentY;
        	}else if (currentY + currentHeight + 1 < intHeight) {
        		ftMoveY = intHeight - (currentY + currentHeight);
        	}
        }

        if (ftMoveX != 0 || ftMoveY != 0) {
            blnNeedToResetMatrix = true;
        	matrix.postTranslate(ftMoveX, ftMoveY);
        	convertPos();
        }

        return blnNeedToResetMatrix;
    }
    
    private void resetMatrix() {
    	// A new mid drops any pinch centre; the matrix is cleared and rebuilt by calcTranScale.
    	mid = new PointF();
    	matrix.reset();
    	calcTranScale();
    }

    /** Determine the space between the first two fingers */
    @SuppressLint("FloatMath")
    private float spacing(WrapMotionEvent event) {
	    // The event must hold at least two pointers.
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return FloatMath.sqrt(x * x + y * y);
	}
    
    @SuppressLint("FloatMath")
    private float spacing4(WrapMotionEventSDK4 event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, WrapMotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	}
    
    public void resetMatrix(Bitmap bm,float displayWidth, float displayHeight){
    	// Clears any zoom and pinch centre, so setImage lays the bitmap out from an identity
    	// matrix.
    	mid = new PointF();
    	matrix.reset();
    	setImage(bm, displayWidth, displayHeight);
    }
    
   
    public void setImage(Bitmap bm, float displayWidth, float displayHeight) {
        // Calls super so the overriding setImageBitmap does not run calcTranScale. Super still routes
        // through setImageDrawable, so the matrix is restored afterwards.
        Matrix matrixBefore = new Matrix(matrix);
        super.setImageBitmap(bm);
        matrix.set(matrixBefore);
        
        // Fits the bitmap inside the given display size by the smaller ratio, scales it about mid,
        // then centres it with 20 pixels less vertical room, which lifts it by 10. A 240 by 200
        // bitmap in 480 by 800 gets scale 2 and a y offset of (800 - 400 - 20) / 2 = 190. Unlike
        // calcTranScale, it builds on the matrix it was given, and bm must not be null.
        float scale;
        
        if ((displayHeight) / (float) bm.getHeight() >= (displayWidth) / (float) bm.getWidth()) { // meanings bitmap's height is more scale-able than width, ratio = screen size / bitmap size
    		scale = (displayWidth) / (float) bm.getWidth();
    	}else{
    		scale = (displayHeight) / (float) bm.getHeight();
    	}
        
        savedMatrix.set(matrix);
        matrix.set(savedMatrix);
        matrix.postScale(scale, scale, mid.x, mid.y);
        setImageMatrix(matrix);
        
        
        float redundantYSpace = displayHeight - (scale * (float) bm.getHeight()) - 20;
        float redundantXSpace = displayWidth - (scale * (float) bm.getWidth());
        redundantYSpace /= (float) 2;
        redundantXSpace /= (float) 2;
        
        savedMatrix.set(matrix);
        matrix.set(savedMatrix);
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        setImageMatrix(matrix);
        
		bmpWidth = (float) displayWidth / scale;
		bmpHeight = (float) displayHeight / scale;
    }
    
    // Maps the drawable bounds through the current matrix; returns the right edge
    private float convertPos(){
    	// With no drawable the cached bounds keep their old values and 0 is returned.
    	float ftPointer2 = 0;
    	
    	if (getDrawable() != null) {
	    	RectF src = new RectF(0, 0, getDrawable().getMinimumWidth(), getDrawable().getMinimumHeight());
	    	RectF dst = new RectF();
	    	matrix.mapRect(dst, src);
	    	
	    	currentX = dst.left;
	    	currentY = dst.top;
	    	currentWidth = dst.width();
	    	currentHeight = dst.height();
	    	currentPos2Y = dst.bottom;
	    	
	    	ftPointer2 = dst.right;
    	}
    	
    	return ftPointer2;
    	
    }
    
    private void resetMovePt(WrapMotionEvent event){
    	start.x = event.getX();
    	start.y = event.getY();
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
    
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		// Zooms 2x about the tap when the image fits: in fit-centre both sides must be within the
		// view, in fit-width either side. Otherwise, and always in fit-width-top, the image is
		// refitted. A fit-centre 480 by 400 image in a 480 by 800 view becomes 960 by 800.
		// Clearing mode keeps the tap's own touches from acting as a drag.
		mode = NONE;
		convertPos();
		
		if ((intDefaultScaleType == DEFAULTSCALETYPE_FITCENTER && ((int) currentWidth <= intWidth && (int) currentHeight <= intHeight))
			|| (intDefaultScaleType == DEFAULTSCALETYPE_FITWIDTH && ((int) currentWidth <= intWidth || (int) currentHeight <= intHeight))) { // if less than screen width(pixel), then...
			matrix.postScale(2, 2, e.getX(), e.getY());
		}else{
			resetMatrix();
			convertPos();
		}
		
		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

    
	public void onShowPress(MotionEvent e) {
		
	}

	
	
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}	
}
