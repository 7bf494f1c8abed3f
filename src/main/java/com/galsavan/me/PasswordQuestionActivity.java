/*
 * Shows the password question screen with back and save buttons. Back closes the activity, and
 * save only shows a success toast and then closes it, with no input read or sent.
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

public class PasswordQuestionActivity extends Activity {
	
	@ViewInject(R.id.passwordquestion_back)
	private View passwordquestion_back;
	@ViewInject(R.id.passwordquestion_save)
	private View passwordquestion_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_safe_center_passwordquestion);
		// Binds both annotated views and the click method to the layout just set, so it must
		// follow setContentView.
		ViewUtils.inject(this);
	}
	
	@OnClick({ R.id.passwordquestion_back,R.id.passwordquestion_save})
	public void LoginPasswordOnClick(View view) {
		switch (view.getId()) {
		case R.id.passwordquestion_back:
			finish();
			break;
		case R.id.passwordquestion_save:
			ToastUtils.showToast(getApplicationContext(), "提交成功", 0);
			finish();
			break;
		default:
			break;
		}
	}
}
