/*
 * Shows a placed order and lets the user pay it from an in-app account balance, through
 * ZFBpayUtils, or by splitting the amount between the two. onCreate reads the order either as a
 * JSON "result" extra or as separate extras, fills the summary, and then posts to the paying
 * endpoint to load the balance and whether a pay password exists. A pay click starts a chain of
 * requests: an order check, then for balance payment a password check, then either a full cash
 * payment or a handoff of the remainder to ZFBpayUtils, whose outcome comes back as local
 * broadcasts. Fields such as oid, orderAmount, cash, usecash and ocash are shared across these
 * asynchronous callbacks, and screens launched for a result are handled by resultCode in
 * onActivityResult.
 */
package com.galsavan.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.PayFailedActivity;
import com.galsavan.cc.PaySuccessActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.OrderPaying;
import com.galsavan.cc.domain.OrderSubmit;
import com.galsavan.cc.pay.ZFBpayUtils;
import com.galsavan.me.GetPaypasswordActivity;
import com.galsavan.me.MyExchangeActivity;
import com.galsavan.me.OrderActivity;
import com.galsavan.me.PayPasswordActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the back bar, the password link, the pay button
 * and both payment checkboxes.
 */
public class OrderSuccessActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "OrderSuccessActivity";
	private TextView tv_order_success_orderSn;//订单号
	private TextView tv_order_success_peisongName;//配送方式
	private TextView tv_order_success_payName;//支付方式
	private TextView tv_order_success_priceSum;//应付总额
	private TextView tv_mmg_money;//秒秒购账户余额
	private TextView tv_find_password;//找回密码 
	private TextView tv_youhui_info;//优惠券信息
	/**
	 * Balance rounded to two decimals by opreatPaying; stays 0.0 until the paying request
	 * succeeds, so any positive balance amount is rejected as insufficient before then.
	 */
	private double cash;//秒秒购账户余额
	/**
	 * An empty value means the user has no pay password yet; it decides which screen the password
	 * link opens.
	 */
	private String payPass;//支付密码
	/**
	 * Amount due, set by processData; it caps the balance amount and is the full amount handed to
	 * ZFBpayUtils when only that box is checked.
	 */
	private double orderAmount;//应付总额数值
	
	
	private EditText et_mmg_pay_money;//使用秒秒购余额支付的金额
	private EditText et_mmg_pay_password;//使用秒秒购余额支付的密码
	
	private CheckBox cb_mmg_pay;//使用秒秒购账户余额支付多少
	private CheckBox cb_zfb_pay;//使用支付宝支付
	private Button bt_order_success_pay;//确认支付
	private RelativeLayout rl_back;//返回
	private ProgressBar pb;//进度条
	
	private Gson gson;
	private HttpUtils httpUtil;
	
	private String oid;//订单id
	
	/**
	 * Read from the intent with default 0; 2 or 3 shows the payment section, 4 shows only the
	 * order summary and skips loading the balance.
	 */
	private int status;//跳转状态
	/**
	 * JSON of an OrderSubmit; when empty, processData falls back to the separate extras read into
	 * the underscore fields.
	 */
	private String result;//保存上一个页面传过来的数据
	private OrderSubmit.OrderSubmitData oederData;
	private ZFBpayUtils zfBpayUtils;//支付宝支付工具
	/**
	 * Compared against "MyExchangeActivity" and "OrderActivity" to pick where to go after payment,
	 * and forwarded to PaySuccessActivity.
	 */
	private String where_from;//从哪里跳转过来的
	
	private String _oid;
	private String _orderSn;
	private String _shippingName;
	private String _payName;
	private double _orderAmount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_success);
		gson = new Gson();
		// The 60000 ms timeout applies to every request here, and the shared cookie store makes
		// them go out with the same cookies as the rest of the app.
		httpUtil = new HttpUtils(60000);
		httpUtil.configCookieStore(MyCookieStore.cookieStore);
		result = getIntent().getStringExtra("result");
		status = getIntent().getIntExtra("status", 0);
		where_from = getIntent().getStringExtra("where_from");
		initView();
		registBroadCast();
	}
	private void initView() {
		tv_order_success_orderSn = (TextView) findViewById(R.id.tv_order_success_orderSn);
		tv_order_success_peisongName = (TextView) findViewById(R.id.tv_order_success_peisongName);
		tv_order_success_payName = (TextView) findViewById(R.id.tv_order_success_payName);
		tv_order_success_priceSum = (TextView) findViewById(R.id.tv_order_success_priceSum);
		tv_mmg_money = (TextView) findViewById(R.id.tv_mmg_money);
		tv_find_password = (TextView) findViewById(R.id.tv_find_password);
		tv_youhui_info = (TextView) findViewById(R.id.tv_youhui_info);
		
		et_mmg_pay_money = (EditText) findViewById(R.id.et_mmg_pay_money);
		et_mmg_pay_password = (EditText) findViewById(R.id.et_mmg_pay_password);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		pb = (ProgressBar) findViewById(R.id.pb);
		ll_pay_way = (LinearLayout) findViewById(R.id.ll_pay_way);
		cb_mmg_pay = (CheckBox) findViewById(R.id.cb_mmg_pay);
		cb_zfb_pay = (CheckBox) findViewById(R.id.cb_zfb_pay);
		bt_order_success_pay = (Button) findViewById(R.id.bt_order_success_pay);
		//status为2、3时显示支付方式，为4时隐藏
		if (status == 3 || status == 2) {
			ll_pay_way.setVisibility(View.VISIBLE);
		} else if (status==4) {
			ll_pay_way.setVisibility(View.GONE);
		}
		// Must run after the views are found, because it writes the summary into them and may
		// start loadData.
		processData();
		
		rl_back.setOnClickListener(this);
		tv_find_password.setOnClickListener(this);
		bt_order_success_pay.setOnClickListener(this);
		cb_mmg_pay.setOnClickListener(this);
		cb_zfb_pay.setOnClickListener(this);
	}
	/**
	 * 加载数据，获取余额和支付密码
	 * @param orderId 
	 */
	private void loadData(String orderId) {
		String url = "https://app.shop.example/shopping/paying";
		// Reapplied before each balance load, so a reload after the password screens uses the
		// current cookie store.
		httpUtil.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("oid", orderId);
		MyLog.i(TAG, "oid:" + orderId);
		httpUtil.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a toast on failure; cash stays at its old value and payPass stays unset.
				ToastUtils.showToast(OrderSuccessActivity.this, "对不起,订单确认失败", 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyLog.i(TAG, "ordersuccess:" + arg0.result);
				opreatPaying(arg0.result);
			}
		});
	}
	/**
	 * Status -1 opens the order list with orderstatus1 "0" unless the user came from
	 * MyExchangeActivity, status 1 means not logged in, and any other status fills in the balance.
	 * Parse errors are printed and otherwise ignored.
	 */
	protected void opreatPaying(String result) {
		try {
			OrderPaying orderPaying = gson.fromJson(result, OrderPaying.class);
			if (orderPaying.status == -1) {
				if (!TextUtils.isEmpty(where_from) && "MyExchangeActivity".equals(where_from)) {
					MyLog.i(TAG, "----------兑换的报错----------");
				} else {				
					startActivity(new Intent(this, OrderActivity.class).putExtra("orderstatus1", "0"));
				}
			} else if(orderPaying.status == 1){
				//未登录
				ToastUtils.showToast(getApplicationContext(), "您尚未登录", 0);
			} else {
				// The pattern always keeps two decimals, so a balance of 7 shows as "7.00" and
				// 3.456 becomes "3.46" before being parsed back into cash.
				DecimalFormat df = new DecimalFormat("#0.00");
				if (orderPaying.data!=null) {
					String format = df.format(orderPaying.data.user.cash);
					cash = Double.parseDouble(format);
					if (cash == 0.00) {
						tv_mmg_money.setText("秒秒购账户  余额：0.00元 ");
					} else {
						tv_mmg_money.setText("秒秒购账户  余额："+format+"元 ");
					}
					payPass = orderPaying.data.user.payPass;
					if (TextUtils.isEmpty(payPass)) {
						tv_find_password.setText("  请设置支付密码");
					}
					// The amount field is prefilled with the full order amount so balance payment
					// covers the whole order by default; for 25.0 the text is "25.0" and the
					// cursor is placed after its 4 characters.
					et_mmg_pay_money.setText(orderAmount + "");
					et_mmg_pay_money.setSelection(new StringBuilder(orderAmount+"").length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any exception here, such as a result without data or userorder, is caught and shown as a
	 * retry toast.
	 */
	private void processData() {
		try {
			if (!TextUtils.isEmpty(result)) {
				OrderSubmit orderSubmit = gson.fromJson(result, OrderSubmit.class);
				oederData = orderSubmit.data;
				if (!TextUtils.isEmpty(orderSubmit.msg)) {
					// The order id travels in the msg field; "-1" is used when it is empty.
					oid = orderSubmit.msg;
				} else {
					oid="-1";
				}
				zfBpayUtils = new ZFBpayUtils(this, oid);
				if (oederData.di != 0.0) {
					tv_youhui_info.setVisibility(View.VISIBLE);
					tv_youhui_info.setText("优惠券信息（已使用：满"+oederData.man+"元抵"+oederData.di+"元）");
				}
				tv_order_success_orderSn.setText("订单号:" + oederData.userorder.orderSn);
				// Only the text before the first colon is shown, so "Express:10" displays as
				// "Express".
				tv_order_success_peisongName.setText(oederData.userorder.shippingName.split(":")[0]);
				tv_order_success_payName.setText("您选定的支付方式为:" + oederData.userorder.payName);
				orderAmount = oederData.userorder.orderAmount;
				tv_order_success_priceSum.setText("￥"+orderAmount);
				// Status 4 stops after the summary, leaving the payment section hidden as initView
				// set it and no balance loaded.
				if (status == 4) {
					return;
				}
				ll_pay_way.setVisibility(View.VISIBLE);
				loadData(orderSubmit.msg);
			} else {
				//没有传入订单数据时，从intent中读取展示数据
				if (!TextUtils.isEmpty(where_from)) {
					double _man = getIntent().getDoubleExtra("man", 0.0);
					double _di = getIntent().getDoubleExtra("di", 0.0);
					_oid = getIntent().getStringExtra("_oid");
					_orderSn = getIntent().getStringExtra("orderSn");
					_shippingName = getIntent().getStringExtra("shippingName");
					_payName = getIntent().getStringExtra("payName");
					// -1 stands in when the extra is absent, and is then shown as the price and
					// used as orderAmount.
					_orderAmount = getIntent().getDoubleExtra("orderAmount", -1);
					zfBpayUtils = new ZFBpayUtils(this, _oid+"");
					if (_di != 0.0) {
						tv_youhui_info.setVisibility(View.VISIBLE);
						tv_youhui_info.setText("优惠券信息（已使用：满"+_man+"元抵"+_di+"元）");
					}
					tv_order_success_orderSn.setText("订单号:" + _orderSn);
					tv_order_success_peisongName.setText(_shippingName);
					tv_order_success_payName.setText("您选定的支付方式为:" + _payName);
					tv_order_success_priceSum.setText("￥"+_orderAmount);
					orderAmount = _orderAmount;
					oid = _oid;
					loadData(oid);
				}
			}
			MyLog.i(TAG, oid);
		} catch (Exception e) {
			ToastUtils.showToast(this, "对不起，确认订单信息失败，请重试", 0);
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also asks the cart to refresh; returning the default handling lets the
		// activity close as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("refresh_cart_data");
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			Intent intent = new Intent();
			intent.setAction("refresh_cart_data");
			sendBroadcast(intent);
			// The back bar mirrors the back key: it broadcasts the refresh and then closes
			// explicitly.
			finish();
			break;
		case R.id.cb_mmg_pay:
			if (cb_mmg_pay.isChecked()) {
				et_mmg_pay_money.setEnabled(true);
				et_mmg_pay_password.setEnabled(true);
			} else {
				// Unchecking clears and locks both fields, so a later recheck starts from empty
				// input rather than the prefilled amount.
				et_mmg_pay_money.setText("");
				et_mmg_pay_password.setText("");
				et_mmg_pay_money.setEnabled(false);
				et_mmg_pay_password.setEnabled(false);
			}
			break;
		case R.id.tv_find_password:
			MyLog.i(TAG, "payPass set:" + !TextUtils.isEmpty(payPass));
			Intent intent2;
			// No password leads to the set-up screen, otherwise to the recovery screen; both use
			// request code 100, and their result codes 302 and 303 are handled in
			// onActivityResult.
			if (TextUtils.isEmpty(payPass)) {
				intent2 = new Intent(this, PayPasswordActivity.class);
				intent2.putExtra("payPassFromOrderSubmit", TextUtils.isEmpty(payPass));
				intent2.putExtra("fromOrderSubmit", true);
			} else {
				intent2 = new Intent(this, GetPaypasswordActivity.class);
			}
			startActivityForResult(intent2, 100);
			break;
		case R.id.bt_order_success_pay:
			if (cb_mmg_pay.isChecked()) {
				// Only emptiness is checked here; format, limits and the password itself are
				// checked in getPayData after the server accepts the order.
				if (TextUtils.isEmpty(et_mmg_pay_money.getText().toString().trim())) {
					ToastUtils.showToast(this, "请填写支付金额", 0);
					return;
				}
				if (TextUtils.isEmpty(et_mmg_pay_password.getText().toString().trim())) {
					ToastUtils.showToast(this, "请填写支付密码", 0);
					return;
				}
			}
			// The spinner is shown before the request chain, and each failing branch downstream
			// hides it again.
			pb.setVisibility(View.VISIBLE);
			processPay();
			break;
		}
	}
	
	/**
	 * 支付前确认，订单及金额等是否有问题
	 */
	private void processPay() {
		String url = "https://app.shop.example/mmpay/checkErrBeforPay";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("oid", oid);
		httpUtil.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToast(OrderSuccessActivity.this, "订单错误,请重新提交", 0);
				pb.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyLog.i(TAG, "CHECKERRBEFORPAY:" + arg0.result);
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// The server reports problems as text in "result"; an empty string means the
					// order can be paid, anything else is shown to the user as is.
					String result = jsonObject.getString("result");
					if (!"".equals(result)) {
						pb.setVisibility(View.GONE);
						ToastUtils.showToast(OrderSuccessActivity.this, result, 0);
					} else {
						//订单是OK的
						getPayData();
					}
				} catch (Exception e) {
					pb.setVisibility(View.GONE);
					ToastUtils.showToast(OrderSuccessActivity.this, "订单错误,请重新提交", 0);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * usecash is parsed from the amount field, and ocash copies it only after the password passes;
	 * ocash is later sent with both cashpay and updateOrderStatus, and keeps its previous value,
	 * initially 0.0, when only ZFB is used.
	 */
	double ocash = 0.0;
	double usecash = 0.0;
	private LinearLayout ll_pay_way;
	/**
	 * 获取金额和密码
	 * @throws Exception 
	 */
	private void getPayData() throws Exception {
		String et_usecash = et_mmg_pay_money.getText().toString().trim();
		String cashpwd = et_mmg_pay_password.getText().toString().trim();
		//验证输入的密码和金额
		if (!cb_mmg_pay.isChecked() && !cb_zfb_pay.isChecked()) {
			pb.setVisibility(View.GONE);
			ToastUtils.showToast(this, "请选择支付方式", 0);
			return;
		}
		if (cb_mmg_pay.isChecked()) {
			// Accepts plain amounts with at most two decimals, such as "12", "12.5" or "0.5";
			// "12.345" and "-1" are rejected.
			String telRegex = "^[+]?(([1-9]\\d*[.]?)|(0.))(\\d{0,2})?$";
			if (TextUtils.isEmpty(et_usecash)) {
				pb.setVisibility(View.GONE);
				ToastUtils.showToast(this, "请填写使用秒秒购账户支付的金额", 0);
				return;
			} else if (!et_usecash.matches(telRegex)) {
				pb.setVisibility(View.GONE);
				ToastUtils.showToast(this, "请填写正确格式的秒秒购账户支付金额", 0);
				return;
			}
			usecash = Double.parseDouble(et_usecash);
			// Checks run in order: the amount cap, then the balance, then the password. For an
			// order of 50 with a balance of 30, entering 40 passes the cap but fails on the
			// balance.
			if (usecash > orderAmount) {
				pb.setVisibility(View.GONE);
				ToastUtils.showToast(this, "秒秒购账户支付金额不能大于订单总金额", 0);
				return;
			} else if (usecash > cash) {
				pb.setVisibility(View.GONE);
				ToastUtils.showToast(this, "秒秒购账户余额不足", 0);
				return;
			} else if (TextUtils.isEmpty(cashpwd)) {
				pb.setVisibility(View.GONE);
				ToastUtils.showToast(this, "请填写秒秒购账户支付密码", 0);
				return;
			}
			String url = "https://app.shop.example/mmpay/checkPayPass";
			RequestParams params = new RequestParams();
			// The password is verified on the server; only a "result" of exactly "success" leads
			// to payment.
			params.addBodyParameter("cashpwd", cashpwd);
			httpUtil.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					pb.setVisibility(View.GONE);
					ToastUtils.showToast(OrderSuccessActivity.this, "对不起,支付失败", 0);
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					MyLog.i(TAG, "checkPayPass:" + arg0.result);
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						String result = jsonObject.getString("result");
						if ("success".equals(result)) {
							ocash = usecash;
							poressMmgPay(ocash);
						} else {
							pb.setVisibility(View.GONE);
							ToastUtils.showToast(OrderSuccessActivity.this, "对不起,余额不足或者密码错误", 0);
						}
					} catch (Exception e) {
						pb.setVisibility(View.GONE);
						ToastUtils.showToast(OrderSuccessActivity.this, "对不起,余额不足或者密码错误", 0);
						e.printStackTrace();
					}
				}
			});
		} else if (!cb_mmg_pay.isChecked() && cb_zfb_pay.isChecked()) {
			pb.setVisibility(View.GONE);
			zfBpayUtils.poressZfbPay(orderAmount);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode, so a code means the same thing whichever
		// launched screen returned it.
		switch (resultCode) {
		case 300:
			finish();
			break;
		case 301:
			// 301 returns to the screen the user came from; only the two known origins set a
			// target class.
			if (!TextUtils.isEmpty(where_from)) {
				Intent intent = new Intent();
				if ("OrderActivity".equals(where_from)) {
					intent.setClass(this, OrderActivity.class);
					intent.putExtra("orderstatus1", "0");
				} else if ("MyExchangeActivity".equals(where_from)) {
					intent.setClass(this, MyExchangeActivity.class);
				}
				startActivity(intent);
			}
			finish();
			break;
		case 302:
			// 302 clears the balance fields so the user must enter them again.
			et_mmg_pay_money.setText("");
			et_mmg_pay_password.setText("");
			break;
		case 303:
			// 303 means a password now exists: the link is relabelled and loadData runs again to
			// fetch the new payPass.
			tv_find_password.setText(" 找回密码");
			loadData(oid);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 秒秒购账户支付
	 * 金额等于订单总额时直接用账户余额支付；
	 * 不足时若选了支付宝，剩余部分用支付宝支付，支付结果通过广播接收
	 * @param ocash
	 * @throws Exception 
	 */
	private void poressMmgPay(double ocash) throws Exception {
		// A full balance payment needs the amount to equal the order total exactly: for an order
		// of 25.0, entering "25" pays by cash, while entering "10" goes to the split branch.
		if (ocash == orderAmount) {
			String url = "https://app.shop.example/mmpay/cashpay";
			RequestParams params = new RequestParams();
			params.addBodyParameter("oid", oid);
			params.addBodyParameter("ocash", ocash + "");
			MyLog.i(TAG, "oid:" + oid + ",ocash:" + ocash);
			httpUtil.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					MyLog.i(TAG, "MMPAY_CASHPAY:支付失败");
					pb.setVisibility(View.GONE);
					ToastUtils.showToast(OrderSuccessActivity.this, "对不起,支付失败", 0);
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Starts at -1 so a body that cannot be parsed counts as failure and opens
					// PayFailedActivity.
					int status = -1;
					try {
						status = new JSONObject(arg0.result).getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status == 0) {
						pb.setVisibility(View.GONE);
						Intent intent = new Intent(OrderSuccessActivity.this, PaySuccessActivity.class);
						if (!TextUtils.isEmpty(where_from)) {
							intent.putExtra("where_from", where_from);
						}
						startActivityForResult(intent, 100);
					} else {
						pb.setVisibility(View.GONE);
						Intent intent = new Intent(OrderSuccessActivity.this, PayFailedActivity.class);
						startActivityForResult(intent, 101);
					}
				}
			});
		} else {
			// Without ZFB a partial balance amount is rejected. With ZFB the remainder is rounded
			// to two decimals, for example 25.0 minus 10.0 gives "15.00" and 15.0 is paid through
			// ZFBpayUtils, while ocash keeps the 10.0 for updateOrderStatus.
			if (!cb_zfb_pay.isChecked()) {
				pb.setVisibility(View.GONE);
				ToastUtils.showToast(this, "您输入的金额不足以支付该笔订单", 0);
				return;
			} else{
				pb.setVisibility(View.GONE);
				DecimalFormat df = new DecimalFormat("#0.00");
				String format = df.format(orderAmount-ocash);
				MyLog.i(TAG, "orderAmount - ocash:" + format);
				MyLog.i(TAG, "(Double.parseDouble(format)>>>" + Double.parseDouble(format));
				zfBpayUtils.poressZfbPay(Double.parseDouble(format));
			}
		}
	}
	/**
	 * Both receivers are registered with LocalBroadcastManager, so only broadcasts sent inside
	 * this app's process reach them.
	 */
	private BroadcastReceiver success;//支付宝支付成功之后的广播
	private BroadcastReceiver failed;//支付宝支付失败之后的广播
	
	private void registBroadCast() {
		success = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				/**
				 * 支付宝支付成功之后，更改订单状态
				 */
					RequestParams params = new RequestParams();
					// Reports the order id and the balance part to the server; the response is
					// only logged, and the success screen opens without waiting for it.
					params.addBodyParameter("oid", oid);
					params.addBodyParameter("ocash", ocash + "");
					MyLog.i(TAG, "oid:" + oid);
					MyLog.i(TAG, "ocash:" + ocash);
					httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/mmpay/updateOrderStatus", params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							MyLog.i(TAG, "zfb_pay_success:failed");
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							MyLog.i(TAG, "zfb_pay_success:" + arg0.result);
						}
					});
					Intent toActivity = new Intent(OrderSuccessActivity.this, PaySuccessActivity.class);
					if (!TextUtils.isEmpty(where_from)) {
						toActivity.putExtra("where_from", where_from);
					}
					startActivityForResult(toActivity, 100);
			}
		};
		failed = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				/**
				 * 支付宝支付失败之后，跳转到支付失败页面
				 */
				Intent toActivity = new Intent(OrderSuccessActivity.this, PayFailedActivity.class);
				// Request code 101 matches the one used when the cash payment fails.
				startActivityForResult(toActivity, 101);
			}
		};
				
				IntentFilter filter_s = new IntentFilter();
				filter_s.addAction("zfb_pay_success");
				// Registered in onCreate, so both receivers are already listening when any payment
				// can start.
				LocalBroadcastManager.getInstance(this).registerReceiver(success, filter_s);
					
				IntentFilter filter_f = new IntentFilter();
				filter_f.addAction("zfb_pay_failed");
				LocalBroadcastManager.getInstance(this).registerReceiver(failed, filter_f);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cart refresh is also sent here, so it happens even when the activity is closed from
		// onActivityResult; the receivers are unregistered so they stop receiving after the
		// activity is gone.
		sendBroadcast(new Intent().setAction("refresh_cart_data"));
		if (success != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(success);
		}
		if (failed != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(failed);
		}
	}
}
