/*
 * Shows a single digit from 0 to 9 between an up and a down image button, keeping the value only
 * as the text of tvNum. Pressing a button steps the value once right away, sets that button's flag
 * and posts its runnable after longTime. While the flag stays set, the runnable steps again and
 * reposts itself every changeTime. Release or cancel clears the flag, so the next run stops, and
 * getCurrentNum parses the same text.
 */
package com.evnevo.soccerexpressapps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevo.soccerexpressapps.R;

public class PickNumView extends LinearLayout {
	ImageView btnUp,btnDown;
	TextView tvNum;
	public PickNumView(Context context) {
		super(context);
		init(context);
	};
	public PickNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	};
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_picknumber, this, true);
		
		btnUp = (ImageView)findViewById(R.id.btnPickUp);
		btnDown = (ImageView)findViewById(R.id.btnPickDown);
		tvNum = (TextView)findViewById(R.id.tvPickNum);
		// Empty layout text becomes "0" so the Integer.valueOf calls in upNum, downNum and
		// getCurrentNum have a number to parse.
		if(tvNum.getText().toString().length()<=0){
			tvNum.setText("0");
		}
		
		btnUp.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning true for ACTION_DOWN is what lets the button receive the later UP
					// or CANCEL event that clears the flag and ends the repeat.
					ret = true;
					v.setPressed(true);
					upNum();
					
					isUpLongClick = true;
					
					postDelayed(upRunnable, longTime);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					v.setPressed(false);
					isUpLongClick = false;
					break;
				}
				return ret;
			}
		});
		
		btnDown.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ret = true;
					v.setPressed(true);
					downNum();
					
					isDownLongClick = true;
					
					postDelayed(downRunnable, longTime);
					
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					isDownLongClick = false;
					v.setPressed(false);
					break;
				}
				return ret;
			}
		});
		
	}
	
	private void upNum(){
		int n = Integer.valueOf(tvNum.getText().toString());
		// Caps at 9: holding up from 0 gives 1 at once, 2 at 500 ms and 9 by 850 ms, after which
		// the repeats change nothing until release.
		if(n<9){
			++n;
			tvNum.setText(n+"");
		}
	}
	
	private void downNum(){
		int n = Integer.valueOf(tvNum.getText().toString());
		if(n>0){
			--n;
			tvNum.setText(n+"");
		}
	}
	
	Runnable upRunnable = new Runnable() {
		@Override
		public void run() {
			if(isUpLongClick){
				upNum();
				postDelayed(upRunnable, changeTime);
			}
		}
	};
	
	Runnable downRunnable = new Runnable() {
		@Override
		public void run() {
			if(isDownLongClick){
				downNum();
				postDelayed(downRunnable, changeTime);
			}
		}
	};
	boolean isUpLongClick = false;
	boolean isDownLongClick = false;
	long longTime = 500;
	long changeTime = 50;
	
	public int getCurrentNum(){
		return Integer.valueOf(tvNum.getText().toString());
	}
}
