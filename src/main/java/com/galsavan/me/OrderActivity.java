/*
 * Shows the user's orders in a paged list, filtered by a status tab or a search keyword. Each page
 * is fetched by POST and appended to an in-memory list that an adapter renders. onResume, each tab
 * click and each search clear that list and request page 1. The scroll listener requests the next
 * page when the list stops at its last row. Every request bumps a counter so only the newest
 * response touches the UI, and orderstatus1, keyword1 and currentpage1 keep the active filter for
 * those follow-up page loads.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.OrderList;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 订单列表 
 */

public class OrderActivity extends Activity {

	private static final String TAG = "order";

	@ViewInject(R.id.me_order_back)
	private View me_order_back;
	
	@ViewInject(R.id.button_me_order_1)
	private View button_me_order_1;
	@ViewInject(R.id.button_me_order_2)
	private View button_me_order_2;
	@ViewInject(R.id.button_me_order_3)
	private View button_me_order_3;
	@ViewInject(R.id.button_me_order_4)
	private View button_me_order_4;
	@ViewInject(R.id.button_me_order_5)
	private View button_me_order_5;
	@ViewInject(R.id.button_me_order_6)
	private View button_me_order_6;

	@ViewInject(R.id.listview_me_order)
	private ListView listview_me_order;
	@ViewInject(R.id.pd)
	private ProgressBar pd;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;

	private HttpUtils httpUtils;

	private myLsitviewAdapter myAdapter;

	/**
	 * All orders loaded so far for the current filter, in page order; the adapter reads it
	 * directly, so it is cleared before every fresh page-1 load.
	 */
	List<OrderList.Order> totalList;
	/**
	 * Orders of the most recently received page, taken from the parsed response before they are
	 * appended to totalList.
	 */
	List<OrderList.Order> list;
	OrderList orderList;
	/**
	 * Page number of the last page asked for by scrolling; a failed later page rolls it back by
	 * one, so a failed page 3 leaves it at 2 and the next scroll asks for page 3 again.
	 */
	private int currentpage1 = 1;

	/**
	 * Incremented by each getOrder call; callbacks compare it with the id they captured and ignore
	 * stale answers, such as page 1 of a tab the user already left.
	 */
	private int orderRequestId;

	/**
	 * True from the start of getOrder until the newest request answers; the scroll listener checks
	 * it so reaching the bottom twice does not request a page twice.
	 */
	private boolean loadingOrders;

	private Gson gson;

	private BitmapUtils bitmapUtils;

	/**
	 * Status filter sent with each page request; onResume parses it as an integer and adds one to
	 * choose the tab, so "0" highlights the first button.
	 */
	private String orderstatus1="0";

	/**
	 * Keyword reused by scroll-triggered page loads; tab clicks and onResume reset it to empty,
	 * while the search dialog sets it.
	 */
	private String keyword1="";

	/**
	 * Tab buttons stored at indexes 1 to 6 so an index equals the makePressed argument; the other
	 * slots stay null.
	 */
	private Button[] buttons;

	private final int LOAD_SUCCESS = 0;

