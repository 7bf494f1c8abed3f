/*
 * Shows a phone confirmation screen where back closes it, and save shows a success toast and
 * closes it, without reading input or sending any request.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.utils.ToastUtils;

public class PhoneConfirmActivity extends Activity {

	@ViewInject(R.id.phoneconfirm_back)
	private View phoneconfirm_back;

	@ViewInject(R.id.phoneconfirm_save)
	private View phoneconfirm_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_safe_center_phoneconfirm);
		// Binds the annotated views and the click handler; it must run after setContentView so the
		// views exist.
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.phoneconfirm_back, R.id.phoneconfirm_save })
	public void LoginPasswordOnClick(View v) {
		switch (v.getId()) {
		case R.id.phoneconfirm_back:
			finish();
			break;
		case R.id.phoneconfirm_save:
			ToastUtils.showToast(getApplicationContext(), "提交成功", 0);
			finish();
			break;
		default:
			break;
		}
	}
}
