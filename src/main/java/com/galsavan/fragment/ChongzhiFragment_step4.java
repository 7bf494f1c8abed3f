/*
 * When the view is created, this fragment reads an order id from its arguments, records the
 * current time and sends two POST requests that report the payment as done. The first sets the
 * order status to 1 with that time, and the second calls a cash-pay completion endpoint with the
 * same id. Both use one HttpUtils tied to the shared cookie store, so the server sees the
 * logged-in session. The responses are written to the log.
 */
package com.galsavan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;

public class ChongzhiFragment_step4 extends BaseFragment {

	/**
	 * Holds -1 when the arguments lack "ordersId". It is sent both as ordersId and as
	 * out_trade_no.
	 */
	private int ordersId;
	private HttpUtils httpUtils;
	private int count;
	/**
	 * Captured once at view creation and sent as status1Time, so it marks when this screen opened,
	 * not when the request finished.
	 */
	private long currentTimeMillis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_cash_pay_success, null);
		ViewUtils.inject(this, v);
		// 初始化
		httpUtils = new HttpUtils();
		// Must be set before send so both requests carry the session cookies.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		currentTimeMillis = System.currentTimeMillis();
		ordersId = getArguments().getInt("ordersId", -1);
		MyLog.i("ChongzhiActivity", "ordersId:" + ordersId);
		count = 0;

		// Runs on every onCreateView, so each time the view is recreated both requests are sent
		// again.
		paySuccess();
		return v;
	}

	/**
	 * 付款成功
	 */
	private void paySuccess() {

		String url = "https://app.shop.example/user/paysuccess";
		RequestParams params = new RequestParams();
		params.addBodyParameter("ordersId", ordersId + "");
		params.addBodyParameter("status1Time", currentTimeMillis + "");
		params.addBodyParameter("orderStatus", "1");
		// Both sends are asynchronous and neither waits for the other's callback, so they may
		// complete in either order.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i("ChongzhiActivity", "USER_PAYSUCCESS:failed");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i("ChongzhiActivity", "USER_PAYSUCCESS arg0:"
								+ arg0.result);

						count = 3;
					}
				});

		// Keyed only by the order id, under the name out_trade_no.
		String url2 = "https://app.shop.example/mmpay/cashpaydone";
		RequestParams params2 = new RequestParams();
		params2.addBodyParameter("out_trade_no", ordersId + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, url2, params2,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i("ChongzhiActivity", "CASHPAYDONE_URL:failed");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i("ChongzhiActivity", "CASHPAYDONE_URL arg0:"
								+ arg0.result);
					}
				});

	}

}
