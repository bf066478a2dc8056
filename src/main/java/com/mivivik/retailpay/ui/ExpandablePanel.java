/*
 * Collapses or expands a content child when its handle child is tapped. Both are named by required
 * XML attributes and looked up once inflation finishes. onMeasure records the height the content
 * wants with no limit, and each tap animates the content's layout height between mCollapsedHeight
 * and that value. The OnExpandListener is told at the start of each animation. The default
 * listener swaps an arrow image inside the handle. collapseImm and refresh set the height directly
 * without animating.
 */
package com.mivivik.retailpay.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivik.retailpay.R;

/**
 * A simple view that has a handle and some content. The handle can be tapped, which will cause the content to either slide out and
 * become visible, or to slide back into the view.
 */
public class ExpandablePanel extends LinearLayout {

	/**
	 * Static, so it applies to every panel. It is read when each panel's fields initialise and
	 * again in onFinishInflate.
	 */
	public static boolean defaultExpanded = false;

	private View mHandle;
	private View mContent;

	private boolean mExpanded = defaultExpanded;
	private int mCollapsedHeight = 0;
	/**
	 * Full natural height of the content, updated on every onMeasure and by refresh when expanded.
	 */
	private int mContentHeight = 0;
	private int mAnimationDuration = 0;
	private Animation mAnimation;

	private final int mHandleId;
	private final int mContentId;

	private OnExpandListener mListener = new DefaultOnExpandListener();

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
		// attribute indices: 0 handle, 1 content, 2 collapsed height, 3 animation duration
		mCollapsedHeight = (int) a.getDimension(R.styleable.ExpandablePanel_collapsedHeight, 0.0f);
		// Defaults to 500 ms when the attribute is absent.
		mAnimationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);
		int handleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
		if (handleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer "
					+ "to a valid child.");
		}
		int contentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer "
					+ "to a valid child.");
		}
		mHandleId = handleId;
		mContentId = contentId;
		a.recycle();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setExpanded(boolean expanded) {

	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	public void setCollapsedHeight(int collapsedHeight) {
		mCollapsedHeight = collapsedHeight;
	}

	public void setAnimationDuration(int animationDuration) {
		mAnimationDuration = animationDuration;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute is must refer to an"
					+ " existing child.");
		}
		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException("The content attribute must refer to an"
					+ " existing child.");
		}
		// Panels that start collapsed shrink the content to mCollapsedHeight. Otherwise the
		// content keeps its layout height from XML.
		if (!defaultExpanded) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			lp.height = mCollapsedHeight;
			mContent.setLayoutParams(lp);
		}
		if (mHandle != null) {
			mHandle.setOnClickListener(new PanelToggler());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// First, measure how high content wants to be
		mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		mContentHeight = mContent.getMeasuredHeight();
		// Then let the usual thing happen
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Collapses without animation and without calling mListener. Any running animation is
	 * cancelled first so it cannot overwrite the height afterwards.
	 */
	public void collapseImm() {
		if (mAnimation != null) mAnimation.cancel();
		mExpanded = false;
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mCollapsedHeight;
		mContent.setLayoutParams(lp);
		mContent.requestLayout();
		invalidate();
		mContent.invalidate();
	}

	public void refresh() {
		if (mExpanded) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// A measure spec of 0 means UNSPECIFIED with size 0, so the content reports its full
			// wanted height. That value becomes both the stored and the applied height.
			mContent.measure(0, 0);
			mContentHeight = mContent.getMeasuredHeight();
			lp.height = mContentHeight;
			mContent.setLayoutParams(lp);
			mContent.requestLayout();
			invalidate();
			mContent.invalidate();
		}
	}

	private class PanelToggler implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancelling lets a tap during an animation start a new one immediately.
			if (mAnimation != null) mAnimation.cancel();
			if (mExpanded) {
				mAnimation = new ExpandAnimation(mContentHeight, mCollapsedHeight);
				mListener.onCollapse(mHandle, mContent);
			} else {
				mAnimation = new ExpandAnimation(mCollapsedHeight, mContentHeight);
				mListener.onExpand(mHandle, mContent);
			}
			mAnimation.setDuration(mAnimationDuration);
			// Moves a zero height, as with mCollapsedHeight 0, to 1 pixel and requests layout
			// before the animation starts.
			if (mContent.getLayoutParams().height == 0) {
				ViewGroup.LayoutParams lp = mContent.getLayoutParams();
				lp.height = 1;
				mContent.setLayoutParams(lp);
				mContent.requestLayout();
			}
			mContent.startAnimation(mAnimation);
			// Flipped at the start, not at the end of the animation. For example, tapping again
			// halfway through expanding from 0 to 300 starts ExpandAnimation(300, 0), which jumps
			// to 300 and then shrinks.
			mExpanded = !mExpanded;
		}

	}

	private class ExpandAnimation extends Animation {

		private final int mStartHeight;
		private final int mDeltaHeight;

		public ExpandAnimation(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// Interpolates linearly in pixels. Start 40, end 240 and time 0.5 give 40 + 200 × 0.5
			// = 140; when collapsing, the delta is negative.
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	private class DefaultOnExpandListener implements OnExpandListener {

		@Override
		public void onCollapse(View handle, View content) {
			// Looks in mHandle rather than the handle argument. A handle without a collapseArrow
			// image is left unchanged.
			ImageView iv = (ImageView) mHandle.findViewById(R.id.collapseArrow);
			if (iv != null) iv.setImageResource(R.drawable.colapsed);
		}

		@Override
		public void onExpand(View handle, View content) {
			ImageView iv = (ImageView) mHandle.findViewById(R.id.collapseArrow);
			if (iv != null) iv.setImageResource(R.drawable.expanded);
		}

	}

	public interface OnExpandListener {

		public void onCollapse(View handle, View content);

		public void onExpand(View handle, View content);
	}
}
