/*
 * Loads one compensation record by order id and shows it in one of two layouts, chosen by the
 * record's status code. onCreate injects the views and calls getData. getData's POST response
 * fills saleordersRefund, goodsArray and picList, and the two adapters read those fields, so they
 * are attached only after the response is parsed. Status 16 also shows a cancel button and a
 * per-second countdown driven by handler, which onDestroy clears. The cancel click posts the
 * record's refundId back to the server and closes the screen when the reply status is zero. Both
 * requests share the app-wide cookie store.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.home.MyGridView;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.Time2String;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDamageInfoHandlerOrDoneActivity extends Activity {

	@ViewInject(R.id.rl_back)
	private View rl_back;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_sn)
	private TextView tv_sn;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_paydamage_time)
	private TextView tv_paydamage_time;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_money_branch)
	private TextView tv_money_branch;
	@ViewInject(R.id.tv_reason)
	private TextView tv_reason;
	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice;
	@ViewInject(R.id.tv_expressprice)
	private TextView tv_expressprice;
	@ViewInject(R.id.lv_refund_details)
	private CartListView lv_refund_details;
	@ViewInject(R.id.bt_cancel)
	private Button bt_cancel;
	@ViewInject(R.id.tv_note)
	private TextView tv_note;
	@ViewInject(R.id.tv_left_time)
	private TextView tv_left_time;
	@ViewInject(R.id.tv_weichuli)
	private TextView tv_weichuli;
	@ViewInject(R.id.tv_if)
	private TextView tv_if;
	@ViewInject(R.id.pd)
	private ProgressBar pd;

	private final String TAG = "paydamageinfo";
	/**
	 * Set from the detail response. onClick reads its refundId, so cancelling only has data to
	 * send once getData has succeeded.
	 */
	private JSONObject saleordersRefund;
	private Intent intent;
	private HttpUtils httpUtils;
	/**
	 * Line items of the record. myAdapter takes its count and rows straight from this array, so it
	 * must be assigned before lv_refund_details gets the adapter.
	 */
	private JSONArray goodsArray;
	private BitmapUtils bitmapUtils;
	/**
	 * Image paths for the grid, with blanks and the literal "null" filtered out. Entries are only
	 * ever appended.
	 */
	private List<String> picList ;
	private String[] picUrl;
	/**
	 * Seconds left until autoDealTime. The countdown Runnable decrements it and clamps it at zero.
	 */
	private int totalsecond;
	/**
	 * Created only in the status 16 branch, so it stays null for other records, and onDestroy
	 * checks for that.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_paydamage_info_handlerordone);
		ViewUtils.inject(this);
		
		intent = getIntent();
		// Placeholder array. getData replaces it with the split result before reading it.
		picUrl = new String[5];
		picList = new ArrayList<String>();
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		// A missing "oid" extra falls back to 0, which getData still offsets and sends.
		getData(intent.getIntExtra("oid", 0));

	}

	@OnClick({ R.id.bt_cancel, R.id.rl_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		// The button is made visible only in the status 16 branch, after saleordersRefund has been
		// assigned, so getInt here reads loaded data.
		case R.id.bt_cancel:
			// Reusing the shared cookie store sends the logged-in session with the request.
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			try {
				params.addBodyParameter("refundId", "" + saleordersRefund.getInt("refundId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/peifu/cancle", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String response) {
							MyLog.i(TAG, "取消赔付失败"+response);
							ToastUtils.showToast(getApplicationContext(), "取消失败", 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG, "取消赔付返回"+responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// Only a status of 0 counts as success. Any other value shows the
								// failure toast and leaves the screen open. A body that is not
								// JSON is caught below and shows no toast.
								if (jsonObject.getInt("status") == 0) {
									ToastUtils.showToast(getApplicationContext(), "取消成功", 0);
									finish();
								} else {
									ToastUtils.showToast(getApplicationContext(), "取消失败", 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			// Runs as soon as the request is queued, not inside the callback, so the caller
			// receives result 100 whatever the request's outcome.
			setResult(100);
			
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the countdown Runnable from rescheduling itself and touching tv_left_time after
		// the activity is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	public void getData(int oid) {
		pd.setVisibility(View.VISIBLE);
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		// The id is offset by a fixed constant before sending; for example, an extra of 5 is
		// posted as 230889905.
		params.addBodyParameter("oid", (230889900+oid)+"");
		MyLog.i(TAG,"地址https://app.shop.example/user/peifu/detail？oid="+(230889900+oid));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/peifu/detail", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String response) {
						pd.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner is hidden on both outcomes, so it never stays visible after
						// a reply.
						pd.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A nonzero reply status, or a record status other than 16 or 19,
							// leaves every view as the layout defines it.
							if (jsonObject.getInt("status") == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								saleordersRefund = data.getJSONObject("saleordersRefund");

								final int status = saleordersRefund.getInt("status");
								goodsArray = saleordersRefund.getJSONArray("mmgSaleorderdetailses");
								MyLog.i(TAG,"status>>>"+status);
								MyLog.i(TAG,"赔付详情返回>>>"+responseInfo.result);
								//处理中
								if (status == 16) {
									bt_cancel.setVisibility(View.VISIBLE);
									tv_status.setText("处理中");
									tv_sn.setText("赔付编号:" + saleordersRefund.getInt("refundId"));
									tv_time.setText("申请时间:" + saleordersRefund.getString("createPeifuTime"));
									tv_paydamage_time.setVisibility(View.GONE);
									tv_reason.setText("赔付原因:" + saleordersRefund.getString("reason"));
									// desc is shown only when it is neither empty nor the literal
									// "null". Otherwise tv_note keeps its layout text.
									if(saleordersRefund.getString("desc")!=null&&!"null".equals(saleordersRefund.getString("desc"))&&!"".equals(saleordersRefund.getString("desc")))
									tv_note.setText("赔付说明:" + saleordersRefund.getString("desc"));
									tv_money.setText("赔付金额:" + saleordersRefund.getDouble("fee"));
									tv_money_branch.setText("(其中"+saleordersRefund.getDouble("refundToCash")+"元退款至现金账号,"
											+saleordersRefund.getDouble("refundToAlipay")+"退至银行卡或支付宝)");
									tv_shop_name.setText(saleordersRefund.getString("shopName"));
									tv_totalprice.setText("总计:"+saleordersRefund.getDouble("orderAmount"));
									tv_expressprice.setText("(包含"+saleordersRefund.getDouble("expressRealFee")+"元运费)");
									String picUrls = saleordersRefund.getString("picUrls");
									// For example, "a.jpg,,null,b.jpg" splits into four parts, and
									// only a.jpg and b.jpg land in picList. The grid gets an
									// adapter only when the whole field is non-empty and not
									// "null".
									if(!"".equals(picUrls)&&!"null".equals(picUrls)){
										picUrl = picUrls.split(",");
										for(int i=0;i<picUrl.length;i++){
											if(!"".equals(picUrl[i])&&!"null".equals(picUrl[i])){
												picList.add(picUrl[i]);
											}
										}
										MyGridView gv_paydamage_details = (MyGridView) findViewById(R.id.gv_paydamage_details);
										gv_paydamage_details.setAdapter(new gvAdapter());
									}
									lv_refund_details.setAdapter(new myAdapter());
									
									//计算时间
									long autoDealTime = saleordersRefund.getLong("autoDealTime");
									long nowtime = System.currentTimeMillis();
									// The millisecond difference is truncated to whole seconds. A
									// deadline already past gives a negative value, which the
									// first tick clamps to 0.
									totalsecond = (int) ((autoDealTime - nowtime) / 1000);
									MyLog.i(TAG, "totalsecond"+totalsecond);
									handler = new Handler();  
									handler.post(new Runnable() {  
								            @Override  
								            public void run() {  
								            // The decrement happens before display, so the first
								            // frame shows one second less than the computed total.
								            // For example, 90060 seconds renders as 1天1时1分0秒:
								            // 90060/86400 = 1 day, 90060%86400 = 3660 and
								            // 3660/3600 = 1 hour, 90060%3600 = 60 and 60/60 = 1
								            // minute, and 0 seconds remain.
								            totalsecond = Math.max(totalsecond - 1, 0);//总秒数
								            tv_left_time.setText(totalsecond / 60 / 60 / 24+"天"+(totalsecond%86400)/3600+"时"+
								            (totalsecond%3600)/60+"分"+(totalsecond % 60)+"秒");  
								            // Rescheduling stops at zero, so the display freezes
								            // at 0天0时0分0秒.
								            if (totalsecond > 0) {
								            handler.postDelayed(this, 1000);
								            }
								            }  
								        }); 								
								}
								//已完成
								else if (status == 19) {
									tv_status.setText("已完成");
									tv_sn.setText("赔付编号:" + saleordersRefund.getInt("refundId"));
									tv_time.setText("申请时间:" + saleordersRefund.getString("createPeifuTime"));
									// status9TimeD is read as a long and formatted by
									// Time2String.t2s. Only this branch fills tv_paydamage_time;
									// the status 16 branch hides it.
									tv_paydamage_time.setText("赔付时间:" + Time2String.t2s( saleordersRefund.getLong("status9TimeD")));
									tv_reason.setText("赔付原因:" + saleordersRefund.getString("reason"));
									if(saleordersRefund.getString("desc")!=null&&!"null".equals(saleordersRefund.getString("desc"))&&!"".equals(saleordersRefund.getString("desc")))
									tv_note.setText("赔付说明:" + saleordersRefund.getString("desc"));
									tv_money.setText("赔付金额:" + saleordersRefund.getDouble("fee"));
									tv_money_branch.setText("(其中"+saleordersRefund.getDouble("refundToCash")+"元退款至现金账号,"
											+saleordersRefund.getDouble("refundToAlipay")+"退至银行卡或支付宝)");
									tv_shop_name.setText(saleordersRefund.getString("shopName"));
									tv_totalprice.setText("总计:"+saleordersRefund.getDouble("orderAmount"));
									tv_expressprice.setText("(包含"+saleordersRefund.getDouble("expressRealFee")+"元运费)");
									String picUrls = saleordersRefund.getString("picUrls");
									if(!"".equals(picUrls)&&!"null".equals(picUrls)){
										picUrl = picUrls.split(",");
										for(int i=0;i<picUrl.length;i++){
											if(!"".equals(picUrl[i])&&!"null".equals(picUrl[i])){
												picList.add(picUrl[i]);
											}
										}
										MyGridView gv_paydamage_details = (MyGridView) findViewById(R.id.gv_paydamage_details);
										gv_paydamage_details.setAdapter(new gvAdapter());
									}
									lv_refund_details.setAdapter(new myAdapter());
									
									//隐藏未处理提示和倒计时
									tv_left_time.setVisibility(View.GONE);
									tv_weichuli.setVisibility(View.GONE);
									tv_if.setVisibility(View.GONE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		

	}

	/**
	 * Fills the goods list from goodsArray. A recycled convertView carries its holder in the tag,
	 * so each row's findViewById lookups run only once, when the row is inflated.
	 */
	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = goodsArray.getJSONObject(position);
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
			View view = null;
			ViewHolder holder = null;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();

			} else {
				// The row is inflated with the application context and no parent.
				view = View.inflate(PayDamageInfoHandlerOrDoneActivity.this.getApplicationContext(),
						R.layout.me_orderdetails_goodslist_item, null);
				holder = new ViewHolder();
				holder.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				holder.iv_goodsimage = (ImageView) view.findViewById(R.id.iv_goodsimage);
				view.setTag(holder);
			}
			try {
				holder.tv_goodsname.setText("" + goodsArray.getJSONObject(position).getString("shopGoodsName"));
				holder.tv_price.setText(goodsArray.getJSONObject(position).getString("salePrice") + "元");
				holder.tv_acount.setText("*" + goodsArray.getJSONObject(position).getString("saleNumber"));
				// The relative picture path is appended to a fixed host, and BitmapUtils loads the
				// image into the row's ImageView.
				bitmapUtils.display(holder.iv_goodsimage,
						"http://www.shop.example" + goodsArray.getJSONObject(position).getString("afShopGoodsPicPath"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * gridview的自定义适配器
	 */
	private class gvAdapter extends BaseAdapter {

		// getCount是总共有多少个 格子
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
			// Each call inflates a fresh cell and ignores convertView.
			final View view = View.inflate(getApplicationContext(), R.layout.pic_gridview_item, null);
			// Uses the same host prefix as the popup below, so the grid cell and the enlarged
			// image load the same URL.
			bitmapUtils.display((ImageView)view.findViewById(R.id.iv_pic), "http://app.shop.example"+picList.get(position));
			view.findViewById(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View view_pic = View.inflate(getApplicationContext(), R.layout.popwindow_pic, null);
					
					
					// The popup is full-screen and focusable (the last argument is true), so it
					// takes input until it is dismissed.
					final PopupWindow popupWindow = new PopupWindow(view_pic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
					bitmapUtils.display((ImageView)view_pic.findViewById(R.id.iv_pic), "http://app.shop.example"+picList.get(position));
					view_pic.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							if(popupWindow != null && popupWindow.isShowing()){
								popupWindow.dismiss();
							}
							// Returning false leaves the touch unconsumed. The first touch of any
							// kind on the popup closes it.
							return false;
						}
					});
				}
			});
			return view;
		}
	}
	
	
	/**
	 * Caches one row's views so getView skips repeated lookups when a row is recycled.
	 */
	class ViewHolder {
		TextView tv_goodsname;
		TextView tv_price;
		TextView tv_acount;
		ImageView iv_goodsimage;
	}
}
