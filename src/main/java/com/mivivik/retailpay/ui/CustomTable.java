/*
 * Builds a table view from the table layout: an optional header row and a ListView of data rows.
 * Each row is a RowData rendered by CustomTableRow. Each constructor sets one optional feature;
 * fields left unset stay 0 or null. These are a fixed row height, an action listener with an icon,
 * and a Selectable for checkboxes.
 */
package com.mivivik.retailpay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivivik.retailpay.R;

import java.util.Vector;

public class CustomTable {

	public interface ActionListener {

		void detail(RowData rowData);

		void action(RowData rowData);
	}

	public interface Selectable {

		boolean isSelected(int position);

		void setSelected(int position, boolean selected);
	}

	private int mRowHeight;

	private ActionListener mActionListener;
	private int mActionIconId;
	private Selectable mSelectable;

	private Context mContext;

	public CustomTable(Context context) {
		mContext = context;
	}

	public CustomTable(Context context, int rowHeight) {
		mContext = context;
		mRowHeight = rowHeight;
	}

	public CustomTable(Context context, ActionListener actionListener, int actionIconId) {
		mContext = context;
		mActionListener = actionListener;
		mActionIconId = actionIconId;
	}

	public CustomTable(Context context, Selectable selectable) {
		mContext = context;
		mSelectable = selectable;
	}

	/**
	 * Same as the three-argument form with wrapContent false, so the list keeps the height from
	 * the layout.
	 */
	public View getView(RowData titleRow, final Vector<RowData> rows) {
		return getView(titleRow, rows, false);
	}

	public View getView(RowData titleRow, final Vector<RowData> rows, boolean wrapContent) {
		System.out.println("CustomTable getView");
		final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.table, null);
		View titleRowView = v.findViewById(R.id.header_row);
		if (titleRow != null) {
			// Position -1 and no listener or Selectable, so the header is always plain text cells.
			CustomTableRow ctr = new CustomTableRow(-1, titleRow);
			ctr.getView(titleRowView, li);
		} else {
			// Without a title row, the header view is removed from layout rather than left empty.
			titleRowView.setVisibility(View.GONE);
		}
		final ListView lv = (ListView) v.findViewById(R.id.rows);
		// autosize the height of the list view
		if (wrapContent) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lv.setLayoutParams(lp);
		}

		// Resource 0 is never used, because getCount and getView are overridden to read straight
		// from rows.
		lv.setAdapter(new ArrayAdapter<RowData>(mContext, 0) {

			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new CustomTableRow is made for each bind, but it reuses convertView when the
				// ListView passes a recycled row.
				View v = new CustomTableRow(position, rows.get(position), mActionListener, mActionIconId, mSelectable).getView(convertView, li);
				// mRowHeight stays 0 unless the rowHeight constructor was used, so row height is
				// then left to the inflated layout.
				if (mRowHeight > 0) {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mRowHeight);
					v.setLayoutParams(params);
				}
				return v;
			}
		});

		return v;
	}
}
