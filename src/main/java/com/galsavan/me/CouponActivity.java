/*
 * Fetches a coupon list with a POST that carries the cookies held in MyCookieStore.cookieStore,
 * and shows either that list or an empty-state message. onCreate inflates the layout, binds the
 * annotated views, and then calls initData. initData sends the request: a failed request shows the
 * no-network message, and a successful one hands the response body to processData. processData
 * parses the JSON with Gson into Coupon and either shows the empty view or installs MyAdapter.
 * MyAdapter draws each CouponInfo row, reusing inflated rows through ViewHolder.
 */
package com.galsavan.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.Coupon;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;

import java.util.ArrayList;

public class CouponActivity extends FragmentActivity {

	protected static final String TAG = "CouponActivity";
	
	/**
	 * These three fields stay null until ViewUtils.inject runs in onCreate; both HTTP callbacks
	 * write to them.
	 */
	@ViewInject(R.id.me_lv_coupon)
	private ListView me_lv_coupon;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;

	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_coupon);
		// Injection must come after setContentView so the fields and the @OnClick handler bind to
		// the inflated views, and before initData because the callbacks touch those views.
		ViewUtils.inject(this);

		httpUtils = new HttpUtils();
		initData();
	}

	private void initData() {
		// 优惠券接口
		String path = "https://app.shop.example/user/coupon";
		// The cookie store is attached before send, so this request carries whatever cookies that
		// shared store holds.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, path,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyLog.i(TAG, "访问失败" + exception + "/" + msg);

						// On failure the list gets no adapter, so only the empty view with the
						// network message shows.
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("世界上最遥远的距离就是没有网，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "SUCCESS" + responseInfo.result);
						processData(responseInfo.result);
					}

				});
	}

	/**
	 * Three cases end in the same no-coupons message: a body that fails to parse (the exception is
	 * caught and coupon becomes null), a missing data object, and a null or empty usercouponList.
	 * For example, {"data":{"usercouponList":[]}} shows the empty view.
	 */
	protected void processData(String json) {
		Gson gson = new Gson();
		Coupon coupon;
		try {
			coupon = gson.fromJson(json, Coupon.class);
		} catch (JsonParseException e) {
			MyLog.i(TAG, "解析失败" + e);
			coupon = null;
		}
		Coupon.Data data = coupon == null ? null : coupon.data;
		if (data == null) {
			ll_empty_view.setVisibility(View.VISIBLE);
			tv_empty_view.setText("暂时没有优惠券");
		} else {
			ArrayList<Coupon.CouponInfo> usercouponList = data.usercouponList;
			if (usercouponList == null || usercouponList.size() == 0) {
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有优惠券");
			} else {
				// The adapter keeps a reference to the parsed list itself, not a copy; rows are
				// separated by a 10-pixel divider.
				me_lv_coupon.setAdapter(new MyAdapter(usercouponList));
				me_lv_coupon.setDividerHeight(10);
			}
		}
	}

	/**
	 * This overload takes the clicked View, so the finish() call inside resolves to
	 * Activity.finish() and does not recurse.
	 */
	@OnClick(R.id.me_coupon_back)
	public void finish(View v) { // 返回
		finish();
	}

	/**
	 * Backs the ListView with the parsed coupon list; getCount and getItem read that list
	 * directly.
	 */
	private class MyAdapter extends BaseAdapter {

		private ArrayList<Coupon.CouponInfo> list;

		public MyAdapter(ArrayList<Coupon.CouponInfo> usercouponList) {
			list = usercouponList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, set when the row was first
			// inflated below, so findViewById runs once per inflated row.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(CouponActivity.this,
						R.layout.me_coupon_item, null);
				holder = new ViewHolder();
				holder.me_coupon_item_shopname = (TextView) view
						.findViewById(R.id.me_coupon_item_shopname);
				holder.me_coupon_item_money = (TextView) view
						.findViewById(R.id.me_coupon_item_money);
				holder.me_coupon_item_code = (TextView) view
						.findViewById(R.id.me_coupon_item_code);
				holder.me_coupon_item_time = (TextView) view
						.findViewById(R.id.me_coupon_item_time);
				view.setTag(holder);
			}
			// Calling equals on the literal first avoids a NullPointerException when shopName is
			// null. A null or empty name shows the all-store label; any other name shows "仅限"
			// followed by that name.
			if ("".equals(list.get(position).shopName) ||
					list.get(position).shopName == null) {// 非品牌
				holder.me_coupon_item_shopname.setText("全场通用");
			} else { // 品牌
				holder.me_coupon_item_shopname.setText("仅限"
						+ list.get(position).shopName);
			}
			// The di and man fields are concatenated as they are, so di=10 and man=100 give
			// "10元优惠券" and "满100元可以使用".
			holder.me_coupon_item_money.setText(list.get(position).di
					+ "元优惠券");
			holder.me_coupon_item_code.setText("满" + list.get(position).man
					+ "元可以使用");
			holder.me_coupon_item_time.setText("请在"
					+ list.get(position).endTime + "前使用");
			return view;
		}

	}

	/**
	 * Holds the four TextViews of one row so getView can fill them without looking them up again.
	 */
	class ViewHolder {
		TextView me_coupon_item_shopname;
		TextView me_coupon_item_money;
		TextView me_coupon_item_code;
		TextView me_coupon_item_time;
	}
}
