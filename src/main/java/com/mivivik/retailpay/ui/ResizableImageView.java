package com.mivivik.retailpay.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, with keepAspect on, takes the width it is given and a height that keeps the
 * drawable's proportions, so a chart bitmap is shown whole at full width.
 */
public class ResizableImageView extends ImageView {

	private boolean mKeepAspect;

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeepAspect(boolean keepAspect) {
		mKeepAspect = keepAspect;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (mKeepAspect && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
