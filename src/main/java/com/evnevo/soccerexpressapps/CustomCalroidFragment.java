package com.evnevo.soccerexpressapps;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The My Matches calendar: a Caldroid calendar dialog that also takes a date's background as a
 * colour or drawable resource, which the dialog resolves once it has a context.
 */
public class CustomCalroidFragment extends CaldroidFragment {

	private final Map<Date, Integer> mpBackgroundRes = new LinkedHashMap<Date, Integer>();

	/**
	 * Gives date the background of backgroundRes (a colour or drawable resource).
	 */
	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		if (getActivity() != null) {
			setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), backgroundRes), date);
		} else {
			mpBackgroundRes.put(date, backgroundRes);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		for (Map.Entry<Date, Integer> entry : mpBackgroundRes.entrySet()) {
			setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), entry.getValue()), entry.getKey());
		}
		mpBackgroundRes.clear();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
