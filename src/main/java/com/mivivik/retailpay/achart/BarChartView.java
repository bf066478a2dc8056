/*
 * Draws a bar, pie or line chart straight onto the canvas from arrays the view holds. Every public
 * setter goes through show, which stores the chart type, labels, series names, a values matrix
 * with one row per series and the flags, then asks for a redraw. onDraw works inward from the
 * padded area: the title takes the top, the legend is measured and then drawn along the bottom,
 * and the pie or the axes fill what is left. One shared TextPaint serves every step, so each step
 * sets the colour, alignment and style it needs before drawing.
 */
package com.mivivik.retailpay.achart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mivivik.retailpay.helpers.Utils;

import org.afree.data.category.DefaultCategoryDataset;

/**
 * Draws a bar, pie or line chart on its own canvas. Each set call replaces what is shown: a bar
 * chart of one series, a pie of slices, or lines of one or more series over the same categories.
 * Axes carry the value and category labels; the title is drawn only when given, the legend when
 * asked (always for a pie, whose slices it names).
 */
public class BarChartView extends View {

	/**
	 * Chart kinds stored in mType; onDraw and drawAxes branch on them.
	 */
	private static final int BAR = 0, PIE = 1, LINE = 2;
	/**
	 * Series or slice i takes COLORS[i % COLORS.length], so the eleventh entry wraps back to the
	 * first; the legend uses the same index, so its boxes match the drawing.
	 */
	private static final int[] COLORS = { 0xFF1F77B4, 0xFFFF7F0E, 0xFF2CA02C, 0xFFD62728, 0xFF9467BD,
			0xFF8C564B, 0xFFE377C2, 0xFF7F7F7F, 0xFFBCBD22, 0xFF17BECF };

	private int mType;
	private String mTitle;
	private String mCategoryAxisLabel;
	private String mValueAxisLabel;
	private String[] mLabels;
	private String[] mSeries;
	/**
	 * One row per series, indexed by the same positions as mLabels; it stays null until a setter
	 * runs, and onDraw draws nothing until then.
	 */
	private double[][] mValues;
	private boolean mLegend;
	/**
	 * Reused by every draw; its colour, alignment and style carry over between steps unless a step
	 * resets them.
	 */
	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A bar per label.
	 */
	public void setData(String valueAxisLabel, String[] labels, double[] values) {
		// The single series is named after the value axis label; there is no title, no category
		// axis label and no legend.
		show(BAR, null, null, valueAxisLabel, labels, new String[] { valueAxisLabel }, new double[][] { values }, false);
	}

	public void setPieData(String title, String[] labels, double[] values) {
		// The labels double as series names, so the legend lists one entry per slice, and the
		// legend is always on.
		show(PIE, title, null, null, labels, labels, new double[][] { values }, true);
	}

	/**
	 * One line over the labels.
	 */
	public void setLineData(String title, String categoryAxisLabel, String valueAxisLabel, double[] values, String[] labels, boolean legend) {
		show(LINE, title, categoryAxisLabel, valueAxisLabel, labels, new String[] { valueAxisLabel }, new double[][] { values }, legend);
	}

	/**
	 * A line per row of the dataset, over its columns; a missing value counts as 0.
	 */
	public void setLineData(String title, String categoryAxisLabel, String valueAxisLabel, DefaultCategoryDataset dataset, boolean legend) {
		// Rows become series and columns become categories, so values[r][c] is row r at column c.
		String[] series = new String[dataset.getRowCount()];
		String[] labels = new String[dataset.getColumnCount()];
		double[][] values = new double[series.length][labels.length];
		for (int c = 0; c < labels.length; c++) {
			// Keys are turned into text with String.valueOf, so a null key shows as "null".
			labels[c] = String.valueOf(dataset.getColumnKey(c));
		}
		for (int r = 0; r < series.length; r++) {
			series[r] = String.valueOf(dataset.getRowKey(r));
			for (int c = 0; c < labels.length; c++) {
				Number value = dataset.getValue(r, c);
				values[r][c] = value == null ? 0 : value.doubleValue();
			}
		}
		show(LINE, title, categoryAxisLabel, valueAxisLabel, labels, series, values, legend);
	}

