/*
 * Shows the user's reviews as a paged list, filtered by score and by personType. Filter and tab
 * clicks reset the page to 1, clear totalList and call getReview. Scrolling to the bottom
 * increments currentPage and calls getReview for the next page. Each response is parsed with Gson
 * and appended to totalList, which ReviewAdapter renders row by row. requestGeneration ties each
 * callback to the reset that issued it, so late responses from an earlier filter are dropped.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.Review;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**  
 * 
 * 描述    我的评价界面
 */
public class ReviewActivity extends Activity {

	/**
	 * One parser is shared by every page response.
	 */
	private Gson gson;
	private final String TAG = "review";
	@ViewInject(R.id.listview_me_review)
	private ListView listview_me_review;

	private int goodsScore = 0;// 评价等级筛选字段
	private int currentPage = 1;// 分页的页码
	private int personType = 0;// 区分是买家评价还是卖家评价

	/**
	 * Slots 1 through 6 hold the six score buttons, while slot 0 and slots 7 to 9 stay null, so
	 * makePressed only accepts indexes 1 to 6.
	 */
	private Button[] buttons;
	@ViewInject(R.id.button_me_review_1)
	private View button_me_review_1;
	@ViewInject(R.id.button_me_review_2)
	private View button_me_review_2;
	@ViewInject(R.id.button_me_review_3)
	private View button_me_review_3;
	@ViewInject(R.id.button_me_review_4)
	private View button_me_review_4;
	@ViewInject(R.id.button_me_review_5)
	private View button_me_review_5;
	@ViewInject(R.id.button_me_review_6)
	private View button_me_review_6;
	@ViewInject(R.id.button_me_review_me)
	private Button button_me_review_me;
	@ViewInject(R.id.button_me_review_shop)
	private Button button_me_review_shop;

	private BitmapUtils bitmapUtils;

	@ViewInject(R.id.me_review_back)
	private View me_review_back;

