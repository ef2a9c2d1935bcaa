/*
 * Shows one tutorial image in a fragment. A drawable resource id is passed as an int argument
 * under EXTRA_DRAWABLERES, read after the activity is created, and applied to the image view. A
 * zero, negative or absent id leaves the layout's own image in place.
 */
package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WelcomeFragment extends _AbstractFragment {
    public static final String EXTRA_DRAWABLERES = "EXTRA_DRAWABLERES";
	
	private LayoutInflater inflater;
    private int intDrawableRes = -1;
    private ImageView imgTutorial;
    
    
	public WelcomeFragment(){
		super();
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	}
    
	@Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) 
    {
	 inflater = mInflater;
	 
	 View view=inflater.inflate(R.layout.fragment_welcome, null);
	 
	 imgTutorial =(ImageView)view.findViewById(R.id.imgTutorial);
	 if(intDrawableRes>0)
		 imgTutorial.setImageResource(intDrawableRes);
	 
	 return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			intDrawableRes = getArguments().getInt(EXTRA_DRAWABLERES,-1);
		}
		if(rat.ISDEBUG)Log.d(this.getClass().getName(),"intDrawableRes: "+intDrawableRes);
	}

	@Override
	public void onStart(){
		// onActivityCreated runs after onCreateView, so on a first creation the id is still -1
		// when the view is built, and this call is what actually shows the image.
		if(intDrawableRes>0)
			 imgTutorial.setImageResource(intDrawableRes);
		super.onStart();
	}
}
