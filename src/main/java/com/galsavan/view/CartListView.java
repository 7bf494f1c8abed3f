/*
 * ListView meant to sit inside a scrolling parent: it measures itself tall enough to lay out every
 * row instead of scrolling its own content.
 */
package com.galsavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView，展开到全部高度，不自己滚动
 */
public class CartListView extends ListView {

	public CartListView(Context context) {
		super(context);
	}

	public CartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge height lets the list grow to fit all rows. The shift keeps the size
		// within MeasureSpec's 30 size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
