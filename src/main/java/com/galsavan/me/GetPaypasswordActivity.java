/*
 * Lets a user prove ownership of a phone number by SMS code before resetting a password. The
 * get-code button posts the trimmed number to the server. On status 0 it starts a countdown on the
 * button, driven by a main-thread Handler. The save button posts the number and the typed code for
 * validation. On status 0 it opens ResetPasswordActivity with the number and closes this screen.
 * Both requests use one HttpUtils that is given the cookie store from MyCookieStore before each
 * send, and onDestroy clears the Handler so the countdown stops.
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

/**
 * 
 * 通过手机号改密码页面（可点击返回）
 * @File: GetPaypasswordActivity.java
 * @Package com.galsavan.me
 * 
 */
public class GetPaypasswordActivity extends Activity {
	private final String TAG = "getpaypass";
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.bt_getcode)
	private Button bt_getcode;
	@ViewInject(R.id.bt_back)
	private Button bt_back;
	@ViewInject(R.id.bt_save)
	private Button bt_save;
	private String phone;
	private String code;
	private HttpUtils httpUtils;
	
	/** 获取验证码倒计时秒数 */
	private int second;
	/**
	 * Built during construction on the UI thread, so runnables posted here run there and may
	 * change bt_getcode directly.
	 */
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_getpaypassword);
		// Fills the @ViewInject fields and binds the @OnClick method by looking up ids in the
		// current layout, so it must come after setContentView.
		ViewUtils.inject(GetPaypasswordActivity.this);
		httpUtils = new HttpUtils();
	}

	@Override
	protected void onDestroy() {
		// Drops every pending callback, including the countdown runnable, which would otherwise
		// keep reposting itself each second after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@OnClick({ R.id.bt_back, R.id.bt_getcode ,R.id.bt_save})
	public void getpaypassOnClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save:
			// Both inputs are checked locally first; a number failing isMobileNO or an empty code
			// stops with a toast and no request is sent.
			phone = et_phone.getText().toString().trim();
			code = et_code.getText().toString().trim();
			if (!TelNumUtils.isMobileNO(phone)) {
				ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号码", 0);
				break;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtils.showToast(getApplicationContext(), "请输入验证码", 0);
				break;
			}
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params_check_code = new RequestParams();
			params_check_code.addBodyParameter("reg_cellphone", phone);
			params_check_code.addBodyParameter("reg_confirmation", code);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://app.mallapp.example/user/validationphonecode",params_check_code,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog
							.i(TAG, "检查验证码失败"
									+ msg);
							ToastUtils.showToast(getApplicationContext(),
									"验证失败，请重试", 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG,
									"检查验证码返回>>>>" + responseInfo.result);								
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								// A missing status key or a non-integer value throws, and the
								// broad catch below turns either into the generic failure toast.
								Integer status = (Integer) jsonObject
										.get("status");
								if (status==0) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), ResetPasswordActivity.class);
									// The validated number is passed under the key "phone" so the
									// reset screen knows which account to change; finish removes
									// this screen from the back stack.
									intent.putExtra("phone", phone);
									startActivity(intent);
									finish();
								} else {
									ToastUtils.showToast(getApplicationContext(), "验证码错误，请重试", 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast(getApplicationContext(), "验证失败，请重试", 0);
							}						
						}
					});
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_getcode:
			
			// Only the phone field is read here; the code field is not needed to request a code.
			phone = et_phone.getText().toString().trim();
			if (TelNumUtils.isMobileNO(phone)) {
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				RequestParams params = new RequestParams();
				params.addBodyParameter("reg_cellphone", phone);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://app.mallapp.example/user/bindingnumber",params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtils.showToast(getApplicationContext(), "请求失败", 0);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								MyLog.i(TAG,
										"发送验证码返回" + responseInfo.result);
									try {
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										MyLog.i(TAG, "jsonObject>>>>>>"+jsonObject);
										Integer status = (Integer) jsonObject.get("status");
										if (status==0) {
											bt_getcode.setBackgroundResource(R.drawable.regist_button_sendcode_pressed);
											bt_getcode.setTextColor(0xffdddddd);
											// Each tick decrements before testing, so the first
											// tick shows 179 and the 180th tick reaches 0 and
											// restores the button, about 179 seconds after the
											// first tick.
											second = 180;
												Runnable updateThread = new Runnable() {

													@Override
													public void run() {
														second--;
														if (second > 0) {
															bt_getcode.setClickable(false);
															bt_getcode.setText(second + "秒后可获取验证码");
															handler.postDelayed(this, 1000);
														} else {
															// The runnable is not reposted, which ends the loop;
															// style, text and clickability are restored so a new
															// code can be requested.
															handler.removeCallbacks(this);
															bt_getcode.setBackgroundResource(R.drawable.regist_button_sendcode_select);
															bt_getcode.setTextColor(0xff777777);
															bt_getcode.setText("获取验证码");
															bt_getcode.setClickable(true);
														}
													}
												};
												// Clears any earlier countdown first, so two
												// runnables never decrement the same counter and the
												// display never drops two seconds per tick.
												handler.removeCallbacksAndMessages(null);
												handler.post(updateThread);
											ToastUtils.showToast(getApplicationContext(), "请求已发出,若长时间未收到短信请重试", 0);
										}else{
											ToastUtils.showToast(getApplicationContext(), "获取验证码失败", 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
						});
			} else {
				ToastUtils.showToast(getApplicationContext(),"请输入正确的手机号", 0);
			}
			break;
		}
	}
}
