// Stand-in (stubs/java) for GridViewHeader, which no registry serves; not the real library.
package com.munix.gridviewheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the GridViewHeader library: a grid that shows its header views above its items
 * and scrolls them together. It is a ListView whose rows each hold numColumns items of the
 * grid's adapter (android:numColumns, 3 when not given); a tap on an item reaches the item click
 * listener with the item's own position in that adapter.
 */
public class GridViewHeader extends ListView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int numColumns;
	private AdapterView.OnItemClickListener itemClickListener;
	private RowAdapter rowAdapter;

	public GridViewHeader(Context context) {
		this(context, null);
	}

	public GridViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		int columns = attrs == null ? 3 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 3);
		numColumns = columns > 0 ? columns : 3;
		setDivider(null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (rowAdapter != null) rowAdapter.items.unregisterDataSetObserver(rowAdapter.observer);
		rowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(rowAdapter);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Lays out numColumns items of the grid's adapter a row. */
	private class RowAdapter extends BaseAdapter {
		final ListAdapter items;
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		RowAdapter(ListAdapter items) {
			this.items = items;
			items.registerDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return (items.getCount() + numColumns - 1) / numColumns;
		}

		@Override
		public Object getItem(int row) {
			return null;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int row) {
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowLayout = convertView instanceof LinearLayout && convertView.getTag() == this
					? (LinearLayout) convertView : newRow(parent.getContext());
			for (int column = 0; column < numColumns; column++) {
				final int position = row * numColumns + column;
				View old = column < rowLayout.getChildCount() ? rowLayout.getChildAt(column) : null;
				View cell;
				if (position < items.getCount()) {
					cell = items.getView(position, old instanceof Spacer ? null : old, rowLayout);
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemClickListener != null) {
								itemClickListener.onItemClick(GridViewHeader.this, v, position, items.getItemId(position));
							}
						}
					});
				} else {
					cell = old instanceof Spacer ? old : new Spacer(parent.getContext());
				}
				if (cell != old) {
					if (old != null) rowLayout.removeViewAt(column);
					rowLayout.addView(cell, column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
			while (rowLayout.getChildCount() > numColumns) {
				rowLayout.removeViewAt(rowLayout.getChildCount() - 1);
			}
			return rowLayout;
		}

		private LinearLayout newRow(Context context) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setTag(this);
			return rowLayout;
		}
	}

	/** The empty cell after the last item of the last row. */
	private static class Spacer extends View {
		Spacer(Context context) {
			super(context);
		}
	}
}
