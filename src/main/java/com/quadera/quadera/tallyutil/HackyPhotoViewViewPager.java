package com.quadera.quadera.tallyutil;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that survives the "pointer index out of range" thrown while zooming a PhotoView on
 * one of its pages.
 */
public class HackyPhotoViewViewPager extends ViewPager {

	public HackyPhotoViewViewPager(Context context) {
		super(context);
	}

	public HackyPhotoViewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only IllegalArgumentException is swallowed. Returning false leaves the event to the
		// page, so the zoom gesture goes on.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
