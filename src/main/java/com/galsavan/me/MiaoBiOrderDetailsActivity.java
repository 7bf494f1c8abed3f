/*
 * Shows the details of one points-exchange order and lets the user pay for it or cancel it. init
 * reads the order id from the launching intent and calls loadData, which posts the id and hands
 * the JSON reply to processData. processData parses the reply into MiaoBiOrderInfo, stores the
 * order in userorder, fills the status banner, the item list (through GoodsAdapter) and the
 * address and code rows, and only then attaches the pay and cancel listeners. Cancelling opens a
 * confirmation popup, and a successful cancel request calls loadData again to refresh the screen.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cart.OrderSuccessActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.MiaoBiOrderInfo;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiaoBiOrderDetailsActivity extends Activity implements View.OnClickListener {

	
	private Button bt_ok;
	private Button bt_cancel;
	private TextView tv_status;
	private TextView tv_shopname;
	private CartListView lv_googslist;
	private TextView tv_totalprice;
	private TextView tv_expressprice1;
	private TextView tv_name;
	private TextView tv_addr;
	private TextView tv_cellphone;
	private TextView tv_paytype;
	private TextView tv_peisongtype;
	private TextView tv_order_num;
	private TextView tv_express_num;
	private TextView tv_order_time;
	private TextView tv_done_time;
	private TextView tv_wuliuCode;
	private TextView tv_ztCode;
	private BitmapUtils bitmapUtils;
	private ProgressBar pd;
	private PopupWindow popupWindow1;
	private View popwindowView1;
	private HttpUtils httpUtils;
	private Gson gson;
	/**
	 * Order id from the intent extra "saleOrderId", 0 when the extra is absent; both the load
	 * request and the cancel request add the same fixed offset to it before sending.
	 */
	private int oid;
	private LinearLayout ll_status;
	private static final String TAG = "MiaoBiOrderDetailsActivity";
	/**
	 * Assigned only in processData; the pay branch of onClick reads it, and it is set before those
	 * button listeners are attached.
	 */
	private MiaoBiOrderInfo.DataEntity.UserorderEntity userorder;
	private LinearLayout ll_orderdetails_bottom;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_order_details);
		init();
	}
	
	
	private void init() {
		oid= getIntent().getIntExtra("saleOrderId", 0);
		RelativeLayout me_orderdetails_back = (RelativeLayout) findViewById(R.id.me_orderdetails_back);
		me_orderdetails_back.setOnClickListener(this);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		ll_orderdetails_bottom =  (LinearLayout) findViewById(R.id.ll_orderdetails_bottom);
		
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_expressprice1 = (TextView) findViewById(R.id.tv_expressprice1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_cellphone = (TextView) findViewById(R.id.tv_cellphone);
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
		tv_peisongtype = (TextView) findViewById(R.id.tv_peisongtype);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_express_num = (TextView) findViewById(R.id.tv_express_num);
		tv_wuliuCode = (TextView) findViewById(R.id.tv_wuliuCode);
		tv_ztCode = (TextView) findViewById(R.id.tv_ztCode);
		tv_done_time = (TextView) findViewById(R.id.tv_done_time);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		
		lv_googslist = (CartListView) findViewById(R.id.lv_googslist);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		
		// The express button from the shared layout is always hidden on this screen.
		findViewById(R.id.bt_display_express).setVisibility(View.GONE);
		
		pd = (ProgressBar) findViewById(R.id.pd);
		httpUtils = new HttpUtils();
		bitmapUtils=new BitmapUtils(this);
		gson = new Gson();
	
		// Starts the only request that fills the screen; until it succeeds the views keep their
		// layout defaults.
		loadData(oid);
		
	}



	/**
	 * 加载数据
	 */
	private void loadData(int oid) {
		
		RequestParams params = new RequestParams();		
		MyLog.i(TAG, "订单ID>>>>>" + oid);		
		// The id is sent as a string with a fixed offset added, so an oid of 5 is posted as
		// "230889905".
		params.addBodyParameter("oid", (230889900+oid)+"");
		// Uses the shared cookie store so the request carries the logged-in session.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/mborder/info", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "访问错误++++++");
						// On failure the spinner is only hidden; no message is shown and the views
						// keep whatever they showed before.
						pd.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "返回结果>>>>>" + responseInfo.result);
						pd.setVisibility(View.INVISIBLE);
						processData(responseInfo.result);
					}
				});
	
	
	}


	protected void processData(String result) {

		MiaoBiOrderInfo mbOrderInfo = gson.fromJson(result,
				MiaoBiOrderInfo.class);
		
		// When the reply has no data object, nothing is filled in and the bottom buttons get no
		// listeners.
		if(mbOrderInfo.data!=null){
			userorder = mbOrderInfo.data.userorder;
	
			int mmgOrderStatusId = userorder.mmgOrderStatusId;
			int mmgPayStatusId = userorder.mmgPayStatusId;
			int mmgShippingStatusId = userorder.mmgShippingStatusId;
			String mmgShippingStatusName = userorder.mmgShippingStatusName;
			String payName = userorder.payName;
			
			// The branches are checked in order: order status 2 wins first; success needs order 8,
			// pay 2 and shipping 2 all together; otherwise an unpaid online-payment order is
			// flagged. For example, order 8, pay 2, shipping 1 falls through to the last branch
			// and shows the shipping status name.
			if(mmgOrderStatusId==2){
				tv_status.setText("交易关闭");
				ll_status.setBackgroundResource(R.drawable.icon_wc);
			}
			
			
			
			
			else if(mmgOrderStatusId==8&&mmgPayStatusId==2&&mmgShippingStatusId==2){
				
				tv_status.setText("交易成功");
				ll_status.setBackgroundResource(R.drawable.icon_wc);
				
			}else if(mmgOrderStatusId!=2&&mmgPayStatusId==0&&payName.equals("在线支付")){
				tv_status.setText("未付款");
				ll_status.setBackgroundResource(R.drawable.icon_tjdd);
				
			}else {
				
				// Only two shipping names change the banner background; any other name keeps the
				// previous background.
				tv_status.setText(mmgShippingStatusName);
				if(mmgShippingStatusName.equals("未发货")){
					ll_status.setBackgroundResource(R.drawable.icon_fkcg);
				}
				if(mmgShippingStatusName.equals("已发货")){
					ll_status.setBackgroundResource(R.drawable.icon_ddsh);
				}
			}
			
			// The shop name is a fixed label, not a value from the reply.
			tv_shopname.setText("示例商城兑换中心");
			
			//ListView数据初始化
			lv_googslist.setAdapter(new GoodsAdapter(userorder.mmgMbsaleorderdetailses));
			
			//各个订单信息显示
			tv_totalprice.setText("总计: "+userorder.goodsAmount+"积分");
			tv_name.setText("收货人: "+userorder.customerName);
			tv_addr.setText("收货地址: "+userorder.customerAddr);
			tv_cellphone.setText("联系电话: "+userorder.customerPhone);
			tv_paytype.setText("支付方式: "+userorder.payName);
			tv_peisongtype.setText("配送方式: "+userorder.shippingName);
			tv_expressprice1.setText(""+userorder.expressRealFee);
			tv_order_num.setText("订单号: "+userorder.orderSn);
			
			// 如果运单号为空则不显示
			if(!"null".equals(userorder.expressCode)&&!TextUtils.isEmpty(userorder.expressCode)){
				tv_express_num.setText("运单号码: "+userorder.expressCode);
				
			}else{				
				tv_express_num.setVisibility(View.GONE);				
			}
			
			// 如果物流码为空则不显示
			if(!"null".equals(userorder.wuliuCode)&&(!TextUtils.isEmpty(userorder.wuliuCode))){
				tv_wuliuCode.setText("物流码: "+userorder.wuliuCode);
			}else{				
				tv_wuliuCode.setVisibility(View.GONE);
			}
			
			// 如果自提码为空则不显示
			if(!"null".equals(userorder.ztCode)&&(!TextUtils.isEmpty(userorder.ztCode))){
				tv_ztCode.setText("自提码: "+userorder.ztCode);
			}else{				
				tv_ztCode.setVisibility(View.GONE);
			}
			
			// confirmTimeD is read as epoch milliseconds by Date; the pattern puts two spaces
			// between date and time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String date = sdf.format(new Date(userorder.confirmTimeD));
			tv_order_time.setText("下单时间: " + date);

			// 底下按钮栏显示
			if(mmgOrderStatusId!=2&&mmgPayStatusId==0&&payName.equals("在线支付")){				
				bt_ok.setText("立即付款");
				bt_cancel.setText("取消订单");		
			}else{
				// INVISIBLE keeps the bar's space in the layout, whereas GONE would collapse it.
				ll_orderdetails_bottom.setVisibility(View.INVISIBLE);//用invisible，不要用gone！
			}
			// Listeners are attached here rather than in init, so the pay handler cannot run
			// before userorder holds loaded data.
			bt_ok.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);
	}
	
		
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {	
		case R.id.bt_ok:
			// Passes the order fields on to the payment success screen. _oid uses a different
			// offset plus a leading "0", so a saleOrderId of 5 becomes "0240889905".
			intent = new Intent(this, OrderSuccessActivity.class);
			intent.putExtra("where_from", "MyExchangeActivity");
			intent.putExtra("_oid", "0"+(240889900+userorder.saleOrderId));
			intent.putExtra("orderSn", userorder.orderSn+"");
			intent.putExtra("shippingName", userorder.shippingName);
			intent.putExtra("payName", userorder.payName);
			intent.putExtra("orderAmount", userorder.orderAmount);
			intent.putExtra("man", userorder.man);
			intent.putExtra("di", userorder.di);
			startActivity(intent);
			break;
		case R.id.bt_cancel:
			// Opens a full-screen, focusable popup that reuses the bt_ok and bt_cancel ids inside
			// its own layout; those lookups go through popwindowView1, so they do not reach the
			// activity's buttons.
			popwindowView1 = View.inflate(getApplicationContext(),
					R.layout.mydialog, null);
			popupWindow1 = new PopupWindow(popwindowView1, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
			
			
			TextView tv_msg = (TextView) popwindowView1.findViewById(R.id.tv_msg);
			tv_msg.setText("确定取消此订单？");
			Button bt_ok = (Button) popwindowView1.findViewById(R.id.bt_ok);
			bt_ok.setText("确定");
			
			// 确定按钮的点击事件
			popwindowView1.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
						//取消订单业务
						@Override
						public void onClick(View v) {
							
							// The cancel request sends oid as a query parameter, with the same
							// offset that loadData uses.
							RequestParams params = new RequestParams();
							httpUtils.configCookieStore(MyCookieStore.cookieStore);
							params.addQueryStringParameter("oid", (230889900+oid)+"");
							httpUtils.send(HttpRequest.HttpMethod.POST,
									"https://app.shop.example/user/cancelmborder", params,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException arg0,
												String arg1) {
											ToastUtils.showToast(getApplicationContext(),
													"服务器连接失败", Toast.LENGTH_SHORT);
											MyLog.i(TAG, "取消订单失败返回"+arg1);

										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											MyLog.i(TAG, "取消订单返回"+responseInfo.result);
											try {
												JSONObject jsonObject = new JSONObject(responseInfo.result);
												int status = jsonObject.getInt("status");
												// Status 0 in the reply means the cancel was
												// accepted; the screen is reloaded to show the new
												// state.
												if (status==0) {
													ToastUtils.showToast(getApplicationContext(), "取消订单成功", Toast.LENGTH_SHORT);
													loadData(oid);
												}else{
													ToastUtils.showToast(getApplicationContext(), "取消订单失败", Toast.LENGTH_SHORT);

												}
											} catch (JSONException e) {
												e.printStackTrace();
												// Even an unparsable reply triggers a reload, since
												// the cancel may still have taken effect on the
												// server.
												ToastUtils.showToast(getApplicationContext(), "服务器返回异常，请查看订单状态", Toast.LENGTH_SHORT);
												loadData(oid);
											}
										}
									});
							
							
							// The popup closes as soon as the request is sent, without waiting for
							// the reply. Nulling the field lets the touch listener's null check
							// skip an already closed popup.
							popupWindow1.dismiss();
							popupWindow1 = null;
				
						}
					});
			
			// cancel按钮的点击事件
			popwindowView1.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {
							
							popupWindow1.dismiss();
							popupWindow1 = null;
								
						}
					});
			
			// 点击其它地方popupWindow消失
			popwindowView1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This runs for touches that no child button consumed, so tapping outside the
					// dialog's buttons closes it. Returning false leaves the event unconsumed.
					if (popupWindow1 != null && popupWindow1.isShowing()) {

						popupWindow1.dismiss();
						popupWindow1 = null;
					}
					return false;
				}
			});		
			break;
		case R.id.me_orderdetails_back:
			finish();
			break;

		default:
			break;
		}

	}

	

	class ViewHolder {
		TextView tv_goodsname;
		ImageView iv_goodsimage;
		TextView tv_price;
		TextView tv_acount;
		TextView tv_review;
	}
	
	
	/**
	 * Wraps the item list taken from the reply; getItemId returns 0 for every row.
	 */
	class GoodsAdapter extends BaseAdapter {

		private List<MiaoBiOrderInfo.DataEntity.UserorderEntity.MmgMbsaleorderdetailsesEntity> list;

		
		public GoodsAdapter(List<MiaoBiOrderInfo.DataEntity.UserorderEntity.MmgMbsaleorderdetailsesEntity> mmgMbsaleorderdetailses) {

			list = mmgMbsaleorderdetailses;
			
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

		public View getView(final int position, View convertView, ViewGroup parent) {
		
			View view;
			ViewHolder holder;		
			// Recycled rows reuse the ViewHolder stored in the tag, so the findViewById lookups
			// happen only when a row is first inflated.
			if(convertView!=null){
				
				view=convertView;
				holder = (ViewHolder) view.getTag();
				
			}else{
				
				view = View.inflate(getApplicationContext(), R.layout.me_orderdetails_goodslist_item, null);
				holder= new ViewHolder();
				holder.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				holder.iv_goodsimage = (ImageView) view.findViewById(R.id.iv_goodsimage);
				holder.tv_review = (TextView) view.findViewById(R.id.tv_review);
				
				view.setTag(holder);
			}
			
			holder.tv_goodsname.setText(list.get(position).shopGoodsName);			
			holder.tv_price.setText("积分: "+list.get(position).salePrice);	
			holder.tv_acount.setText("x "+list.get(position).saleNumber);
		
			// The item's picture path is relative and is appended to a fixed site root.
			bitmapUtils.display(holder.iv_goodsimage, "http://www.shop.example"+list.get(position).afShopGoodsPicPath);

			view.setOnClickListener(new View.OnClickListener() {								
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							GoodsInfoActivity.class);
					// Opens the goods page for this row's item with isjifen set to true. The
					// listener is replaced every time the row is rebound, so a recycled view opens
					// the right item.
					intent.putExtra("goodsid", list.get(position).afshopGoodsId);

						intent.putExtra("isjifen", true);
					startActivity(intent);
				}
			});
			
			return view;
		}
		
			
		
	}
	
}
