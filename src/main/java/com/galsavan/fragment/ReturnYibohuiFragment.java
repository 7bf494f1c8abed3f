/*
 * Fetches every page of the refund list from the server in sequence, then shows only the records
 * whose status is 6009. onCreateView injects the views and calls init, which resets state and
 * starts loadData. Each successful response goes to processData. A status-0 page with data is
 * appended to temp and the next page is requested. Status 2 ends paging and filters temp into
 * returnYibohui, which MyAdapter then renders from the first order detail of each record; tapping
 * a row opens AfterSaleDetailsActivity.
 */
package com.galsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.galsavan.cc.R;
import com.galsavan.cc.domain.ReturnMoneyAndGoodsInfo;
import com.galsavan.cc.domain.ReturnMoneyAndGoodsInfo.Data;
import com.galsavan.cc.domain.ReturnMoneyAndGoodsInfo.ReturnInfo;
import com.galsavan.me.AfterSaleDetailsActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

public class ReturnYibohuiFragment extends Fragment {
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;
	protected static final String TAG = "ReturnYibohuiFragment";
	private HttpUtils httpUtils;
	/**
	 * Page number sent with each request; it starts at 1 and grows by one for every status-0 page.
	 */
	private int currentPage = 1;
	private BitmapUtils bitmapUtils;
	private Gson gson;
	/**
	 * Holds only the most recently parsed response; each page overwrites it.
	 */
	private ReturnMoneyAndGoodsInfo info;
	/**
	 * Records kept from temp by the status filter; MyAdapter reads this list directly.
	 */
	private ArrayList<ReturnInfo> returnYibohui;
	/**
	 * Collects the refundList entries of all pages before any filtering.
	 */
	private ArrayList<ReturnInfo> temp;
	private MyAdapter adapter;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	/**
	 * Stays null with the no-argument constructor, in which case no keyword parameter is sent.
	 */
	private String keyword;

	public ReturnYibohuiFragment() {
		super();
	}

	public ReturnYibohuiFragment(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, null);
		// Fills the @ViewInject fields from the inflated view; this must happen before init,
		// because the request callbacks use pb and the empty view.
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	private void init() {
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		this.returnYibohui = new ArrayList<ReturnInfo>();
		temp = new ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo>();
		// Each new view starts again from page 1 with fresh lists, so pages gathered for an
		// earlier view are not counted twice.
		currentPage = 1;
		loadData();
	}

