/*
 * A ListView with a pull-to-refresh header: the header is inflated once and hidden by a negative
 * top padding equal to its measured height. While the list is at its top and not refreshing,
 * dragging lowers the header by a third of the finger distance. Once the header is fully shown,
 * the state becomes release-to-refresh and the arrow flips. Lifting in that state shows the whole
 * header, sets the refreshing state and calls onLoadNewData. The caller must then call hideHeader,
 * because pulls are ignored until the state leaves refreshing.
 */
package com.galsavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavan.cc.R;
import com.galsavan.utils.MyLog;

import java.text.SimpleDateFormat;

public class MyRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "MyListView";
	private View header;
	private TextView tv_state;
	private TextView tv_time;
	private ProgressBar pb;
	private ImageView iv_arrow;
	private HeaderState state = HeaderState.PULL_DOWN_REFRESH;
	/**
	 * Measured header height; its negative is the top padding that hides the header.
	 */
	private int height;
	/**
	 * Y position of the last ACTION_DOWN, the base for the drag distance.
	 */
	private int startY;
	/**
	 * Reported by onScroll and reset on ACTION_UP; the header only moves when this is 0.
	 */
	private int firstVisibleItem;
	private OnListViewLoadDataListener onListViewLoadDataListener;

	public void setOnListViewLoadDataListener(
			OnListViewLoadDataListener onListViewLoadDataListener) {
		this.onListViewLoadDataListener = onListViewLoadDataListener;
	}

	public MyRefreshListView(Context context) {
		// Both constructors build the header, so hideHeader works with either one.
		super(context);
		initHead();
		setOnScrollListener(this);// 滚动监听
	}

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHead();
		setOnScrollListener(this);// 滚动监听
	}

	/**
	 * 初始化头部视图
	 */
	private void initHead() {
		header = View.inflate(getContext(), R.layout.header, null);
		iv_arrow = (ImageView) header.findViewById(R.id.iv_arrow);
		pb = (ProgressBar) header.findViewById(R.id.pb);
		tv_state = (TextView) header.findViewById(R.id.tv_state);
		tv_time = (TextView) header.findViewById(R.id.tv_time);

		pb.setVisibility(View.INVISIBLE);
		this.addHeaderView(header);
		// Measuring with 0 specs (UNSPECIFIED) gives a size before layout, when getHeight would
		// still be 0.
		header.measure(0, 0);
		height = header.getMeasuredHeight();
		header.setPadding(0, -height, 0, 0);// 从上面收起来
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			// 飞速滚动
			break;
		case SCROLL_STATE_IDLE:
			// 空闲状态
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			// 触摸滚动状态
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}


	@SuppressWarnings("unused")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (firstVisibleItem == 0 && state != HeaderState.REFRESHING) {
				// 如果状态不是刷新状态、并且listview已经滑动到了顶部
				int moveY = (int) ev.getY();
				int disY = moveY - startY;// 偏移量
				// Example with height 150: a 300 px drag gives -150 + 100 = -50, so the header is
				// still partly hidden; a 480 px drag gives -150 + 160 = 10, which is above 0 and
				// switches to release.
				int top = -height + disY / 3;
				
				// Each branch runs only from the opposite state, so the arrow animates once per
				// crossing of top 0 and not on every move.
				if (top > 0 && state == HeaderState.PULL_DOWN_REFRESH) {
					// 由下拉刷新改为释放刷新
					state = HeaderState.RELEASE_REFRESH;
					// 刷新当前的状态
					tv_state.setText(stateInfos[1]);
					RotateAnimation animation = getRotateAnimation1();
					iv_arrow.startAnimation(animation);

				} else if (top <= 0 && state == HeaderState.RELEASE_REFRESH) {
					// 由释放刷新改为下拉刷新
					state = HeaderState.PULL_DOWN_REFRESH;
					// 刷新当前的状态
					tv_state.setText(stateInfos[0]);
					RotateAnimation animation = getRotateAnimation2();
					iv_arrow.startAnimation(animation);
				}

				header.setPadding(0, top, 0, 0);// 设置偏移量
			}
			break;
		case MotionEvent.ACTION_UP:
			// Positions 0 to 4 count as the top, so the next drag can move the header even before
			// onScroll reports 0.
			firstVisibleItem=getFirstVisiblePosition()<5?0:getFirstVisiblePosition();
			MyLog.i(TAG, "firstVisibleItem:"+firstVisibleItem);
			// A pull that never got past top 0 collapses the header again.
			if (state == HeaderState.PULL_DOWN_REFRESH) {
				// 继续恢复
				header.setPadding(0, -height, 0, 0);
				
			} else if (state == HeaderState.RELEASE_REFRESH) {
				// 完全显示
				header.setPadding(0, 0, 0, 0);
				state = HeaderState.REFRESHING;
				iv_arrow.clearAnimation();
				iv_arrow.setVisibility(View.INVISIBLE);
				pb.setVisibility(View.VISIBLE);
				tv_state.setText(stateInfos[2]);
				// With no listener the header stays in the refreshing state until hideHeader is
				// called.
				if (onListViewLoadDataListener != null) {
					onListViewLoadDataListener.onLoadNewData();
				}
			}

			break;

		default:
			break;
		}
		// The event always reaches ListView as well, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	private String[] stateInfos = { "下拉刷新", "释放刷新", "正在刷新" };

	/**
	 * Turns the arrow half a turn about its center; fillAfter keeps it turned once the animation
	 * ends.
	 */
	private RotateAnimation getRotateAnimation1() {
		RotateAnimation rotateAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(300);
		return rotateAnimation;
	}

	/**
	 * Starts where the first animation stopped and turns the arrow back upright.
	 */
	private RotateAnimation getRotateAnimation2() {
		RotateAnimation rotateAnimation = new RotateAnimation(-180, -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(300);
		return rotateAnimation;
	}

	enum HeaderState {
		PULL_DOWN_REFRESH, RELEASE_REFRESH, REFRESHING

	}

	/**
	 * Puts back the pull state, arrow and text, stamps the refresh time and hides the header
	 * again.
	 */
	public void hideHeader() {
		state = HeaderState.PULL_DOWN_REFRESH;
		pb.setVisibility(View.INVISIBLE);
		iv_arrow.setVisibility(View.VISIBLE);
		tv_state.setText(stateInfos[0]);
		long currentTimeMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		String formatTimeString = sdf.format(currentTimeMillis);
		tv_time.setText("上次刷新:" + formatTimeString);
		header.setPadding(0, -height, 0, 0);
	}

	public interface OnListViewLoadDataListener {
		public void onLoadNewData();// 加载更新数据
		
		public void onLoadMoreData();//加载更多数据
	}
}
