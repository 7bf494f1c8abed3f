/*
 * Runs a screen that either sets a first payment password or changes an existing one. onCreate
 * picks the mode from intent extras and the static SafeCenterActivity.ispayPass flag. nopayPass or
 * ispayPass stores that choice in isChangePass and switches which fields are shown. In change
 * mode, save checks the input, asks the server to verify the phone code, and posts the new
 * password only if that check passes. In set mode it posts the password directly. The server
 * replies with JSON whose integer "status" is 0 on success.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordActivity extends Activity {

	@ViewInject(R.id.paypassword_back)
	private View paypassword_back;

	@ViewInject(R.id.paypassword_save)
	private View paypassword_save;

	@ViewInject(R.id.et_originpass)
	private EditText et_originpass;// 原始密码
	@ViewInject(R.id.et_newpass)
	private EditText et_newpass;// 新密码
	@ViewInject(R.id.et_confirmnewpass)
	private EditText et_confirmnewpass;// 确认密码

	@ViewInject(R.id.et_pass)
	private EditText et_pass;// 支付密码
	@ViewInject(R.id.et_confirmpass)
	private EditText et_confirmpass;// 确认支付密码
	@ViewInject(R.id.bt_getpaypass)
	private Button bt_getpaypass;

	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_code)
	private RelativeLayout rl_code;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.bt_getcode)
	private Button bt_getcode;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	/**
	 * True when opened from order submission; then payPassFromOrderSubmit, not
	 * SafeCenterActivity.ispayPass, picks the mode.
	 */
	private boolean fromOrderSubmit;
	private HttpUtils httpUtils;
	private String TAG = "paypassword";
	/**
	 * Set only by getCode; the code verification request sends this stored value, not the current
	 * phone field.
	 */
	private String reg_cellphone;
	/**
	 * True means no payment password exists yet; it picks set mode and also makes a successful
	 * save return result 303.
	 */
	private boolean payPassFromOrderSubmit;
	/**
	 * Picks which validation and request path the save button follows.
	 */
	private boolean isChangePass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window feature requests after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_safe_center_paypassword);
		// Binds the @ViewInject fields and @OnClick handlers; it must follow setContentView so the
		// views exist.
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
		Intent intent = getIntent();
		payPassFromOrderSubmit = intent.getBooleanExtra("payPassFromOrderSubmit", false);
		fromOrderSubmit = intent.getBooleanExtra("fromOrderSubmit", false);
		// Example: fromOrderSubmit false and ispayPass true gives change mode; fromOrderSubmit
		// true and payPassFromOrderSubmit true gives set mode.
		if (!fromOrderSubmit) {
			if (SafeCenterActivity.ispayPass) {// 更改密码
				MyLog.i(TAG, "已设");
				ispayPass();
			} else {// 设置密码
				MyLog.i(TAG, "未设");
				nopayPass();
			}
		} else {// 从订单提交进入
			if (payPassFromOrderSubmit) {// 订单提交...没设支付密码
				MyLog.i(TAG, "2222未设");
				nopayPass();
			} else {// 已设支付密码
				MyLog.i(TAG, "2222已设");
				ispayPass();
			}
		}

	}

	/**
	 * Set mode: shows only the two new-password fields and hides the change fields, the retrieve
	 * button and the phone and code rows.
	 */
	private void nopayPass() {
		isChangePass = false;
		et_newpass.setVisibility(View.GONE);
		et_confirmnewpass.setVisibility(View.GONE);
		et_pass.setVisibility(View.VISIBLE);
		et_confirmpass.setVisibility(View.VISIBLE);
		bt_getpaypass.setVisibility(View.GONE);
		rl_phone.setVisibility(View.GONE);
		rl_code.setVisibility(View.GONE);
	}

	/**
	 * Change mode: shows the new and confirm fields and the retrieve button; it leaves the phone
	 * and code rows as the layout defines them.
	 */
	private void ispayPass() {
		isChangePass = true;
		et_newpass.setVisibility(View.VISIBLE);
		et_confirmnewpass.setVisibility(View.VISIBLE);
		et_pass.setVisibility(View.GONE);
		et_confirmpass.setVisibility(View.GONE);
		bt_getpaypass.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.paypassword_back, R.id.bt_getpaypass, R.id.paypassword_save })
	public void LoginPasswordOnClick(View v) {
		switch (v.getId()) {
		case R.id.paypassword_back:
			finish();
			break;
		case R.id.bt_getpaypass:
			// Hands off to GetPaypasswordActivity and closes this screen, so going back does not
			// return here.
			Intent intent = new Intent(this, GetPaypasswordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.paypassword_save:
			if (isChangePass) {// 更改密码
				// Checks run in order: both fields filled, then each trimmed length 6 to 20
				// inclusive, then equal. For example, "12345" passes the first check but fails on
				// length 5.
				if (TextUtils.isEmpty(et_newpass.getText().toString().trim()) || TextUtils.isEmpty(et_confirmnewpass.getText().toString().trim())) {
					ToastUtils.showToast(getApplicationContext(), "密码不能为空", 0);
				} else if (et_newpass.getText().toString().trim().length() < 6 || et_newpass.getText().toString().trim().length() > 20 || et_confirmnewpass.getText().toString().trim().length() < 6
						|| et_confirmnewpass.getText().toString().trim().length() > 20) {
					ToastUtils.showToast(getApplicationContext(), "密码长度不能小于6不能大于20", 0);
				} else if (!et_newpass.getText().toString().trim().equals(et_confirmnewpass.getText().toString().trim())) {
					ToastUtils.showToast(getApplicationContext(), "两次输入密码不一致", 0);
				} else {
					// Phone and code are required only after the password checks pass.
					if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
						ToastUtils.showToast(getApplicationContext(), "请输入手机号以获取验证码", 0);
					} else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
						ToastUtils.showToast(getApplicationContext(), "请输入验证码", 0);
					} else {
						final String reg_confirmation = et_code.getText().toString().trim();
						String url = "https://app.shop.example/user/cellphonevalidationphonecode";
						RequestParams params = new RequestParams();
						// Sends the number stored by the last getCode call, so a code must have
						// been requested before saving.
						params.addBodyParameter("reg_cellphone", reg_cellphone);
						params.addBodyParameter("reg_confirmation", reg_confirmation);
						httpUtils.configCookieStore(MyCookieStore.cookieStore);
						httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtils.showToast(getApplicationContext(), "网络异常，请重试", 0);
							}

							@Override
							public void onSuccess(ResponseInfo<String> json) {
								try {
									JSONObject jsonobj = new JSONObject(json.result);
									int status = jsonobj.getInt("status");
									// Any non-zero status is reported as a wrong code, and no
									// password request is sent.
									if (status != 0) {
										ToastUtils.showToast(getApplicationContext(), "验证码错误", 0);
									} else {
										// 修改密码
										httpUtils.configCookieStore(MyCookieStore.cookieStore);
										// Nested in the verification callback so the password is
										// posted only after status 0; et_newpass is read at that
										// moment.
										RequestParams params = new RequestParams();
										params.addBodyParameter("newpassword", et_newpass.getText().toString().trim());
										httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/addpaymentpassword", params, new RequestCallBack<String>() {

											@Override
											public void onFailure(HttpException error, String msg) {
												MyLog.i(TAG, "修改支付密码返回>" + msg);
												ToastUtils.showToast(getApplicationContext(), "网络异常，请重试", 0);
											}

											@Override
											public void onSuccess(ResponseInfo<String> json) {
												MyLog.i(TAG, "修改支付密码返回>" + json.result);
												try {
													JSONObject jsonobj = new JSONObject(json.result);
													int status = jsonobj.getInt("status");
													if (status == 0) {
														ToastUtils.showToast(getApplicationContext(), "修改成功", 0);
														finish();
													} else {
														// Shows the server's "msg" text instead of a fixed
														// message.
														ToastUtils.showToast(getApplicationContext(), jsonobj.getString("msg"), 0);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

					}
				}
			}

			// Change mode is fully handled above, so only the else branch does work. It sets a
			// first password: the length check rejects empty input too, since an empty field has
			// length 0, below 6.
			if (isChangePass) {

			} else {

				// 第一次设置支付密码
				if (et_pass.getText().toString().trim().length() < 6 || et_pass.getText().toString().trim().length() > 20 || et_confirmpass.getText().toString().trim().length() < 6
						|| et_confirmpass.getText().toString().trim().length() > 20) {
					ToastUtils.showToast(getApplicationContext(), "密码长度不能小于6不能大于20", 0);
				} else if (!et_pass.getText().toString().trim().equals(et_confirmpass.getText().toString().trim())) {
					ToastUtils.showToast(getApplicationContext(), "两次输入密码不一致", 0);
				} else {
					// Attaches the shared MyCookieStore cookie store, as every request here does.
					httpUtils.configCookieStore(MyCookieStore.cookieStore);
					RequestParams params = new RequestParams();
					params.addBodyParameter("newpassword", et_pass.getText().toString().trim());
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/addpaymentpassword", params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.i(TAG, "失败>>>>>>>>>>>" + msg);
							ToastUtils.showToast(getApplicationContext(), "网络异常，请重试", 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> json) {
							MyLog.i(TAG, "设置支付密码返回>>" + json.result);
							try {
								JSONObject jsonobj = new JSONObject(json.result);
								int status = jsonobj.getInt("status");
								if (status == 0) {
									ToastUtils.showToast(getApplicationContext(), "设置支付密码成功", 0);
									// Updating the static flag means the next visit from the safe
									// center opens in change mode.
									SafeCenterActivity.ispayPass = true;
									if (payPassFromOrderSubmit) {
										// Result code 303 tells the order screen that a payment
										// password now exists.
										setResult(303);
									}
									finish();
								} else {
									ToastUtils.showToast(getApplicationContext(), "设置支付密码失败", 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}
			}
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.bt_getcode)
	public void getCode(View v) {
		// Stored before validation, so even an invalid number replaces the value the save step
		// will send.
		reg_cellphone = et_phone.getText().toString().trim();
		// An empty or malformed number sends nothing and only shows the toast at the end.
		if (!TextUtils.isEmpty(reg_cellphone) && TelNumUtils.isMobileNO(reg_cellphone)) {// 是否是手机号
			String url = "https://app.shop.example/user/cellphonebindingnumber";
			RequestParams params = new RequestParams();
			params.addBodyParameter("reg_cellphone", reg_cellphone);
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showToast(getApplicationContext(), "网络异常，请退出后重新登录", 0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> json) {
					try {
						JSONObject jsonobj = new JSONObject(json.result);
						int status = jsonobj.getInt("status");
						MyLog.i(TAG, json.result);
						if (status == 0) {
							ToastUtils.showToast(getApplicationContext(), "验证码已发送", 0);
						} else {
							ToastUtils.showToast(getApplicationContext(), "验证码获取失败，请重试", 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号", 0);
		}
	}
}
