/*
 * A ViewPager whose swiping setSwiped can turn off. While it is off, the pager never takes touches
 * from its children and swallows its own touch events, so the page stays put.
 */
package org.ralravo.wow.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizonsMenusViewPager extends ViewPager {
	public HorizonsMenusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizonsMenusViewPager(Context context) {
		this(context, null);
	}

	private boolean mSwiped = true;

	public void setSwiped(boolean swiped) {
		mSwiped = swiped;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSwiped ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true marks the event as handled without any paging taking place.
		return mSwiped ? super.onTouchEvent(ev) : true;
	}

}
