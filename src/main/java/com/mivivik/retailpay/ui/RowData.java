/*
 * Pairs a row's cell labels with their width proportions and carries an optional tag.
 * CustomTableRow renders the row and passes it back unchanged to listener callbacks.
 */
package com.mivivik.retailpay.ui;

public class RowData {

	private FieldLabels mFieldLabels;
	private FieldProportions mFieldProportions;
	private Object mTag;

	public RowData(FieldLabels fieldLabels, FieldProportions fieldProportions) {
		this.mFieldLabels = fieldLabels;
		this.mFieldProportions = fieldProportions;
		// Checked after assignment, but a failing check throws, so no instance escapes. Equal
		// sizes let CustomTableRow read both lists by the same index.
		if (fieldLabels == null || fieldProportions == null || fieldLabels.size() != fieldProportions.size()) {
			throw new IllegalArgumentException();
		}
	}

	public FieldLabels getFieldLabels() {
		return mFieldLabels;
	}

	public FieldProportions getFieldProportions() {
		return mFieldProportions;
	}

	/**
	 * Returns this so the tag can be chained onto construction. The tag is never rendered.
	 */
	public RowData setTag(Object tag) {
		this.mTag = tag;
		return this;
	}

	public Object getTag() {
		return mTag;
	}
}
