/*
 * Shows one sales order from the shop server and lets the user act on it: pay, confirm receipt,
 * cancel, delete, ask for after-sales service or compensation, view shipment tracking and review
 * bought goods. getOrderDetails posts the order id and parses the reply into jsonObject, userorder
 * and mmgSaleorderdetailses. From these it fills the header, the two bottom buttons and the goods
 * list, and the adapters and click listeners read the same fields later. The bottom buttons have
 * no fixed action: getOrderDetails sets their labels and myOnClickListener picks an action by
 * comparing those labels, so both places must use identical strings. Every request goes through
 * the single httpUtils client with the shared MyCookieStore cookie store.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cart.OrderSuccessActivity;
import com.galsavan.cc.R;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires the int extra saleOrderId; without it the id falls back to 0 and that order is
 * requested. The user is logged in through the cookies in MyCookieStore.cookieStore.
 */
public class OrderDetails extends Activity {

	@ViewInject(R.id.bt_cancel)
	private Button bt_cancel;
	@ViewInject(R.id.bt_display_express)
	private Button bt_display_express;
	@ViewInject(R.id.bt_ok)
	private Button bt_ok;
	@ViewInject(R.id.ll_orderdetails_bottom)
	private LinearLayout ll_orderdetails_bottom;
	@ViewInject(R.id.ll_status)
	private LinearLayout ll_status;

	@ViewInject(R.id.lv_express)
	private CartListView lv_express;
	@ViewInject(R.id.lv_googslist)
	private CartListView lv_googslist;
	@ViewInject(R.id.me_orderdetails_back)
	private RelativeLayout me_orderdetails_back;
	@ViewInject(R.id.pd)
	private ProgressBar pd;

