/*
 * Shows the pay-failed buttons and closes with a result code that the opening activity reads to
 * decide what to do next.
 */
package com.galsavan.cc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 支付失败页：查看订单返回 301，重新支付返回 302
 */
public class PayFailedActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_failed);
		findViewById(R.id.bt_to_order).setOnClickListener(this);
		findViewById(R.id.bt_pay_again).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in onCreate reach here, so anything other than
		// bt_to_order means 302.
		setResult(v.getId() == R.id.bt_to_order ? 301 : 302);
		finish();
	}
}
