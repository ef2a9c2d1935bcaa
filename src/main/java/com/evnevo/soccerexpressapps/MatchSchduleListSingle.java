/*
 * Turns parallel arrays of match data into list rows. The matchid array is the adapter's item
 * list, so its length sets the row count. The time, the two team names and the hot flag at the
 * same index fill each row. All five arrays must line up index by index and be at least as long as
 * matchid.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MatchSchduleListSingle extends ArrayAdapter<String>{
	private final Activity context;
	
	private final String[] timing;
	private final String[] teama;
	private final String[] teamb;
	private final String[] matchid;
	private final Boolean[] isHot;
	

	public MatchSchduleListSingle(Activity context, 
			String[] matchid, 
			String[] timing, 
			String[] teama, 
			String[] teamb,
			Boolean[] isHot) {
		// Only matchid is handed to ArrayAdapter, so it alone decides how many rows getView is
		// asked for.
		super(context, R.layout.match_schedule_list_single, matchid);
		this.context = context;
		this.matchid = matchid;
		this.timing = timing;
		this.teama = teama;
		this.teamb = teamb;
		this.isHot = isHot;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();
		// Each call inflates a new row and ignores the recycled view. Because of this, a hot flag
		// shown on an earlier row never carries over to this one.
		View rowView = inflater.inflate(R.layout.match_schedule_list_single,
				null, true);

		// View
		TextView tbMatchTime = (TextView) rowView.findViewById(R.id.tbMatchTime);
		TextView MatchTitle = (TextView) rowView.findViewById(R.id.MatchTitle);
		ImageView imgHotFlag = (ImageView) rowView.findViewById(R.id.hotFlag);
		
		// Data binding
		tbMatchTime.setText(timing[position]);
		// The title joins the two team names with a spaced dash, for example "A" and "B" give "A -
		// B".
		MatchTitle.setText(teama[position] + " - " + teamb[position]);
		// Only the visible state is set. A false entry leaves the flag at whatever visibility the
		// layout declares.
		if (isHot[position]) imgHotFlag.setVisibility(View.VISIBLE);

		return rowView;
	}
}
