/*
 * Shows a payment-success screen for three seconds and then finishes with result code 300. Before
 * finishing it either opens the screen named by the "where_from" extra or, when that extra is
 * empty, broadcasts "refresh_cart_data". onCreate reads the extra and posts the delayed message,
 * the Handler does the routing, and onDestroy drops any pending message.
 */
package com.galsavan.cc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galsavan.me.MyExchangeActivity;
import com.galsavan.me.OrderActivity;
import com.galsavan.utils.MyLog;

public class PaySuccessActivity extends Activity {
	
	protected static final String TAG = "OrderSuccessActivity";
	private String where_from;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!TextUtils.isEmpty(where_from)) {
				MyLog.i(TAG, "where_from:" + where_from);
                Intent intent = new Intent();
				if ("OrderActivity".equals(where_from)) {
					intent.setClass(PaySuccessActivity.this, OrderActivity.class);
					// The order list is opened with "orderstatus1" set to "0".
					intent.putExtra("orderstatus1", "0");
				} else if ("MyExchangeActivity".equals(where_from)) {
					intent.setClass(PaySuccessActivity.this, MyExchangeActivity.class);
				}
                startActivity(intent);
			} else {
				sendBroadcast(new Intent().setAction("refresh_cart_data"));
			}
			setResult(300);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success);

		where_from = getIntent().getStringExtra("where_from");
		
		// The single message with code 0 fires the routing in handleMessage after 3000 ms.
		handler.sendEmptyMessageDelayed(0, 3000);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is reported unhandled without calling the superclass, so the default back
			// handling is skipped during the wait.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages keeps the routing from running after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
