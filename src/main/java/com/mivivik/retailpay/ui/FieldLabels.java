/*
 * Holds the ordered cell texts for one RowData. They can come from literal CharSequences or from
 * string resource ids resolved through a Context. A null array gives an empty list.
 */
package com.mivivik.retailpay.ui;

import android.content.Context;

import java.util.Vector;

public class FieldLabels extends Vector<CharSequence> {

	public FieldLabels() {
	}

	public FieldLabels(CharSequence[] labels) {
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				add(labels[i]);
			}
		}
	}

	public FieldLabels(int[] labelIds, Context context) {
		if (labelIds != null) {
			for (int i = 0; i < labelIds.length; i++) {
				int labelId = labelIds[i];
				// Id 0 is never a valid Android resource, so it marks a blank cell, such as a
				// checkbox or icon column.
				if (labelId == 0) {
					add("");
				} else {
					add(context.getText(labelId));
				}
			}
		}
	}
}
