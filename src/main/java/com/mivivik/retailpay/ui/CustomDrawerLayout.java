package com.mivivik.retailpay.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A DrawerLayout whose drawer can stay pinned open beside the content. A plain DrawerLayout with an
 * open drawer takes every touch outside the drawer (to close it), which would leave the content
 * dead; once a drawer view is registered here, touches right of it go to the content instead.
 */
public class CustomDrawerLayout extends DrawerLayout {

	private View mDrawerView;

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawerViewWithoutIntercepting(View drawerView) {
		mDrawerView = drawerView;
	}

	private boolean isOutsideDrawer(MotionEvent ev) {
		return mDrawerView != null && ev.getX() >= mDrawerView.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !isOutsideDrawer(ev) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !isOutsideDrawer(ev) && super.onTouchEvent(ev);
	}
}
