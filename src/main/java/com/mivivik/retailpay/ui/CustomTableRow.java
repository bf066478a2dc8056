/*
 * Renders one RowData into a horizontal LinearLayout with one weighted cell per label. The last
 * cell becomes a tappable action icon when a listener and icon id are set. Otherwise the first
 * cell becomes a checkbox backed by Selectable at this row's position. Remaining cells are text
 * that report taps to the listener's detail method.
 */
package com.mivivik.retailpay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;

public class CustomTableRow {

	private RowData mRowData;
	private int mPosition;
	private CustomTable.ActionListener mActionListener;
	private int mActionIconId;
	private CustomTable.Selectable mSelectable;

	/**
	 * Header form: with no listener or Selectable, every cell is plain text.
	 */
	public CustomTableRow(int position, RowData rowData) {
		mRowData = rowData;
		mPosition = position;
		if (rowData == null) throw new IllegalArgumentException();
	}

	public CustomTableRow(int position, RowData rowData, CustomTable.ActionListener actionListener, int actionIconId, CustomTable.Selectable selectable) {
		mRowData = rowData;
		mPosition = position;
		mActionListener = actionListener;
		mActionIconId = actionIconId;
		mSelectable = selectable;
		if (rowData == null) throw new IllegalArgumentException();
	}

	public View getView(View convertView, LayoutInflater li) {
		if (convertView == null) convertView = li.inflate(R.layout.table_row, null);
		LinearLayout ll = (LinearLayout) convertView;
		// A recycled convertView still holds the previous row's cells, so they are removed before
		// new ones are added.
		ll.removeAllViews();
		for (int i = 0; i < mRowData.getFieldLabels().size(); i++) {
			CharSequence cs = mRowData.getFieldLabels().get(i);
			// Indexed alongside the labels; RowData guarantees both lists have the same size.
			double weight = mRowData.getFieldProportions().get(i).doubleValue();
			// Checked before the checkbox case, so a one-column row with both features shows the
			// action icon. The label text of an icon cell is not shown.
			if (mActionListener != null && mActionIconId != 0 && i == mRowData.getFieldLabels().size() - 1) {
				final ImageView iv = (ImageView) li.inflate(R.layout.icon_cell, null);
				iv.setImageResource(mActionIconId);
				// Width 0 plus weight splits the row by proportion. For example, proportions 0.25
				// and 0.75 give a quarter and three quarters of the row width.
				iv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, (float) weight));
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActionListener.action(mRowData);
					}
				});
				ll.addView(iv);
			} else if (mSelectable != null && i == 0) {
				final ImageView iv = (ImageView) li.inflate(R.layout.icon_cell, null);
				iv.setImageResource((mSelectable.isSelected(mPosition) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked));
				iv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, (float) weight));
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the current state from Selectable rather than the icon. It then
						// updates the icon in place, so the list is not re-bound.
						boolean selected = !mSelectable.isSelected(mPosition);
						mSelectable.setSelected(mPosition, selected);
						iv.setImageResource(selected ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
					}
				});
				ll.addView(iv);
			} else {
				TextView tv = (TextView) li.inflate(R.layout.cell, null);
				tv.setText(cs);
				tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, (float) weight));
				ll.addView(tv);
				if (mActionListener != null) {
					tv.setClickable(true);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActionListener.detail(mRowData);
						}
					});
				}
			}
		}
		return convertView;
	}
}
