/*
 * Registers a new account by phone number in server round trips chained through callbacks: first a
 * code request that also starts a 180-second button countdown, then a check of the SMS code, then
 * either a recommendation-code check or the registration post directly. Inputs are copied into
 * fields (phone, code, password, recomm_code) when a button is tapped and read later by toRegist
 * and processRecommCode, so those methods rely on onClick having filled them. Every request reuses
 * one HttpUtils set to the shared MyCookieStore cookie store, so cookies from one call go out with
 * the next. The single Handler carries only the countdown, and onDestroy clears it.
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
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener {
	private static String TAG = "regist";
	private Button button_regist, button_i_have_a_count, bt_back, bt_getcode;
	private EditText et_phone, et_code, et_recomm_code, et_password;
	private HttpUtils httpUtils;
	private String registUrl;
	private JSONObject jsonObject;
	private View layout_regist_fail;
	/**
	 * Seconds left on the code-button countdown; set to 180 when a code is sent and lowered by one
	 * on each tick.
	 */
	private int second;
	private Intent intent;
	private String phone;
	private String code;
	private String password;
	private String getcodeUrl;
	private String recomm_code;
	/**
	 * Created with the activity on the main thread, so the countdown Runnable it runs updates the
	 * button on the UI thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		layout_regist_fail = findViewById(R.id.layout_regist_fail);
		button_regist = (Button) findViewById(R.id.button_regist);
		button_i_have_a_count = (Button) findViewById(R.id.button_i_have_a_count);
		bt_back = (Button) findViewById(R.id.bt_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_recomm_code = (EditText) findViewById(R.id.et_recomm_code);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		button_regist.setOnClickListener(this);
		button_i_have_a_count.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_getcode.setOnClickListener(this);
		intent = new Intent();
		httpUtils = new HttpUtils();
		jsonObject = new JSONObject();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the Runnable stops rescheduling itself and touching
		// views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_getcode:
			phone = et_phone.getText().toString().trim();
			// The code is requested only when TelNumUtils accepts the trimmed number; otherwise a
			// toast asks for a correct number and nothing is sent.
			if (TelNumUtils.isMobileNO(phone)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("reg_cellphone", phone);
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://app.shop.example/user/validate_reg_usercellphone", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								ToastUtils.showToast(getApplicationContext(),
										"请求失败", 0);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								try {
									MyLog.i(TAG, "发送验证码返回" + response.result);
									JSONObject jsonObject = new JSONObject(
											response.result);
									MyLog.i(TAG, "jsonObject>>>>>>"
											+ jsonObject);
									// Status 0 means the code was sent, 1 means the number is
									// already registered, and any other value is a generic
									// failure; a missing status ends in the catch below without a
									// toast.
									int status = (Integer) jsonObject
											.get("status");
									if (status == 0) {
										bt_getcode
												.setBackgroundResource(R.drawable.regist_button_sendcode_pressed);
										bt_getcode.setTextColor(0xffdddddd);
										second = 180;
										// Cancels a countdown left from an earlier send, so two
										// Runnables never lower second at the same time.
										handler.removeCallbacksAndMessages(null);
										// 每秒刷新一次倒计时，结束后恢复按钮
										handler.post(new Runnable() {

											@Override
											public void run() {
												// The first tick runs at once and turns 180 into
												// 179, so the label starts at 179 and the button
												// comes back after 179 more one-second delays, when
												// second reaches 0.
												second--;
												if (second > 0) {
													// Clickability is set again on every tick and
													// restored only in the else branch below.
													bt_getcode
															.setClickable(false);
													bt_getcode
															.setText(second
																	+ "秒后可获取验证码");
													handler.postDelayed(this,
															1000);
												} else {
													handler.removeCallbacks(this);
													bt_getcode
															.setBackgroundResource(R.drawable.regist_button_sendcode_select);
													bt_getcode
															.setTextColor(0xff777777);
													bt_getcode.setText("获取验证码");
													bt_getcode.setClickable(true);
												}
											}
										});
										ToastUtils
												.showToast(
														getApplicationContext(),
														"请求已发出,若长时间未收到短信请重试",
														0);
									} else if (status == 1) {
										ToastUtils.showToast(
												getApplicationContext(),
												"该手机号已注册", 0);
									} else {
										ToastUtils.showToast(
												getApplicationContext(),
												"获取验证码失败", 0);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号",
						0);
			}
			break;
		case R.id.button_regist:
			phone = et_phone.getText().toString().trim();
			code = et_code.getText().toString().trim();
			password = et_password.getText().toString().trim();
			recomm_code = et_recomm_code.getText().toString().trim();
			// Phone, code and password must all be non-empty; the recommendation code is optional.
			if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)
					&& !TextUtils.isEmpty(password)) {
				// Length is checked on the trimmed text, so surrounding spaces do not count: "
				// abc12  " has 5 characters and is rejected.
				if (password.length() < 6 || password.length() > 20) {
					ToastUtils
							.showToast(getApplicationContext(), "密码长度为6至20", 0);
					return;
				}
				// 检查验证码
				button_regist.setEnabled(false);
				// The button stays disabled until the code-check callback returns, in either
				// branch, so a second tap cannot start another check; it is not held disabled
				// through the later recommendation and registration calls.
				button_regist.setText("注册中...");
				RequestParams params_check_code = new RequestParams();
				params_check_code.addBodyParameter("reg_cellphone", phone);
				params_check_code.addBodyParameter("reg_confirmation", code);
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://app.shop.example/user/addsubmitfindPhone",
						params_check_code, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								ToastUtils.showToast(getApplicationContext(),
										"检查验证码失败，请重试", 0);
								button_regist.setEnabled(true);
								button_regist.setText("注册");
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								// The button is restored before the reply is parsed, so a
								// malformed body still leaves it usable.
								button_regist.setEnabled(true);
								button_regist.setText("注册");
								MyLog.i(TAG, "检查验证码返回>>>>"
										+ response.result);
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									int status = (Integer) jsonObject
											.get("status");
									// With a valid code, a filled-in recommendation code goes
									// through processRecommCode first, which calls toRegist only
									// if the server accepts it; an empty one goes straight to
									// toRegist with "", so no recomm_code parameter is posted.
									if (status == 0) {
										// 检查推荐码
										if (!TextUtils.isEmpty(recomm_code)) {
											processRecommCode();
										} else {
											toRegist("");
										}
									} else {
										ToastUtils.showToast(
												getApplicationContext(),
												"验证码不正确", 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				ToastUtils.showToast(getApplicationContext(), "请填写完整", 0);
			}
			break;
		case R.id.button_i_have_a_count:
			// Reuses the Intent built in onCreate, then finishes so Back does not return to this
			// screen.
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the registration with the phone, code and password held in fields; the argument, not
	 * the field, decides whether recomm_code is sent.
	 */
	private void toRegist(String recomm_code) {
		// Replaces the password field with its Md5Utils value, so what is posted and later saved
		// under "password" is that value, not the typed text.
		password = Md5Utils.encode(password);
		RequestParams params_regist = new RequestParams();
		params_regist.addBodyParameter("reg_cellphone", phone);
		params_regist.addBodyParameter("reg_confirmation", code);
		params_regist.addBodyParameter("reg_userpass", password);
		if (!TextUtils.isEmpty(recomm_code)) {
			params_regist.addBodyParameter("recomm_code", recomm_code);// 有些时候可能没填推荐码
		}
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/userreg", params_regist,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyLog.i(TAG, "注册失败");
						ToastUtils.showToast(getApplicationContext(),
								"对不起网络异常，请重试", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						MyLog.i(TAG, "注册返回>>>>>>>>>" + response.result);
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							int status = (Integer) jsonObject.get("status");
							// On status 0 it saves the phone as username and the encoded password,
							// returns result code 199 to the caller and closes.
							if (status == 0) {
								ToastUtils.showToast(getApplicationContext(),
										"注册成功", 0);
								SpUtils.putString(getApplicationContext(),
										"username", phone);
								SpUtils.putString(getApplicationContext(),
										"password", password);
								setResult(199);
								finish();
							} else {
								ToastUtils.showToast(getApplicationContext(),
										"对不起，注册失败，请重试", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Checks the recomm_code field on its own; the reply body must be exactly the text true, not
	 * JSON, for registration to go on, and any other body or a network failure shows the same
	 * error toast and stops there.
	 */
	protected void processRecommCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("recomm_code", recomm_code);
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/validationRecomm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						MyLog.i(TAG, "推荐码码失败");
						ToastUtils.showToast(RegistActivity.this, "推荐码填写错误，请重新输入",
								0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						MyLog.i(TAG, "推荐码码>>>>>>>>>" + response.result);
						if ("true".equals(response.result)) {
							toRegist(recomm_code);
						}else{
							ToastUtils.showToast(RegistActivity.this, "推荐码填写错误，请重新输入",
									0);
						}
					}
				});

	}
}