	@ViewInject(R.id.tv_addr)
	private TextView tv_addr;
	@ViewInject(R.id.tv_cellphone)
	private TextView tv_cellphone;
	@ViewInject(R.id.tv_done_time)
	private TextView tv_done_time;
	@ViewInject(R.id.tv_express_num)
	private TextView tv_express_num;
	@ViewInject(R.id.tv_expressprice)
	private TextView tv_expressprice;
	@ViewInject(R.id.tv_expressprice1)
	private TextView tv_expressprice1;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;
	@ViewInject(R.id.tv_order_time)
	private TextView tv_order_time;
	@ViewInject(R.id.tv_paytype)
	private TextView tv_paytype;
	@ViewInject(R.id.tv_peisongtype)
	private TextView tv_peisongtype;
	@ViewInject(R.id.tv_shopname)
	private TextView tv_shopname;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_tel)
	private TextView tv_tel;
	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice;
	@ViewInject(R.id.tv_wuliuCode)
	private TextView tv_wuliuCode;
	@ViewInject(R.id.tv_ztCode)
	private TextView tv_ztCode;

	/**
	 * The logistics entries with the newest first. myOnClickListener fills this before
	 * expressAdapter is attached, and expressAdapter reads it on every call.
	 */
	JSONArray jsonArray_express;
	/**
	 * The full last successful reply. The express button handler takes its data.logistics part
	 * from here, so a reload replaces the tracking data too.
	 */
	JSONObject jsonObject;
	JSONObject logistics;
	private boolean ismiaobi;
	JSONArray mmgSaleorderdetailses;
	/**
	 * Inflated once in onCreate and reused each time the review popup opens, so its stars and its
	 * text box keep whatever the last popup left in them.
	 */
	View popView;

	PopupWindow popupWindow;

	/**
	 * The saleOrderDetailId of the goods row whose review link was tapped last. It is sent as the
	 * review's oid.
	 */
	int saleOrderDetailId;
	private int saleOrderId;
	JSONObject userorder;
	Intent intent;

	/**
	 * These three groups of five stars make up the goods, service and delivery ratings. They are
	 * looked up again from popView each time the review popup opens.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;

	private ImageView imageView11;
	private ImageView imageView12;
	private ImageView imageView13;
	private ImageView imageView14;
	private ImageView imageView15;

	private ImageView imageView21;
	private ImageView imageView22;
	private ImageView imageView23;
	private ImageView imageView24;
	private ImageView imageView25;

	private HttpUtils httpUtils;
	private String TAG = "orderdetails";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_order_details);

		// Must stay after setContentView, or the injected views cannot be found.
		ViewUtils.inject(this);
		intent = getIntent();
		httpUtils = new HttpUtils();

		// This id is passed unchanged to the payment, after-sales and compensation screens, and
		// the server requests send it with an offset added.
		saleOrderId = intent.getIntExtra("saleOrderId", 0);
		MyLog.i(TAG, "订单详情saleOrderId" + saleOrderId);

		popView = View.inflate(getApplicationContext(), R.layout.review_pop,
				null);

		// onResume also calls getOrderDetails, so the first start sends two identical requests and
		// each reply overwrites the same views.
		getOrderDetails(saleOrderId);

		MyLog.i(TAG, "id>>>>>" + intent.getIntExtra("saleOrderId", 0));
		me_orderdetails_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		// Both buttons share one listener type, which switches on the view id and then on the
		// label set by getOrderDetails.
		bt_ok.setOnClickListener(new myOnClickListener());
		bt_cancel.setOnClickListener(new myOnClickListener());
	}

	/**
	 * Caches the row views of a goods item so that getView does not call findViewById again when
	 * it reuses a row.
	 */
	class ViewHolder {
		public ImageView iv_goodsimage;
		public TextView tv_acount;
		public TextView tv_goodsname;
		public TextView tv_price;
		public TextView tv_review;
	}

	/**
	 * Besides the row views, it keeps the text colours the row had when it was inflated, so a
	 * reused row can be reset after it showed the highlight colour.
	 */
	class ViewHolderExpress {
		public ColorStateList defaultExpressColor;
		public ColorStateList defaultTimeColor;
		public TextView tv_express;
		public TextView tv_express_time;
	}

	/**
	 * Lists tracking entries from jsonArray_express, each with its context text and time. Row 0 is
	 * drawn in the accent colour, and because the array is reversed before this adapter is used,
	 * row 0 is the newest entry.
	 */
	public class expressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads jsonArray_express directly, so the field must be set before this adapter is
			// given to a list.
			MyLog.i(TAG, "jsonArray_express的长度" + jsonArray_express.length());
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
			View v;

			ViewHolderExpress holder;
			if (convertView != null) {
				v = convertView;
				holder = (ViewHolderExpress) v.getTag();
			} else {
				v = View.inflate(getApplicationContext(),
						R.layout.me_order_express_item, null);
				holder = new ViewHolderExpress();
				holder.tv_express = (TextView) v.findViewById(R.id.tv_express);
				holder.tv_express_time = (TextView) v
						.findViewById(R.id.tv_express_time);
				// The colours are captured only here, at inflation, while the view still has its
				// layout colours. A recycled row gets them back in the else branch below.
				holder.defaultExpressColor = holder.tv_express.getTextColors();
				holder.defaultTimeColor = holder.tv_express_time.getTextColors();
				v.setTag(holder);
			}

			try {
				holder.tv_express.setText(jsonArray_express.getJSONObject(
						position).getString("context"));
				holder.tv_express_time.setText(jsonArray_express.getJSONObject(
						position).getString("time"));

				// highlight the newest entry
				if (position == 0) {
					// The colour is ARGB with full alpha. The else branch must always restore the
					// colours, or a row that was once row 0 would stay highlighted after
					// recycling.
					holder.tv_express.setTextColor(0xff13bdb0);
					holder.tv_express_time.setTextColor(0xff13bdb0);

				} else {
					holder.tv_express.setTextColor(holder.defaultExpressColor);
					holder.tv_express_time.setTextColor(holder.defaultTimeColor);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return v;
		}

	}

	/**
	 * Reloads on every return to the screen, so changes made in the payment, after-sales or
	 * compensation screens show up here.
	 */
	@Override
	protected void onResume() {

		getOrderDetails(saleOrderId);
		super.onResume();
	}

	/**
	 * Toggles the tracking list by its own label. Showing sets the label to the hide text and
	 * attaches a fresh expressAdapter. Hiding sets the show label back and clears the adapter,
	 * which empties the list. A label that matches neither string leaves everything as it is.
	 */
	public void changgeExpress() {

		if (bt_display_express.getText().toString().equals("显示物流信息")) {
			bt_display_express.setText("隐藏物流信息");
			lv_express.setAdapter(new expressAdapter());

		} else if (bt_display_express.getText().toString().equals("隐藏物流信息")) {
			bt_display_express.setText("显示物流信息");
			lv_express.setAdapter(null);

		}
	}

	/**
	 * Shows the spinner, posts the order id and, on a reply with status 0, rebuilds every detail
	 * view. A failure or a non-zero status only hides the spinner, so the views keep their earlier
	 * content. A JSONException in the middle stops the update partway, so views before the bad key
	 * are refreshed and views after it are not.
	 */
	public void getOrderDetails(int saleOrderId) {
		pd.setVisibility(View.VISIBLE);
		// Attaches the shared cookie store so the request carries the login session.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		// The server id is saleOrderId plus a fixed offset, sent as text. For example, saleOrderId
		// 5 gives oid "230889905". The confirm, cancel, delete and pay paths build the same value.
		params.addQueryStringParameter("oid", (230889900 + saleOrderId) + "");

		String url = "https://app.shop.example/user/order/info";
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "订单详情失败" + arg1);
						pd.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pd.setVisibility(View.GONE);
						MyLog.i(TAG, "订单详情返回" + arg0.result);
						try {
							jsonObject = new JSONObject(arg0.result);
							// Only status 0 counts as success. Any other value skips the whole
							// block and leaves the screen unchanged.
							if (jsonObject.getInt("status") == 0) {
								pd.setVisibility(View.GONE);
								// The express listener is set only after a successful load, so
								// pressing that button can never read jsonObject before it holds a
								// reply.
								bt_display_express
										.setOnClickListener(new myOnClickListener());
								userorder = jsonObject.getJSONObject("data")
										.getJSONObject("userorder");
								mmgSaleorderdetailses = userorder
										.getJSONArray("mmgSaleorderdetailses");

								int mmgOrderStatusId = userorder
										.getInt("mmgOrderStatusId");
								int mmgPayStatusId = userorder
										.getInt("mmgPayStatusId");
								int mmgShippingStatusId = userorder
										.getInt("mmgShippingStatusId");
								String mmgShippingStatusName = userorder
										.getString("mmgShippingStatusName");
								String payName = userorder.getString("payName");
								boolean available = userorder
										.getBoolean("available");
								boolean aftersaleAble = userorder
										.getBoolean("aftersaleAble");
								boolean peifuAble = userorder
										.getBoolean("peifuAble");

								// The status text is chosen in order: status 2 means closed; 8
								// together with pay 2 and shipping 2 means completed; pay 0 with
								// online payment means unpaid; otherwise the server's shipping
								// status name is shown, with its own background for the
								// not-shipped and shipped names only.
								if (mmgOrderStatusId == 2) {
									tv_status.setText("交易关闭");
									ll_status
											.setBackgroundResource(R.drawable.icon_tjdd);

								} else if (mmgOrderStatusId == 8
										&& mmgPayStatusId == 2
										&& mmgShippingStatusId == 2) {
									tv_status.setText("交易成功");
									ll_status
											.setBackgroundResource(R.drawable.icon_wc);

								} else if (mmgOrderStatusId != 2
										&& mmgPayStatusId == 0
										&& payName.equals("在线支付")) {
									tv_status.setText("未付款");
									ll_status
											.setBackgroundResource(R.drawable.icon_tjdd);
								} else {
									tv_status.setText(mmgShippingStatusName);
									if (mmgShippingStatusName.equals("未发货")) {
										ll_status
												.setBackgroundResource(R.drawable.icon_fkcg);

									}
									if (mmgShippingStatusName.equals("已发货")) {
										ll_status
												.setBackgroundResource(R.drawable.icon_ddsh);

									}
								}

								// Sets bt_ok from the first matching case. For example, order 1,
								// shipping 1 and aftersaleAble true gives the confirm-receipt
								// label. Nothing here makes a hidden button visible again, and
								// only the second chain below does, so a reload can leave a button
								// hidden that an earlier reply hid.
								if (mmgOrderStatusId != 2
										&& mmgPayStatusId == 0
										&& payName.equals("在线支付")
										&& available) {
									bt_ok.setText("立即付款");
								} else if (mmgOrderStatusId == 1
										&& mmgShippingStatusId == 0
										&& (mmgPayStatusId == 2 || (mmgPayStatusId == 0 && payName
												.equals("货到付款")))) {
									bt_ok.setVisibility(View.GONE);

								} else if (mmgOrderStatusId == 1
										&& mmgShippingStatusId == 1
										&& aftersaleAble) {

									bt_ok.setText("确认收货");
									bt_cancel.setText("申请售后");

								} else if (!available) {
									bt_ok.setVisibility(View.GONE);
								}

								// Sets bt_cancel, and sometimes bt_ok as well. The empty branch
								// that follows keeps the confirm-receipt and after-sales pair from
								// the first chain. The compensation and after-sales flags are
								// tested only when the order is not in that shipped state.
								if (2 != mmgOrderStatusId
										&& mmgPayStatusId == 0
										&& mmgShippingStatusId == 0
										&& available) {
									bt_cancel.setText("取消订单");
								} else if (mmgOrderStatusId == 1 && mmgShippingStatusId == 1 && aftersaleAble) {// 已发货：保留确认收货和申请售后
								} else if (peifuAble && aftersaleAble) {
									bt_ok.setVisibility(View.VISIBLE);
									bt_ok.setText("申请售后");
									bt_cancel.setText("申请赔付");

								} else if (peifuAble && !aftersaleAble) {
									bt_ok.setVisibility(View.GONE);
									bt_cancel.setText("申请赔付");
								} else if (!peifuAble && aftersaleAble) {
									bt_ok.setText("申请售后");
									bt_cancel.setVisibility(View.GONE);
								} else if (2 != mmgOrderStatusId
										&& 8 != mmgOrderStatusId
										&& available) {
									bt_cancel.setVisibility(View.GONE);
								} else {
									bt_ok.setVisibility(View.GONE);
									bt_cancel.setText("删除订单");
								}

								// Adds up salePrice times saleNumber in BigDecimal so the double
								// values do not pile up rounding error. For example, 12.5 × 2 plus
								// 3.0 × 1 gives 28.0.
								BigDecimal totalprice = BigDecimal.ZERO;
								for (int i = 0; i < mmgSaleorderdetailses
										.length(); i++) {
									totalprice = totalprice.add(BigDecimal.valueOf(mmgSaleorderdetailses
											.getJSONObject(i).getDouble(
													"salePrice"))
											.multiply(BigDecimal.valueOf(mmgSaleorderdetailses
													.getJSONObject(i)
													.getDouble("saleNumber"))));

								}

								tv_tel.setText("联系电话:"
										+ userorder.getString("customerPhone"));
								tv_shopname.setText(userorder
										.getString("shopName"));

								lv_googslist.setAdapter(new myAdapter());

								// The total shown is the express fee plus the goods sum. With the
								// sum 28.0 and a fee of 6.0 it reads 总计:34.0元. The fee is not
								// added into totalprice itself.
								tv_totalprice.setText("总计:"
										+ BigDecimal.valueOf(userorder.getDouble("expressRealFee")).add(totalprice).doubleValue()
										+ "元");
								tv_expressprice
										.setText("(包含"
												+ userorder
														.getDouble("expressRealFee")
												+ "元运费)");

								tv_name.setText("收货人:"
										+ userorder.getString("customerName"));
								tv_addr.setText("收货地址:"
										+ userorder.getString("customerAddr"));
								tv_cellphone.setText("联系电话:"
										+ userorder.getString("customerPhone"));
								tv_paytype.setText("支付方式:"
										+ userorder.getString("payName"));
								tv_peisongtype.setText("配送方式:"
										+ userorder.getString("shippingName"));

								tv_expressprice1.setText(userorder
										.getDouble("expressRealFee") + "");
								tv_order_num.setText("订单号:"
										+ userorder.getString("orderSn"));

								// On Android's org.json, getString of a JSON null gives the text
								// "null", so both that text and the empty string count as no
								// tracking number. In that case the number and the tracking button
								// are hidden.
								if (!"null".equals(userorder.getString("expressCode"))
										&& !"".equals(userorder.getString("expressCode"))
										&& userorder.getString("expressCode") != null) {

									tv_express_num.setText("运单号码: "
											+ userorder
													.getString("expressCode"));
									bt_display_express.setVisibility(View.VISIBLE);

								} else {
									tv_express_num.setVisibility(View.GONE);
									bt_display_express
											.setVisibility(View.GONE);
								}

								if (!"null".equals(userorder.getString("wuliuCode"))
										&& !"".equals(userorder.getString("wuliuCode"))
										&& userorder.getString("wuliuCode") != null) {

									tv_wuliuCode.setText("物流码:"
											+ userorder.getString("wuliuCode"));
								} else {
									tv_wuliuCode.setVisibility(View.GONE);

								}
								if (!"null".equals(userorder.getString("ztCode"))
										&& !"".equals(userorder.getString("ztCode"))
										&& userorder.getString("ztCode") != null) {

									tv_ztCode.setText("自提码:"
											+ userorder.getString("ztCode"));
								} else {
									tv_ztCode.setVisibility(View.GONE);

								}

								// confirmTimeD is read as milliseconds since the epoch. The
								// pattern has two spaces between the date and the time.
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd  HH:mm:ss");// 设置日期格式
								String date = df.format(new Date(userorder
										.getLong("confirmTimeD")));
								tv_order_time.setText("下单时间:" + date);
								MyLog.i(TAG, "finishTimeD>>>>>"
										+ userorder.getLong("finishTimeD"));
								// A finishTimeD of 0 means the order has no completion time, so
								// the row is hidden.
								if (userorder.getLong("finishTimeD") != 0) {
									SimpleDateFormat df1 = new SimpleDateFormat(
											"yyyy-MM-dd  HH:mm:ss");// 设置日期格式
									String date1 = df1.format(new Date(
											userorder.getLong("finishTimeD")));
									tv_done_time.setText("完成时间:" + date1);
								} else {
									tv_done_time.setVisibility(View.GONE);
								}

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Lists the order's goods from mmgSaleorderdetailses. Tapping a row opens that product's page,
	 * and rows that qualify get a link that opens the review popup.
	 */
	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mmgSaleorderdetailses.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mmgSaleorderdetailses.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.i(TAG, ">>>>>>>" + position + ">>>" + jsonObject);
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * A click listener is attached on every call, not only when the row is inflated. A
		 * recycled row then opens the product at its current position and not the one it was first
		 * built for.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder;
			if (convertView != null) {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			} else {
				v = View.inflate(getApplicationContext(),
						R.layout.me_orderdetails_goodslist_item, null);
				holder = new ViewHolder();
				holder.tv_goodsname = (TextView) v
						.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
				holder.tv_acount = (TextView) v.findViewById(R.id.tv_acount);
				holder.iv_goodsimage = (ImageView) v
						.findViewById(R.id.iv_goodsimage);

				holder.tv_review = (TextView) v.findViewById(R.id.tv_review);
				v.setTag(holder);

			}
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(getApplicationContext(),
								GoodsInfoActivity.class);
						intent.putExtra("goodsid", mmgSaleorderdetailses
								.getJSONObject(position).getInt(
										"afshopGoodsId"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			try {
				holder.tv_goodsname.setText(mmgSaleorderdetailses
						.getJSONObject(position).getString("shopGoodsName"));
				holder.tv_price.setText("单价 "
						+ mmgSaleorderdetailses.getJSONObject(position)
								.getString("salePrice") + "元");
				holder.tv_acount.setText("x "
						+ mmgSaleorderdetailses.getJSONObject(position)
								.getString("saleNumber"));
				// Copied into a final local so the review click handler below keeps the id of this
				// row.
				final int detailId = mmgSaleorderdetailses
						.getJSONObject(position).getInt("saleOrderDetailId");
				// Builds a new BitmapUtils for each row and loads the image from the site root
				// plus the item's relative picture path.
				BitmapUtils bitmapUtils = new BitmapUtils(
						getApplicationContext());

				bitmapUtils.display(
						holder.iv_goodsimage,
						"http://www.shop.example"
								+ mmgSaleorderdetailses
										.getJSONObject(position).getString(
												"afShopGoodsPicPath"));
				// The review link shows only for an item that is not yet reviewed in a completed
				// order (order 8, pay 2, shipping 2). INVISIBLE keeps the row's layout space.
				if (mmgSaleorderdetailses.getJSONObject(position).getBoolean(
						"isValuate")
						|| userorder.getInt("mmgOrderStatusId") != 8
						|| userorder.getInt("mmgPayStatusId") != 2
						|| userorder.getInt("mmgShippingStatusId") != 2) {

					v.findViewById(R.id.tv_review).setVisibility(View.INVISIBLE);
				} else {

					holder.tv_review.setVisibility(View.VISIBLE);

					// The listener is replaced whenever this row is bound, so it always carries
					// the detailId of the current position.
					holder.tv_review.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点击评论
							saleOrderDetailId = detailId;
							// Records which item is being reviewed, then shows the shared popView
							// full screen. The popup is focusable, so it takes key input for the
							// review text.
							popupWindow = new PopupWindow(popView,
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT, true);

							// 设置窗口出现的位置
							popupWindow.showAtLocation(v,
									Gravity.NO_GRAVITY, 0, 0);
							// 评分图片初始化
							imageView1 = (ImageView) popView
									.findViewById(R.id.iv_star1);
							imageView2 = (ImageView) popView
									.findViewById(R.id.iv_star2);
							imageView3 = (ImageView) popView
									.findViewById(R.id.iv_star3);
							imageView4 = (ImageView) popView
									.findViewById(R.id.iv_star4);
							imageView5 = (ImageView) popView
									.findViewById(R.id.iv_star5);

							imageView11 = (ImageView) popView
									.findViewById(R.id.iv_star11);
							imageView12 = (ImageView) popView
									.findViewById(R.id.iv_star12);
							imageView13 = (ImageView) popView
									.findViewById(R.id.iv_star13);
							imageView14 = (ImageView) popView
									.findViewById(R.id.iv_star14);
							imageView15 = (ImageView) popView
									.findViewById(R.id.iv_star15);

							imageView21 = (ImageView) popView
									.findViewById(R.id.iv_star21);
							imageView22 = (ImageView) popView
									.findViewById(R.id.iv_star22);
							imageView23 = (ImageView) popView
									.findViewById(R.id.iv_star23);
							imageView24 = (ImageView) popView
									.findViewById(R.id.iv_star24);
							imageView25 = (ImageView) popView
									.findViewById(R.id.iv_star25);

							// Every star and both popup buttons get a new myOnClickListener1 on
							// each opening. All of them write the same score fields of the
							// activity.
							imageView1.setOnClickListener(new myOnClickListener1());
							imageView2.setOnClickListener(new myOnClickListener1());
							imageView3.setOnClickListener(new myOnClickListener1());
							imageView4.setOnClickListener(new myOnClickListener1());
							imageView5.setOnClickListener(new myOnClickListener1());

							imageView11
									.setOnClickListener(new myOnClickListener1());
							imageView12
									.setOnClickListener(new myOnClickListener1());
							imageView13
									.setOnClickListener(new myOnClickListener1());
							imageView14
									.setOnClickListener(new myOnClickListener1());
							imageView15
									.setOnClickListener(new myOnClickListener1());

							imageView21
									.setOnClickListener(new myOnClickListener1());
							imageView22
									.setOnClickListener(new myOnClickListener1());
							imageView23
									.setOnClickListener(new myOnClickListener1());
							imageView24
									.setOnClickListener(new myOnClickListener1());
							imageView25
									.setOnClickListener(new myOnClickListener1());
							// 确定取消评论
							popView.findViewById(R.id.bt_ok)
									.setOnClickListener(
											new myOnClickListener1());
							popView.findViewById(R.id.bt_cancel)
									.setOnClickListener(
											new myOnClickListener1());
						}
					});

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return v;
		}
	}

	/**
	 * Handles the express, bt_ok and bt_cancel buttons by view id. For the two bottom buttons it
	 * then picks the action by the label getOrderDetails wrote. The confirm, cancel and delete
	 * paths first show a mydialog popup, and the server request is sent only from that popup's OK
	 * button.
	 */
	public class myOnClickListener implements OnClickListener {

		/**
		 * Holds whichever confirmation popup is open now. Each dismiss path sets it to null, and
		 * the touch handlers check for null before dismissing.
		 */
		private PopupWindow popupWindow1;

		private View popwindowView1;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_display_express:
				try {
					// The logistics data comes from the reply saved by the last successful
					// getOrderDetails, so no request is sent here.
					logistics = jsonObject.getJSONObject("data")
							.getJSONObject("logistics");
					JSONArray jsonArray = logistics.getJSONArray("data");
					// reverse the order so the newest entry comes first
					jsonArray_express = new JSONArray();
					// Reverses the array: with 3 entries, index 0 gets element 2, index 1 gets
					// element 1 and index 2 gets element 0.
					for (int i = 0; i < jsonArray.length(); i++) {

						jsonArray_express.put(i,
								jsonArray.get(jsonArray.length() - i - 1));
					}
					MyLog.i(TAG, "jsonArray_express>>>>" + jsonArray_express);
					MyLog.i(TAG,
							"点击了"
									+ bt_display_express.getText().toString()
											.equals("显示物流信息"));
					// An empty tracking array shows an error toast and leaves the label and list
					// unchanged.
					if (jsonArray_express.length() > 0) {
						changgeExpress();
					} else {
						ToastUtils.showToast(getApplicationContext(),
								"获取物流信息失败", 0);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

				break;
			case R.id.bt_ok:
				// The label decides the action, and more than one if can be tested here because
				// they are not chained with else.
				String str = ((Button) v).getText().toString();
				if (str.equals("确认收货")) {

					// Builds a fresh confirmation popup with the message and OK text set here,
					// since mydialog is shared with the cancel and delete paths.
					popwindowView1 = View.inflate(getApplicationContext(),
							R.layout.mydialog, null);

					popupWindow1 = new PopupWindow(popwindowView1,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);

					popupWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
					((TextView) popwindowView1.findViewById(R.id.tv_msg))
							.setText("确定收货？");
					((Button) popwindowView1.findViewById(R.id.bt_ok))
							.setText("确定");

					popwindowView1.findViewById(R.id.bt_ok)
							.setOnClickListener(new OnClickListener() {

								private RequestParams params;

								@Override
								public void onClick(View v) {
									// The oid is taken again from the launch intent, so it equals
									// the saleOrderId field plus the same offset.
									params = new RequestParams();

									httpUtils
											.configCookieStore(MyCookieStore.cookieStore);
									params.addQueryStringParameter(
											"oid",
											(230889900 + intent.getIntExtra(
													"saleOrderId", 0)) + "");
									httpUtils
											.send(HttpMethod.POST,
													"https://app.shop.example/user/order/recieve",
													params,
													new RequestCallBack<String>() {

														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {

															ToastUtils
																	.showToast(
																			getApplicationContext(),
																			"服务器连接失败",
																			0);
															MyLog.i(TAG,
																	"确认收货失败返回"
																			+ arg1);
														}

														@Override
														public void onSuccess(
																ResponseInfo<String> arg0) {

															MyLog.i(TAG,
																	"确认收货返回"
																			+ arg0.result);
															try {
																JSONObject jsonObject1 = new JSONObject(
																		arg0.result);
																if (jsonObject1
																		.getInt("status") == 0) {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					"确认收货成功",
																					0);
																	// Once receipt is confirmed, the activity closes and
																	// the user goes back to the previous screen.
																	finish();
																} else {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					"确认收货失败",
																					0);
																}
															} catch (JSONException e) {

																e.printStackTrace();
															}
														}
													});
									// Dismisses the popup right after sending, without waiting for
									// the reply. The reply's toast appears later.
									popupWindow1.dismiss();
									popupWindow1 = null;
								}

							});

					popwindowView1.findViewById(R.id.bt_cancel)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow1.dismiss();
									popupWindow1 = null;
								}

							});
					// A touch that reaches the popup's root view closes the popup. Returning false
					// leaves the event unconsumed.
					popwindowView1.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (popupWindow1 != null && popupWindow1.isShowing()) {
								popupWindow1.dismiss();
								popupWindow1 = null;
							}
							return false;
						}
					});
				}
				// Opens the after-sales screen with the plain saleOrderId, without the offset.
				if ("申请售后".equals(str)) {
					Intent intent = new Intent(getApplicationContext(),
							ApplyReturn.class);
					intent.putExtra("oid", saleOrderId);
					startActivity(intent);
				}
				// Opens the payment screen with the offset oid and the order fields it needs. Any
				// exception, for example userorder still null or a missing key, shows a toast and
				// does not navigate.
				if (str.equals("立即付款")) {
					try {
						Intent intent = new Intent(OrderDetails.this,
								OrderSuccessActivity.class);
						intent.putExtra("where_from", "OrderActivity");
						intent.putExtra("_oid", (230889900 + saleOrderId) + "");
						intent.putExtra("orderSn",
								userorder.getString("orderSn"));
						intent.putExtra("shippingName",
								userorder.getString("shippingName"));
						intent.putExtra("payName", userorder.getString("payName"));
						intent.putExtra("orderAmount",
								userorder.getDouble("orderAmount"));
						startActivity(intent);

					} catch (Exception e) {
						ToastUtils.showToast(getApplicationContext(),
								"对不起，获取支付信息失败", 0);
						e.printStackTrace();
					}
				}

				break;
			// Cancel, delete, compensation and after-sales are picked by the label on bt_cancel.
			case R.id.bt_cancel:

				String str1 = ((Button) v).getText().toString();
				if (str1.equals("取消订单")) {

					popwindowView1 = View.inflate(getApplicationContext(),
							R.layout.mydialog, null);

					popupWindow1 = new PopupWindow(popwindowView1,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);

					popupWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
					((TextView) popwindowView1.findViewById(R.id.tv_msg))
							.setText("确定取消此订单？");
					((Button) popwindowView1.findViewById(R.id.bt_ok))
							.setText("确定");

					popwindowView1.findViewById(R.id.bt_ok)
							.setOnClickListener(new OnClickListener() {

								private RequestParams params;

								@Override
								public void onClick(View v) {
									params = new RequestParams();
									httpUtils
											.configCookieStore(MyCookieStore.cookieStore);
									params.addQueryStringParameter(
											"oid",
											(230889900 + intent.getIntExtra(
													"saleOrderId", 0)) + "");
									httpUtils
											.send(HttpMethod.POST,
													"https://app.shop.example/user/order/close",
													params,
													new RequestCallBack<String>() {

														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {
															ToastUtils
																	.showToast(
																			getApplicationContext(),
																			"服务器连接失败",
																			0);
															MyLog.i(TAG,
																	"取消订单失败返回"
																			+ arg1);
														}

														@Override
														public void onSuccess(
																ResponseInfo<String> arg0) {
															MyLog.i(TAG,
																	"取消订单返回"
																			+ arg0.result);
															try {

																JSONObject jsonObject1 = new JSONObject(
																		arg0.result);

																if (jsonObject1
																		.getInt("status") == 0) {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					"取消订单成功",
																					0);
																	// After a successful cancel the same screen reloads,
																	// so the status and buttons show the closed order. A
																	// status of -1 shows the server's own msg text.
																	getOrderDetails(intent
																			.getIntExtra(
																					"saleOrderId",
																					0));
																} else if (jsonObject1
																		.getInt("status") == -1) {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					jsonObject1
																							.getString("msg"),
																					0);
																} else {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					"取消订单失败",
																					0);
																}
															} catch (JSONException e) {
																e.printStackTrace();
																ToastUtils
																		.showToast(
																				getApplicationContext(),
																				"取消订单失败",
																				0);
															}
														}
													});
									popupWindow1.dismiss();
									popupWindow1 = null;
								}

							});

					popwindowView1.findViewById(R.id.bt_cancel)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow1.dismiss();
									popupWindow1 = null;
								}

							});
					popwindowView1.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (popupWindow1 != null && popupWindow1.isShowing()) {
								popupWindow1.dismiss();
								popupWindow1 = null;
							}
							return false;
						}
					});
				}

				// Works like the cancel path, but posts to the delete endpoint and closes the
				// activity on success.
				if (str1.equals("删除订单")) {

					popwindowView1 = View.inflate(getApplicationContext(),
							R.layout.mydialog, null);

					popupWindow1 = new PopupWindow(popwindowView1,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);

					popupWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
					((TextView) popwindowView1.findViewById(R.id.tv_msg))
							.setText("确定删除此订单？");
					((Button) popwindowView1.findViewById(R.id.bt_ok))
							.setText("确定");

					popwindowView1.findViewById(R.id.bt_ok)
							.setOnClickListener(new OnClickListener() {

								private RequestParams params;

								@Override
								public void onClick(View v) {
									params = new RequestParams();
									httpUtils
											.configCookieStore(MyCookieStore.cookieStore);
									params.addQueryStringParameter(
											"oid",
											(230889900 + intent.getIntExtra(
													"saleOrderId", 0)) + "");
									httpUtils
											.send(HttpMethod.POST,
													"https://app.shop.example/user/order/delete",
													params,
													new RequestCallBack<String>() {

														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {
															ToastUtils
																	.showToast(
																			getApplicationContext(),
																			"服务器连接失败",
																			0);
															MyLog.i(TAG,
																	"删除订单失败返回"
																			+ arg1);
														}

														@Override
														public void onSuccess(
																ResponseInfo<String> arg0) {
															MyLog.i(TAG,
																	"删除订单返回"
																			+ arg0.result);
															try {

																JSONObject jsonObject1 = new JSONObject(
																		arg0.result);

																if (jsonObject1
																		.getInt("status") == 0) {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					"删除订单成功",
																					0);
																	finish();
																} else {
																	ToastUtils
																			.showToast(
																					getApplicationContext(),
																					"删除订单失败",
																					0);
																}
															} catch (JSONException e) {
																e.printStackTrace();

															}
														}
													});
									// Unlike the other two dialogs, this path checks for null
									// before dismissing.
									if (popupWindow1 != null) {
										popupWindow1.dismiss();
										popupWindow1 = null;
									}
								}

							});

					popwindowView1.findViewById(R.id.bt_cancel)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (popupWindow1 != null) {
										popupWindow1.dismiss();
										popupWindow1 = null;
									}
								}

							});
					popwindowView1.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (popupWindow1 != null && popupWindow1.isShowing()) {
								popupWindow1.dismiss();
								popupWindow1 = null;
							}
							return false;
						}
					});
				}
				// Passes the plain saleOrderId to the compensation screen, as the after-sales path
				// does.
				if ("申请赔付".equals(str1)) {
					Intent intent = new Intent(OrderDetails.this,
							ApplyPayDamage.class);
					intent.putExtra("oid", saleOrderId);
					startActivity(intent);
				}
				if ("申请售后".equals(str1)) {
					Intent intent = new Intent(getApplicationContext(),
							ApplyReturn.class);
					intent.putExtra("oid", saleOrderId);
					startActivity(intent);
				}
				break;
			}

		}
	}

	/**
	 * Handles every control in the review popup. Each star sets its group's score from 1 to 5 and
	 * redraws that group. OK sends the review once all three scores are non-zero, and cancel
	 * closes the popup.
	 */
	public class myOnClickListener1 implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_star1:
				// The first star row sets goods_score, the row from 11 to 15 sets service_score
				// and the row from 21 to 25 sets speed_score.
				goods_score = 1;
				setStar(imageView1, imageView2, imageView3, imageView4,
						imageView5, goods_score);
				break;
			case R.id.iv_star2:
				goods_score = 2;
				setStar(imageView1, imageView2, imageView3, imageView4,
						imageView5, goods_score);
				break;
			case R.id.iv_star3:
				goods_score = 3;
				setStar(imageView1, imageView2, imageView3, imageView4,
						imageView5, goods_score);
				break;
			case R.id.iv_star4:
				goods_score = 4;
				setStar(imageView1, imageView2, imageView3, imageView4,
						imageView5, goods_score);
				break;
			case R.id.iv_star5:
				goods_score = 5;
				setStar(imageView1, imageView2, imageView3, imageView4,
						imageView5, goods_score);
				break;
			case R.id.iv_star11:
				service_score = 1;
				setStar(imageView11, imageView12, imageView13, imageView14,
						imageView15, service_score);
				break;
			case R.id.iv_star12:
				service_score = 2;
				setStar(imageView11, imageView12, imageView13, imageView14,
						imageView15, service_score);
				break;
			case R.id.iv_star13:
				service_score = 3;
				setStar(imageView11, imageView12, imageView13, imageView14,
						imageView15, service_score);
				break;
			case R.id.iv_star14:
				service_score = 4;
				setStar(imageView11, imageView12, imageView13, imageView14,
						imageView15, service_score);
				break;
			case R.id.iv_star15:
				service_score = 5;
				setStar(imageView11, imageView12, imageView13, imageView14,
						imageView15, service_score);
				break;
			case R.id.iv_star21:
				speed_score = 1;
				setStar(imageView21, imageView22, imageView23, imageView24,
						imageView25, speed_score);
				break;
			case R.id.iv_star22:
				speed_score = 2;
				setStar(imageView21, imageView22, imageView23, imageView24,
						imageView25, speed_score);
				break;
			case R.id.iv_star23:
				speed_score = 3;
				setStar(imageView21, imageView22, imageView23, imageView24,
						imageView25, speed_score);
				break;
			case R.id.iv_star24:
				speed_score = 4;
				setStar(imageView21, imageView22, imageView23, imageView24,
						imageView25, speed_score);
				break;
			case R.id.iv_star25:
				speed_score = 5;
				setStar(imageView21, imageView22, imageView23, imageView24,
						imageView25, speed_score);
				break;

			case R.id.bt_ok:
				// A score still at 0 means its group has not been rated, so nothing is sent.
				if (goods_score == 0 || service_score == 0 || speed_score == 0) {
					ToastUtils.showToast(getApplicationContext(), "请先评分", 0);
				} else {
					EditText tv_myreview = (EditText) popView
							.findViewById(R.id.tv_myreview);
					String review = tv_myreview.getText().toString();
					httpUtils.configCookieStore(MyCookieStore.cookieStore);
					RequestParams params = new RequestParams();
					// The oid sent here is the order-detail id of the reviewed item, without the
					// order offset.
					params.addBodyParameter("oid", saleOrderDetailId + "");
					params.addBodyParameter("goodsScore", goods_score + "");
					params.addBodyParameter("shopServiceScore", service_score
							+ "");
					params.addBodyParameter("shopShipScore", speed_score + "");
					// Empty text or the text "null" is left out of the request, so a review can be
					// sent as scores only.
					if (review != null && !"null".equals(review) && !"".equals(review)) {
						// More than 255 characters shows a toast and returns before anything is
						// sent. The popup stays open so the text can be shortened.
						if (review.length() > 255) {
							ToastUtils.showToast(getApplicationContext(),
									"评论字数不能超过255字", 0);
							return;

						} else {
							params.addBodyParameter("content", review);
						}
					}

					httpUtils.send(HttpMethod.POST,
							"https://app.shop.example/user/evaluate/goods",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									MyLog.i(TAG, "评论失败" + arg1);
									ToastUtils.showToast(getApplicationContext(), "评论失败",0);

								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {

									MyLog.i(TAG, "评论返回" + arg0.result);
									try {
										JSONObject jsonObject1 = new JSONObject(
												arg0.result);
										if (jsonObject1.getInt("status") == 0) {
											ToastUtils.showToast(
													getApplicationContext(),
													"评论成功", 0);
											// On success the popup closes and the order reloads.
											// The reloaded item has isValuate set, so its review
											// link is hidden. A non-zero status leaves the popup
											// open without a message.
											popupWindow.dismiss();
											getOrderDetails(saleOrderId);

										}
									} catch (JSONException e) {

										e.printStackTrace();
									}
								}
							});

				}

				break;

			// Only hides the popup. The scores and the typed text stay in place for the next time
			// it opens.
			case R.id.bt_cancel:
				popupWindow.dismiss();

				break;
			}
		}

	}

	/**
	 * Draws a rating as filled and empty stars: the first goods_score views get icon_star1 and the
	 * rest get icon_star2. With a score of 3, stars 1 to 3 are filled and 4 to 5 are empty. The
	 * callers in this class pass only values from 1 to 5, and a value above 5 would index past the
	 * five-element array.
	 */
	public void setStar(ImageView imageView1, ImageView imageView2,
			ImageView imageView3, ImageView imageView4, ImageView imageView5,
			int goods_score) {
		ImageView[] imageviews = new ImageView[] { imageView1, imageView2,
				imageView3, imageView4, imageView5 };
		for (int i = 0; i < goods_score; i++) {
			imageviews[i].setImageResource(R.drawable.icon_star1);
		}
		for (int i = goods_score; i < 5; i++) {
			imageviews[i].setImageResource(R.drawable.icon_star2);
		}
	}

	/**
	 * These three scores start at 0, which means not rated. Nothing in this class sets them back
	 * to 0, so they keep their values from one popup to the next while the activity lives.
	 */
	private int goods_score = 0;
	private int service_score = 0;
	private int speed_score = 0;

}
