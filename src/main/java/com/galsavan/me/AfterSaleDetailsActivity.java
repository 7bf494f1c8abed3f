/*
 * Shows the details of one after-sale refund and lets the user cancel a pending one. onCreate
 * binds the views, then init builds the HTTP, image and JSON helpers and posts the order id from
 * the intent to the refund endpoint. On a success status, procressData fills the views, starts a
 * one-second countdown on the shared handler, and attaches two adapters: one lists the ordered
 * goods and the other shows proof pictures that open full screen. The cancel button's click
 * handler reads the stored refund, so it only works after procressData has run.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.galsavan.cc.R;
import com.galsavan.cc.domain.AfterSaleDetailsInfo;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能：售后详情界面
 */
public class AfterSaleDetailsActivity extends Activity implements View.OnClickListener {

	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private Gson gson;
	private RelativeLayout rl_loading_home;
	private TextView tv_status;
	private TextView tv_tuikuanNum;
	private TextView tv_orderNum;
	private TextView tv_shopname;
	private CartListView lv_refund_details;
	private TextView tv_total_price;
	private TextView tv_express_price;
	private TextView tv_tuikuanNum1;
	private TextView tv_apply_time;
	private TextView tv_status1;
	private TextView tv_tuikuan_reason;
	private TextView tv_tuikuan_desc;
	private TextView tv_time;
	private GridView gv_pingzheng_pic;
	private TextView tv_pingzhengPic;
	private TextView tv_tuikuan_price;
	private TextView tv_price_info;
	private LinearLayout ll_time;
	private LinearLayout ll_bohuireason;
	private TextView tv_bohuireason;
	private Button bt_cancel;
	/**
	 * Milliseconds left before the automatic decision, copied from the response and reduced in
	 * place by the countdown runnable.
	 */
	private long autoDealTime;
	protected static final String TAG = "AfterSaleDetailsActivity";
	/**
	 * Set only in procressData on a success status; onClick reads refundId from it when the user
	 * cancels.
	 */
	private AfterSaleDetailsInfo.DataEntity.RefundEntity refund;
	/**
	 * Created with the activity, so its posts run on the main thread; it drives the countdown and
	 * is cleared in onDestroy.
	 */
	private final Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aftersale);
		findViewsById();
		init();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick; the runnable keeps rescheduling itself, so without
		// this it would keep updating tv_time after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 工具类初始化，从intent中获取订单id
	 */
	private void init() {
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getApplicationContext());
		gson = new Gson();
		
		// Falls back to 0 when the intent carries no "oid", and that value is still sent to the
		// server.
		int oid = getIntent().getIntExtra("oid", 0);
		loadData(oid);
	}
	
	/**
	 * 请求售后详情数据
	 * 
	 * @param oid
	 *            订单id
	 */
	private void loadData(int oid) {
		// Attaches the shared cookie store so the request carries the same cookies as the app's
		// other requests.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		// The int addition runs before the string concatenation, so an oid of 5 is sent as
		// "230889905".
		params.addBodyParameter("oid", 230889900 + oid + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/refund/oid", params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Only a toast is shown; the loading overlay stays visible and no retry is made.
				ToastUtils.showToast(getApplicationContext(),"服务器忙请稍后再试",Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.writeLog(TAG,responseInfo.result);
				procressData(responseInfo.result);
			}
		});
	}
	
	/**
	 * Parses the response with Gson and, when status is 0, hides the loading overlay and fills
	 * every field from data.refund; any other status only shows a toast.
	 */
	protected void procressData(String result) {
		AfterSaleDetailsInfo afd = gson.fromJson(result, AfterSaleDetailsInfo.class);
		if(afd.status == 0){
			rl_loading_home.setVisibility(View.GONE);
			refund = afd.data.refund;
			
			String str = "";
			// Sets the label text and extra views by status: 6001 shows the cancel button and the
			// countdown row, 6009 shows the rejection-reason row, and 6002 and 6008 only set the
			// label. Any other code leaves the label empty.
			switch (refund.status) {
			case 6001:
				str = "处理中";
				bt_cancel.setVisibility(View.VISIBLE);
				ll_time.setVisibility(View.VISIBLE);
				break;
			case 6002:
				str = "已取消";
				break;
			case 6008:
				str = "已同意";
				break;
			case 6009:
				str = "已驳回";
				ll_bohuireason.setVisibility(View.VISIBLE);
				break;
			}
			
			tv_status.setText(str);
			tv_status1.setText("退款状态：" + str);
			tv_tuikuanNum.setText("退款编号：" + refund.refundId);
			tv_tuikuanNum1.setText("退款编号：" + refund.refundId);
			tv_orderNum.setText("订单编号：" + refund.orderSn);
			tv_shopname.setText(refund.shopName);
			// The goods list comes from the nested sale-order entity; each row is built by
			// MyGoodsListAdapter.
			lv_refund_details.setAdapter(new MyGoodsListAdapter(refund.mmgSaleorders.mmgSaleorderdetailses));
			tv_total_price.setText("总计：" + refund.orderAmount + "元");
			tv_express_price.setText("（其中包含" + refund.expressRealFee +"元运费)");
			tv_apply_time.setText("申请时间：" + refund.createPeifuTime);
			tv_tuikuan_reason.setText("退款原因：" + refund.reason);
			
			autoDealTime = refund.autoDealTime;
			// post rather than postDelayed, so the first tick runs at once and the display starts
			// one second below the server value.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Clamped at 0 so the display never goes negative if the value started below
					// 1000.
					autoDealTime = Math.max(autoDealTime - 1000, 0);
					// Splits the milliseconds into days, hours, minutes and seconds. For example,
					// 90060000 ms gives 1 day (86400000), a remainder of 3660000 gives 1 hour, and
					// 60000 gives 1 minute and 0 seconds.
					tv_time.setText(autoDealTime/(24*60*60*1000) + "天"
							+ autoDealTime%(24*60*60*1000)/(3600*1000) + "时"
							+ autoDealTime%(3600*1000)/(60*1000) + "分"
							+ autoDealTime%(60*1000)/1000 + "秒");
					// Stops rescheduling once it reaches zero, so the last text shown is all
					// zeros.
					if (autoDealTime > 0) {
						handler.postDelayed(this, 1000);
					}
				}
			});
			
			if(!TextUtils.isEmpty(refund.desc)){
				tv_tuikuan_desc.setText("退款说明：" + refund.desc);
			}else{
				tv_tuikuan_desc.setText("退款说明：无");
			}
			
			List<String> pic = refund.picSet;
			// With no pictures, only the placeholder text is set and the grid gets no adapter.
			if(pic.size()==0){
				tv_pingzhengPic.setText("没有提供凭证照片");
			}else{
				gv_pingzheng_pic.setAdapter(new MyPicAdapter(pic));
			}
			
			tv_tuikuan_price.setText("退款金额：" + refund.fee + "元");
			tv_price_info.setText("(" + refund.refundToAlipay + "元退至支付宝," + refund.refundToCash +"退至现金账号)");
			if(!TextUtils.isEmpty(refund.shopRejectDesc)){
				tv_bohuireason.setText(refund.shopRejectDesc);
			}else{
				tv_bohuireason.setText("无");
			}
			
			// The cancel listener is attached only here, after refund is set, so a click can
			// always read refundId. The button itself is visible only for status 6001.
			bt_cancel.setOnClickListener(this);
		}else{
			ToastUtils.showToast(getApplicationContext(), "服务器忙请稍后再试", Toast.LENGTH_SHORT);
		}

	}

	private void findViewsById() {
		View rl_back = findViewById(R.id.rl_back);
		tv_status = (TextView) findViewById(R.id.tv_status); 
		tv_tuikuanNum = (TextView) findViewById(R.id.tv_tuikuanNum);
		tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		lv_refund_details = (CartListView) findViewById(R.id.lv_refund_details);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_express_price = (TextView) findViewById(R.id.tv_express_price);
		tv_tuikuanNum1 = (TextView) findViewById(R.id.tv_tuikuanNum1);
		tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);
		tv_status1 = (TextView) findViewById(R.id.tv_status1);
		tv_tuikuan_reason = (TextView) findViewById(R.id.tv_tuikuan_reason);
		tv_tuikuan_desc = (TextView) findViewById(R.id.tv_tuikuan_desc);
		tv_time = (TextView) findViewById(R.id.tv_time);
		gv_pingzheng_pic = (GridView) findViewById(R.id.gv_pingzheng_pic);
		tv_pingzhengPic = (TextView) findViewById(R.id.tv_pingzhengPic);
		tv_tuikuan_price = (TextView) findViewById(R.id.tv_tuikuan_price);
		tv_price_info = (TextView) findViewById(R.id.tv_price_info);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_bohuireason = (LinearLayout) findViewById(R.id.ll_bohuireason);
		tv_bohuireason = (TextView) findViewById(R.id.tv_bohuireason);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		rl_loading_home = (RelativeLayout) findViewById(R.id.rl_loading_home);
		
		// Only the back view is registered here; bt_cancel gets its listener in procressData.
		rl_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.bt_cancel:
			// Posts the stored refund id to the cancel endpoint, using the same cookie store as
			// the detail request.
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			params.addBodyParameter("refundId", refund.refundId + "");
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/refund/cancel",params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					ToastUtils.showToast(getApplicationContext(), "取消申请失败，请重试", Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject result;
					try {
						result = new JSONObject(responseInfo.result);
						// Status 0 closes the screen after the toast. Any other status, or a body
						// that is not JSON with a "status" field, shows the failure toast and
						// keeps the screen open.
						if(result.getInt("status") == 0){
							ToastUtils.showToast(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT);
							finish();
						}else{
							ToastUtils.showToast(getApplicationContext(), "取消申请失败，请重试", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(getApplicationContext(), "取消申请失败，请重试", Toast.LENGTH_SHORT);					
					}
				}
			});
			break;
		}
	}
	
	
	/**
	 * Fills rows from the refund's order-detail list using the shared ViewHolder and only its
	 * image and three text fields.
	 */
	private class MyGoodsListAdapter extends BaseAdapter {
		private List<AfterSaleDetailsInfo.DataEntity.RefundEntity.MmgSaleordersEntity.MmgSaleorderdetailsesEntity> list;
		public MyGoodsListAdapter(List<AfterSaleDetailsInfo.DataEntity.RefundEntity.MmgSaleordersEntity.MmgSaleorderdetailsesEntity> list) {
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
			// Every row reports id 0; nothing here relies on the ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled view already holds its ViewHolder in its tag, so findViewById runs only
			// when a new row is inflated.
			ViewHolder holder = null;
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}else{
			View view = View.inflate(getApplicationContext(), R.layout.me_orderdetails_goodslist_item, null);
				holder = new ViewHolder();
				holder.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				holder.iv_goodsimage = (ImageView) view.findViewById(R.id.iv_goodsimage);
				convertView = view;
				convertView.setTag(holder);
			}
			
			holder.tv_goodsname.setText(list.get(position).shopGoodsName);
			holder.tv_price.setText(list.get(position).salePrice +"元");
			holder.tv_acount.setText("*" + list.get(position).saleNumber);
			// The picture path from the response is appended to a fixed host before BitmapUtils
			// loads it.
			bitmapUtils.display(holder.iv_goodsimage, "http://www.shop.example" + list.get(position).afShopGoodsPicPath);
			
			return convertView;
		}
		
	}
	/**
	 * Shared by both adapters: the goods adapter fills the first four fields, and the picture
	 * adapter fills only iv_pic.
	 */
	class ViewHolder{
		ImageView iv_goodsimage;
		TextView tv_goodsname;
		TextView tv_price;
		TextView tv_acount;
		ImageView iv_pic;
	}
	
	private class MyPicAdapter extends BaseAdapter {
		private List<String> list;
		public MyPicAdapter(List<String> pic) {
			this.list = pic;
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
			ViewHolder holder = null;
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				View view = View.inflate(getApplicationContext(), R.layout.pic_gridview_item, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
				convertView = view;
				convertView.setTag(holder);
			}
			
			// Looks the same ImageView up again on the row instead of using holder.iv_pic.
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_pic);
			bitmapUtils.display(icon, "http://app.shop.example" + list.get(position));
			
			// The listener is replaced on every call so it captures the current position; a
			// recycled cell would otherwise open the picture of the position it first showed.
			holder.iv_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View view_pic = View.inflate(getApplicationContext(), R.layout.popwindow_pic, null);
					// Full-screen and focusable, so the popup takes touches and the back key until
					// it is dismissed.
					final PopupWindow popupWindow = new PopupWindow(view_pic, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow.showAtLocation(v,Gravity.NO_GRAVITY ,0, 0);
					
					ImageView icon_pic = (ImageView) view_pic.findViewById(R.id.iv_pic);
					bitmapUtils.display(icon_pic, "http://app.shop.example" + list.get(position));
					view_pic.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							// A touch anywhere on the full-screen picture closes it; returning
							// false leaves the event unconsumed.
							if (popupWindow != null && popupWindow.isShowing())
								popupWindow.dismiss();
							return false;
						}
					});
				}
			});
			
			return convertView;
		}
		
	}
	
}