	/**
	 * Holds the rows from every page loaded since the last reset. The adapter reads this list
	 * directly, so a filter change replaces the list by clearing it and loading page 1.
	 */
	private List<Review.LinkedList> totalList;
	private ReviewAdapter reviewAdapter;
	/**
	 * A response is applied only if this value still equals the one captured when its request was
	 * sent.
	 */
	private int requestGeneration = 0;// 每次从第一页重新加载时递增

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_review);
		// Injection fills the annotated view fields, so it must run before the casts below; before
		// it those fields are null.
		ViewUtils.inject(this);

		buttons = new Button[10];
		// The six filter views are injected as View and cast here so makePressed can set their
		// backgrounds and text colours.
		buttons[1] = (Button) button_me_review_1;
		buttons[2] = (Button) button_me_review_2;
		buttons[3] = (Button) button_me_review_3;
		buttons[4] = (Button) button_me_review_4;
		buttons[5] = (Button) button_me_review_5;
		buttons[6] = (Button) button_me_review_6;
		// Highlights the first button, which matches the initial goodsScore of 0.
		makePressed(1);

		gson = new Gson();
		totalList = new ArrayList<Review.LinkedList>();
		bitmapUtils = new BitmapUtils(getApplicationContext());

		// The adapter is created here but not attached; onSuccess attaches it when page 1 arrives.
		reviewAdapter = new ReviewAdapter();
		listview_me_review.setOnScrollListener(new myOnScrollListener());

		// Loads page 1 with goodsScore 0 and personType 0, the same values the fields start with.
		getReview(0, 1, personType);

	}

	@OnClick({ R.id.me_review_back, R.id.button_me_review_1,
			R.id.button_me_review_2, R.id.button_me_review_3,
			R.id.button_me_review_4, R.id.button_me_review_5,
			R.id.button_me_review_6, R.id.button_me_review_me,
			R.id.button_me_review_shop })
	public void meReviewOnClick(View view) {
		// Each filter branch sets currentPage to 1 and clears totalList before calling getReview.
		// The request then starts a new generation, so results from the old filter are not
		// appended.
		switch (view.getId()) {
		case R.id.me_review_back:
			this.finish();
			break;
		// Both tab buttons set personType, reset the score filter to 0 and the highlight to button
		// 1, then swap the left and right tab backgrounds and text colours.
		case R.id.button_me_review_me:
			makePressed(1);
			personType = 0;
			currentPage = 1;
			goodsScore = 0;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			button_me_review_me
					.setBackgroundResource(R.drawable.me_select_left_pressed);
			button_me_review_me.setTextColor(0xffbd2013);
			button_me_review_shop
					.setBackgroundResource(R.drawable.me_select_right_unpressed);
			button_me_review_shop.setTextColor(0xffffffff);
			break;
		case R.id.button_me_review_shop:
			makePressed(1);
			personType = 1;
			currentPage = 1;
			goodsScore = 0;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			button_me_review_me
					.setBackgroundResource(R.drawable.me_select_left_unpressed);
			button_me_review_me.setTextColor(0xffffffff);
			button_me_review_shop
					.setBackgroundResource(R.drawable.me_select_right_pressed);
			button_me_review_shop.setTextColor(0xffbd2013);
			break;
		case R.id.button_me_review_1:
			makePressed(1);
			goodsScore = 0;
			currentPage = 1;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			break;
		// Buttons 2 through 6 send scores in descending order: button 2 sends goodsScore 5, button
		// 3 sends 4, down to button 6 sending 1. Button 1 sends 0.
		case R.id.button_me_review_2:
			makePressed(2);
			goodsScore = 5;
			currentPage = 1;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			break;
		case R.id.button_me_review_3:
			makePressed(3);
			goodsScore = 4;
			currentPage = 1;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			break;
		case R.id.button_me_review_4:
			makePressed(4);
			goodsScore = 3;
			currentPage = 1;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			break;
		case R.id.button_me_review_5:
			makePressed(5);
			goodsScore = 2;
			currentPage = 1;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			break;
		case R.id.button_me_review_6:
			makePressed(6);
			goodsScore = 1;
			currentPage = 1;
			totalList.clear();
			getReview(goodsScore, currentPage, personType);
			break;

		default:
			break;
		}
	}

	/**
	 * 恢复按钮的未选中，并选中第i个按钮
	 * 
	 * @param i
	 */
	public void makePressed(int i) {

		// All six buttons get the unpressed look first, then button i gets the pressed look, so
		// exactly one is highlighted.
		for (int j = 1; j < 7; j++) {
			buttons[j].setBackgroundResource(R.drawable.me_order_button_unpressed);
			buttons[j].setTextColor(0xffbd2013);
		}
		buttons[i].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[i].setTextColor(0xffffffff);
	}

	/**
	 * 查询评论
	 * 
	 * @param goodsScore
	 * @param currentPage
	 * @param personType
	 */
	public void getReview(int goodsScore, int currentPage, int personType) {
		// Only a page-1 request starts a new generation. Later pages reuse the current one, so
		// they stay valid until the next reset.
		if (currentPage == 1) {
			requestGeneration++;
		}
		final int generation = requestGeneration;
		HttpUtils httpUtils = new HttpUtils();
		// Attaches the cookies held in MyCookieStore to this request.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsScore", goodsScore + "");
		params.addBodyParameter("currentPage", currentPage + "");
		params.addBodyParameter("personType", personType + "");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/evaluate/list", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, "评价返回失败" + msg);
						// Inside the callbacks, currentPage is the page this request asked for,
						// not the field. A failed later page rolls the field back by one, so the
						// next scroll to the bottom asks for the same page again. For example, a
						// failed page 3 moves the field from 3 to 2, and the next scroll requests
						// 3 again. Page 1 and older generations leave the field alone.
						if (currentPage > 1 && generation == requestGeneration) {
							ReviewActivity.this.currentPage--;
						}
						ToastUtils.showToast(getApplicationContext(),
								"网络异常，请返回重试", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Drops a response from an older generation, for example page 2 of the
						// score-5 filter arriving after the user switched to score 4.
						if (generation != requestGeneration) {
							return;
						}
						MyLog.i(TAG, "评价返回" + responseInfo.result);
						// A body that does not parse, or lacks data or linkedList, throws inside
						// this block and is caught, leaving totalList unchanged. The adapter steps
						// below still run.
						try {
							Review review = gson.fromJson(responseInfo.result,
									Review.class);
							int status = review.status;
							List<Review.LinkedList> list = review.data.linkedList;
							for (int i = 0; i < list.size(); i++) {
								totalList.add(list.get(i));
							}
						} catch (Exception e) {
						}
						// 第一页使用setAdapter，其他页面使用setNotifyDataSetChanged
						if (currentPage == 1) {
							listview_me_review.setAdapter(reviewAdapter);
						}
						if (currentPage > 1) {
							reviewAdapter.notifyDataSetChanged();
						}

					}
				});

	}

	/**
	 * Renders totalList without keeping a copy, so changes to the list appear after setAdapter or
	 * notifyDataSetChanged.
	 */
	public class ReviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return totalList.size();
		}

		@Override
		public Object getItem(int position) {
			return totalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int status = totalList.get(position).goodsScore;
			ViewHolder holder = null;
			final View view;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.me_review_item, null);
				holder = new ViewHolder();
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_shopname = (TextView) view
						.findViewById(R.id.tv_shopname);
				holder.tv_ordersn = (TextView) view
						.findViewById(R.id.tv_ordersn);
				holder.tv_goodsname = (TextView) view
						.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
				holder.tv_review = (TextView) view.findViewById(R.id.tv_review);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.bt_details = (Button) view.findViewById(R.id.bt_details);
				holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
				view.setTag(holder);
			}

			// Scores 5 down to 1 map to the five satisfaction labels; any other value sets no text
			// here.
			if (status == 5) {
				holder.tv_status.setText("非常满意");
			}
			if (status == 4) {
				holder.tv_status.setText("满意");
			}
			if (status == 3) {
				holder.tv_status.setText("一般");
			}
			if (status == 2) {
				holder.tv_status.setText("不满意");
			}
			if (status == 1) {
				holder.tv_status.setText("极不满意");
			}
			holder.tv_shopname.setText(totalList.get(position).shopName);
			holder.tv_ordersn.setText("订单编号:" + totalList.get(position).orderSn);
			holder.tv_goodsname
					.setText(totalList.get(position).shopGoodsName);
			holder.tv_price.setText("单价 " + totalList.get(position).realPrice
					+ "元");
			holder.tv_num.setText("x " + totalList.get(position).saleNumber);
			holder.tv_review.setText(totalList.get(position).content);
			holder.tv_time.setText("评价时间:" + totalList.get(position).createTime);
			// A new listener is set on each bind, so the button opens the detail screen for the
			// row it currently shows. It passes that row's oid under the key "oid", which
			// ReviewDetails reads.
			holder.bt_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ReviewDetails.class);
					intent.putExtra("oid", totalList.get(position).oid);
					startActivity(intent);
				}

			});
			// The row's picPath is appended to a fixed host prefix, and BitmapUtils loads the
			// image into the row's ImageView.
			String url = "http://www.shop.example" + totalList.get(position).picPath;
			bitmapUtils.display(holder.iv_image, url);
			return view;
		}
	}

	/**
	 * Caches a row's child views so getView can fill them without looking them up again.
	 */
	static class ViewHolder {
		TextView tv_status;
		TextView tv_shopname;
		TextView tv_ordersn;
		TextView tv_goodsname;
		TextView tv_price;
		TextView tv_num;
		TextView tv_review;
		TextView tv_time;
		Button bt_details;
		ImageView iv_image;
	}

	// listview滑到底部，加载更多数据
	public class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops with the last row visible. For example, with 10
			// rows, a last visible position of 9 requests the next page.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				currentPage++;
				getReview(goodsScore, currentPage, personType);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

}
