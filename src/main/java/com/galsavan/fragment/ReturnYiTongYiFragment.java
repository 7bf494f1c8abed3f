/*
 * Fetches the user's refund list from the server one page at a time, keeps only entries whose
 * status is 6008, and lists them with the same paging and filtering flow as the in-progress refund
 * list. onCreateView injects the views and calls init, which resets the buffers and page counter
 * and starts loadData. processData appends each page to temp and requests the next one until a
 * response has status 2, then filters temp into returnYituikuan for MyAdapter. Tapping a row opens
 * AfterSaleDetailsActivity with that row's order id.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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

public class ReturnYiTongYiFragment extends Fragment {
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	private HttpUtils httpUtils;
	private Gson gson;
	private ReturnMoneyAndGoodsInfo info;
	private MyAdapter adapter;
	private BitmapUtils bitmapUtils;
	/**
	 * 1-based page number for the next request, raised after each page that carries data.
	 */
	private int currentPage=1;
	private String keyword;
	/**
	 * returnYituikuan is what the adapter shows; temp gathers the unfiltered entries of all
	 * fetched pages.
	 */
	private ArrayList<ReturnInfo> returnYituikuan;// 已退款List
	private ArrayList<ReturnInfo> temp;
	

	protected static final String TAG = "ReturnYituikuanFragment";

	public ReturnYiTongYiFragment(){}
	/**
	 * A non-empty keyword is added to every page request; the no-argument constructor leaves it
	 * null, so no keyword is sent.
	 */
	public ReturnYiTongYiFragment(String keyword){
		this.keyword=keyword;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.me_fragment, null);
		// Must run before init, because the request callbacks use the injected progress bar and
		// empty view.
		ViewUtils.inject(this,view);
		init();
		return view;
		
		
	}


	

	/**
	 * Runs on every onCreateView, so each new view refetches from page 1 with fresh lists.
	 */
	private void init() {
		httpUtils=new HttpUtils();
		bitmapUtils=new BitmapUtils(getActivity());
		gson=new Gson();
		returnYituikuan = new ArrayList<ReturnInfo>();
		temp=new ArrayList<ReturnInfo>();
		currentPage=1;
		loadData();
	}
	

	private void loadData() {
		// The shared cookie store is attached so every page request carries the same session
		// cookies.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.store.example/user/refund/list";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentPage", currentPage + "");
		if(!TextUtils.isEmpty(keyword)){
			params.addQueryStringParameter("keyword", keyword);
		}
		// Success passes the raw body to processData; failure hides the progress bar and shows the
		// empty view with a retry-later message.
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pb.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "获取退款列表成功"+responseInfo.result);
				pb.setVisibility(View.GONE);
				processData(responseInfo.result);
			}
		});
	}

	protected void processData(String result) {
		// The body is parsed into info, which is overwritten by each page, and logged in full.
		info=gson.fromJson(result, ReturnMoneyAndGoodsInfo.class);
		Data data = info.data;
		MyLog.i(TAG, info.toString());

		// 判断有没有下一页，如果有就加载下一页，如果没有就刷新用户界面
		if (info.status == 0 && data != null) {

			ArrayList<ReturnInfo> detailInfos = data.refundList;
			temp.addAll(detailInfos);

			// Requests the next page recursively; with status 0 and data on pages 1 to 3 and
			// status 2 on page 4, four requests are made before filtering.
			currentPage++;
			loadData();

		} else if (info.status == 2) {
			// Scans every collected entry and keeps those whose status equals 6008, in server
			// order.
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).status == 6008) {
					MyLog.i("yibohui", "" + temp.get(i));
					returnYituikuan.add(temp.get(i));
				}
			}
			// No matching entry shows the no-more-data message and returns before an adapter is
			// set.
			if(returnYituikuan.size()==0){
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有更多数据");
				return;
			}
		}
		
		// Reached after every intermediate page too, so an adapter is installed over the
		// still-empty returnYituikuan; a status-0 response with null data or any other status ends
		// paging here without filtering.
		adapter = new MyAdapter();
		adapter.setList(returnYituikuan);
		listview_me_fragment.setAdapter(adapter);
	}

	/**
	 * Holds the list by reference; setList must be called before the ListView queries the adapter.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<ReturnInfo> list ;
		public void setList(ArrayList<ReturnInfo> list) {
			this.list=list;
			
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			View view;
			// Recycled rows take their ViewHolder from the tag; new rows inflate
			// me_returngoods_item and store a holder with all lookups done once.
			if(convertView!=null){
				view=convertView;
				holder=(ViewHolder) view.getTag();
			}else{
				view=View.inflate(getActivity(), R.layout.me_returngoods_item,null);
				holder=new ViewHolder();
				holder.iv_image=(ImageView) view.findViewById(R.id.iv_image);
				holder.tv_status=(TextView) view.findViewById(R.id.tv_status);
				holder.tv_returngoods_num=(TextView) view.findViewById(R.id.tv_returngoods_num);
				holder.tv_order_num=(TextView) view.findViewById(R.id.tv_order_num);
				holder.tv_goodsname=(TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_shopname=(TextView) view.findViewById(R.id.tv_shopname);
				holder.tv_dealmoney=(TextView) view.findViewById(R.id.tv_dealmoney);
				holder.tv_returnmoney=(TextView) view.findViewById(R.id.tv_returnmoney);
				holder.tv_time=(TextView) view.findViewById(R.id.tv_time);
				holder.bt_info=(Button) view.findViewById(R.id.bt_info);
				holder.bt_sendGoods=(Button) view.findViewById(R.id.bt_sendGoods);
				view.setTag(holder);
			}
			holder.iv_image.setScaleType(ScaleType.FIT_XY);
			// An exception while building the URL or starting the image load shows a network-error
			// toast and the rest of the row is still filled.
			try {
				bitmapUtils.display(holder.iv_image,"http://www.store.example"+list.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);	
				
			} catch (Exception e) {
				ToastUtils.showToast(getActivity(), "网络连接异常，请稍候再试",Toast.LENGTH_SHORT);
			}
						
			holder.tv_status.setText("已退款");
			holder.tv_returngoods_num.setText("退款编号："+list.get(position).refundId);
			holder.tv_order_num.setText("订单编号："+list.get(position).orderSn);
			// Reads the first order detail, so each refund needs a non-empty mmgSaleorderdetailses
			// or this line throws outside the try block.
			holder.tv_goodsname.setText(list.get(position).mmgSaleorderdetailses.get(0).shopGoodsName);
			holder.tv_shopname.setText("单价："+"￥"+list.get(position).mmgSaleorderdetailses.get(0).salePrice+"/数量："+list.get(position).mmgSaleorderdetailses.get(0).saleNumber);
			holder.tv_dealmoney.setText("交易金额："+list.get(position).orderAmount);
			// The parentheses make the two refund fields combine before the label is prepended,
			// instead of each being appended to the text.
			holder.tv_returnmoney.setText("退款金额："+(list.get(position).refundToAlipay+list.get(position).refundToCash));
			holder.tv_time.setText("申请时间："+list.get(position).createPeifuTime);
			// The detail button is hidden; the whole row takes the click instead.
			holder.bt_info.setVisibility(View.GONE);
			
			
			// Reattached on every bind so a recycled row opens the order at its current position.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), AfterSaleDetailsActivity.class);
					intent.putExtra("oid", list.get(position).orderId);
					startActivity(intent);
					
					
				}
			});
			
			return view;
		}
		
	}
	class ViewHolder{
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
	
	
	
}
