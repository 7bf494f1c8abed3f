/*
 * Runs a phone-based password reset in two requests. First the phone number is checked and sent so
 * the server can issue a verification code; then the phone, that code and an MD5 digest of the new
 * password are posted to a second endpoint. Both responses are JSON whose integer "status" picks
 * the toast to show. A successful code request starts a countdown on the shared handler that keeps
 * the get-code button unclickable until it runs out; onDestroy clears the handler. The login
 * button opens LoginActivity and closes this screen.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 获取密码
 */

public class GetPasswordActivity extends Activity implements
		View.OnClickListener {
	private Button button_getpassword_back;
	private Button button_getpassword_getcode;
	private Button button_getpassword_back_01;
	private Button button_getpassword_resetpassword;// 重置密码
	private Button button_getpassword_login;
	private Intent intent;
	/**
	 * Seconds left in the get-code countdown; it is set to 180 on a successful code request and
	 * decremented on each tick.
	 */
	private int second;
	/**
	 * Created on the UI thread, so the countdown runnable it posts can update the button directly.
	 */
	private final Handler handler = new Handler();
	private HttpUtils httpUtils;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_pwd;
	private String phone;
	private String code;
	/**
	 * After the reset branch runs, this holds the MD5 digest of the typed password, not the plain
	 * text.
	 */
	private String password;
	private final String TAG = "getpass";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password);
		httpUtils = new HttpUtils();

		button_getpassword_back = (Button) findViewById(R.id.button_getpassword_back);
		button_getpassword_getcode = (Button) findViewById(R.id.button_getpassword_getcode);
		button_getpassword_resetpassword = (Button) findViewById(R.id.button_getpassword_resetpassword);
		button_getpassword_login = (Button) findViewById(R.id.button_getpassword_login);
		button_getpassword_back_01 = (Button) findViewById(R.id.button_getpassword_back_01);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		button_getpassword_back.setOnClickListener(this);
		button_getpassword_getcode.setOnClickListener(this);
		button_getpassword_resetpassword.setOnClickListener(this);
		button_getpassword_login.setOnClickListener(this);
		button_getpassword_back_01.setOnClickListener(this);

		// One Intent is reused for the only navigation this screen performs, the jump to
		// LoginActivity.
		intent = new Intent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_getpassword_back:
			finish();
			break;
		case R.id.button_getpassword_getcode:
			// 校验手机号是否合法
			phone = et_phone.getText().toString().trim();

			// The number must have exactly 11 characters and pass TelNumUtils.isMobileNO; both
			// failures show the same toast and send nothing.
			if (phone.length() == 11)
			{
				boolean isMobile = TelNumUtils.isMobileNO(phone);
				if (isMobile == true) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("reg_cellphone", phone);

					httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/findpassPhone",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception,
										String msg) {
									ToastUtils.showToast(
											getApplicationContext(), "请求失败",
											0);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										MyLog.i(TAG,
												"发送验证码返回"
														+ responseInfo.result);
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										MyLog.i(TAG,
												"jsonObject>>>>>>"
														+ jsonObject);
										// Status 0 starts the countdown, 2 shows the
										// phone-mismatch message, and any other value shows a
										// generic failure. A body that is not JSON, or has no
										// status key, raises JSONException and also shows the
										// failure toast.
										Object object = jsonObject
												.get("status");
										int status = (Integer) object;
										if (status == 0) {// 发送验证码成功

											button_getpassword_getcode
													.setBackgroundResource(R.drawable.regist_button_sendcode_pressed);
											button_getpassword_getcode
													.setTextColor(0xFFDDDDDD);
											// Trace: second becomes 180, and the first run happens
											// at once and drops it to 179, so the label counts 179
											// down to 1 at one-second intervals. When it reaches
											// 0, the button's look, text and clickability are
											// restored.
											second = 180;
											// Clearing pending callbacks first stops an earlier
											// countdown, so two runnables never decrement second
											// together.
											handler.removeCallbacksAndMessages(null);
											handler.post(new Runnable() {

												public void run() {
													second--;
													if (second > 0) {

														button_getpassword_getcode
																.setClickable(false);
														button_getpassword_getcode
																.setText(second
																		+ "秒后可获取验证码");

														handler.postDelayed(
																this, 1000);
													} else {
														// This branch does not repost, so the countdown ends
														// here.
														handler.removeCallbacks(this);
														button_getpassword_getcode
																.setBackgroundResource(R.drawable.regist_button_sendcode_select);
														button_getpassword_getcode
																.setTextColor(0xFF777777);
														button_getpassword_getcode
																.setText("获取验证码");
														button_getpassword_getcode
																.setClickable(true);
													}
												}
											});
											ToastUtils.showToast(
													getApplicationContext(),
													"请求已发出,若长时间未收到短信请重试",
													0);
										} else if (status == 2) {
											ToastUtils.showToast(
													getApplicationContext(),
													"该手机号与绑定的手机号码不匹配",
													0);
										} else {
											ToastUtils.showToast(
													getApplicationContext(),
													"获取验证码失败", 0);
										}
									} catch (JSONException e) {
										ToastUtils.showToast(
												getApplicationContext(),
												"获取验证码失败", 0);
										e.printStackTrace();
									}
								}
							});
				} else {
					ToastUtils.showToast(getApplicationContext(),
							"请输入正确的手机号", 0);
				}
			} else {
				ToastUtils.showToast(getApplicationContext(),
						"请输入正确的手机号", 0);
			}
			break;
		case R.id.button_getpassword_resetpassword:// 重置密码
			// The button is disabled while the request is pending. Every exit re-enables it: the
			// empty-field branch, onFailure, and the start of onSuccess.
			button_getpassword_resetpassword.setEnabled(false);
			button_getpassword_resetpassword.setText("重置中...");
			// 验证码和手机号
			phone = et_phone.getText().toString().trim();
			code = et_code.getText().toString().trim();
			password = et_pwd.getText().toString().trim();
			// The digest is computed before validation, so the empty check re-reads et_pwd:
			// password no longer holds the raw input.
			password = Md5Utils.encode(password);
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)
					|| TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
				ToastUtils.showToast(getApplicationContext(), "请将信息填写完整",
						0);
				button_getpassword_resetpassword.setEnabled(true);
				button_getpassword_resetpassword.setText("重置密码");
			} else {
				RequestParams params_check_code = new RequestParams();
				params_check_code.addBodyParameter("reg_cellphone", phone);
				params_check_code.addBodyParameter("reg_confirmation", code);
				// Phone, code and digest go in one POST, so the server checks the code and sets
				// the password in a single step.
				params_check_code.addBodyParameter("userpassword", password);
				// 发送
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://app.shop.example/user/resetsubmitfindPhone", params_check_code,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								ToastUtils.showToast(getApplicationContext(),
										"验证失败", 0);
								button_getpassword_resetpassword
										.setEnabled(true);
								button_getpassword_resetpassword
										.setText("重置密码");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The button is restored before parsing, so every status outcome
								// and every parse error leaves it usable again.
								button_getpassword_resetpassword.setEnabled(true);
								button_getpassword_resetpassword.setText("重置密码");
								MyLog.i(TAG, "检查验证码返回>>>>"
										+ responseInfo.result);
								try {
									JSONObject object = new JSONObject(
											responseInfo.result);
									Object object2 = object
											.get("status");
									int status = (Integer) object2;
									// Status 0 means the reset succeeded and the screen closes; 1
									// means a wrong code; any other value, or a body that fails to
									// parse, shows the generic retry message.
									if (status == 0) { // 校验成功
										ToastUtils.showToast(
												getApplicationContext(),
												"重置密码成功,请使用新密码登录",
												0);
										finish();
									} else if (status == 1) {
										ToastUtils.showToast(
												getApplicationContext(),
												"验证码不正确", 0);
									} else {
										ToastUtils.showToast(
												getApplicationContext(),
												"对不起，验证失败，请重试", 0);
									}
								} catch (JSONException e) {
									ToastUtils.showToast(
											getApplicationContext(),
											"对不起，验证失败，请重试", 0);
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.button_getpassword_login:
			// 跳到登陆界面
			intent.setClass(GetPasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button_getpassword_back_01:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Removing pending runnables stops the countdown from updating the button after the
		// activity is destroyed, and lets the handler drop its reference to the activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
