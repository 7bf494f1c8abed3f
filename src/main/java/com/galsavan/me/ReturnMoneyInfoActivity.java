/*
 * Shows the details of one refund or return request. onCreate puts up a loading layout and calls
 * getDetails, which posts the order id with the shared cookie store. On a successful response it
 * picks a layout from the refund status code, fills its text views, and attaches myAdapter for the
 * returned goods and gvAdapter for any uploaded pictures. Two statuses start a one-second
 * countdown on countdownHandler that ticks the shared totalsecond field, and onDestroy clears that
 * handler. For the awaiting-receipt status, a button toggles a reversed logistics list through
 * changgeExpress and expressAdapter, which read the kept jsonObject.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.home.MyGridView;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnMoneyInfoActivity extends Activity {
	private final String TAG = "returnmoney";
	/**
	 * Seconds left in the countdown. The 6001 and 12 branches write it, and their runnable
	 * decrements it and clamps it at 0.
	 */
	int totalsecond;
	/**
	 * The whole parsed response, kept so the logistics click handler can read data.logistics after
	 * onSuccess has returned.
	 */
	private JSONObject jsonObject;
	/**
	 * Progress bar from the loading layout. It is hidden once a response has been parsed or
	 * parsing has failed.
	 */
	private ProgressBar pd;
	/**
	 * Replaced by the result of splitting picUrls, so the initial length of 5 does not limit how
	 * many pictures are read.
	 */
	private String[]  picUrl;//拆分后的图片地址
	/**
	 * Non-empty picture paths collected from picUrl. gvAdapter reads its size and items directly,
	 * so the grid reflects whatever has been added.
	 */
	private List<String> picList;//要显示的图片地址
	/**
	 * One BitmapUtils shared by the goods list, the picture grid and the popup, all of which load
	 * images by URL into ImageViews.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Goods rows of the refund. myAdapter reads its length, so it has to be set before any goods
	 * list gets an adapter; onSuccess sets it before the status checks.
	 */
	private JSONArray goodsArray;
	private JSONObject logistics;
	/**
	 * Logistics records in reverse order of the response array. They are rebuilt on each click of
	 * the express button and read by expressAdapter.
	 */
	private JSONArray jsonArray_express;
	private Button bt_display_express;
	private CartListView lv_express;
	/**
	 * The no-arg Handler posts to the looper of the thread that creates the activity. Every
	 * countdown tick goes through it, so onDestroy can cancel them all in one call.
	 */
	private final Handler countdownHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The loading layout stays until onSuccess swaps in a status layout. If the status matches
		// no branch, it is never replaced.
		setContentView(R.layout.loading);
		// A missing extra gives 0, and that value is still sent.
		int oid = getIntent().getIntExtra("oid", 0);
		MyLog.i(TAG, "oid>>>"+oid);
		picUrl = new String[5];
		picList = new ArrayList<String>();
		bitmapUtils = new BitmapUtils(getApplicationContext());
		pd = (ProgressBar) findViewById(R.id.pd);
		getDetails(oid);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message, which stops a running countdown
		// so its runnable no longer updates views after the activity is destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Fetches the refund for the given order and builds the whole screen inside the response
	 * callback, so nothing but the loading layout shows until the request completes.
	 */
	public void getDetails(int oid){
		HttpUtils httpUtils = new HttpUtils();
		//获取cookie
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		// The order id is sent as the sum 230889900+oid. The addition is int arithmetic because it
		// sits left of the empty string, so oid 5 is sent as 230889905.
		params.addBodyParameter("oid", 230889900+oid+"");
		// Sends the parameters as a POST form body. The response body arrives as a String in
		// onSuccess.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/refund/oid", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.i(TAG, "查看退款/退货失败"+error+msg);
				finish();
				ToastUtils.showToast(getApplicationContext(), "服务器忙，请稍后重试", 0);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "查看退款/退货返回"+responseInfo.result);
				try {
					// From here on, any JSONException, including one from a getX call on a missing
					// key, jumps to the catch below and leaves whatever layout was already set.
					jsonObject = new JSONObject(responseInfo.result);
					// Only a top-level status of 0 renders anything; any other value just hides
					// the progress bar.
					if (jsonObject.getInt("status")==0) {
						//判断退款状态
						int status = jsonObject.getJSONObject("data").getJSONObject("refund").getInt("status");
						// goodsArray is read once here, for every branch, before any branch
						// attaches myAdapter.
						goodsArray = jsonObject.getJSONObject("data").getJSONObject("refund").getJSONArray("mmgSaleorderdetailses");
						MyLog.i(TAG, "退款状态"+status);
						// The status branches are separate ifs, but each tests a distinct value,
						// so at most one runs per response.
						if (status==6001) {
							//处理中
					        setContentView(R.layout.me_paydamage_info_handlerordone);
							// Must follow setContentView. Injection binds myOnClick to rl_back in
							// the layout just set, because the earlier view tree has been
							// replaced.
							ViewUtils.inject(ReturnMoneyInfoActivity.this);
							JSONObject refund = jsonObject.getJSONObject("data").getJSONObject("refund");
							final int refundId = refund.getInt("refundId");
							String createPeifuTime = refund.getString("createPeifuTime");
							String reason = refund.getString("reason");
							String desc = refund.getString("desc");
							double fee = refund.getDouble("fee");
							double refundToCash = refund.getDouble("refundToCash");
							double refundToAlipay = refund.getDouble("refundToAlipay");
							String shopname = refund.getString("shopName");
							double orderAmount = refund.getDouble("orderAmount");
							double expressRealFee = refund.getDouble("expressRealFee");
							// Declared final so the countdown runnable below can capture it.
							final TextView tv_left_time = (TextView) findViewById(R.id.tv_left_time);
							final int day = jsonObject.getJSONObject("data").getInt("day");
							final int hour = jsonObject.getJSONObject("data").getInt("hour");
							final int minute = jsonObject.getJSONObject("data").getInt("minute");
							final int second = jsonObject.getJSONObject("data").getInt("second");
							// Example: day 1, hour 2, minute 3, second 4 gives 86400+7200+180+4 =
							// 93784 seconds.
							totalsecond = (day*86400)+(hour*3600)+(minute*60)+second;
							MyLog.i(TAG, day+"天"+hour+"时"+minute+"分"+second+"秒");
							// post() runs the first tick at once, so the first text shown is
							// already one second below the server value.
							countdownHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// Clamping at 0 covers zero or negative input: the text shows
									// 0天0时0分0秒 and no further tick is posted.
									totalsecond = Math.max(totalsecond - 1, 0);
									// Splits the seconds back into days, hours, minutes and
									// seconds. For 93783: 93783/86400=1, 93783%86400=7383 and
									// 7383/3600=2, 93783%3600=183 and 183/60=3, 93783%60=3, which
									// shows 1天2时3分3秒.
									tv_left_time.setText(totalsecond/86400+"天"+totalsecond%86400/3600+"时"+totalsecond%3600/60+"分"+totalsecond%60+"秒");
									// Re-posting itself every 1000 ms keeps the tick chain going.
									// The chain ends when totalsecond reaches 0 or when onDestroy
									// removes it.
									if (totalsecond > 0) {
										countdownHandler.postDelayed(this, 1000);
									}
								}
							});
							((TextView)findViewById(R.id.tv_details_what)).setText("退货/退款详情");
							((TextView)findViewById(R.id.tv_status)).setText("处理中");
							((TextView)findViewById(R.id.tv_sn)).setText("退款编号:"+refundId+"");
							((TextView)findViewById(R.id.tv_time)).setText("申请时间:"+createPeifuTime);
							((TextView)findViewById(R.id.tv_paydamage_time)).setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_reason)).setText("退款原因:"+reason);
							// The empty string and the literal text null both count as no
							// description and show only the label.
							if ("".equals(desc) || "null".equals(desc)) {
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:");
							}else{
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:"+desc);
							}
						
							((TextView)findViewById(R.id.tv_money)).setText("退款金额:"+fee+"元");
							((TextView)findViewById(R.id.tv_money_branch)).setText("(其中"+refundToCash+"元退款至现金账号,"+refundToAlipay+"元退款至支付宝或银行卡)");
							((TextView)findViewById(R.id.tv_shop_name)).setText(shopname);
							((TextView)findViewById(R.id.tv_totalprice)).setText("总计："+orderAmount+"元");
							((TextView)findViewById(R.id.tv_expressprice)).setText("(包含"+expressRealFee+"元运费)");
							// The list takes its rows from goodsArray, not from the refund object
							// read in this branch.
							CartListView lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
							myAdapter adapter = new myAdapter();
							lv_refund_details.setAdapter(adapter);
							//添加图片详情
							String str = refund.getString("picUrls");
							MyLog.i(TAG, "图片地址"+str);
							// This branch is empty, so with no pictures the grid is never given an
							// adapter.
							if ("".equals(str) || "null".equals(str)) {
							}else{
								// split drops trailing empty strings but keeps inner ones, so a,,b
								// gives three entries and the loop below keeps a and b.
								picUrl = str.split(",");
								MyLog.i(TAG, "图片一"+picUrl[0]);
								for (int i = 0; i < picUrl.length; i++) {
									// This branch filters only empty entries, so a literal null
									// entry is kept and loaded as a picture path.
									if (!"".equals(picUrl[i])) {
										picList.add(picUrl[i]);
									}
								}
								MyGridView gv_paydamage_details = (MyGridView)findViewById(R.id.gv_paydamage_details);
								gvAdapter picadapter = new gvAdapter();
								gv_paydamage_details.setAdapter(picadapter);
							}
						}
						
						// Rejected status: fills the reject/cancel layout with the shop's reason,
						// with no countdown and no picture grid.
						if (status==6009) {
							//已驳回
							setContentView(R.layout.me_paydamage_info_disagreeorcancel);
							ViewUtils.inject(ReturnMoneyInfoActivity.this);
							JSONObject refund = jsonObject.getJSONObject("data").getJSONObject("refund");
							refund.getInt("refundId");
							refund.getString("createPeifuTime");
							String reason = refund.getString("reason");
							String desc = refund.getString("desc");
							String shopRejectDesc = refund.getString("shopRejectDesc");
							double fee = refund.getDouble("fee");
							refund.getDouble("refundToCash");
							refund.getDouble("refundToAlipay");
							String shopname = refund.getString("shopName");
							double orderAmount = refund.getDouble("orderAmount");
							double expressRealFee = refund.getDouble("expressRealFee");
							((TextView)findViewById(R.id.tv_details_what)).setText("退货/退款详情");
							((TextView)findViewById(R.id.tv_status)).setText("已驳回");
							// The shop's rejection text is written only when it is non-null,
							// non-empty and not the literal null; otherwise the view keeps the
							// layout's own text.
							if (shopRejectDesc!=null && !"".equals(shopRejectDesc) && !"null".equals(shopRejectDesc)) {
								((TextView)findViewById(R.id.tv_shop_reason)).setText(shopRejectDesc);
							}
							((TextView)findViewById(R.id.tv_reason)).setText("退款原因:"+reason);
							if ("".equals(desc) || "null".equals(desc)) {
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:");
							}else{
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:"+desc);
							}
							((TextView)findViewById(R.id.tv_money)).setText("退款金额:"+fee+"元");
							((TextView)findViewById(R.id.tv_applytype)).setText("买家申请退款/退货");
							((TextView)findViewById(R.id.tv_shop_name)).setText(shopname);
							((TextView)findViewById(R.id.tv_totalprice)).setText("总计："+orderAmount+"元");
							((TextView)findViewById(R.id.tv_expressprice)).setText("(包含"+expressRealFee+"元运费)");
							CartListView lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
							myAdapter adapter = new myAdapter();
							lv_refund_details.setAdapter(adapter);
							
						}
						
						// Cancelled status: the same layout and fields as the rejected case,
						// differing only in the status label.
						if (status==6002) {
							//已取消
							setContentView(R.layout.me_paydamage_info_disagreeorcancel);
							ViewUtils.inject(ReturnMoneyInfoActivity.this);
							JSONObject refund = jsonObject.getJSONObject("data").getJSONObject("refund");
							refund.getInt("refundId");
							refund.getString("createPeifuTime");
							String reason = refund.getString("reason");
							String desc = refund.getString("desc");
							String shopRejectDesc = refund.getString("shopRejectDesc");
							double fee = refund.getDouble("fee");
							refund.getDouble("refundToCash");
							refund.getDouble("refundToAlipay");
							String shopname = refund.getString("shopName");
							double orderAmount = refund.getDouble("orderAmount");
							double expressRealFee = refund.getDouble("expressRealFee");
							((TextView)findViewById(R.id.tv_details_what)).setText("退货/退款详情");
							((TextView)findViewById(R.id.tv_status)).setText("已取消");
							if (shopRejectDesc!=null && !"".equals(shopRejectDesc) && !"null".equals(shopRejectDesc)) {
								((TextView)findViewById(R.id.tv_shop_reason)).setText(shopRejectDesc);
							}
							((TextView)findViewById(R.id.tv_reason)).setText("退款原因:"+reason);
							if ("".equals(desc) || "null".equals(desc)) {
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:");
							}else{
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:"+desc);
							}
							((TextView)findViewById(R.id.tv_money)).setText("退款金额:"+fee+"元");
							((TextView)findViewById(R.id.tv_applytype)).setText("买家申请退款/退货");
							((TextView)findViewById(R.id.tv_shop_name)).setText(shopname);
							((TextView)findViewById(R.id.tv_totalprice)).setText("总计："+orderAmount+"元");
							((TextView)findViewById(R.id.tv_expressprice)).setText("(包含"+expressRealFee+"元运费)");
							CartListView lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
							myAdapter adapter = new myAdapter();
							lv_refund_details.setAdapter(adapter);
							
						}
						
						// Two codes share this branch. The ternary below labels 7 as 退款中 and 6008
						// as 已完成.
						if (status==6008 || status==7) {
							//退款中或退款成功
					        setContentView(R.layout.me_paydamage_info_handlerordone);
							ViewUtils.inject(ReturnMoneyInfoActivity.this);
							JSONObject refund = jsonObject.getJSONObject("data").getJSONObject("refund");
							int refundId = refund.getInt("refundId");
							String createPeifuTime = refund.getString("createPeifuTime");
							String reason = refund.getString("reason");
							String desc = refund.getString("desc");
							double fee = refund.getDouble("fee");
							double refundToCash = refund.getDouble("refundToCash");
							double refundToAlipay = refund.getDouble("refundToAlipay");
							String shopname = refund.getString("shopName");
							double orderAmount = refund.getDouble("orderAmount");
							double expressRealFee = refund.getDouble("expressRealFee");
							final TextView tv_left_time = (TextView) findViewById(R.id.tv_left_time);
							// The shared layout has countdown views; this branch hides them
							// because it shows no deadline.
							tv_left_time.setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_weichuli)).setVisibility(View.GONE);
							final TextView tv_if = (TextView)findViewById(R.id.tv_if);
							tv_if.setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_details_what)).setText("退货/退款详情");
							((TextView)findViewById(R.id.tv_status)).setText(status==7 ? "退款中" : "已完成");
							((TextView)findViewById(R.id.tv_paydamage_time)).setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_sn)).setText("退款编号:"+refundId+"");
							((TextView)findViewById(R.id.tv_time)).setText("申请时间:"+createPeifuTime);
							((TextView)findViewById(R.id.tv_reason)).setText("退款原因:"+reason);
							if ("".equals(desc) || "null".equals(desc)) {
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:");
							}else{
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:"+desc);
							}
							
							((TextView)findViewById(R.id.tv_money)).setText("退款金额:"+fee+"元");
							((TextView)findViewById(R.id.tv_money_branch)).setText("(其中"+refundToCash+"元退款至现金账号,"+refundToAlipay+"元退款至支付宝或银行卡)");
							((TextView)findViewById(R.id.tv_shop_name)).setText(shopname);
							((TextView)findViewById(R.id.tv_totalprice)).setText("总计："+orderAmount+"元");
							((TextView)findViewById(R.id.tv_expressprice)).setText("(包含"+expressRealFee+"元运费)");
							CartListView lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
							myAdapter adapter = new myAdapter();
							lv_refund_details.setAdapter(adapter);
							//添加图片详情
							String str = refund.getString("picUrls");
							if ("".equals(str) || "null".equals(str)) {
							}else{
								picUrl = str.split(",");
								for (int i = 0; i < picUrl.length; i++) {
									// Here the literal null is filtered as well as empty entries,
									// as in the 11 and 12 branches.
									if (!"".equals(picUrl[i]) && !"null".equals(picUrl[i])) {
										picList.add(picUrl[i]);
									}
								}
								MyGridView gv_paydamage_details = (MyGridView)findViewById(R.id.gv_paydamage_details);
								gvAdapter picadapter = new gvAdapter();
								gv_paydamage_details.setAdapter(picadapter);
							}
						}
						
						// Awaiting shipment: the same layout with no countdown and no money split,
						// plus a button that opens the shipping screen.
						if (status==11) {
							//待发货
					        setContentView(R.layout.me_paydamage_info_handlerordone);
							ViewUtils.inject(ReturnMoneyInfoActivity.this);
							JSONObject refund = jsonObject.getJSONObject("data").getJSONObject("refund");
							final int refundId = refund.getInt("refundId");
							String createPeifuTime = refund.getString("createPeifuTime");
							String reason = refund.getString("reason");
							String desc = refund.getString("desc");
							double fee = refund.getDouble("fee");
							refund.getDouble("refundToCash");
							refund.getDouble("refundToAlipay");
							String shopname = refund.getString("shopName");
							double orderAmount = refund.getDouble("orderAmount");
							double expressRealFee = refund.getDouble("expressRealFee");
							final TextView tv_left_time = (TextView) findViewById(R.id.tv_left_time);
							tv_left_time.setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_weichuli)).setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_details_what)).setText("退货/退款详情");
							((TextView)findViewById(R.id.tv_status)).setText("待发货");
							((TextView)findViewById(R.id.tv_sn)).setText("退款编号:"+refundId+"");
							((TextView)findViewById(R.id.tv_time)).setText("申请时间:"+createPeifuTime);
							((TextView)findViewById(R.id.tv_paydamage_time)).setVisibility(View.GONE);
							((LinearLayout)findViewById(R.id.ll_ifshop)).setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_reason)).setText("退款原因:"+reason);
							((TextView)findViewById(R.id.tv_note)).setText("null".equals(desc) ? "退款说明:" : "退款说明:"+desc);
							((TextView)findViewById(R.id.tv_money)).setText("退款金额:"+fee+"元");
							((TextView)findViewById(R.id.tv_money_branch)).setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_shop_name)).setText(shopname);
							((TextView)findViewById(R.id.tv_totalprice)).setText("总计："+orderAmount+"元");
							((TextView)findViewById(R.id.tv_expressprice)).setText("(包含"+expressRealFee+"元运费)");
							CartListView lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
							myAdapter adapter = new myAdapter();
							lv_refund_details.setAdapter(adapter);
							((Button)findViewById(R.id.bt_cancel)).setVisibility(View.VISIBLE);
							((Button)findViewById(R.id.bt_cancel)).setText("发  货");
							((Button)findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Passes refundId to SendGoodsActivity. The id was declared
									// final so this listener can capture it.
									Intent intent = new Intent(ReturnMoneyInfoActivity.this,SendGoodsActivity.class);
									intent.putExtra("refundId", refundId);
									startActivity(intent);
								}
							});
							//添加图片详情
							String str = refund.getString("picUrls");
							if ("".equals(str) || "null".equals(str)) {
							}else{
								picUrl = str.split(",");
								for (int i = 0; i < picUrl.length; i++) {
									if (!"".equals(picUrl[i]) && !"null".equals(picUrl[i])) {
										picList.add(picUrl[i]);
									}
								}
								MyGridView gv_paydamage_details = (MyGridView)findViewById(R.id.gv_paydamage_details);
								gvAdapter picadapter = new gvAdapter();
								gv_paydamage_details.setAdapter(picadapter);
							}
						}
						
						// Awaiting the shop's receipt: its own layout, the same countdown as the
						// 6001 branch, and a button that toggles the logistics list.
						if (status==12) {
							//待收货
					        setContentView(R.layout.me_sendgoods_details);
							ViewUtils.inject(ReturnMoneyInfoActivity.this);
							JSONObject refund = jsonObject.getJSONObject("data").getJSONObject("refund");
							int refundId = refund.getInt("refundId");
							String createPeifuTime = refund.getString("createPeifuTime");
							String reason = refund.getString("reason");
							String desc = refund.getString("desc");
							double fee = refund.getDouble("fee");
							double refundToCash = refund.getDouble("refundToCash");
							double refundToAlipay = refund.getDouble("refundToAlipay");
							String shopname = refund.getString("shopName");
							double orderAmount = refund.getDouble("orderAmount");
							double expressRealFee = refund.getDouble("expressRealFee");
							final TextView tv_left_time = (TextView) findViewById(R.id.tv_left_time);
							final int day = jsonObject.getJSONObject("data").getInt("day");
							final int hour = jsonObject.getJSONObject("data").getInt("hour");
							final int minute = jsonObject.getJSONObject("data").getInt("minute");
							final int second = jsonObject.getJSONObject("data").getInt("second");
							totalsecond = (day*86400)+(hour*3600)+(minute*60)+second;
							MyLog.i(TAG, day+"天"+hour+"时"+minute+"分"+second+"秒");
							// Same countdown as the processing branch. Only one of the two
							// branches runs per response, so a single tick chain writes
							// totalsecond.
							countdownHandler.post(new Runnable() {
								
								@Override
								public void run() {
									totalsecond = Math.max(totalsecond - 1, 0);
									tv_left_time.setText(totalsecond/86400+"天"+totalsecond%86400/3600+"时"+totalsecond%3600/60+"分"+totalsecond%60+"秒");
									if (totalsecond > 0) {
										countdownHandler.postDelayed(this, 1000);
									}
								}
							});
							((TextView)findViewById(R.id.tv_details_what)).setText("退货/退款详情");
							((TextView)findViewById(R.id.tv_status)).setText("等待商家收货");
							((TextView)findViewById(R.id.tv_sn)).setText("退款编号:"+refundId+"");
							((TextView)findViewById(R.id.tv_time)).setText("申请时间:"+createPeifuTime);
							((TextView)findViewById(R.id.tv_paydamage_time)).setVisibility(View.GONE);
							((TextView)findViewById(R.id.tv_reason)).setText("退款原因:"+reason);
							if ("".equals(desc) || "null".equals(desc)) {
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:");
							}else{
								((TextView)findViewById(R.id.tv_note)).setText("退款说明:"+desc);
							}
						
							((TextView)findViewById(R.id.tv_money)).setText("退款金额:"+fee+"元");
							((TextView)findViewById(R.id.tv_money_branch)).setText("(其中"+refundToCash+"元退款至现金账号,"+refundToAlipay+"元退款至支付宝或银行卡)");
							((TextView)findViewById(R.id.tv_shop_name)).setText(shopname);
							((TextView)findViewById(R.id.tv_totalprice)).setText("总计："+orderAmount+"元");
							((TextView)findViewById(R.id.tv_expressprice)).setText("(包含"+expressRealFee+"元运费)");
							CartListView lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
							myAdapter adapter = new myAdapter();
							lv_refund_details.setAdapter(adapter);
							//添加图片详情
							String str = refund.getString("picUrls");
							if ("".equals(str) || "null".equals(str)) {
							}else{
								picUrl = str.split(",");
								for (int i = 0; i < picUrl.length; i++) {
									if (!"".equals(picUrl[i]) && !"null".equals(picUrl[i])) {
										picList.add(picUrl[i]);
									}
								}
								MyGridView gv_paydamage_details = (MyGridView)findViewById(R.id.gv_paydamage_details);
								gvAdapter picadapter = new gvAdapter();
								gv_paydamage_details.setAdapter(picadapter);
							}
							
							//快递信息展示
							bt_display_express = (Button) findViewById(R.id.bt_display_express);
							// Stored in fields because changgeExpress reads both the button and
							// the list outside this callback.
							lv_express = (CartListView) findViewById(R.id.lv_express);
							bt_display_express.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										// Read on each click rather than once, so a response
										// without data.logistics fails only when the button is
										// pressed, and then shows the failure toast.
										logistics = jsonObject.getJSONObject("data").getJSONObject("logistics");
										JSONArray jsonArray = logistics.getJSONArray("data");
										//倒序存放物流记录
										jsonArray_express = new JSONArray();
										// Example: for records [A,B,C], index i receives element
										// length-i-1, giving [C,B,A].
										for (int i = 0; i < jsonArray.length(); i++) {
											jsonArray_express.put(i, jsonArray.get(jsonArray.length()-i-1));
										}
										// An empty record list shows a toast instead of toggling,
										// so the list is never switched on with nothing to show.
										if (jsonArray_express.length()>0) {
											changgeExpress();
										}else {
											ToastUtils.showToast(getApplicationContext(), "获取物流信息失败", 0);
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtils.showToast(getApplicationContext(), "获取物流信息失败", 0);
									}
									
								}
							});
						}
					}
					// Reached for every parsed response, including a non-zero top-level status and
					// a refund status that matches no branch.
					pd.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					MyLog.i(TAG, "报错啦。。。。");
					// On a parse failure the progress bar is still hidden, even though the layout
					// may be only partly filled.
					pd.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	/**
	 * 切换物流信息的显示和隐藏
	 */
	public void changgeExpress() {
		// The button's visible text holds the toggle state. The show label switches to hide and
		// attaches a fresh expressAdapter, and the hide label switches back. Any text other than
		// these two labels changes nothing.
		if (bt_display_express.getText().toString().equals("显示物流信息")) {
			bt_display_express.setText("隐藏物流信息");
			lv_express.setAdapter(new expressAdapter());
		}else if (bt_display_express.getText().toString().equals("隐藏物流信息")) {
			bt_display_express.setText("显示物流信息");
			// A null adapter empties the list.
			lv_express.setAdapter(null);
		}
	}

	/**
	 * Keeps a row's views so a recycled row can skip findViewById. It is stored on the row with
	 * setTag.
	 */
	class ViewHolder{
		/**商品名称*/
		TextView tv_goodsname;
		/**商品价格*/
		TextView tv_price;
		/**商品个数*/
		TextView tv_acount;
		/**商品图片*/
		ImageView iv_goodsimage;
	}
	/**
	 * 商品列表listview适配器
	 */
	private class myAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Relies on onSuccess having set goodsArray before the list asks for a count.
			return goodsArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the element at this position is not a JSON
			// object.
			JSONObject goods = null;
			try {
				goods = goodsArray.getJSONObject(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return goods;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so position is the only row identity.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag. Only new rows are inflated
			// and tagged.
			if (convertView!=null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}else{
				view = View.inflate(getApplicationContext(), R.layout.me_orderdetails_goodslist_item, null);
				holder = new ViewHolder();
				holder.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				holder.iv_goodsimage = (ImageView) view.findViewById(R.id.iv_goodsimage);
				view.setTag(holder);
			}
			
			try {
				// A missing key stops the remaining field writes for this row, but the view is
				// still returned, showing whatever was set before.
				holder.tv_goodsname.setText(goodsArray.getJSONObject(position).getString("shopGoodsName"));
				holder.tv_price.setText(goodsArray.getJSONObject(position).getString("salePrice")+"元");
				holder.tv_acount.setText("*"+goodsArray.getJSONObject(position).getString("saleNumber"));
				// The picture path from the response is relative and is appended to a fixed site
				// host.
				bitmapUtils.display(holder.iv_goodsimage, "http://www.shop.example"+goodsArray.getJSONObject(position).getString("afShopGoodsPicPath"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}
	/**
	 * Backs the picture grid from picList. Tapping a cell opens a full-screen popup with the same
	 * picture.
	 */
	private class gvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = View.inflate(getApplicationContext(), R.layout.pic_gridview_item, null);
			bitmapUtils.display((ImageView)view.findViewById(R.id.iv_pic), "http://app.shop.example"+picList.get(position));
			view.findViewById(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View view_pic = View.inflate(getApplicationContext(), R.layout.popwindow_pic, null);
					// -1 for width and height is MATCH_PARENT, and true makes the popup focusable.
					final PopupWindow popupWindow = new PopupWindow(view_pic, -1, -1, true);
					// Gravity 0 with offsets 0,0 places the popup at the window origin. v only
					// supplies the window token.
					popupWindow.showAtLocation(v, 0, 0, 0);
					bitmapUtils.display((ImageView)view_pic.findViewById(R.id.iv_pic), "http://app.shop.example"+picList.get(position));
					// Any touch on the popup dismisses it. Returning false leaves the event
					// unconsumed.
					view_pic.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupWindow!=null && popupWindow.isShowing()) {
									popupWindow.dismiss();
							}
							return false;
						}
					});
				}
			});
			return view;
		}
		
	}
	/**
	 * Bound by ViewUtils.inject after each setContentView. Only rl_back is registered, so the one
	 * real case closes the screen.
	 */
	@OnClick(R.id.rl_back)
	public void myOnClick(View v){
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 物流信息adapter
	 */
	public class expressAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// jsonArray_express is always set before this adapter exists, because changgeExpress
			// runs only after the click handler rebuilds it.
			MyLog.i(TAG, "jsonArray_express的长度"+jsonArray_express.length());
			return jsonArray_express.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray_express.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh on each call.
			View view = View.inflate(getApplicationContext(), R.layout.me_order_express_item	, null);
			try {
				((TextView)view.findViewById(R.id.tv_express)).setText(jsonArray_express.getJSONObject(position).getString("context"));
				((TextView)view.findViewById(R.id.tv_express_time)).setText(jsonArray_express.getJSONObject(position).getString("time"));
				// After the reversal, position 0 holds the last record of the server array, and it
				// is shown in a distinct color.
				if (position==0) {
					((TextView)view.findViewById(R.id.tv_express)).setTextColor(0xff13bdb0);
					((TextView)view.findViewById(R.id.tv_express_time)).setTextColor(0xff13bdb0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}
}
