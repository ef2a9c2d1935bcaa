/*
 * Side menu of filter check boxes: one "all" box and three type boxes for fd, user and news.
 * Ticking "all" copies its new state to the three boxes. Ticking a type box sets "all" to checked
 * only while all three are checked. After either kind of click, the three type states go to the
 * registered ChatroomTypeListener, if there is one, in fd, user, news order. The views and click
 * handlers are bound in onCreateView, while the listener can be set at any time.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

public class ChatroomLeftMenuFragment  extends _AbstractFragment {
	private LayoutInflater inflater;
	private View vw;

	
	/**
	 * Index order fixes the listener arguments: 0 is fd, 1 is user, 2 is news.
	 */
	private CheckedTextView[] ctvChoices = new CheckedTextView[3];
	private CheckedTextView ctvAll;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment instance survives configuration changes, so the listener field stays set,
		// while onCreateView rebuilds the views each time.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Myself Layout Inflater
		this.inflater = inflater;
		vw = inflater.inflate(R.layout.layout_chatroom_leftmenu, container, false);
		ctvAll = (CheckedTextView) vw.findViewById(R.id.ctvAll);
		ctvChoices[0] = (CheckedTextView) vw.findViewById(R.id.ctvFd);
		ctvChoices[1] = (CheckedTextView) vw.findViewById(R.id.ctvUser);
		ctvChoices[2] = (CheckedTextView) vw.findViewById(R.id.ctvNews);
		
		ctvAll.setOnClickListener(ctvAllListener);
		for(CheckedTextView ctv: ctvChoices) ctv.setOnClickListener(ctvListener);
		
		return vw;
	}

	private View.OnClickListener ctvAllListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			((CheckedTextView) view).toggle();
			for(CheckedTextView ctv: ctvChoices){
				ctv.setChecked(ctvAll.isChecked());
			}
			
			boolean isAllChecked = ctvChoices[0].isChecked();
			boolean isAnyoneChecked = ctvChoices[0].isChecked();
			for(CheckedTextView ctv: ctvChoices){
				isAllChecked &= ctv.isChecked();
				isAnyoneChecked |= ctv.isChecked();
				if(ResourceTaker.ISDEBUG) Log.d("", "log: isAllChecked: "+isAllChecked);
				if(ResourceTaker.ISDEBUG) Log.d("", "log: isAnyoneChecked: "+isAnyoneChecked);
			}
			if(ctListener != null){
				ctListener.onCheckChange(ctvChoices[0].isChecked(), ctvChoices[1].isChecked(), ctvChoices[2].isChecked());
			}
		}
	};
	
	private View.OnClickListener ctvListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			((CheckedTextView) view).toggle();
			
			// This is an AND over the three boxes: checked, checked, unchecked gives false and
			// clears "all", while three checked boxes give true.
			boolean isAllChecked = ctvChoices[0].isChecked();
			boolean isAnyoneChecked = ctvChoices[0].isChecked();
			for(CheckedTextView ctv: ctvChoices){
				isAllChecked &= ctv.isChecked();
				isAnyoneChecked |= ctv.isChecked();
				if(ResourceTaker.ISDEBUG) Log.d("", "log: isAllChecked: "+isAllChecked);
				if(ResourceTaker.ISDEBUG) Log.d("", "log: isAnyoneChecked: "+isAnyoneChecked);
			}
			ctvAll.setChecked(isAllChecked);
			if(ctListener != null){
				ctListener.onCheckChange(ctvChoices[0].isChecked(), ctvChoices[1].isChecked(), ctvChoices[2].isChecked());
			}
		}
	};
	public interface ChatroomTypeListener{
		public void onCheckChange(boolean isFd, boolean isUser, boolean isNews);
	}
	private ChatroomTypeListener ctListener = null;
	
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnClickListener(ChatroomTypeListener ctListener){
		this.ctListener = ctListener;
	}
}