	private void loadData() {
		// Attaches the static MyCookieStore.cookieStore, so every request carries the same
		// cookies.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.shop.example/user/refund/list";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentPage", currentPage + "");
		if (!TextUtils.isEmpty(keyword)) {
			params.addQueryStringParameter("keyword", keyword);
		}
		// The call returns at once; onFailure or onSuccess runs later with the outcome of this
		// page.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						pb.setVisibility(View.GONE);
						// A failure on any page hides the progress bar and shows the empty view;
						// pages already in temp are not displayed.
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "获取退款列表成功" + responseInfo.result);
						pb.setVisibility(View.GONE);
						// The progress bar is hidden after every page, including intermediate
						// ones, while the next request is still pending.
						processData(responseInfo.result);
					}
				});
	}

	protected void processData(String result) {
		info = gson.fromJson(result,
				ReturnMoneyAndGoodsInfo.class);
		Data data = info.data;
		// 逐页加载，直到服务器返回状态2后再筛选已驳回的记录
		if (info.status == 0 && data != null) {
			ArrayList<ReturnInfo> detailInfos = data.refundList;
			// Example: pages 1 and 2 return status 0 and page 3 returns status 2; temp then holds
			// the entries of pages 1 and 2 when filtering starts.
			temp.addAll(detailInfos);
			currentPage++;
			loadData();
		} else {
			if (info.status == 2) {
				for (int i = 0; i < temp.size(); i++) {
					if (temp.get(i).status == 6009) {
						MyLog.i("yibohui", temp.get(i) + "");
						returnYibohui.add(temp.get(i));
					}
				}
				// When no record matches, the empty view is shown and the early return skips
				// setting an adapter.
				if (returnYibohui.size() == 0) {
					ll_empty_view.setVisibility(View.VISIBLE);
					tv_empty_view.setText("暂时没有更多数据");
					return;
				}
			}

		}

		// A new adapter is created whenever processData reaches this point.
		adapter = new MyAdapter();
		adapter.setList(returnYibohui);
		listview_me_fragment.setAdapter(adapter);

	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<ReturnInfo> list;

		/**
		 * Stores the given list reference, so later changes to that list show on the next redraw.
		 */
		public void setList(ArrayList<ReturnInfo> list2) {
			this.list = list2;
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

			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
			// findViewById calls.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(),
						R.layout.me_returngoods_item, null);
				holder = new ViewHolder();
				// 中央的图片
				holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
				// 状态
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				// 退款编号
				holder.tv_returngoods_num = (TextView) view
						.findViewById(R.id.tv_returngoods_num);
				// 订单编号
				holder.tv_order_num = (TextView) view
						.findViewById(R.id.tv_order_num);
				// 商品名称
				holder.tv_goodsname = (TextView) view
						.findViewById(R.id.tv_goodsname);
				// 单价/数量
				holder.tv_shopname = (TextView) view
						.findViewById(R.id.tv_shopname);
				// 交易金额
				holder.tv_dealmoney = (TextView) view
						.findViewById(R.id.tv_dealmoney);
				// 退款金额
				holder.tv_returnmoney = (TextView) view
						.findViewById(R.id.tv_returnmoney);
				// 申请时间
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				// 详情按钮
				holder.bt_info = (Button) view.findViewById(R.id.bt_info);
				// 发货
				holder.bt_sendGoods = (Button) view
						.findViewById(R.id.bt_sendGoods);
				view.setTag(holder);
			}
			// The image is stretched to fill the ImageView without keeping its aspect ratio.
			holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Any exception while building the image URL from the first order detail, or while
			// starting the load, is caught and shown as a toast instead of ending the bind.
			try {
				// 中央的图片
				bitmapUtils
						.display(holder.iv_image, "http://www.shop.example"
								+ list.get(position).mmgSaleorderdetailses.get(
										0).afShopGoodsPicPath);

			} catch (Exception e) {
				ToastUtils
						.showToast(getActivity(), "网络连接异常，请稍候再试", Toast.LENGTH_SHORT);
			}
			// 交易状态
			holder.tv_status.setText("已驳回");

			// 退款编号：
			holder.tv_returngoods_num.setText("退款编号：" + list.get(position).refundId);
			// 订单编号：
			holder.tv_order_num.setText("订单编号：" + list.get(position).orderSn);
			// 商品名称
			holder.tv_goodsname
					.setText(list.get(position).mmgSaleorderdetailses.get(0).shopGoodsName);
			// 单价/数量
			holder.tv_shopname.setText("单价：￥"
					+ list.get(position).mmgSaleorderdetailses.get(0).salePrice
					+ "/数量：" + list.get(position).mmgSaleorderdetailses.get(0).saleNumber);
			// 交易金额
			holder.tv_dealmoney.setText("交易金额：" + list.get(position).orderAmount);
			// 退款金额
			holder.tv_returnmoney.setText("退款金额："
					+ (list.get(position).refundToAlipay + list
							.get(position).refundToCash));
			// 申请时间：
			holder.tv_time
					.setText("申请时间：" + list.get(position).createPeifuTime);
			// The details button is hidden; the whole row handles the tap instead.
			holder.bt_info.setVisibility(View.GONE);

			// The listener is set again on every bind, so a recycled row opens the record at its
			// current position.
			view.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(getActivity(), AfterSaleDetailsActivity.class);
					// Passes the record's orderId under the extra key "oid".
					i.putExtra("oid", list.get(position).orderId);
					startActivity(i);
				}
			});

			return view;
		}

	}

	/**
	 * Caches the child views of one row layout so that getView can refill them directly.
	 */
	class ViewHolder {
		// 中央的图片
		ImageView iv_image;
		// 交易状态
		TextView tv_status;
		// 退款编号
		TextView tv_returngoods_num;
		// 订单编号
		TextView tv_order_num;
		// 商品名称
		TextView tv_goodsname;
		// 单价/数量
		TextView tv_shopname;
		// 交易金额
		TextView tv_dealmoney;
		// 商品价格
		TextView tv_price;
		// 退款金额
		TextView tv_returnmoney;
		// 时间
		TextView tv_time;
		// 详情按钮
		Button bt_info;
		// 发货按钮
		Button bt_sendGoods;

	}

}