	/**
	 * The arrays are stored as references, so changing them afterwards shows up on the next
	 * redraw.
	 */
	private void show(int type, String title, String categoryAxisLabel, String valueAxisLabel, String[] labels, String[] series, double[][] values, boolean legend) {
		mType = type;
		mTitle = title;
		mCategoryAxisLabel = categoryAxisLabel;
		mValueAxisLabel = valueAxisLabel;
		mLabels = labels;
		mSeries = series;
		mValues = values;
		mLegend = legend;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mValues == null) return;
		// Sizes are in dp: 12dp text and 1dp strokes. At density 2 that gives 24px text, and line
		// (the font spacing) is the unit for every gap below.
		float dp = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(12 * dp);
		mPaint.setStrokeWidth(dp);
		float line = mPaint.getFontSpacing();
		// The area is the content box inset 4dp on each side; the title and legend steps then
		// shrink it.
		RectF area = new RectF(getPaddingLeft() + 4 * dp, getPaddingTop() + 4 * dp,
				getWidth() - getPaddingRight() - 4 * dp, getHeight() - getPaddingBottom() - 4 * dp);

		if (mTitle != null) {
			mPaint.setColor(Color.BLACK);
			mPaint.setFakeBoldText(true);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mTitle, area.centerX(), area.top + line, mPaint);
			mPaint.setFakeBoldText(false);
			area.top += 1.5f * line;
		}
		if (mLegend) {
			// The first call only measures, and the space it needs is taken off the bottom. The
			// second call then draws into that freed strip, which begins at the new bottom.
			// Drawing before shrinking would place the legend below the chart's area.
			area.bottom -= drawLegend(null, area, line);
			drawLegend(canvas, area, line);
		}
		if (mType == PIE) {
			drawPie(canvas, area);
		} else {
			drawAxes(canvas, area, line, dp);
		}
	}

	/**
	 * The sum of the pie's slices; a negative value makes no slice.
	 */
	private double pieTotal() {
		double total = 0;
		for (double v : mValues[0]) total += Math.max(0, v);
		return total;
	}

	private String legendText(int i) {
		if (mType != PIE) return mSeries[i];
		double total = pieTotal();
		// For values 30, 10 and -5 the total is 40, giving "(75%)", "(25%)" and "(0%)"; a zero
		// total gives 0% for every slice.
		return mSeries[i] + " (" + Utils.formatQuantity(total > 0 ? 100 * Math.max(0, mValues[0][i]) / total : 0) + "%)";
	}

	/**
	 * Lays the entries out in rows below area; draws them only when a canvas is given. Returns the
	 * height they take.
	 */
	private float drawLegend(Canvas canvas, RectF area, float line) {
		float box = line * 0.7f;
		float x = area.left;
		float y = area.bottom + line * 0.5f;
		mPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < mSeries.length; i++) {
			String text = legendText(i);
			// Width of one entry: the box, a half-box gap, the text and one line of spacing before
			// the next entry.
			float w = box * 1.5f + mPaint.measureText(text) + line;
			// An entry moves to a new row only when it is not the first in its row, so an entry
			// wider than the area stays alone on its row and runs past the edge.
			if (x > area.left && x + w > area.right) {
				x = area.left;
				y += line;
			}
			if (canvas != null) {
				mPaint.setColor(COLORS[i % COLORS.length]);
				canvas.drawRect(x, y - box / 2, x + box, y + box / 2, mPaint);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(text, x + box * 1.5f, y + line * 0.3f, mPaint);
			}
			x += w;
		}
		// With one row this gives 0.5 line + 0.5 line = 1 line; each further row adds one line.
		return mSeries.length == 0 ? 0 : y - area.bottom + line * 0.5f;
	}

	private void drawPie(Canvas canvas, RectF area) {
		double total = pieTotal();
		if (total <= 0) return;
		// The circle is as large as the shorter side allows and sits in the centre; it starts at
		// -90 degrees, the top, and Android sweeps clockwise.
		float r = Math.min(area.width(), area.height()) / 2;
		RectF oval = new RectF(area.centerX() - r, area.centerY() - r, area.centerX() + r, area.centerY() + r);
		float start = -90;
		for (int i = 0; i < mValues[0].length; i++) {
			// A negative value sweeps 0 but still uses its colour index, so the colours keep
			// matching the legend.
			float sweep = (float) (360 * Math.max(0, mValues[0][i]) / total);
			mPaint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, mPaint);
			start += sweep;
		}
	}

	private void drawAxes(Canvas canvas, RectF area, float line, float dp) {
		int n = mLabels.length;
		// Starting both at 0 keeps zero inside the range. For values 5 to 20 the ticks are 0, 5,
		// 10, 15 and 20.
		double min = 0, max = 0;
		for (double[] series : mValues) {
			for (double v : series) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		// All zeros or no values would make the range 0 and break the divisions below; 0..1 is
		// used instead.
		if (max == min) max = min + 1;

		// Value axis: its label turned upright at the left edge, then five tick labels.
		String[] ticks = new String[5];
		float tickWidth = 0;
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = Utils.formatQuantity(min + (max - min) * i / 4);
			tickWidth = Math.max(tickWidth, mPaint.measureText(ticks[i]));
		}
		// Room on the left for the widest tick, a 4dp gap and one line for the turned value axis
		// label.
		float left = area.left + tickWidth + 4 * dp + (mValueAxisLabel != null ? line : 0);
		float bottom = area.bottom - (mCategoryAxisLabel != null ? line : 0);

		// Category labels go flat when they fit their slot, else upright and shortened.
		float slot = (area.right - left) / Math.max(1, n);
		float labelWidth = 0;
		for (String label : mLabels) labelWidth = Math.max(labelWidth, mPaint.measureText(String.valueOf(label)));
		boolean upright = labelWidth > slot;
		// Example: a 150px label in an 80px slot with a 600px tall area is drawn upright in 150px;
		// the height it takes is capped at a third of the area.
		float labelSpace = upright ? Math.min(labelWidth, area.height() / 3) : 0;
		bottom -= (upright ? labelSpace : 0) + line * 1.3f;
		float top = area.top + line / 2;

		mPaint.setColor(Color.BLACK);
		if (mValueAxisLabel != null) {
			canvas.save();
			// Turned -90 degrees around its anchor, the label reads bottom to top, centred on the
			// middle of the plot.
			canvas.rotate(-90, area.left + line * 0.8f, (top + bottom) / 2);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mValueAxisLabel, area.left + line * 0.8f, (top + bottom) / 2, mPaint);
			canvas.restore();
		}
		if (mCategoryAxisLabel != null) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mCategoryAxisLabel, (left + area.right) / 2, area.bottom - line * 0.2f, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < ticks.length; i++) {
			float y = bottom - (bottom - top) * i / 4;
			mPaint.setColor(Color.BLACK);
			canvas.drawText(ticks[i], left - 4 * dp, y + line * 0.3f, mPaint);
			mPaint.setColor(Color.LTGRAY);
			canvas.drawLine(left, y, area.right, y, mPaint);
		}
		mPaint.setColor(Color.BLACK);
		for (int i = 0; i < n; i++) {
			float x = left + slot * (i + 0.5f);
			String label = String.valueOf(mLabels[i]);
			if (upright) {
				// The label is cut to the reserved height. Right-aligned after the turn, it ends
				// just below the axis and runs downward.
				label = TextUtils.ellipsize(label, mPaint, labelSpace, TextUtils.TruncateAt.END).toString();
				canvas.save();
				canvas.rotate(-90, x, bottom + 4 * dp);
				mPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, x, bottom + 4 * dp + line * 0.3f, mPaint);
				canvas.restore();
			} else {
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, x, bottom + line, mPaint);
			}
		}

		// The y of value 0; it always lies inside the plot because the range includes 0.
		float zero = (float) (bottom - (bottom - top) * (0 - min) / (max - min));
		for (int s = 0; s < mValues.length; s++) {
			mPaint.setColor(COLORS[s % COLORS.length]);
			Path path = new Path();
			// Stops at the shorter of the labels and the row, so a row of a different length is
			// not overrun.
			for (int i = 0; i < n && i < mValues[s].length; i++) {
				float x = left + slot * (i + 0.5f);
				float y = (float) (bottom - (bottom - top) * (mValues[s][i] - min) / (max - min));
				if (mType == BAR) {
					// The bar is 60% of its slot. Because of min and max, a negative value hangs
					// down from the zero line.
					canvas.drawRect(x - slot * 0.3f, Math.min(y, zero), x + slot * 0.3f, Math.max(y, zero), mPaint);
				} else {
					canvas.drawCircle(x, y, 3 * dp, mPaint);
					if (i == 0) path.moveTo(x, y);
					else path.lineTo(x, y);
				}
			}
			if (mType == LINE) {
				// The shared paint goes back to a 1dp stroke and FILL afterwards, because dots,
				// bars and text fill and the next onDraw expects that.
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2 * dp);
				canvas.drawPath(path, mPaint);
				mPaint.setStrokeWidth(dp);
				mPaint.setStyle(Paint.Style.FILL);
			}
		}
		mPaint.setColor(Color.BLACK);
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, zero, area.right, zero, mPaint);
	}
}
