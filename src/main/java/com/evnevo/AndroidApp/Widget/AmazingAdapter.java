package com.evnevo.AndroidApp.Widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter of rows grouped in sections: each row is told whether it starts its section (to
 * show the section header), the AmazingListView pins the current section's header on top, and
 * the next page is asked for when the last row comes into view.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private int intPage = 1;
	private int intRequestedAtCount = -1;

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	/** GONE with no rows, PUSHED_UP when the next row starts a new section, else VISIBLE. */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) return PINNED_HEADER_GONE;
		int intNextSectionStart = getPositionForSection(getSectionForPosition(position) + 1);
		if (intNextSectionStart != -1 && position == intNextSectionStart - 1) return PINNED_HEADER_PUSHED_UP;
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != intRequestedAtCount) {
			intRequestedAtCount = totalItemCount;
			onNextPageRequested(++intPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
