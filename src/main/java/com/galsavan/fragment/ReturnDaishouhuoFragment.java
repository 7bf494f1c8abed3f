/*
 * Shows the refund entries with status 12 as a list whose rows are labelled 待收货. It fetches the
 * refund list page by page from one endpoint, then filters it on the client. onCreateView injects
 * the views and calls init, which starts loadData. Each successful response goes to processData. A
 * status-0 page is appended to temp and the next page is requested. A status-2 response ends the
 * paging, and temp is filtered into returnDaishouhuo, which MyAdapter renders. The requests form a
 * chain, so only one is in flight at a time.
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
import com.galsavan.me.ReturnMoneyInfoActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 退款待收货Fragment
 *
 */
public class ReturnDaishouhuoFragment extends Fragment {
	
	protected static final String TAG = "ReturnDaishouhuoFragment";
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;
	
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private Gson gson;
	/**
	 * Holds the most recently parsed response; it is replaced by each page.
	 */
	private ReturnMoneyAndGoodsInfo info;
	/**
	 * Holds only the entries from temp whose status is 12, and it is the list the adapter reads.
	 */
	private ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo> returnDaishouhuo;
	private MyAdapter adapter;
	/**
	 * Collects every entry from every status-0 page, unfiltered, until a status-2 response
	 * triggers the filtering.
	 */
	private ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo> temp;
	/**
	 * Holds the page number sent with the next request; it starts at 1 and grows by one after each
	 * status-0 page.
	 */
	private int currentPage=1;
	/**
	 * Holds an optional search term; when it is null or empty, no keyword parameter is sent.
	 */
	private String keyword;
	
	public ReturnDaishouhuoFragment() {}
	
	/**
	 * Sets the keyword that is added to every page request made by this instance.
	 */
	public ReturnDaishouhuoFragment(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, null);
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	/**
	 * Creates fresh lists and resets the page to 1 before the first request, so each new view
	 * starts collecting from page 1.
	 */
	private void init() {
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		returnDaishouhuo = new ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo>();
		temp = new ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo>();
		currentPage = 1;
		loadData();
	}

	private void loadData() {
		// Attaches the cookie store held in MyCookieStore.cookieStore, so this request carries the
		// same cookies as the app's other requests.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.mall.example/user/refund/list";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentPage", currentPage+"");
		if (!TextUtils.isEmpty(keyword)) {
			params.addQueryStringParameter("keyword", keyword);
		}
		// Sends the page number and optional keyword as query parameters on a POST request, and
		// hands the body to processData on success.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pb.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "获取退款列表成功" + responseInfo.result);
				pb.setVisibility(View.GONE);
				processData(responseInfo.result);
			}
		});
	}

	/**
	 * Parses the JSON into ReturnMoneyAndGoodsInfo, then uses its status to decide whether to keep
	 * paging or to finish.
	 */
	protected void processData(String result) {
		info = gson.fromJson(result, ReturnMoneyAndGoodsInfo.class);
		ReturnMoneyAndGoodsInfo.Data data = info.data;
		MyLog.i(TAG, info.toString());
		// Status 0 with data means a page arrived, so it is appended and the next page is
		// requested. For example, pages 1 and 2 with 10 and 4 entries followed by a status-2 reply
		// leave 14 entries in temp to filter.
		if (info.status == 0 && data != null) {
			ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo> detailInfos = data.refundList;
			temp.addAll(detailInfos);
			// The page number is incremented before loadData, so the next request asks for the
			// following page instead of the same one again.
			currentPage++;
			loadData();
		}else if (info.status == 2) {
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).status == 12) {
					MyLog.i("yibohui",""+String.valueOf(temp.get(i)));
					returnDaishouhuo.add(temp.get(i));
				}
			}
			// When the filter keeps nothing, the empty view is shown and no adapter is set.
			if (returnDaishouhuo.size() == 0) {
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有更多数据");
				return;
			}
		}
		// Every other path also reaches this line, including each status-0 page, which sets an
		// adapter over the filtered list that stays empty until the final status-2 reply fills it.
		adapter = new MyAdapter();
		adapter.setList(returnDaishouhuo);
		listview_me_fragment.setAdapter(adapter);
	}
	
	private class MyAdapter extends BaseAdapter {

		private ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo> list;
		
		public void setList(ArrayList<ReturnMoneyAndGoodsInfo.ReturnInfo> list) {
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

		/**
		 * Reuses the ViewHolder stored in a recycled row's tag, and otherwise inflates
		 * me_returngoods_item and looks up its views once.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}else {
				view = View.inflate(getActivity(),R.layout.me_returngoods_item, null);
				holder = new ViewHolder();
				holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_returngoods_num = (TextView) view.findViewById(R.id.tv_returngoods_num);
				holder.tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
				holder.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
				holder.tv_dealmoney = (TextView) view.findViewById(R.id.tv_dealmoney);
				holder.tv_returnmoney = (TextView) view.findViewById(R.id.tv_returnmoney);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.bt_info = (Button) view.findViewById(R.id.bt_info);
				holder.bt_sendGoods = (Button) view.findViewById(R.id.bt_sendGoods);
				view.setTag(holder);
			}
			
			//设置数据
			holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Builds the image URL from the first order detail's picture path; any exception from
			// the lookup or the load shows a toast instead of an image.
			try {
				bitmapUtils.display(holder.iv_image, "http://www.mall.example"+list.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);
			} catch (Exception e) {
				ToastUtils.showToast(getActivity(), "网络连接异常，请稍候再试", Toast.LENGTH_SHORT);
			}
			
			holder.tv_status.setText("待收货");
			holder.tv_returngoods_num.setText("退款编号："+list.get(position).refundId);
			holder.tv_order_num.setText("订单编号："+list.get(position).orderSn);
			holder.tv_goodsname.setText(list.get(position).mmgSaleorderdetailses.get(0).shopGoodsName);
			// Builds the unit price and quantity line from the first order detail of the entry.
			holder.tv_shopname.setText("单价："+"￥"+list.get(position).mmgSaleorderdetailses.get(0).salePrice+"/数量："+list.get(position).mmgSaleorderdetailses.get(0).saleNumber);
			holder.tv_dealmoney.setText("交易金额："+list.get(position).orderAmount);
			// The parentheses make the two refund fields combine before the label is prepended;
			// with numeric values such as 30.0 and 20.0 the row shows 50.0.
			holder.tv_returnmoney.setText("退款金额："+(list.get(position).refundToAlipay+list.get(position).refundToCash));
			
			holder.tv_time.setText("申请时间："+list.get(position).createPeifuTime);
			
			// Sets the listener again on every bind, so a recycled row opens the entry at its
			// current position and not the one it showed before.
			holder.bt_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ReturnMoneyInfoActivity.class);
					intent.putExtra("oid", list.get(position).orderId);
					startActivity(intent);
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Caches the row's child views in the row's tag, so getView avoids repeated findViewById
	 * calls.
	 */
	class ViewHolder
	{
		ImageView iv_image;
		TextView tv_status;
		TextView tv_returngoods_num;
		TextView tv_order_num;
		TextView tv_goodsname;
		TextView tv_shopname;
		TextView tv_dealmoney;
		TextView tv_returnmoney;
		TextView tv_time;
		Button bt_info;
		Button bt_sendGoods;
		TextView tv_price;
	}


}
