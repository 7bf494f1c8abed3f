/*
 * Runs the first-launch guide: four full-screen images in a ViewPager, a row of dots, and a
 * separate highlight dot that slides as the pages scroll. onCreate sizes the dots from the screen
 * width, builds every page view up front, and registers this class as the page, touch and click
 * listener. The button on the last page, or a long left swipe there, leaves the guide. It opens
 * ShengxianListActivity when no "zitidian_id" is stored, otherwise MainActivity, and records
 * "has_finished_guide".
 */
package com.galsavan.cc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.classify.ShengxianListActivity;
import com.galsavan.utils.ReadBitMapUtils;
import com.galsavan.utils.SpUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description:新手引导页面
 */
public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, View.OnTouchListener {

	@ViewInject(R.id.bt_to_main)
	private Button bt_to_main;

	/**
	 * The image count sets the number of pages and dots, and the last index is where the exit
	 * button appears.
	 */
	private int[] imgs = new int[] { R.drawable.welcome01,
			R.drawable.welcome02, R.drawable.welcome03, R.drawable.welcome04 };

	private List<ImageView> list;

	@ViewInject(R.id.vp_guide)
	private ViewPager vp;

	@ViewInject(R.id.ll_point)
	private LinearLayout ll_point;

	@ViewInject(R.id.blue_point)
	private View blue_point;

	private LinearLayout.LayoutParams params;

	private RelativeLayout.LayoutParams params_blue;

	private int width;

	private ImageView iv;
	private View child;

	private MyAdapter adapter;

	/**
	 * Down-point coordinates saved by onTouch and compared against the up point of the same
	 * gesture.
	 */
	private float tempX_1;
	private float tempY_1;
	private float tempX_2;
	private float tempY_2;

	private int currentItem;

	private int width_w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewUtils.inject(this);

		list = new ArrayList<ImageView>();

		width_w = getWindowManager().getDefaultDisplay().getWidth();
		// Dot size is 25 px scaled by width/720, rounded to one decimal with a US locale so
		// parseDouble gets a dot separator. Example: 1080 px gives "1.5" and 37 px; 480 px gives
		// "0.7" and 17 px.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		String x = df.format((double) width_w / 720);
		double y = Double.parseDouble(x);
		int point_w = (int) (25 * y);

		// 动态设置浅蓝色点的大小
		params_blue = new android.widget.RelativeLayout.LayoutParams(point_w,
				point_w);
		blue_point.setLayoutParams(params_blue);
		// 初始化布局参数，主要用来在代码中设置离左边的距离
		params = new LinearLayout.LayoutParams(point_w, point_w);
		// A right margin equal to the dot size keeps dots one dot-width apart; onPageScrolled
		// relies on this spacing.
		params.rightMargin = point_w;

		// 清空已有的小圆点
		ll_point.removeAllViews();

		for (int i = 0; i < imgs.length; i++) {
			iv = new ImageView(this);
			child = new View(this);

			// Each of the four pages gets its own background color behind its image.
			if (i == 0) {
				iv.setBackgroundColor(getResources()
						.getColor(R.color.splash1));
			} else if (i == 1) {
				iv.setBackgroundColor(getResources()
						.getColor(R.color.splash2));
			} else if (i == 2) {
				iv.setBackgroundColor(getResources()
						.getColor(R.color.splash3));
			} else if (i == 3) {
				iv.setBackgroundColor(getResources()
						.getColor(R.color.splash4));
			}
			iv.setImageBitmap(ReadBitMapUtils.readBitMap(this, imgs[i]));

			// 初始化小圆点
			child.setBackgroundResource(R.drawable.blue_white_point);

			// Every dot shares this one params object, so all dots share the same size and
			// spacing.
			ll_point.addView(child, params);

			list.add(iv);
		}

		adapter = new MyAdapter();

		// 设置数据
		vp.setAdapter(adapter);

		vp.setOnPageChangeListener(this);

		// 设置触摸事件的实现
		vp.setOnTouchListener(this);

		// 设置点击事件的实现
		bt_to_main.setOnClickListener(this);

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt ImageViews from list, added to and removed from the pager by
			// position rather than created here.
			View view = list.get(position);
			vp.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = list.get(position);
			vp.removeView(view);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// One page step moves the highlight by one dot width plus margin. Example: with 37 px
		// dots, halfway from page 1 to 2 gives (1 + 0.5) × 74 = 111 px of left margin.
		width = ll_point.getChildAt(0).getWidth() + params.rightMargin;

		params_blue.leftMargin = (int) ((position + positionOffset) * width);
		blue_point.setLayoutParams(params_blue);
	}

	@Override
	public void onPageSelected(int position) {
		// The exit button is visible only on the last page.
		if (position == imgs.length - 1) {
			bt_to_main.setVisibility(View.VISIBLE);
		} else {
			bt_to_main.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View arg0) {
		if (TextUtils.isEmpty(SpUtils.getString(this, "zitidian_id", ""))) {
			startActivity(new Intent(this, ShengxianListActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Marks the guide as completed before finishing.
		SpUtils.putBoolean(this, "has_finished_guide", true);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		currentItem = vp.getCurrentItem();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tempX_1 = x;
			tempY_1 = y;

			break;

		case MotionEvent.ACTION_UP:
			tempX_2 = x;
			tempY_2 = y;

			// A down point with x or y exactly 0 skips the swipe check.
			if (tempX_1 != 0 && tempY_1 != 0) {
				// A leftward swipe longer than a third of the screen width (integer division, 360
				// px on a 1080 px screen) on page index 3, the last of the four, leaves the guide
				// the same way the button does.
				if (tempX_1 - tempX_2 > width_w / 3) {
					if (currentItem == 3) {
						if (TextUtils.isEmpty(SpUtils.getString(this, "zitidian_id", ""))) {
							startActivity(new Intent(this, ShengxianListActivity.class));
						} else {
							startActivity(new Intent(this, MainActivity.class));
						}
						SpUtils.putBoolean(this, "has_finished_guide", true);
						finish();
					}
				}
			}

			break;

		default:
			break;
		}

		// Returning false lets the ViewPager still process the touch and scroll.
		return false;
	}
}
