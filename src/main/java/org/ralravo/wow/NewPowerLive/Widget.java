package org.ralravo.wow.NewPowerLive;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Declares listener interfaces for flings up, down, left and right and for refresh, and requires
 * implementers to expose their Android Context through getContext.
 */
public interface Widget {

	// 滑动手势到达动作触发监听
	public static interface OnGestureListener {
		public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	// 刷新监听
	public static interface OnRefreshListener {
		public void onRefresh();
	}
	
	public Context getContext();
}
