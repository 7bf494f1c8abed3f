/*
 * Loads one compensation claim by order id and fills a detail screen for either its rejected or
 * its cancelled state. onCreate reads the "oid" extra and calls getData, which posts it with the
 * shared session cookies. The response handler fills the text views, collects attachment paths
 * into picList and the goods into goodsArray, then attaches gvAdapter and myAdapter. Those
 * adapters read the two fields to build the picture grid and the goods list, and tapping a picture
 * opens it in a full-screen popup.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galsavan.view.CartListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的赔付拒绝和已取消详情页
 */
public class PayDamageInfoDisagreeOrCancelActivity extends Activity {
	private final String TAG = "paydamageinfo";
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;// 返回
	@ViewInject(R.id.lv_refund_details)
	private CartListView lv_refund_details;// 商品信息
	@ViewInject(R.id.tv_time)
	private TextView tv_time;// 申请赔付时间
	
	@ViewInject(R.id.tv_shop_reason)
	private TextView tv_shop_reason;// 商家拒绝理由
	@ViewInject(R.id.tv_reason)
	private TextView tv_reason;// 原因
	@ViewInject(R.id.tv_note)
	private TextView tv_note;// 备注
	@ViewInject(R.id.tv_money)
	private TextView tv_money;// 赔付金额
	@ViewInject(R.id.tv_sn)
	private TextView tv_sn; // 订单编号
	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice;// 总计
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;// 店铺名称
	@ViewInject(R.id.tv_weichuli)
	private TextView tv_weichuli;// 供应商状态
	@ViewInject(R.id.tv_status)
	private TextView tv_status;// 状态显示
	@ViewInject(R.id.tv_money_branch)
	private TextView tv_money_branch;// 退款
	@ViewInject(R.id.tv_expressprice)
	private TextView tv_expressprice;// 运费
	@ViewInject(R.id.ll_shop_reason)
	private LinearLayout ll_shop_reason;// 商家拒绝理由占的位置
	@ViewInject(R.id.pd)
	private ProgressBar pd;
	@ViewInject(R.id.tv_if)
	private TextView tv_if;// 商家是否处理
	@ViewInject(R.id.tv_left_time)
	private TextView tv_left_time;// 剩余时间
	@ViewInject(R.id.tv_paydamage_time)
	private TextView tv_paydamage_time;// 最多再能申请赔付的时间
	/**
	 * Set from the response before myAdapter is attached, since that adapter reads it for both its
	 * count and its rows.
	 */
	private JSONArray goodsArray;
	private Intent intent;
	/**
	 * Starts as an empty five-slot array but is replaced by the split result of picUrls; only its
	 * non-empty entries are copied into picList.
	 */
	private String[] picUrl;// 图片地址
	/**
	 * Only appended to, never cleared, so each successful response adds to the pictures already
	 * listed.
	 */
	private List<String> picList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_paydamage_info_disagreeorcancel);
		ViewUtils.inject(this);
		intent = getIntent();
		picUrl = new String[5];
		picList = new ArrayList<String>();
		bitmapUtils = new BitmapUtils(this);
		MyLog.i(TAG, "oid>>>"+intent.getIntExtra("oid", 0));
		// A missing extra yields oid 0, which is still sent to the server.
		getData(intent.getIntExtra("oid", 0));
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@OnClick({R.id.rl_back })
	public void onClick(View view) {
			
			switch (view.getId()) {
			case R.id.rl_back:
				PayDamageInfoDisagreeOrCancelActivity.this.finish();
				break;
			default:
				break;
			}
		}
	public void getData(int oid) {
		// The spinner is hidden again in both callbacks; on failure nothing else happens, so the
		// views keep their layout text.
		pd.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		// Shares the app-wide cookie store so the request carries the logged-in session.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		// 接口要求的订单号偏移量
		params.addBodyParameter("oid",
				230889900 + oid+"");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.mall.example/user/peifu/detail", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						pd.setVisibility(View.GONE);
						MyLog.i(TAG, "赔付详情返回"
								+ responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// A top-level status other than 0 is ignored silently; only claim
							// statuses 18 (shown as rejected) and 20 (shown as cancelled) fill the
							// screen, and others leave it as laid out.
							if (jsonObject.getInt("status") == 0) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								JSONObject saleordersRefund = data.getJSONObject("saleordersRefund");
								int status = saleordersRefund.getInt("status");
								goodsArray = saleordersRefund.getJSONArray("mmgSaleorderdetailses");
								MyLog.i(TAG, "status>>>"+status);
								if (status==18) {
									tv_status.setText("已驳回");
									tv_shop_reason.setText(saleordersRefund.getString("shopRejectDesc"));
									tv_reason.setText("赔付原因:"
											+ saleordersRefund.getString("reason"));
									// org.json returns the text "null" for a JSON null, so both
									// that and an empty string count as no note and leave tv_note
									// unchanged.
									if (saleordersRefund.getString("desc") != null&&!"null".equals(saleordersRefund.getString("desc"))&&!"".equals(saleordersRefund.getString("desc"))) {
										tv_note.setText("赔付说明:"
												+ saleordersRefund.getString("desc"));
									}
									// getDouble is appended as a double, so a fee of 12 shows as
									// "赔付金额:12.0".
									tv_money.setText("赔付金额:"
											+ saleordersRefund.getDouble("fee"));
									tv_shop_name.setText(saleordersRefund.getString("shopName"));
									tv_totalprice.setText("总计:"
											+ saleordersRefund.getDouble("orderAmount"));
									tv_expressprice.setText("(包含"
											+ saleordersRefund.getDouble("expressRealFee")
											+ "元运费)");
									String picUrls = saleordersRefund.getString("picUrls");
									// For "a.jpg,,b.jpg" the split gives three entries and the
									// empty middle one is skipped, so picList becomes [a.jpg,
									// b.jpg]; the grid is only attached when picUrls has content.
									if(!"".equals(picUrls)&&!"null".equals(picUrls)){
										picUrl = picUrls.split(",");
										for (int i = 0; i < picUrl.length; i++) {
											if (!"".equals(picUrl[i])&&!"null".equals(picUrl[i])) {
												picList.add(picUrl[i]);
											}
										}
										MyGridView gv = (MyGridView) findViewById(R.id.gv_paydamage_details);
										gv.setAdapter(new gvAdapter());
									}
									lv_refund_details
											.setAdapter(new myAdapter());
									
								}else if(status==20){
									tv_status.setText("已取消");
									// Cancelled claims have no shop rejection text, so that whole
									// row is hidden.
									ll_shop_reason.setVisibility(View.GONE);
									tv_reason.setText("赔付原因:"
											+ saleordersRefund.getString("reason"));
									if (saleordersRefund.getString("desc") != null&&!"null".equals(saleordersRefund.getString("desc"))&&!"".equals(saleordersRefund.getString("desc"))) {
										tv_note.setText("赔付说明:"
												+ saleordersRefund.getString("desc"));
									}
									tv_money.setText("赔付金额:"
											+ saleordersRefund.getDouble("fee"));
									tv_shop_name.setText(saleordersRefund.getString("shopName"));
									tv_totalprice.setText("总计:"
											+ saleordersRefund.getDouble("orderAmount"));
									tv_expressprice.setText("(包含"
											+ saleordersRefund.getDouble("expressRealFee")
											+ "元运费)");
									String picUrls = saleordersRefund.getString("picUrls");
									MyLog.i(TAG, "图片地址"+picUrls);
									if (!"".equals(picUrls)&&!"null".equals(picUrls)) {
										picUrl = picUrls.split(",");
										for (int i = 0; i < picUrl.length; i++) {
											if (!"".equals(picUrl[i])&&!"null".equals(picUrl[i])) {
												picList.add(picUrl[i]);
											}
										}
										MyGridView gv = (MyGridView) findViewById(R.id.gv_paydamage_details);
										gv.setAdapter(new gvAdapter());
									}
									lv_refund_details
									.setAdapter(new myAdapter());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PayDamageInfoDisagreeOrCancelActivity.this, "赔付详情加载失败", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
	/**
	 * Builds each grid cell from picList, inflating a fresh view every time without reusing
	 * convertView; relative paths are prefixed with the app host.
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
			View view = View.inflate(getApplicationContext(), R.layout.pic_gridview_item, null);
			bitmapUtils.display((ImageView)view.findViewById(R.id.iv_pic), "http://app.mall.example"+picList.get(position));
			view.findViewById(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View view_pic = View.inflate(getApplicationContext(), R.layout.popwindow_pic, null);
					// Focusable and full-screen, so it covers the activity and receives the touch
					// that closes it.
					final PopupWindow popupWindow = new PopupWindow(view_pic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
					bitmapUtils.display((ImageView)view_pic.findViewById(R.id.iv_pic), "http://app.mall.example"+picList.get(position));
					view_pic.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View touched, MotionEvent event) {
							if (popupWindow!=null&&popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							// Returning false leaves the touch unconsumed; the popup is dismissed
							// on the first touch of any kind.
							return false;
						}
					});
				}
			});
			return view;
		}
		
	}
	/**
	 * Rows come straight from goodsArray by position, each one a goods item with name, price,
	 * count and picture path.
	 */
	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the element is not a JSON object.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(),
					R.layout.me_orderdetails_goodslist_item, null);
			// One try covers all four fields, so a missing key stops filling the row there and
			// later fields keep their layout defaults; goods pictures use a different host prefix
			// from the claim photos.
			try {
				((TextView) (view.findViewById(R.id.tv_goodsname)))
						.setText(goodsArray
								.getJSONObject(position).getString(
										"shopGoodsName"));
				((TextView) (view.findViewById(R.id.tv_price)))
						.setText(goodsArray.getJSONObject(position).getString(
								"salePrice") + "元");
				((TextView) (view.findViewById(R.id.tv_acount)))
						.setText("*"
								+ goodsArray.getJSONObject(position).getString(
										"saleNumber"));
				bitmapUtils.display((ImageView) view
						.findViewById(R.id.iv_goodsimage), "http://www.mall.example"
						+ goodsArray.getJSONObject(position).getString(
								"afShopGoodsPicPath"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}
}
