/*
 * A ListView that can be dragged down past its first item, moving its content by half of the
 * finger travel, and that broadcasts the action "pull_to_refresh_data" when such a drag ends.
 * dispatchTouchEvent passes every event to gestureDetector, whose onScroll returns true only while
 * it is moving the content. That return value becomes outBound, and an up or cancel event that
 * arrives while outBound is true sends the broadcast.
 */
package com.galsavan.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.galsavan.utils.MyLog;

public class MyListView extends ListView {
	private boolean outBound = false;
	private Context context;
	private static final String TAG = "wljie";
	private int firstOut;//first touch position
	private int distance;//distance of Y

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		MyLog.d(TAG, "IN 2" );
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		MyLog.d(TAG, "IN 1" );
	}

	public MyListView(Context context) {
		super(context);
		this.context = context;
		MyLog.d(TAG, "IN 3" );
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		MyLog.d(TAG, "dispatchTouchEvent");
		int act = ev.getAction();
		// outBound still holds the result of the previous event here, because the detector updates
		// it only on the next lines.
		if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && outBound) {
			outBound = false;
			Intent intent = new Intent();
			intent.setAction("pull_to_refresh_data");
			context.sendBroadcast(intent);
		}
		// onDown returns false, so outBound is false at the start of each new gesture.
		if(!gestureDetector.onTouchEvent(ev)){
			outBound = false;
		}else{
			outBound = true;
		}
		Rect rect = new Rect();
		getLocalVisibleRect(rect);
		// Slides the view from minus the top of its visible rectangle back to its place over 10
		// seconds.
		TranslateAnimation am = new TranslateAnimation(0, 0, - rect.top, 0);
		am.setDuration(10000);
		startAnimation(am);
		// Runs after the detector, so any offset set by onScroll during this event is reset to 0.
		scrollTo(0, 0);
		return super.dispatchTouchEvent(ev);
	}

	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {
			MyLog.d(TAG, "ENTER onscroll");
			boolean moved = false;
			int firstVisibleItemIndex = getFirstVisiblePosition();
			int lastItemIndex = getLastVisiblePosition();
			int itemCount = getCount();

			// Once out of bounds, when the first visible item is not item 0 and the last visible
			// item is not the final one, the content snaps back to 0.
			if(outBound && firstVisibleItemIndex != 0 && lastItemIndex !=(itemCount-1)){
				scrollTo(0, 0);
			}else{
				View firstView = getChildAt(0);
				if (!outBound) {
					// firstOut is updated only while not out of bounds, so it keeps the raw Y at
					// which the pull began.
					firstOut = (int) e2.getRawY();
				}
				if (firstView != null) {
					// A pull starts only when item 0 is at the very top and the finger is moving
					// down (distanceY below 0).
					if (outBound || (  firstVisibleItemIndex== 0 && firstView.getTop() == 0 && distanceY < 0  )) {//dip down
						// Example: firstOut 300 and the finger at 400 give distance -100, and
						// scrollTo(0, -50) moves the content 50 px down.
						distance = firstOut - (int) e2.getRawY();
						scrollTo(0, distance / 2);
						moved = true;
					}
				}
			}

			return moved;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
}
