/*
 * Shows a paged list of refund records fetched from the refund-list endpoint, optionally filtered
 * by a keyword. onCreateView binds the annotated views and calls init, which resets state and
 * requests page 1. processData parses each successful response, appends its records to returnAll
 * and shows them through MyAdapter. returnAll is shared by reference with the adapter, so later
 * pages only need a notify. MyOnScrollListener asks for the next page when the list comes to rest
 * on its last row, using the status of the most recently parsed response to decide whether more
 * pages exist.
 */
package com.galsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.galsavan.cc.domain.ReturnMoneyAndGoodsInfo.ReturnInfo;
import com.galsavan.me.ReturnMoneyInfoActivity;
import com.galsavan.me.SendGoodsActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 我的->退款售后->全部
 */
public class ReturnAllFragment extends Fragment {
	protected static final String TAG = "ReturnAllFragment";

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject from the inflated layout and
	 * stay null until onCreateView runs.
	 */
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;

	@ViewInject(R.id.pb)
	private ProgressBar pb;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;

	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private Gson gson;
	/**
	 * Holds the last parsed response; the scroll listener reads its status to decide whether to
	 * request another page.
	 */
	private ReturnMoneyAndGoodsInfo info;
	private MyAdapter adapter;
	/**
	 * Collects records from every loaded page in arrival order; the adapter holds this same list
	 * instance.
	 */
	private ArrayList<ReturnInfo> returnAll;
	/**
	 * One-based page index sent with each request and advanced by the scroll listener.
	 */
	private int currentPage = 1;
	private String keyword;

	/**
	 * When the keyword is not empty, it is sent as an extra query parameter on every page request.
	 */
	public ReturnAllFragment(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Leaves keyword null, so requests carry only the page number; Android needs a public
	 * no-argument constructor to re-create fragments.
	 */
	public ReturnAllFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, null);
		// Injection must happen before init, because the request callbacks write to pb and the
		// empty-view fields.
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	private void init() {
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		returnAll = new ArrayList<ReturnInfo>();
		currentPage = 1;
		// Clearing the adapter makes the first successful response create and attach a fresh one.
		adapter = null;
		loadData();
	}

