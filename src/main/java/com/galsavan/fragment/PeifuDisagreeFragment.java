/*
 * Shows a paged list of payout records, keeping only entries whose status is 18, fetched from one
 * endpoint with the shared session cookie. onCreateView injects the views and calls init, which
 * creates the helpers and requests page 1 through loadData. processData appends each page's
 * matching entries to peifuDisagree, the list the adapter shows, and then refreshes the list,
 * requests the next page directly, or shows the empty view. Once rows exist, the scroll listener
 * loads further pages. Only the listener sets loading, just before its own request, so the first
 * request and the direct follow-ups from processData leave it false.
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
import com.galsavan.cc.domain.PeifuInfo;
import com.galsavan.cc.domain.PeifuInfo.DetailInfo;
import com.galsavan.cc.domain.PeifuInfo.Info;
import com.galsavan.me.PayDamageInfoDisagreeOrCancelActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 赔付-已驳回
 */
public class PeifuDisagreeFragment extends Fragment {
	/**
	 * These fields are filled by ViewUtils.inject in onCreateView. The request callbacks use pb
	 * and the empty views, so injection has to come first.
	 */
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;
	@ViewInject(R.id.pb)
	private ProgressBar pb;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	private Gson gson;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * The last parsed response, replaced on every success and null before the first one.
	 */
	private PeifuInfo info;
	protected static final String TAG = "PeifuDisagreeFragment";
	/**
	 * Page index sent to the server, starting at 1. It only grows, by one each time the list is
	 * scrolled to the end while the last response had status 0 and no page is pending, or while
	 * nothing has been collected yet and the last response had status 0.
	 */
	private int currentPage = 1;
	// True while a further page request is in flight.
	private boolean loading;
	/**
	 * Accumulates matching entries across pages in arrival order. The adapter holds this very
	 * list, so appending followed by notifyDataSetChanged updates the screen.
	 */
	private ArrayList<DetailInfo> peifuDisagree;
	// 搜索关键词
	private String keyword;
	/**
	 * Stays null until some page contributes a row.
	 */
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, null);
		
		ViewUtils.inject(this, view);
		
		init();
		
		return view;
	}

	/**
	 * The list is created before loadData so that processData has somewhere to append.
	 */
	private void init() {
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		
		peifuDisagree = new ArrayList<PeifuInfo.DetailInfo>();
		
		loadData();
	}

	private void loadData() {
		// 把cookie绑定到HttpUtils
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		
		String url = "https://app.store.example/user/peifu/list";
		RequestParams params = new RequestParams();
		// The page number is sent as a query string value on a POST. For example, after one
		// scroll-triggered load it is "2".
		params.addQueryStringParameter("currentPage", currentPage+"");
		if(!TextUtils.isEmpty(keyword)){
			params.addQueryStringParameter("keyword", keyword);
		}
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure clears the flag and shows the network-error text, even if
						// earlier rows are on screen.
						loading = false;
						// 隐藏进环形度条
						pb.setVisibility(View.GONE);
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "获取赔付列表成功" + responseInfo.result);
						// Cleared before processData, so the listener can request again once this
						// page is handled.
						loading = false;
						// 隐藏进环形度条
						pb.setVisibility(View.GONE);
						processData(responseInfo.result);
					}
				});
		
	}
	
	/**
	 * Parses one page, keeps only entries with status 18 and appends them to peifuDisagree. info
	 * is kept because the scroll listener reads its status to decide whether to load another page.
	 */
	protected void processData(String result) {
		// info is replaced before anything else, so the scroll listener always sees the newest
		// status.
		info = gson.fromJson(result, PeifuInfo.class);
		Info data = info.data;
		MyLog.i(TAG, info.toString());
		// With no data block, the empty message is shown only when nothing was collected earlier.
		if(data == null){
			if(peifuDisagree.size()==0){
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有更多数据");
			}
		}else{
			if(data.linkedList != null){
				ArrayList<DetailInfo> detailInfo = data.linkedList;
				// Order is kept. For example, statuses [18, 20, 18] on one page add the first and
				// third entries.
				for(int i = 0;i<detailInfo.size();i++){
					if(detailInfo.get(i).status == 18){
						peifuDisagree.add(detailInfo.get(i));
					}
				}
			}
			// This branch is reached only when no page so far matched. Example: page 1 returns
			// eight entries with none at status 18 and status 0. currentPage becomes 2 and
			// loadData runs immediately. This repeats until a match appears, the status is not 0,
			// or linkedList is null or empty.
			if(peifuDisagree.size()== 0){ 
				if(info.status == 0 && data.linkedList != null && data.linkedList.size() > 0){
					currentPage++;
					loadData();
				}else{
					ll_empty_view.setVisibility(View.VISIBLE);
					tv_empty_view.setText("暂时没有更多数据");
				}
			}else{
				// Later pages just notify, because the adapter already points at peifuDisagree.
				if(adapter == null){
					adapter = new MyAdapter();
					adapter.setList(peifuDisagree);
					listview_me_fragment.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
				// Paging is wired only after at least one row exists. Until then, further pages
				// are requested directly while the response has status 0.
				listview_me_fragment.setOnScrollListener(new MyOnScrollListener());
			}
		}
	}


	/**
	 * setList has to come before setAdapter, since getCount reads list with no null check.
	 */
	private class MyAdapter extends BaseAdapter{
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
			// Every row uses id 0.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row carries its ViewHolder as its tag, so the view lookups happen once
			// per inflated row.
			if(convertView!=null){
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}else{
				view = View.inflate(getActivity(), R.layout.me_paydamage_item, null);
				holder = new ViewHolder();
				holder.iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
				holder.me_paydamage_item_01 = (TextView) view.findViewById(R.id.me_paydamage_item_01);
				holder.me_paydamage_item_02 = (TextView) view.findViewById(R.id.me_paydamage_item_02);
				holder.me_paydamage_item_03 = (TextView) view.findViewById(R.id.me_paydamage_item_03);
				holder.me_paydamage_item_04 = (TextView) view.findViewById(R.id.me_paydamage_item_04);
				holder.me_paydamage_item_05 = (TextView) view.findViewById(R.id.me_paydamage_item_05);
				holder.me_paydamage_item_06 = (TextView) view.findViewById(R.id.me_paydamage_item_06);
				holder.me_paydamage_item_07 = (TextView) view.findViewById(R.id.me_paydamage_item_07);
				holder.me_paydamage_item_08 = (TextView) view.findViewById(R.id.me_paydamage_item_08);
				holder.me_paydamage_item_09 = (TextView) view.findViewById(R.id.me_paydamage_item_09);
				holder.me_paydamage_item_button = (Button) view.findViewById(R.id.me_paydamage_item_button);
				view.setTag(holder);
			}
			holder.iv_comment.setScaleType(ScaleType.FIT_XY);
			// The image URL is the fixed host plus the first order detail's picture path. The
			// product name and unit price are also read from that first detail only.
			bitmapUtils.display(holder.iv_comment, "http://www.store.example" + list.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);
			holder.me_paydamage_item_01.setText("已驳回");
			holder.me_paydamage_item_02.setText("退款编号:"+list.get(position).refundId);
			holder.me_paydamage_item_03.setText("订单编号:"+list.get(position).orderSn);
			holder.me_paydamage_item_04.setText("商品名称:"+list.get(position).mmgSaleorderdetailses.get(0).productSaleName);
			holder.me_paydamage_item_05.setText("单价:"+list.get(position).mmgSaleorderdetailses.get(0).salePrice+"元");
			holder.me_paydamage_item_06.setText("商户名:"+list.get(position).shopName);
			holder.me_paydamage_item_07.setText("交易金额:"+list.get(position).orderAmount+"元");
			holder.me_paydamage_item_08.setText("赔付金额:"+list.get(position).fee+"元");
			holder.me_paydamage_item_09.setText("申请时间:"+list.get(position).createPeifuTime);
			// The listener is rebound on every call, so a recycled row's button opens the order at
			// its current position, passed as the extra "oid".
			holder.me_paydamage_item_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("oid", list.get(position).orderId);
					intent.setClass(getActivity(), PayDamageInfoDisagreeOrCancelActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}
	
	private class MyOnScrollListener implements OnScrollListener{
		
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Runs once scrolling stops with the last row visible. Status 0 in the last
				// response requests the next page unless one is pending, 2 shows a no-more-data
				// toast, and any other value does nothing.
				if(view.getLastVisiblePosition() == (view.getCount()-1)){
					if(info.status == 0){
						if(!loading){
							// Set before currentPage changes, so another idle event arriving
							// before the response cannot advance the page twice.
							loading = true;
							currentPage++;
							loadData();
						}
					}else if(info.status == 2){
						ToastUtils.showToast(getActivity(), "没有更多数据", Toast.LENGTH_SHORT);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Caches one row's child views. It is attached to the row as its tag for reuse when the row is
	 * recycled.
	 */
	class ViewHolder{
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
		ImageView iv;
	}
}
