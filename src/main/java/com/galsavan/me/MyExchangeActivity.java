/*
 * Shows the user's exchange orders as a paged list filtered by order status. onCreate wires the
 * views and calls init, which builds the HTTP client, JSON parser, image loader and order list;
 * onResume then clears that list and requests page 1. loadData posts page and status with the
 * shared cookie store, and processData appends each reply's orders to exchangeList, which the
 * adapter holds by reference. Switching tabs restarts at page 1 under a new status, scrolling to
 * the bottom requests the next page, and tapping a row opens its detail screen.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.ExchangeListInfo;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExchangeActivity extends Activity implements
		OnCheckedChangeListener, OnClickListener, OnScrollListener {
	protected static final String TAG = "MyExchangeActivity";
	private View rl_loading_home;
	private View ll_empty_view;
	private RadioGroup rg_myexchange;
	private ListView lv_myexchange;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Status code sent with every list request; replies are matched against it so that late
	 * answers for a previously selected tab are dropped.
	 */
	private String orderstatus;// 订单状态
	/**
	 * Page last requested for the current status; reset to 1 on resume and tab change, raised on
	 * scroll to the bottom and stepped back when a later page fails.
	 */
	private int currentPage = 1;// 当前页数
	/**
	 * Orders of all loaded pages in arrival order; the adapter shares this same list instance.
	 */
	private List<ExchangeListInfo.DataEntity.OrderListEntity> exchangeList;

	private PopupWindow pw;

	/**
	 * Last parsed reply; its status decides whether reaching the end of the list may request
	 * another page.
	 */
	private ExchangeListInfo exchangeListInfo;
	private HttpUtils httpUtils;

	private Gson gson;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_exchange);

		View rl_back = findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);

		this.rl_loading_home = findViewById(R.id.rl_loading_home);
		this.ll_empty_view = findViewById(R.id.ll_empty_view);
		((TextView) findViewById(R.id.tv_empty_view)).setText("抱歉，暂无已兑换商品");

		this.rg_myexchange = (RadioGroup) findViewById(R.id.rg_myexchange);
		rg_myexchange.setOnCheckedChangeListener(this);

		this.lv_myexchange = (ListView) findViewById(R.id.lv_myexchange);
		lv_myexchange.setOnScrollListener(this);

		this.orderstatus = "0";

		init();
	}

	/**
	 * Hides the empty view, shows the loading indicator and posts page and status as form fields,
	 * reusing the shared cookie store so the request carries the session. The callbacks compare
	 * the status passed in here with the field to tell whether the reply still belongs to the
	 * selected tab.
	 */
	private void loadData(int currentPage,final String orderstatus) {
		ll_empty_view.setVisibility(View.INVISIBLE);
		rl_loading_home.setVisibility(View.VISIBLE);
		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage",currentPage+"");
		params.addBodyParameter("orderstatus",orderstatus);
		httpUtils.send(HttpMethod.POST,
				"https://app.shop.example/user/mborder/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Here currentPage is the parameter; when a page after the first fails for
						// the still-selected status, the field is stepped back so the next scroll
						// retries that page, e.g. page 3 failing leaves the field at 2 and the
						// next scroll asks for 3 again.
						if (currentPage > 1 && orderstatus.equals(MyExchangeActivity.this.orderstatus)) {
							MyExchangeActivity.this.currentPage--;
						}
						rl_loading_home.setVisibility(View.GONE);
						// The empty view appears only when no earlier page is on screen.
						if(exchangeList.size() == 0){
							ll_empty_view.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A reply for a tab the user has since left is dropped, so its orders
						// never mix into the new tab's list.
						if(!orderstatus.equals(MyExchangeActivity.this.orderstatus)){
							return;
						}
						rl_loading_home.setVisibility(View.GONE);
						MyLog.i(TAG, arg0.result);
						processData(arg0.result);
					}
				});
	}

	/**
	 * Parses the reply and appends its orders; a missing data object or order list adds nothing
	 * and only shows the empty view while the list is still empty. The adapter is created on the
	 * first reply that carries an order list and merely notified for later ones.
	 */
	private void processData(String result) {
		exchangeListInfo = gson.fromJson(result, ExchangeListInfo.class);
		if(exchangeListInfo.data == null){
			if(exchangeList.size() == 0){
				ll_empty_view.setVisibility(View.VISIBLE);
			}
			return;
		}
		if(exchangeListInfo.data.orderList != null){
			exchangeList.addAll(exchangeListInfo.data.orderList);
			if(adapter == null){
				adapter = new MyAdapter();
				// setList stores this reference, not a copy, so later addAll and clear calls on
				// exchangeList are what the adapter shows after a notify.
				adapter.setList(exchangeList);
				lv_myexchange.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			if(exchangeList.size()==0){
				ll_empty_view.setVisibility(View.VISIBLE);
			}
		}else{
			if(exchangeList.size()==0){
				ll_empty_view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs from onCreate, before onResume triggers the first load, so the client, parser, image
	 * options and list exist when loadData and the adapter need them.
	 */
	private void init() {
		httpUtils = new HttpUtils();
		gson = new Gson();

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_fail) // uri为空显示的图片
				.cacheInMemory(true) // 是否放到内存
				.cacheOnDisk(true) // 是否放到磁盘
				.resetViewBeforeLoading(false) // 加载前是否重置视图
				.imageScaleType(ImageScaleType.EXACTLY) // 图片缩放类型
				.build();

		// Image loader setup shared by every row icon: three loading threads, a weak-reference
		// memory cache and a 50 MB disk cache.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024) // 图片缓存大小 2m
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024) // 磁盘缓存图片大小 50m
				.build();
		imageLoader.init(ilc);
		// Created last in init; loadData's callbacks, processData and the adapter all use this one
		// instance.
		exchangeList = new ArrayList<ExchangeListInfo.DataEntity.OrderListEntity>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "--onResume--: "+orderstatus);
		// Each return to this screen, including from the detail screen, discards loaded pages and
		// reloads page 1 of the current status.
		exchangeList.clear();
		currentPage = 1;
		loadData(1,orderstatus);
	}

	/**
	 * Shows a full-screen confirmation popup; on confirm it posts the order id to the given url,
	 * reports the reply's status field (0 shown as success) and reloads. Cancel, failure and
	 * success all dismiss the popup and set pw to null.
	 */
	private void showPopwindow(View view, final int orderId, final String url) {
		View popView = View.inflate(getApplicationContext(),
				R.layout.mydialog, null);
		pw = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.showAtLocation(view, Gravity.CENTER, 0, 0);

		TextView tv_msg = (TextView) popView.findViewById(R.id.tv_msg);
		tv_msg.setText("确定此操作？");

		Button bt_ok = (Button) popView.findViewById(R.id.bt_ok);
		bt_ok.setText("确定");
		Button bt_cancel = (Button) popView.findViewById(R.id.bt_cancel);

		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				RequestParams params = new RequestParams();
				// Both left operands are ints, so the constant is added as an integer before the
				// string conversion and the server receives the sum.
				params.addBodyParameter("oid", orderId + 230889900 + "");
				MyLog.i(TAG, orderId+"");
				httpUtils.send(HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								pw.dismiss();
								pw = null;
								ToastUtils.showToast(getApplicationContext(),
										"操作失败，请稍后重试", Toast.LENGTH_SHORT);
								MyLog.i(TAG, arg0 + arg1);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								MyLog.i(TAG, "取消兑换订单" + arg0.result);
								pw.dismiss();
								pw = null;

								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									// A reply that is not JSON or has no status field ends in the
									// catch branch with its own message.
									if (jsonObject.getInt("status") == 0) {
										ToastUtils.showToast(
												getApplicationContext(), "操作成功",
												Toast.LENGTH_SHORT);
									} else {
										ToastUtils.showToast(
												getApplicationContext(), "操作失败",
												Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									ToastUtils.showToast(getApplicationContext(),
											"取消订单失败", Toast.LENGTH_SHORT);
									e.printStackTrace();
								}
								MyLog.i(TAG, "取消订单返回》》》" + arg0.result);
								// Drops the loaded orders and requests page 1 of status "0"; as
								// with any load, onSuccess keeps the reply only if that status is
								// the one currently selected.
								exchangeList.clear();
								loadData(1,"0");
							}
						});
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pw.dismiss();
				pw = null;
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		ll_empty_view.setVisibility(View.INVISIBLE);
		currentPage = 1;
		exchangeList.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		switch (arg1) {
		case R.id.rb_myexchange_all:
			orderstatus = "0";
			break;
		case R.id.rb_myexchange_yfh:
			orderstatus = "3";
			break;
		case R.id.rb_myexchange_wfh:
			orderstatus = "2";
			break;
		case R.id.rb_myexchange_wfk:
			orderstatus = "1";
			break;
		case R.id.rb_myexchange_ygb:
			orderstatus = "5";
			break;
		default:
			break;
		}
		loadData(currentPage,orderstatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
			// Fires only when scrolling comes to rest with the last row visible, e.g. 10 rows
			// loaded and row 9 visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Another page is requested only while the latest reply reported status 0;
				// otherwise, including before any reply has been parsed, a no-more-data toast is
				// shown.
				if(exchangeListInfo != null && exchangeListInfo.status == 0){
					currentPage++;
					loadData(currentPage, orderstatus);
				}else{
					ToastUtils.showToast(getApplicationContext() , "没有更多数据", Toast.LENGTH_SHORT);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动状态
			break;
		case OnScrollListener.SCROLL_STATE_FLING: // 惯性滑动
			break;
		}
	}

	/**
	 * Binds each order to a me_order_item row, reusing recycled views through ViewHolder.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<ExchangeListInfo.DataEntity.OrderListEntity> list;

		public void setList(List<ExchangeListInfo.DataEntity.OrderListEntity> list) {
			this.list = list;
		}

		/**
		 * Besides returning the size, toggles the empty view each time the list asks for the
		 * count, so it follows clears and appends announced by notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			int i = 0;
			if(list.size() > 0){
				ll_empty_view.setVisibility(View.INVISIBLE);
				i = list.size();
			}else{
				ll_empty_view.setVisibility(View.VISIBLE);
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.me_order_item, null);

				// 一个商品的计算结果
				holder.ll_jjj = (LinearLayout) view.findViewById(R.id.ll_jjj);
				holder.tv_goodsname = (TextView) view
						.findViewById(R.id.tv_goodsname);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
				holder.tv_expressfee = (TextView) view
						.findViewById(R.id.tv_expressfee);
				holder.tv_totalprice = (TextView) view
						.findViewById(R.id.tv_totalprice);
				holder.tv_ordersn = (TextView) view.findViewById(R.id.tv_ordersn);
				holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.bt_1 = (Button) view.findViewById(R.id.bt_1);
				holder.bt_2 = (Button) view.findViewById(R.id.bt_2);
				holder.bt_3 = (Button) view.findViewById(R.id.bt_3);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
				holder.tv_display_others = (TextView) view.findViewById(R.id.tv_display_others);
				holder.rl_display_others = (RelativeLayout) view.findViewById(R.id.rl_display_others);
				
				view.setTag(holder);
			}
			// Name, quantity, price and picture below all come from the first detail entry of the
			// order.
			final int mmgOrderStatusId = list.get(position).mmgOrderStatusId;
			final int mmgPayStatusId = list.get(position).mmgPayStatusId;
			final int mmgShippingStatusId = list.get(position).mmgShippingStatusId;
			String mmgShippingStatusName = list.get(position).mmgShippingStatusName;
			String payName = list.get(position).payName;
			boolean available = list.get(position).available;
			// 隐藏
			holder.ll_jjj.setVisibility(View.GONE);
			holder.tv_goodsname.setText(list.get(position).mmgMbsaleorderdetailses.get(0).shopGoodsName);
			holder.tv_ordersn.setText("订单编号:" + list.get(position).orderSn);
			holder.tv_status.setText("订单编号:" + list.get(position).orderSn);
			holder.tv_acount.setText("数量:" + list.get(position).mmgMbsaleorderdetailses.get(0).saleNumber);
			holder.rl_more.setVisibility(View.GONE); // 隐藏更多订单按钮
			// Gives exactly two decimals with no forced leading zero, e.g. 12.5 becomes 12.50 and
			// 0.5 becomes .50.
			DecimalFormat df = new DecimalFormat("#.00");
			holder.tv_price.setText("积分:"+ df.format(list.get(position).mmgMbsaleorderdetailses.get(0).salePrice));
			imageLoader.displayImage("http://www.shop.example" + list.get(position).mmgMbsaleorderdetailses.get(0).afShopGoodsPicPath, holder.iv_icon, options);
			holder.tv_shopname.setText(list.get(position).shopName);
			holder.tv_expressfee.setText("(包含" + df.format(list.get(position).expressRealFee) + "元运费)");
			// Every row hides the second and third buttons; only bt_1 is used.
			holder.bt_2.setVisibility(View.GONE);
			holder.bt_3.setVisibility(View.GONE);
			
			// Checks run in order: closed first, then the fully successful triple of order, pay
			// and shipping ids, then unpaid, else the shipping status name from the server; each
			// branch sets the status text and whether bt_1 shows.
			if (mmgOrderStatusId == 2) { // 交易关闭
				holder.tv_status.setText("交易关闭");
				holder.bt_1.setVisibility(View.GONE);
			} else if (mmgOrderStatusId == 8 && mmgPayStatusId == 2
					&& mmgShippingStatusId == 2) {
				holder.tv_status.setText("交易成功");
				holder.bt_1.setVisibility(View.GONE);
			} else if (mmgOrderStatusId != 2 && mmgPayStatusId == 0) {
				// 未付款 正常
				holder.bt_1.setVisibility(View.VISIBLE);
				holder.tv_status.setText("未付款");
			} else {
				holder.tv_status.setText(mmgShippingStatusName);
				holder.bt_1.setVisibility(View.GONE);
			}
			// Runs after the chain and overrides its bt_1 state: order id 1 with shipping id 0
			// shows a plain waiting label, otherwise an unavailable order shows the expired label,
			// e.g. a closed order with available false still shows bt_1.
			if (mmgOrderStatusId == 1 && mmgShippingStatusId == 0) {
				holder.bt_1.setBackgroundResource(0);
				holder.bt_1.setVisibility(View.VISIBLE);
				holder.bt_1.setText("等待卖家发货");
			} else if (!available) { // 已失效
				holder.bt_1.setBackgroundResource(0);
				holder.bt_1.setVisibility(View.VISIBLE);
				holder.bt_1.setText("超时未支付已失效");
			}
			
			// A new listener per bind captures this position, so a recycled view opens the order
			// it currently shows; the detail screen receives saleOrderId.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int saleOrderId = list.get(position).saleOrderId;
					MyLog.i(TAG, "saleOrderId>>>>" + saleOrderId);
					 //庙币订单详情
					Intent intent = new Intent(getApplicationContext(), MiaoBiOrderDetailsActivity.class);
					 intent.putExtra("saleOrderId", saleOrderId);
					 startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Holds a row's child views, found once at inflation, so rebinding a recycled view skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView tv_goodsname, tv_acount, tv_price, tv_shopname, tv_expressfee,tv_totalprice, tv_display_others;
		TextView tv_ordersn, tv_status;
		ImageView iv_icon;
		Button bt_1,bt_2,bt_3;
		LinearLayout ll_jjj;
		RelativeLayout rl_more;
		RelativeLayout rl_display_others;
	}
}
