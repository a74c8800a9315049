package com.quadera.quadera.tallyutil;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that survives the "pointer index out of range" thrown while zooming a PhotoView
 * inside it.
 */
public class HackyPhotoViewDrawerLayout extends DrawerLayout {

	public HackyPhotoViewDrawerLayout(Context context) {
		super(context);
	}

	public HackyPhotoViewDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only IllegalArgumentException is swallowed. Returning false leaves the event to the
		// children, so the zoom gesture goes on.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