	private void loadData() {
		// The static shared cookie store is attached to the client before each request.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String uri = "https://app.shop.example/user/refund/list";
		RequestParams params = new RequestParams();
		// The int page is turned into text by concatenation, so page 2 is sent as "2".
		params.addQueryStringParameter("currentPage", currentPage + "");
		if (!TextUtils.isEmpty(keyword)) {
			params.addQueryStringParameter("keyword", keyword);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, uri, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pb.setVisibility(View.GONE);
						// A network error replaces the list with the empty view only when nothing
						// has loaded yet; pages already shown stay visible after a later page
						// fails.
						if (returnAll.size() == 0) {
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, "获取退款列表成功" + arg0.result);
						pb.setVisibility(View.GONE);
						processData(arg0.result);
					}
				});

	}

	protected void processData(String result) {
		info = gson.fromJson(result, ReturnMoneyAndGoodsInfo.class);
		ReturnMoneyAndGoodsInfo.Data data = info.data;
		MyLog.i(TAG, info.toString());
		// A response without a data object adds nothing, and the no-more-data message appears only
		// if the list is still empty.
		if (data == null) {
			// 表示数据为空
			if (returnAll.size() == 0) {
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有更多数据");
			}
		} else {
			ArrayList<ReturnInfo> detailInfos = data.refundList;
			returnAll.addAll(detailInfos);

			// The first page creates the adapter over returnAll; later pages are already in that
			// list, so notifying the adapter is enough to redraw.
			if (adapter == null) {
				adapter = new MyAdapter();
				adapter.setList(returnAll);
				listview_me_fragment.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Replaces the list's scroll listener each time a page arrives, since a ListView holds
			// only one.
			listview_me_fragment.setOnScrollListener(new MyOnScrollListener());
		}
	}

	class ViewHolder {
		ImageView iv_image;
		TextView tv_status;
		TextView tv_returngoods_num;
		TextView tv_order_num;
		TextView tv_goodsname;
		TextView tv_shopname;
		TextView tv_price;
		TextView tv_dealmoney;
		TextView tv_returnmoney;
		TextView tv_time;
		Button bt_info;
		Button bt_sendGoods;

	}

	/**
	 * 数据适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<ReturnInfo> list;

		public void setList(ArrayList<ReturnInfo> list) {
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			final ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(),
						R.layout.me_returngoods_item, null);
				holder = new ViewHolder();
				holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_returngoods_num = (TextView) view
						.findViewById(R.id.tv_returngoods_num);
				holder.tv_order_num = (TextView) view
						.findViewById(R.id.tv_order_num);
				holder.tv_goodsname = (TextView) view
						.findViewById(R.id.tv_goodsname);
				holder.tv_shopname = (TextView) view
						.findViewById(R.id.tv_shopname);
				holder.tv_dealmoney = (TextView) view
						.findViewById(R.id.tv_dealmoney);
				holder.tv_returnmoney = (TextView) view
						.findViewById(R.id.tv_returnmoney);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.bt_info = (Button) view.findViewById(R.id.bt_info);
				holder.bt_sendGoods = (Button) view
						.findViewById(R.id.bt_sendGoods);
				view.setTag(holder);
			}
			holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Indexing the record's first detail and loading its image share one try block; a
			// failure there shows a toast and the row still fills its text fields.
			try {
				bitmapUtils.display(holder.iv_image, "http://www.shop.example"
						+ list.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);
			} catch (Exception e) {
				ToastUtils.showToast(getActivity(), "网络连接异常，请稍候再试", 0);
			}
			// Status codes not listed below leave the status label empty.
			String status = "";
			switch (list.get(position).status) {
			case 6001:
				status = "申请中";
				break;
			case 7:
				status = "退款中";
				break;
			case 6009:
				status = "已驳回";
				break;
			case 6008:
				status = "已退款";
				break;
			case 6002:
				status = "已取消";
				break;
			case 11:
				status = "待发货";
				break;
			case 12:
				status = "待收货";
				break;

			default:
				break;
			}
			holder.tv_status.setText(status);
			holder.tv_returngoods_num.setText("退款编号："
					+ list.get(position).refundId);
			holder.tv_order_num.setText("订单编号：" + list.get(position).orderSn);
			holder.tv_goodsname
					.setText(list.get(position).mmgSaleorderdetailses.get(0).shopGoodsName);

			holder.tv_shopname.setText("单价：￥"
					+ list.get(position).mmgSaleorderdetailses.get(0).salePrice
					+ "/数量："
					+ list.get(position).mmgSaleorderdetailses.get(0).saleNumber);

			holder.tv_dealmoney.setText("交易金额："
					+ list.get(position).orderAmount);

			// The grouping combines the two refund fields before the label is prefixed; for
			// numeric fields this shows their sum.
			holder.tv_returnmoney.setText("退款金额："
					+ (list.get(position).refundToAlipay
							+ list.get(position).refundToCash));
			holder.tv_time.setText("申请时间："
					+ list.get(position).createPeifuTime);
			// Only status 11 rows show the send-goods button; the else branch hides it again on
			// recycled rows that last showed such a record.
			if (list.get(position).status == 11) {
				holder.bt_sendGoods.setVisibility(View.VISIBLE);
				holder.bt_sendGoods.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), SendGoodsActivity.class);
						intent.putExtra("refundId", list.get(position).refundId);
						// Opens the send-goods screen for this refund's id with request code 101.
						startActivityForResult(intent, 101);
					}
				});
			} else {
				holder.bt_sendGoods.setVisibility(View.GONE);
			}
			holder.bt_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ReturnMoneyInfoActivity.class);
					// The detail screen receives the order id under the key "oid", not the refund
					// id.
					intent.putExtra("oid",
							list.get(position).orderId);
					startActivity(intent);
				}
			});
			return view;
		}

	}

	/**
	 * 设置listview.setOnScrollListener监听器
	 */
	private class MyOnScrollListener implements android.widget.AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onScrollStateChanged(AbsListView listView, int firstVisibleItem) {
			// Despite its name, the int parameter holds the scroll state and is matched against
			// the SCROLL_STATE constants.
			switch (firstVisibleItem) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// With 10 rows, coming to rest with position 9 as the last visible row triggers
				// this check. Status 0 on the latest response loads the next page, status 2 shows
				// a no-more-data toast, and any other status does nothing.
				if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
					if (info.status == 0) {
						currentPage++;
						loadData();
					} else if (info.status == 2) {
						ToastUtils.showToast(getActivity(), "没有更多数据", 0);
					}
				}

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
	}

}
