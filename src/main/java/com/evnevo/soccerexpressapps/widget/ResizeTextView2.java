package com.evnevo.soccerexpressapps.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.evnevo.soccerexpressapps.R;
import com.evnevo.soccerexpressapps.ResourceTaker;

/**
 * TextView that lowers its paint text size one unit at a time until the text fits one line inside
 * the padded width. At minTextsize (10) it stops and forces a single line ending in an ellipsis.
 */
@SuppressLint("Instantiatable")
public class ResizeTextView2 extends TextView {

	public ResizeTextView2(Context context) {
		super(context);
		initialize(context, null, 0);
	}

	public ResizeTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	public ResizeTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}
	
	private void initialize(Context context, AttributeSet attrs, int defStyle){
		// Any failure reading the attributes is swallowed, and initalTextsize stays at 60.
		try{
			//Retrieve the values from the TextView xml element
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizeTextView2);
            // Index 0 of the ResizeTextView2 styleable holds the starting size.
            initalTextsize = a.getDimension(0,initalTextsize);
            a.recycle();
            if(ResourceTaker.ISDEBUG)Log.d(this.getClass().getName(), "initalTextsize: "+initalTextsize);
		}
		catch(Throwable th){
		}
	}

	//Attributes    
    float paintTextSize = -1;
    Paint paint = null;
    //Text size to start with    
    float initalTextsize= 60;
    
    float minTextsize = 10;
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
       
        if(paintTextSize < 0)paintTextSize = getPaint().getTextSize()+10;
        // The text must fit w minus horizontal padding. For example, w 200 with 10 px padding on
        // each side leaves 180 px.
        while( getPaint().measureText(getText().toString()) > w-getPaddingLeft()-getPaddingRight() || getLineCount()>1){
            // The floor check sits inside the loop so it ends even when the text can never fit.
            if( getPaint().getTextSize()<= minTextsize ) break;
            // setTextSize drops the layout made at the larger size, so its line count no longer
            // keeps the loop going.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPaint().getTextSize() - 1);
        }
        
        //just if still multiline exists and it can't be resized anymore (to avoid potential eternal loop)
        if( getPaint().getTextSize()<= minTextsize ){
            this.setSingleLine(true);
            this.setLines(1);
            this.setEllipsize(TextUtils.TruncateAt.END);
        }
         invalidate(); 
    }
        
    public void setResizeText(String strContent){
    	// A null argument throws here.
    	String conten = strContent.trim();
        // Each call restarts from initalTextsize, so short text can grow back after an earlier
        // shrink.
        this.getPaint().setTextSize(initalTextsize);
                
        
        int h = getTextHeight(conten, getPaint());
        int mh = getMeasuredHeight()-getPaddingTop()-getPaddingBottom();
        if(ResourceTaker.ISDEBUG)Log.d(this.getClass().getName(), "setResizeText: "+conten+"//"+h+"/ "+mh);
        
	    // The width comes from the last measure pass. While it is 0, the loop is skipped. Only the
	    // text width is checked, because getLineCount() still reflects the previous text, and the new
	    // text is set only at the end.
	    while( getMeasuredWidth() > 0 && getPaint().measureText(conten) > getMeasuredWidth()-getPaddingLeft()-getPaddingRight()){
	        if( getPaint().getTextSize()<= minTextsize ) break;
	        getPaint().setTextSize(getPaint().getTextSize() - 1); 
	    }
	        
	    //just if still multiline exists and it can't be resized anymore (to avoid potential eternal loop)
	    if( getPaint().getTextSize()<= minTextsize ){
	        this.setSingleLine(true);
	        this.setLines(1);
	        this.setEllipsize(TextUtils.TruncateAt.END);
	    }
	    
	    super.setText(conten);
	}
    
  public int getTextHeight(String text, Paint paint) {   
	  Rect bounds = new Rect();   
      paint.getTextBounds(text, 0, text.length(), bounds);   
      // If bounds.top is -30 and bounds.bottom is 8, the height is 38 and the result is 46.
      int height = bounds.bottom + bounds.height();   
      return height;   
  } 
}
