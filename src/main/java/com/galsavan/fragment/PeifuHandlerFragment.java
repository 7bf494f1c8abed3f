/*
 * Builds a scrolling list of the user's peifu entries with status 16, fetched page by page from
 * one POST endpoint. onCreateView injects the views and calls init, which creates the helpers and
 * the empty result list and then calls loadData. loadData's success callback passes the JSON to
 * processData, which keeps only status 16 entries for MyAdapter to render. processData then
 * fetches the next page itself or installs MyOnScrollListener for further paging. A row's button
 * opens the details screen for a result, and onActivityResult asks the hosting activity to rebuild
 * this tab when that screen reports a cancelled claim.
 */
package com.galsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.PeifuInfo;
import com.galsavan.cc.domain.PeifuInfo.DetailInfo;
import com.galsavan.cc.domain.PeifuInfo.Info;
import com.galsavan.me.PayDamageActivity;
import com.galsavan.me.PayDamageInfoHandlerOrDoneActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Lists the user's peifu entries whose status is 16. Pages come from the shared peifu list
 * endpoint and are shown in listview_me_fragment.
 */
public class PeifuHandlerFragment extends Fragment {
	protected static final String TAG = "PeifuHandlerFragment";
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private String keyword;
	/**
	 * One-based page index sent as currentPage. The scroll listener advances it right before the
	 * next loadData, and so does processData while no row has been collected yet.
	 */
	private int currentPage = 1;
	// True while a page request is in flight.
	private boolean loading = false;
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;
	private Gson gson;
	private MyAdapter adapter;
	/**
	 * Most recent parsed response. The scroll listener reads its status to decide whether another
	 * page exists, so it only has a value after the first processData.
	 */
	private PeifuInfo info;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;// 无更多数据
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;// 无更多数据
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	/**
	 * Collects the status 16 entries from every page fetched so far. The adapter is bound to this
	 * same list, so new entries appear once notifyDataSetChanged runs.
	 */
	private ArrayList<DetailInfo> peifuHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, null);
		// Views are injected before init because init starts loadData, and its callbacks use pb,
		// ll_empty_view, tv_empty_view and the list view.
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	private void init() {
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		peifuHandler = new ArrayList<DetailInfo>();
		loadData();
	}

	private void loadData() {
		loading = true;
		// The shared cookie store is attached on every request, so each page is fetched with the
		// same session cookies.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.storefront.example/user/peifu/list";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentPage", currentPage + "");
		// The keyword is sent only when it is non-empty; otherwise the request carries just
		// currentPage.
		if (!TextUtils.isEmpty(keyword)) {
			params.addQueryStringParameter("keyword", keyword);
		}
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Hiding the progress bar and clearing loading here lets the scroll
						// listener start another request later.
						pb.setVisibility(View.GONE);
						loading = false;
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						MyLog.i(TAG, "获取赔付列表成功" + response.result);
						pb.setVisibility(View.GONE);
						loading = false;
						processData(response.result);
					}
				});

	}

	protected void processData(String json) {
		// The result is kept in info for the scroll listener. A null data means the response held
		// no list, and the empty view is shown only if nothing was collected before.
		info = gson.fromJson(json, PeifuInfo.class);
		Info data = info.data;
		MyLog.i(TAG, info.toString());
		if (data == null) {
			if (peifuHandler.size() == 0) {
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有更多数据");
			}
		} else {
			if (data.linkedList != null) {
				ArrayList<DetailInfo> detailInfo = data.linkedList;
				for (int i = 0; i < detailInfo.size(); i++) {
					// Filtering happens per page. A page with no 16 entries adds nothing, and while
					// the list is still empty the next page is requested until none is left.
					if (detailInfo.get(i).status == 16) {
						peifuHandler.add(detailInfo.get(i));
					}
				}
			}

			// Example: page 1 returns status 0 with 10 entries, none of them 16, so currentPage
			// becomes 2 and page 2 is fetched. A missing or empty linkedList, or a non-zero
			// status, ends the chain and shows the empty message instead.
			if (peifuHandler.size() == 0) {
				if (info.status == 0 && data.linkedList != null && data.linkedList.size() > 0) {
					currentPage++;
					loadData();
				} else {
					ll_empty_view.setVisibility(View.VISIBLE);
					tv_empty_view.setText("暂时没有更多数据");
				}
			} else {
				// The adapter is created once and bound to peifuHandler itself, so each later page
				// only needs notifyDataSetChanged.
				if (adapter == null) {
					adapter = new MyAdapter();
					adapter.setList(peifuHandler);
					listview_me_fragment.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The listener is installed only once rows exist, so scroll paging never starts on
				// an empty list. Each page that reaches this branch replaces the previous listener
				// with a new one.
				listview_me_fragment.setOnScrollListener(new MyOnScrollListener());
			}
		}
	}

	/** The details screen answers 100 once its claim is cancelled: the tab is built afresh without it. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 110, the one the row button uses, is handled. getActivity is cast to
		// PayDamageActivity, so this tab must be hosted by that activity.
		if (requestCode == 110 && resultCode == 100) {
			((PayDamageActivity) getActivity()).makePressed(0, new PeifuHandlerFragment());
		}
	}

	/**
	 * Renders peifuHandler rows. setList must run before the adapter is attached, because getCount
	 * and getItem both go through list.
	 */
	private class MyAdapter extends BaseAdapter {

		private ArrayList<DetailInfo> list;

		public void setList(ArrayList<DetailInfo> list) {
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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag; only a newly inflated row
			// searches for its child views, and it does so once.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(getActivity(),
						R.layout.me_paydamage_item, null);
				holder = new ViewHolder();
				holder.iv_comment = (ImageView) convertView
						.findViewById(R.id.iv_comment);
				holder.me_paydamage_item_01 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_01);
				holder.me_paydamage_item_02 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_02);
				holder.me_paydamage_item_03 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_03);
				holder.me_paydamage_item_04 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_04);
				holder.me_paydamage_item_05 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_05);
				holder.me_paydamage_item_06 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_06);
				holder.me_paydamage_item_07 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_07);
				holder.me_paydamage_item_08 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_08);
				holder.me_paydamage_item_09 = (TextView) convertView
						.findViewById(R.id.me_paydamage_item_09);
				holder.me_paydamage_item_button = (Button) convertView
						.findViewById(R.id.me_paydamage_item_button);
				convertView.setTag(holder);
			}
			holder.iv_comment.setScaleType(ScaleType.FIT_XY);
			// The image URL is the fixed host plus the first order detail's afShopGoodsPicPath.
			// The name and price below also read that first detail, so each entry needs at least
			// one.
			bitmapUtils.display(
					holder.iv_comment,
					"http://www.storefront.example"
							+ list.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);
			// Every row gets the same fixed status label, since only status 16 entries reach this
			// list.
			holder.me_paydamage_item_01.setText("处理中");
			holder.me_paydamage_item_02.setText("退款编号:"
					+ list.get(position).refundId);
			holder.me_paydamage_item_03.setText("订单编号:"
					+ list.get(position).orderSn);
			holder.me_paydamage_item_04
					.setText("商品名称:"
							+ list.get(position).mmgSaleorderdetailses
									.get(0).productSaleName);
			holder.me_paydamage_item_05
					.setText("单价:"
							+ list.get(position).mmgSaleorderdetailses
									.get(0).salePrice + "元");
			holder.me_paydamage_item_06.setText("商户名:"
					+ list.get(position).shopName);
			holder.me_paydamage_item_07.setText("交易金额:"
					+ list.get(position).orderAmount + "元");
			holder.me_paydamage_item_08.setText("赔付金额:" + list.get(position).fee
					+ "元");
			holder.me_paydamage_item_09.setText("申请时间:"
					+ list.get(position).createPeifuTime);
			// The listener is reset on every bind, so a recycled row opens the order for its
			// current position. That order's orderId is passed as the oid extra.
			holder.me_paydamage_item_button
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("oid", list.get(position).orderId);
							intent.setClass(getActivity(),
									PayDamageInfoHandlerOrDoneActivity.class);
							// Request code 110 here is the value onActivityResult checks before
							// rebuilding the tab.
							startActivityForResult(intent, 110);
						}
					});
			return convertView;
		}

	}

	/**
	 * Pages on idle scrolling, deciding from the status of the last response: 0 fetches the next
	 * page, 2 shows a no-more-data toast, and any other status does nothing.
	 */
	private class MyOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Example: with 12 rows getCount is 12, so paging needs the last visible position
				// to be 11.
				int lastVisiblePosition = view.getLastVisiblePosition();
				// Paging fires only when scrolling stops with the last row visible and no page is
				// pending.
				if (lastVisiblePosition == view.getCount() - 1 && !loading) {
					if (info.status == 0) {
						currentPage++;
						loadData();
					} else if (info.status == 2) {
						ToastUtils.showToast(getActivity(), "没有更多数据", 0);
					}

				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * Holds one row's child views; it is stored in the row's tag so getView skips findViewById on
	 * reuse.
	 */
	class ViewHolder {
		ImageView iv;
		ImageView iv_comment;
		TextView me_paydamage_item_01;
		TextView me_paydamage_item_02;
		TextView me_paydamage_item_03;
		TextView me_paydamage_item_04;
		TextView me_paydamage_item_05;
		TextView me_paydamage_item_06;
		TextView me_paydamage_item_07;
		TextView me_paydamage_item_08;
		TextView me_paydamage_item_09;
		Button me_paydamage_item_button;
	}

}
