/*
 * Stand-in for Alipay's client payment SDK (com.alipay.sdk.app.PayTask), a billing service that
 * can't be had here. It answers every payment "not paid": resultStatus 6001 (the user left the
 * payment). Only code among the tests may swap `outcome` to follow the paid path (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** Decides a payment's resultStatus from its order string. */
	public interface Outcome {
		String resultStatus(String orderInfo);
	}

	public static volatile Outcome outcome = new Outcome() {
		@Override
		public String resultStatus(String orderInfo) {
			return "6001";
		}
	};

	public PayTask(Activity activity) {
	}

	/** Blocking, like the real client: call it off the main thread. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", outcome.resultStatus(orderInfo));
		result.put("memo", "");
		result.put("result", "");
		return result;
	}
}
