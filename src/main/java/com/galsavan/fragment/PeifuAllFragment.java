/*
 * Shows a paged list of compensation records fetched from a list endpoint, optionally filtered by
 * a keyword. loadData posts the current page number, and processData parses the JSON with Gson and
 * appends the entries to peifuAll, which MyAdapter renders. When the list stops scrolling on its
 * last row, MyOnScrollListener checks the status of the last response, increments currentPage and
 * calls loadData again; isLoading blocks overlapping requests. A row's button opens one of two
 * detail screens chosen by the record's status.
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
import com.galsavan.cc.domain.PeifuInfo;
import com.galsavan.me.PayDamageInfoDisagreeOrCancelActivity;
import com.galsavan.me.PayDamageInfoHandlerOrDoneActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

public class PeifuAllFragment extends Fragment{

	@ViewInject(R.id.pb)
	private ProgressBar pb;
	@ViewInject(R.id.listview_me_fragment)
	private ListView listview_me_fragment;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private Gson gson;
	private ArrayList<PeifuInfo.DetailInfo> peifuAll;
	protected static final String TAG = "PeifuAllFragment";
	private MyAdapter adapter;
	/**
	 * Holds the most recently parsed response; the scroll listener reads its status to decide
	 * whether more pages exist.
	 */
	private PeifuInfo info;
	/**
	 * Starts at 1 and is only incremented by the scroll listener, just before loadData.
	 */
	private int currentPage = 1;
	/**
	 * Set true before each send and false in both callbacks, so it is true only while a page
	 * request is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * Stays null when the no-argument constructor is used, and then no keyword parameter is sent.
	 */
	private String keyword;
	
	/**
	 * The framework re-creates fragments through this constructor, so after re-creation keyword is
	 * null.
	 */
	public PeifuAllFragment() {
		super();
	}

	public PeifuAllFragment(String keyword) {
		super();
		this.keyword = keyword;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		//初始化界面
		View view = inflater.inflate(R.layout.me_fragment, null);
		ViewUtils.inject(this,view);
		//初始化数据
		init();
		
		return view;
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		peifuAll = new ArrayList<PeifuInfo.DetailInfo>();
		// peifuAll must exist before loadData, because both callbacks read its size.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		//配置cookieStore
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		//请求数据
		String url = "https://app.shop.example/user/peifu/list";
		RequestParams params = new RequestParams();
		// Sent as a query-string parameter even though the request is a POST.
		params.addQueryStringParameter("currentPage", currentPage+"");
		if(!TextUtils.isEmpty(keyword)){
			params.addQueryStringParameter("keyword", keyword);
		}
		isLoading = true;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0,
					String arg1) {
				isLoading = false;
				pb.setVisibility(View.GONE);
				// The empty view appears only when nothing has loaded yet; a failed later page
				// leaves the existing rows visible.
				if(peifuAll.size()==0){
					ll_empty_view.setVisibility(View.VISIBLE);
					tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
				}
			}

			@Override
			public void onSuccess(
					ResponseInfo<String> arg0) {
				MyLog.i(TAG, "获取赔付列表成功" + arg0.result);
				isLoading = false;
				pb.setVisibility(View.GONE);
				processData(arg0.result);
			}
		});
	}

	/**
	 * 处理请求的数据
	 * @param result
	 */
	protected void processData(String result) {
		
		//gson解析数据
		info = gson.fromJson(result, PeifuInfo.class);
		PeifuInfo.Info data = info.data;
		MyLog.i(TAG, info.toString());

		// A response with no data counts as the end of the list, and the message is shown only if
		// there are no rows at all.
		if (data==null) {
			if(peifuAll.size()==0){
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("暂时没有更多数据");
			}
		} else {
			ArrayList<PeifuInfo.DetailInfo> detailInfo = data.linkedList;
			if (detailInfo != null) {
				// Pages are appended, not replaced: if page 1 returns 10 rows and page 2 returns
				// 10, the list holds 20.
				peifuAll.addAll(detailInfo);
			}
			// The adapter is bound once to the peifuAll object itself, so later pages only need
			// notifyDataSetChanged.
			if (adapter == null) {
				adapter = new MyAdapter();

				adapter.setList(peifuAll);
				listview_me_fragment.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Installed on every successful page and replaces the previous listener.
			listview_me_fragment.setOnScrollListener(new MyOnScrollListener());
		}
	
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * This is the same list object as peifuAll, not a copy.
		 */
		private ArrayList<PeifuInfo.DetailInfo> list;

		public void setList(ArrayList<PeifuInfo.DetailInfo> list) {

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			
			View view = null;
			ViewHolder holder = null;
			// A recycled row brings its ViewHolder in the tag, which skips the findViewById calls.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.me_paydamage_item, null);
				holder = new ViewHolder();
				holder.iv_comment = (ImageView)view.findViewById(R.id.iv_comment);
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
			
			holder.iv_comment.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image URL is the host prefix plus the picture path of the row's first order
			// detail.
			bitmapUtils.display(holder.iv_comment, "http://www.shop.example"+list.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);
			
			// A new listener is set on each bind, so position always matches the row currently
			// shown.
			holder.me_paydamage_item_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("oid", list.get(position).orderId);
					// Statuses 16 and 19 open the handler/done screen with request code 100; 18
					// and 20 open the other screen without awaiting a result. Any other status
					// does nothing.
					switch (list.get(position).status) {
					case 16://处理中
					case 19://已完成
						intent.setClass(getActivity(), PayDamageInfoHandlerOrDoneActivity.class);
						startActivityForResult(intent, 100);
						break;
					case 18://20 已取消  18:已驳回
					case 20:
						intent.setClass(getActivity(), PayDamageInfoDisagreeOrCancelActivity.class);
						startActivity(intent);
						break;
					}
				}
			});
			
			// Only 16, 18, 19 and 20 set a label, so a recycled row with another status keeps its
			// previous text.
			switch (list.get(position).status) {
			case 16:
				holder.me_paydamage_item_01.setText("处理中");
				break;
			case 18:
				holder.me_paydamage_item_01.setText("已驳回");
				break;
			case 19:
				holder.me_paydamage_item_01.setText("已完成");
				break;
			case 20:
				holder.me_paydamage_item_01.setText("已取消");
			default:
				break;
			}
			holder.me_paydamage_item_02.setText("退款编号:"+list.get(position).refundId);
			holder.me_paydamage_item_03.setText("订单编号:"+list.get(position).orderSn);
			// Name and price come from the first order detail only.
			holder.me_paydamage_item_04.setText("商品名称:"+list.get(position).mmgSaleorderdetailses.get(0).productSaleName);
			holder.me_paydamage_item_05.setText("单价:"+list.get(position).mmgSaleorderdetailses.get(0).salePrice+"元");
			holder.me_paydamage_item_06.setText("商户名:"+list.get(position).shopName);
			holder.me_paydamage_item_07.setText("交易金额:"+list.get(position).orderAmount+"元");
			holder.me_paydamage_item_08.setText("赔付金额:"+list.get(position).fee+"元");
			holder.me_paydamage_item_09.setText("申请时间:"+list.get(position).createPeifuTime);
			return view;
		}

	}

	/**
	 * Caches a row's child views in the row's tag so that getView can rebind recycled rows.
	 */
	class ViewHolder {
		ImageView iv;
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
		ImageView iv_comment;
	}
	//ListView的滚动监听器类
	private class MyOnScrollListener implements android.widget.AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Only the idle state is handled, so loading starts after scrolling stops, not during
			// a fling.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				//最后一条可见的视图的position
				int i = view.getLastVisiblePosition();
				// Fires when the last row is visible: with 20 rows, the last visible position must
				// be 19.
				if(i==(view.getCount()-1)){
					// A status of 0 in the last response means more pages may follow, and 2 means
					// the end. Any other value does nothing.
					if(info.status == 0){
						if(isLoading){
							// Leaves the switch without touching currentPage while a request is
							// still running.
							break;
						}
						// The page is incremented first so that loadData requests the next page.
						currentPage++;
						loadData();
					}else if(info.status == 2){
						ToastUtils.showToast(getActivity(), "没有更多数据", Toast.LENGTH_SHORT);
					}
				}
				break;
			}
		}

		/**
		 * Left empty because loading is triggered only from onScrollStateChanged.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
