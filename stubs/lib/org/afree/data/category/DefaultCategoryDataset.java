// Stand-in for AFreeChart's DefaultCategoryDataset (AFreeChart is served by no package registry).
// A table of values by row key and column key, keys in the order first added; BarChartView reads it.
package org.afree.data.category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCategoryDataset {

	private final List<Comparable> mRowKeys = new ArrayList<Comparable>();
	private final List<Comparable> mColumnKeys = new ArrayList<Comparable>();
	private final Map<List<Comparable>, Number> mValues = new HashMap<List<Comparable>, Number>();

	/**
	 * Sets the value at (rowKey, columnKey), replacing any value there.
	 */
	public void addValue(double value, Comparable rowKey, Comparable columnKey) {
		if (!mRowKeys.contains(rowKey)) mRowKeys.add(rowKey);
		if (!mColumnKeys.contains(columnKey)) mColumnKeys.add(columnKey);
		mValues.put(Arrays.asList(rowKey, columnKey), value);
	}

	public int getRowCount() {
		return mRowKeys.size();
	}

	public int getColumnCount() {
		return mColumnKeys.size();
	}

	public Comparable getRowKey(int row) {
		return mRowKeys.get(row);
	}

	public Comparable getColumnKey(int column) {
		return mColumnKeys.get(column);
	}

	/**
	 * Null where no value was added.
	 */
	public Number getValue(int row, int column) {
		return mValues.get(Arrays.asList(mRowKeys.get(row), mColumnKeys.get(column)));
	}
}
