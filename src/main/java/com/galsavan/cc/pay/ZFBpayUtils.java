/*
 * Runs an Alipay payment for one order id and announces the outcome through local broadcasts.
 * poressZfbPay builds the order string, calls the blocking PayTask on a worker thread, and posts
 * the result map back to the main thread. onPayResult then reads resultStatus there. The type
 * passed at construction chooses the notify URL and which broadcasts are sent.
 */
package com.galsavan.cc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.galsavan.utils.Contants;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.Map;

/**
 * 支付宝支付工具：订单支付成功广播 zfb_pay_success，失败广播 zfb_pay_failed；
 * 充值（chongZhi）成功广播 zfb_pay_success_chongzhi
 */
public class ZFBpayUtils {
	private static final String TAG = "ZFBpayUtils";
	private Activity activity;
	private String orderId;
	private String type;

	public ZFBpayUtils(Activity activity, String orderId) {
		// Plain order payment. Only the exact type "chongZhi" switches to recharge behaviour.
		this(activity, orderId, "order");
	}

	public ZFBpayUtils(Activity activity, String orderId, String type) {
		this.activity = activity;
		this.orderId = orderId;
		this.type = type;
	}

	/**
	 * 调起支付宝支付，amount 为支付金额（元）
	 */
	public void poressZfbPay(double amount) {
		boolean chongZhi = "chongZhi".equals(type);
		// For example, id 230889901 and amount 15.8 give
		// "out_trade_no=230889901&total_amount=15.8&notify_url=…". The amount is formatted by
		// Java's double-to-string.
		final String orderInfo = "out_trade_no=" + orderId + "&total_amount=" + amount + "&notify_url="
				+ (chongZhi ? Contants.LOCALHOST_RECHARGE_NOTIFY_URL : Contants.WAP_PAY_NOTIFY_URL);
		// Bound to the main looper so the toast and the broadcasts in onPayResult run on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// payV2 blocks until Alipay returns, which is why it runs on this separate thread.
				final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A missing resultStatus reaches onPayResult as null and is handled as a
						// failure.
						onPayResult(result.get("resultStatus"));
					}
				});
			}
		}.start();
	}

	private void onPayResult(String resultStatus) {
		MyLog.i(TAG, "resultStatus:" + resultStatus);
		boolean chongZhi = "chongZhi".equals(type);
		// Only the exact status "9000" counts as paid. Every other value, null included, takes the
		// failure branch.
		if ("9000".equals(resultStatus)) {
			// LocalBroadcastManager delivers only within this process. A system-wide broadcast
			// with the same action does not reach receivers registered here.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(chongZhi ? "zfb_pay_success_chongzhi" : "zfb_pay_success"));
		} else {
			ToastUtils.showToast(activity, "支付失败", 0);
			// A failed recharge shows only the toast and sends no broadcast.
			if (!chongZhi) {
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("zfb_pay_failed"));
			}
		}
	}
}
