/*
 * Sets a new password for the session's account: two entries must each be 6 to 20 characters and
 * equal, and then their Md5Utils value is posted with the shared cookie store. xUtils binds the
 * views and the click handler from the annotations when onCreate calls ViewUtils.inject.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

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
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {
	@ViewInject(R.id.bt_ok)
	private Button bt_ok;
	@ViewInject(R.id.bt_login)
	private Button bt_login;
	@ViewInject(R.id.et_password1)
	private EditText et_password1;
	@ViewInject(R.id.et_password2)
	private EditText et_password2;
	@ViewInject(R.id.bt_back)
	private Button bt_back;
	@ViewInject(R.id.bt_return)
	private Button bt_return;

	private String phone;
	private String password1;
	private String password2;
	private int len1;
	private int len2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; here the call comes even before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		// Fills the @ViewInject fields and wires the @OnClick method; the fields stay null until
		// this runs.
		ViewUtils.inject(this);
		phone = getIntent().getStringExtra("phone");
	}

	@OnClick({ R.id.bt_ok, R.id.bt_back, R.id.bt_login, R.id.bt_return })
	public void resetPassOnclick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// The text is not trimmed, so spaces count toward the length and must match in both
			// fields.
			password1 = et_password1.getText().toString();
			password2 = et_password2.getText().toString();
			len1 = et_password1.getText().toString().length();
			len2 = et_password2.getText().toString().length();
			MyLog.i("reset", "len1>" + len1 + ",len2>" + len2);
			// Both lengths are checked before the texts are compared, so entries of 5 and 7
			// characters report "too short" rather than a mismatch.
			if (len1 < 6 || len2 < 6) {
				ToastUtils.showToast(getApplicationContext(), "密码长度不能小于6",
						0);
				return;
			}
			if (len1 > 20 || len2 > 20) {
				ToastUtils
						.showToast(getApplicationContext(), "密码长度不能大于20", 0);
				return;
			}

			if (!password1.equals(password2)) {
				ToastUtils.showToast(getApplicationContext(), "两次密码不一致", 0);
				return;
			}
			// A new HttpUtils is made on each tap; the request carries only the encoded password
			// plus the shared cookies.
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userpassword", Md5Utils.encode(password1));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://app.shop.example/user/pubuserpass", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							MyLog.i("reset", "重置密码失败" + arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							MyLog.i("resetpass", "重置密码返回" + arg0.result);
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								// getInt throws JSONException when status is missing, which is
								// caught below; only 0 counts as success and closes the screen.
								int status = jsonObject.getInt("status");
								if (status == 0) {
									ToastUtils.showToast(
											getApplicationContext(), "重置密码成功",
											0);
									finish();
								} else {
									ToastUtils.showToast(
											getApplicationContext(), "重置密码失败",
											0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_login:
			// Opens the login screen and finishes this one, while bt_back and bt_return only
			// finish.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_return:
			finish();
		}
	}
}