	/**
	 * Receives LOAD_SUCCESS, posted after a successful page load, and shows the list that the
	 * reload paths hid beforehand.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				listview_me_order.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_order);
		// Binds the annotated fields and the @OnClick method to views of the layout just set, so
		// it must follow setContentView.
		ViewUtils.inject(this);
		buttons = new Button[10];
		buttons[1] = (Button) button_me_order_1;
		buttons[2] = (Button) button_me_order_2;
		buttons[3] = (Button) button_me_order_3;
		buttons[4] = (Button) button_me_order_4;
		buttons[5] = (Button) button_me_order_5;
		buttons[6] = (Button) button_me_order_6;
		String[] strings= new String[10];
		strings[1]= "未发货";
		strings[2]= "已发货";
		strings[3]= "未评价";
		strings[4]= "交易关闭";
		strings[5]= "交易成功";
		gson = new Gson();
		httpUtils = new HttpUtils();
		// Order requests reuse the cookies held in MyCookieStore.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		totalList = new ArrayList<OrderList.Order>();
		myAdapter = new myLsitviewAdapter();
		Intent intent = getIntent();
		// onResume passes this to Integer.parseInt, so the caller must send a numeric status from
		// 0 to 5 to match a tab.
		orderstatus1 = intent.getStringExtra("orderstatus1");
		boolean ismiaobi = intent.getBooleanExtra("ismiaobi", false);
		bitmapUtils = new BitmapUtils(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hidden until the first page arrives; mHandler makes it visible again.
		listview_me_order.setVisibility(View.GONE);
		MyLog.i(TAG, "orderstatus1>>>"+orderstatus1);
		// Tab index is status plus one, e.g. status "2" highlights buttons[3].
		makePressed(Integer.parseInt(orderstatus1)+1);
		// Clearing and notifying before the reload keeps orders of an earlier filter from showing
		// while page 1 loads.
		totalList.clear();
		myAdapter.notifyDataSetChanged();
		
		
		keyword1="";
		currentpage1 = 1;
		// Runs on every resume, so coming back from order details reloads page 1 of the current
		// status.
		getOrder(1, orderstatus1, "");
	}
	
	/**
	 * Sends one page request with the given page, status and keyword as form fields and shows the
	 * progress bar; the callback appends the page to totalList or shows the empty view with a
	 * message. It does not itself change currentpage1; only the failure path rolls it back.
	 */
	public void getOrder (final int currentPage, String orderstatus, String keyword) {
		// Taking a new id makes callbacks of every earlier call return without changing the UI or
		// loadingOrders.
		final int requestId = ++orderRequestId;
		loadingOrders = true;
		ll_empty_view.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage",currentPage+"");
		params.addBodyParameter("orderstatus",orderstatus+"");
		params.addBodyParameter("keyword",keyword+"");
		pd.setVisibility(View.VISIBLE);
		httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.shop.example/user/order/list", params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (requestId != orderRequestId) {
					return;
				}
				loadingOrders = false;
				// Only later pages roll back, because page-1 loads set currentpage1 to 1
				// themselves; e.g. a scroll raised it from 1 to 2 and page 2 failed, so it returns
				// to 1.
				if (currentPage > 1) {
					currentpage1--;
				}
				MyLog.i(TAG, "获取订单列表失败" + msg);
				ll_empty_view.setVisibility(View.VISIBLE);
				pd.setVisibility(View.GONE);
				// pw is the full-screen overlay shown by tab clicks; it is dismissed here so the
				// screen responds again after the failure.
				if (pw != null) {
					pw.dismiss();
				}
				tv_empty_view.setText("世界上最遥远的距离就是没有网，请您稍后重试");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (requestId != orderRequestId) {
					return;
				}
				loadingOrders = false;
				try {
					if (pw != null) {
						pw.dismiss();
					}
					pd.setVisibility(View.GONE);
					MyLog.i(TAG, "获取订单列表返回" + responseInfo.result);
					// A body that does not parse, or parses to null, throws inside the try and
					// lands in the catch below.
					orderList = gson.fromJson(responseInfo.result,
							OrderList.class);
					// An empty page on page 1 means there are no orders; on later pages the list
					// is left as it is. Returning skips LOAD_SUCCESS, so the list stays hidden on
					// an empty first page.
					if (orderList.data == null || orderList.data.orderList.size() == 0) {
						if (currentPage <= 1) {
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("暂时没有更多数据");
						}

						return;
					}
					// Orders are appended only for status 0; other status values fall through to
					// the notify and LOAD_SUCCESS below without new rows.
					if(orderList.status == 0) {
						list = orderList.data.orderList;
						int listsize = list.size();
						for (int i = 0; i < listsize; i++) {
							totalList.add(list.get(i));
						}
						if (totalList.isEmpty()) {
							listview_me_order.setVisibility(View.INVISIBLE);
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("暂时没有更多数据");
							return;
						}
						// The adapter is attached on the first page and later pages only notify;
						// the listener is replaced with a fresh instance, which keeps no state and
						// reads the activity fields.
						if (currentpage1 == 1) {
							listview_me_order.setAdapter(myAdapter);
							myAdapter.notifyDataSetChanged();
							listview_me_order
									.setOnScrollListener(new myOnScrollListener());
						} else {
							myAdapter.notifyDataSetChanged();
							listview_me_order
									.setOnScrollListener(new myOnScrollListener());
						}
					}
					if (orderList.status == 2) {
						myAdapter.notifyDataSetChanged();
					}
					myAdapter.notifyDataSetChanged();
					 // The list is shown through mHandler, after this callback returns.
					 Message msg = mHandler.obtainMessage();
					 msg.what = LOAD_SUCCESS;
					 mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The catch also hides the progress bar; the empty message appears only if the
					// failing page was the first.
					pd.setVisibility(View.GONE);
					if (currentPage <= 1) {
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("暂时没有更多数据");
					}
				}
			}
		});
	}
	
	/**
	 * Handles back, search and the six status tabs; tab n loads status n-1, e.g. the third tab
	 * loads status "2".
	 */
	@OnClick({ R.id.me_order_back,R.id.button_me_order_1, R.id.button_me_order_2, R.id.button_me_order_3,
			R.id.button_me_order_4, R.id.button_me_order_5, R.id.button_me_order_6,
			R.id.me_order_search})
	public void meOrderOnClick(final View view) {
		switch (view.getId()) {
		case R.id.me_order_back:
			finish();
			break;
		case R.id.me_order_search:
			final View popwindowView = View.inflate(getApplicationContext(),
					R.layout.me_search_dialog, null);
			// The focusable flag lets the keyword field take input while the dialog covers the
			// screen.
			popupWindow = new PopupWindow(popwindowView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popwindowView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A search always returns to status "0" and the first tab, then loads page 1
					// with the trimmed keyword. It is kept in keyword1 so scrolling fetches more
					// pages of the same search.
					totalList.clear();
					myAdapter.notifyDataSetChanged();
					makePressed(1);
					orderstatus1="0";
					currentpage1=1;
					keyword1=((EditText)popwindowView.findViewById(R.id.et_keyword)).getText().toString().trim();
					getOrder(1, "0", ((EditText)popwindowView.findViewById(R.id.et_keyword)).getText().toString().trim());
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			
			popwindowView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			
			// Touches that reach the dialog's root view itself dismiss it; returning false leaves
			// the event unconsumed.
			popwindowView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return false;
				}
			});
			break;
		// Every tab case follows the same order: highlight, hide the list, clear orders, set the
		// filter, reset keyword and page, cover the screen with pw, then load page 1.
		case R.id.button_me_order_1:
			makePressed(1);
			listview_me_order.setVisibility(View.GONE);
			totalList.clear();
			orderstatus1="0";
			keyword1="";
			currentpage1=1;
			showPw();
			getOrder(1, "0", "");
			break;
		case R.id.button_me_order_2:
			makePressed(2);
			listview_me_order.setVisibility(View.GONE);
			totalList.clear();
			orderstatus1="1";
			keyword1="";
			currentpage1=1;
			showPw();
			getOrder(1, "1", "");
			break;
		case R.id.button_me_order_3:
			makePressed(3);
			listview_me_order.setVisibility(View.GONE);
			totalList.clear();
			orderstatus1="2";
			keyword1="";
			currentpage1=1;
			showPw();
			getOrder(1, "2", "");
			break;
		case R.id.button_me_order_4:
			makePressed(4);
			listview_me_order.setVisibility(View.GONE);
			totalList.clear();
			orderstatus1="3";
			keyword1="";
			currentpage1=1;
			showPw();
			getOrder(1, "3", "");
			break;
		case R.id.button_me_order_5:
			makePressed(5);
			listview_me_order.setVisibility(View.GONE);
			totalList.clear();
			orderstatus1="4";
			keyword1="";
			currentpage1=1;
			showPw();
			getOrder(1, "4", "");
			break;
		case R.id.button_me_order_6:
			makePressed(6);
			listview_me_order.setVisibility(View.GONE);
			totalList.clear();
			orderstatus1="5";
			keyword1="";
			currentpage1=1;
			showPw();
			getOrder(1, "5", "");
			break;
		default:
			break;
		}
		// Runs after every click, so a cleared list empties the visible rows at once.
		myAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 
	 * @param i
	 * @description 将选中的按钮设为高亮样式，其余按钮恢复默认样式
	 */
	public void makePressed (int i) {
		for (int j = 1; j < 7; j++) {
			buttons[j].setBackgroundResource(R.drawable.me_order_button_unpressed);
			buttons[j].setTextColor(0xffbd2013);
		}
		buttons[i].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[i].setTextColor(Color.WHITE);
	}
	

	/**
	 * Renders totalList directly, one row per order; notifyDataSetChanged must follow each change
	 * to that list.
	 */
	private class myLsitviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return totalList.size()!=0?totalList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return totalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and its ViewHolder when given, otherwise inflates a row and stores a
		 * new holder as its tag. Since rows are recycled, each bind must set every view it may
		 * change; this is why bt_1's original look is saved at inflation and restored in the
		 * unpaid branch.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.me_order_item, null);
				holder = new ViewHolder();
				holder.tv_goodsname = (TextView) view
						.findViewById(R.id.tv_goodsname);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_shopname = (TextView) view
						.findViewById(R.id.tv_shopname);
				holder.tv_expressfee = (TextView) view
						.findViewById(R.id.tv_expressfee);
				holder.tv_totalprice = (TextView) view
						.findViewById(R.id.tv_totalprice);
				holder.tv_ordersn = (TextView) view
						.findViewById(R.id.tv_ordersn);
				holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.bt_1 = (Button) view.findViewById(R.id.bt_1);
				holder.bt_1Background = holder.bt_1.getBackground();
				holder.bt_1Text = holder.bt_1.getText();
				holder.bt_2 = (Button) view.findViewById(R.id.bt_2);
				holder.bt_3 = (Button) view.findViewById(R.id.bt_3);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
				
				holder.tv_display_others = (TextView)view.findViewById(R.id.tv_display_others);
				holder.rl_display_others = (RelativeLayout)view.findViewById(R.id.rl_display_others);
				
				view.setTag(holder);
			}

			// A new listener per bind so the captured position matches the order the row shows
			// now; it opens OrderDetails with that order's saleOrderId.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (totalList.size() > 0) {
						int saleOrderId = totalList.get(position).saleOrderId;
						Intent intent = new Intent(getApplicationContext(), OrderDetails.class);
						intent.putExtra("saleOrderId", saleOrderId);
						startActivity(intent);
					}
				}
			});
			
			
			int mmgOrderStatusId = totalList.get(position).mmgOrderStatusId;
			int mmgPayStatusId = totalList.get(position).mmgPayStatusId;
			int mmgShippingStatusId = totalList.get(position).mmgShippingStatusId;
			int mmgRefundStatusId = totalList.get(position).mmgRefundStatusId;
			int mmgCompensateStatusId = totalList.get(position).mmgCompensateStatusId;
			String mmgShippingStatusName = totalList.get(position).mmgShippingStatusName;
			String payName = totalList.get(position).payName;
			boolean available = totalList.get(position).available;
			boolean aftersaleAble = totalList.get(position).aftersaleAble;
			boolean peifuAble = totalList.get(position).peifuAble;
			MyLog.i(TAG, totalList.get(position).orderSn+">>>>" + "mmgOrderStatusId>>>>" + mmgOrderStatusId);
			MyLog.i(TAG, totalList.get(position).orderSn+">>>>" + "mmgPayStatusId>>>>" + mmgPayStatusId);
			MyLog.i(TAG, totalList.get(position).orderSn+">>>>" + "mmgRefundStatusId>>>>" + mmgRefundStatusId);
			MyLog.i(TAG, totalList.get(position).orderSn+">>>>" + "payName>>>>" + payName);
			MyLog.i(TAG, totalList.get(position).orderSn+">>>>" + "aftersaleAble>>>>" + aftersaleAble);
			holder.tv_ordersn.setText("订单编号:"
					+ totalList.get(position).orderSn);
			// More than one item shows a line counting the others, e.g. 3 items give 2; exactly
			// one hides it. The first item must exist, since get(0) below reads it.
			if (totalList.get(position).mmgSaleorderdetailses.size() > 1) {
				holder.rl_display_others.setVisibility(View.VISIBLE);
				holder.tv_display_others.setText("显示其余"+(totalList.get(position).mmgSaleorderdetailses.size()-1)+"件商品");
			}
			if (totalList.get(position).mmgSaleorderdetailses.size() == 1) {
				holder.rl_display_others.setVisibility(View.GONE);
				holder.tv_display_others.setText("");
			}
			holder.tv_goodsname.setText(totalList.get(position).mmgSaleorderdetailses.get(0).shopGoodsName);
			holder.tv_acount.setText("数量:"
					+ totalList.get(position).mmgSaleorderdetailses.get(0).saleNumber);
			// "#.00" always prints two decimals and drops a leading zero, e.g. 12.5 gives "12.50"
			// and 0.5 gives ".50".
			DecimalFormat df=new DecimalFormat("#.00"); 
			holder.tv_price.setText("单价:"
					+ df
					.format(totalList.get(position).mmgSaleorderdetailses.get(0).salePrice));
			holder.tv_shopname.setText(totalList.get(position).shopName);
			holder.tv_expressfee.setText("(包含"
					+ df.format(totalList.get(position).expressRealFee) + "元运费)");
			holder.tv_totalprice.setText("(总计:"
					+ totalList.get(position).orderAmount + ")");

			// Loads the first item's picture by prefixing its relative path with the site host and
			// places it in iv_icon.
			bitmapUtils
					.display(
							holder.iv_icon,
							"http://www.shop.example"
									+ totalList
											.get(position).mmgSaleorderdetailses.get(0).afShopGoodsPicPath);
			//如果交易关闭订单状态是2   交易关闭  
			if (mmgOrderStatusId == 2) {
				// The first matching case sets the status text: order status 2 is closed, status 8
				// with pay and shipping status 2 is completed, unpaid online payment shows bt_1,
				// and anything else shows the shipping status name sent by the server.
				holder.tv_status.setText("交易关闭");
				holder.bt_1.setVisibility(View.GONE);
			} else if (mmgOrderStatusId == 8 && mmgPayStatusId == 2
					&& mmgShippingStatusId == 2) {
				holder.tv_status.setText("交易成功");
				holder.bt_1.setVisibility(View.GONE);
			}
			else if (mmgOrderStatusId != 2&&mmgPayStatusId == 0 && payName.equals("在线支付")) {//在线支付货货到付款
				// Restores the saved background and text, since an earlier bind of this recycled
				// row may have cleared the background and replaced the text below.
				holder.bt_1.setBackgroundDrawable(holder.bt_1Background);
				holder.bt_1.setText(holder.bt_1Text);
				holder.bt_1.setVisibility(View.VISIBLE);
				holder.tv_status.setText("未付款");
			} 
			else {
				holder.tv_status.setText(mmgShippingStatusName);
				holder.bt_1.setVisibility(View.GONE);
			}
			// Runs after the chain above and can override bt_1: status 1, not shipped and either
			// paid or unpaid cash on delivery shows a waiting label; otherwise an order marked
			// unavailable shows an expired label, both with no background.
			if (mmgOrderStatusId == 1 && mmgShippingStatusId == 0
					&& (mmgPayStatusId == 2 || mmgPayStatusId == 0 && payName.equals("货到付款"))) {
				holder.bt_1.setBackgroundResource(0);
				holder.bt_1.setVisibility(View.VISIBLE);
				holder.bt_1.setText("等待卖家发货");
			} else if (!available) {
				holder.bt_1.setBackgroundResource(0);
				holder.bt_1.setVisibility(View.VISIBLE);
				holder.bt_1.setText("超时未支付已失效");
			}
			return view;
		}
	}

	/**
	 * Caches a row's child views, plus bt_1's original background and text, so recycled rows skip
	 * findViewById and can restore bt_1.
	 */
	static class ViewHolder {
		TextView tv_goodsname;
		TextView tv_acount;
		TextView tv_price;
		TextView tv_shopname;
		TextView tv_expressfee;
		TextView tv_totalprice;
		TextView tv_ordersn;
		TextView tv_status;
		TextView tv_display_others;
		ImageView iv_icon;
		Button bt_1, bt_2, bt_3;
		Drawable bt_1Background;
		CharSequence bt_1Text;
		RelativeLayout rl_more;
		RelativeLayout rl_display_others;
	}
	/**
	 * Search dialog; each close path dismisses it and sets it to null, so a non-null value means a
	 * dialog was opened and not yet closed.
	 */
	PopupWindow popupWindow;

	/**
	 * Full-screen overlay built once and reused; tab clicks show it and the getOrder callbacks
	 * dismiss it.
	 */
	private PopupWindow pw;
	public class myOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 判断是否滚动到底部
				if (!loadingOrders && view.getLastVisiblePosition() == view.getCount() - 1) {
					// Advances to the next page only when the list is idle on its last row and no
					// load is running.
					currentpage1++;
					getOrder(currentpage1, orderstatus1, keyword1);
				} 
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}
	/**
	 * Builds the overlay on first use only, then shows it over the window of the first tab button
	 * until a getOrder callback dismisses it.
	 */
	private void showPw() {
		if (pw == null) {
			View contentView = View.inflate(this, R.layout.pw_trs_fullscreen,
					null);
			pw = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		pw.showAtLocation(buttons[1], Gravity.NO_GRAVITY, 0, 0);
	}

}
