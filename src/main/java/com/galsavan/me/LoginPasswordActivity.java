/*
 * Lets a signed-in user change the login password after an SMS code check. getCode sends the typed
 * phone number to the server and keeps it in reg_cellphone. The save click then checks the old,
 * new and repeated passwords locally and chains three POSTs. The code is verified first, then the
 * MD5 of the new password is sent, then the user is logged out. Each request starts only from the
 * previous success callback with status 0. All requests share one HttpUtils built in onCreate and
 * the shared MyCookieStore cookie store. The stored password hash and the "islogin" flag are
 * cleared in SpUtils.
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
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordActivity extends Activity {
	@ViewInject(R.id.loginpassword_back)
	private View loginpassword_back;
	@ViewInject(R.id.loginpassword_save)
	private View loginpassword_save;
	@ViewInject(R.id.et_originpassword)
	private EditText et_originpassword;
	@ViewInject(R.id.et_newpassword_1)
	private EditText et_newpassword_1;
	@ViewInject(R.id.et_newpassword_2)
	private EditText et_newpassword_2;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.bt_getcode)
	private Button bt_getcode;

	/**
	 * Created once in onCreate and reused for every request. The cookie store is set again before
	 * each send, so the server session cookie goes with each call.
	 */
	private HttpUtils httpUtils;
	/**
	 * Filled only by getCode and null until it runs. The verification request sends this value,
	 * not what is in et_phone at save time, so a number edited after requesting the code is not
	 * used.
	 */
	private String reg_cellphone;
	private final String TAG="loginpassword";

	/**
	 * Handles the back and save buttons. Save runs all local checks before any network call is
	 * made.
	 */
	@OnClick({
		R.id.loginpassword_back,
		R.id.loginpassword_save })
	public void LoginPasswordOnClick(View view) {
		switch (view.getId()) {
			case R.id.loginpassword_back :
				this.finish();
				break;
			case R.id.loginpassword_save :
				// All three inputs are trimmed, so a field holding only spaces counts as empty and
				// gets the "密码不能为空" toast.
				String originpassword = et_originpassword.getText().toString()
						.trim();
				String newpassword_1 = et_newpassword_1.getText().toString()
						.trim();
				String newpassword_2 = et_newpassword_2.getText().toString()
						.trim();
				// 判断密码合法性
				if (!TextUtils.isEmpty(originpassword)
						&& !TextUtils.isEmpty(newpassword_1)
						&& !TextUtils.isEmpty(newpassword_2)) {

					// 原密码错误，直接退出
					if (!Md5Utils.encode(originpassword).equals(
							SpUtils.getString(LoginPasswordActivity.this,  "password", null))) {
						// The MD5 of the typed old password did not match the hash stored under
						// "password". When nothing is stored, the default null never equals the
						// hash, so this branch is taken. Each break here leaves the switch, so
						// only one message is shown.
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "原密码输入错误", Toast.LENGTH_SHORT);
						break;
					} else if (!newpassword_1.equals(newpassword_2)) {
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(),
								"两次输入的新密码不一致", Toast.LENGTH_SHORT);
						break;
					} else if (originpassword.equals(newpassword_1)) {
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(),
								"新密码不能和原密码相同", Toast.LENGTH_SHORT);
						break;
					} else if (!(newpassword_1.length() >= 6 && newpassword_1
							.length() <= 20)) {
						// Accepted lengths are 6 to 20 inclusive: 6 or 20 characters pass, while 5
						// or 21 land here.
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(),
								"新密码长度必须大于6且小于20", Toast.LENGTH_SHORT);
						break;
					} else {
						if (!Md5Utils.encode(originpassword).equals(
								SpUtils.getString(LoginPasswordActivity.this,   "password", null))) {
							ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(),
									"原密码输入错误", Toast.LENGTH_SHORT);
							break;
						} else {
							// Phone and code presence are only checked once every password rule
							// has passed.
							if (!TextUtils.isEmpty(et_phone.getText()
									.toString().trim())) {

								if (!TextUtils.isEmpty(et_code.getText()
										.toString().trim())) {
									String reg_confirmation = et_code
											.getText().toString().trim();
									// ----------------------------------验证验证码----------------------------
									String url_code = "https://app.shop.example/user/cellphonevalidationphonecode";

									// The request carries the phone number saved by getCode
									// together with the code typed now.
									RequestParams params1 = new RequestParams();

									params1.addBodyParameter(
											"reg_cellphone", reg_cellphone);
									params1.addBodyParameter(
											"reg_confirmation",
											reg_confirmation);
									httpUtils
											.configCookieStore(MyCookieStore.cookieStore);
									httpUtils
											.send(HttpMethod.POST ,
													url_code, params1,
													new RequestCallBack<String>() {

														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {
															ToastUtils.showToast(
																	LoginPasswordActivity.this
																			.getApplicationContext(),
																	"网络异常，请重试",
																	Toast.LENGTH_SHORT);

														}

														@Override
														public void onSuccess(
																ResponseInfo<String> arg0) {
															MyLog.i(TAG,"验证码状态"+arg0.result);
															try {
																JSONObject json = new JSONObject(
																		arg0.result);
																int status = json
																		.getInt("status");
																// Any status other than 0 counts as a rejected code,
																// and no password change request is sent.
																if (status != 0) {
																	ToastUtils
																			.showToast(
																					LoginPasswordActivity.this
																							.getApplicationContext(),
																					"数据异常或验证码错误，请退出后重试",
																					Toast.LENGTH_SHORT);
																} else {
																	// -----------------------------------进行密码修改-------------------
																	String url = "https://app.shop.example/user/updatepubuserpass";
																	httpUtils
																			.configCookieStore(MyCookieStore.cookieStore);
																	RequestParams params = new RequestParams();
																	// Only the MD5 of the new password is sent; the old
																	// password is never sent to the server.
																	params.addBodyParameter(
																			"newPassword",
																			Md5Utils.encode(newpassword_1));

																	httpUtils
																			.send(HttpMethod.POST ,
																					url,
																					params,
																					new RequestCallBack<String>() {

																						@Override
																						public void onFailure(
																								HttpException arg0,
																								String arg1) {
																							MyLog.i(TAG,"失败");
																							ToastUtils
																									.showToast(
																											LoginPasswordActivity.this
																													.getApplicationContext(),
																											"网络异常，请重试",
																											Toast.LENGTH_SHORT);
																						}
																						@Override
																						public void onSuccess(
																								ResponseInfo<String> arg0) {
																							MyLog.i(TAG,
																									"返回为>>>>>"
																											+ arg0.result);
																							JSONObject json;
																							try {
																								json = new JSONObject(
																										arg0.result);
																								int status = json
																										.getInt("status");
																								if (status == 0) {
																									ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "修改成功",Toast.LENGTH_SHORT);
																									// After a successful change the stored hash is set
																									// to null and "islogin" to false. The old-password
																									// check above cannot pass again until a hash is
																									// stored anew.
																									SpUtils.putString(LoginPasswordActivity.this.getApplicationContext(), "password", null);
																									SpUtils.putBoolean(LoginPasswordActivity.this.getApplicationContext(), "islogin", false);
																									// 修改后强制退出登录
																									httpUtils.configCookieStore(MyCookieStore.cookieStore);
																									// Logout runs after local state is already cleared,
																									// so its failure only shows a toast asking the user
																									// to log in again.
																									httpUtils
																											.send(HttpMethod.POST,
																													"https://app.shop.example/user/logout",
																													new RequestCallBack<String>() {
																												@Override
																												public void onFailure(
																														HttpException arg0,
																														String arg1) {
																													MyLog.i(TAG,
																															"失败");
																													ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "请重新登录", Toast.LENGTH_SHORT);
																												}
																												@Override
																												public void onSuccess(
																														ResponseInfo<String> arg0) {
																													MyLog.i(TAG,
																															"返回为>>>>>>"
																																	+ arg0.result);
																													try {
																														JSONObject json = new JSONObject(
																																arg0.result);
																														int status = json
																																.getInt("status");
																														if (status == 0) {
																															SpUtils.putBoolean(
																																	LoginPasswordActivity.this
																																			.getApplicationContext(),
																																	"islogin",
																																	false);
																															Intent intent = new Intent(
																																	LoginPasswordActivity.this
																																			.getApplicationContext(),
																																	LoginActivity.class);
																															// Opens LoginActivity with request code 111 and then
																															// finishes this screen, so pressing back does not
																															// return to it.
																															startActivityForResult(
																																	intent,111);

																														LoginPasswordActivity.this
																																.finish();
																														} else {
																															ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "请重新登录", Toast.LENGTH_SHORT);
																														}
																													} catch (JSONException e) {
																														// A malformed logout reply is only printed, and the
																														// user sees no toast in this case.
																														e.printStackTrace();
																													}
																												}

																											});
																								} else {
																									ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "修改失败，请重试", Toast.LENGTH_SHORT);
																								}

																							} catch (JSONException e1) {
																								e1.printStackTrace();
																								// Reached when the password change reply is not JSON
																								// or has no integer "status".
																								ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "数据异常，请重试", Toast.LENGTH_SHORT);
																							}
																						}
																					});
																}
															} catch (JSONException e) {
																e.printStackTrace();
																ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "数据异常，请重试", Toast.LENGTH_SHORT);
															}
														}
													});
								} else {
									ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(),
											"请输入验证码", Toast.LENGTH_SHORT);
									break;
								}
							} else {
								ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(),
										"请输入手机号以获取验证码", Toast.LENGTH_SHORT);
								break;
							}
						}

					}
				} else {
					ToastUtils.showToast(this.getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
				}
				break;
			default :
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_safe_center_loginpassword);
		// Fills the @ViewInject fields and binds the @OnClick methods. It must come after
		// setContentView so the views exist in the layout.
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
	}




	@OnClick({R.id.bt_getcode})
	public void getCode(View v){
		// Kept in the field so the later code verification sends the same number the code was sent
		// to.
		reg_cellphone = et_phone.getText().toString().trim();
		if(!TextUtils.isEmpty(reg_cellphone)){
		String url = "https://app.shop.example/user/dresetbindingnumber";
		RequestParams params = new RequestParams();
		params.addBodyParameter("reg_cellphone", reg_cellphone);
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "网络异常，请退出后重新登录",
						Toast.LENGTH_SHORT);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyLog.i(TAG,"修改登陆密码"+arg0.result);
				JSONObject json = null;
				try {	
					json = new JSONObject(arg0.result);
					int status = json.getInt("status");
					MyLog.i(TAG, arg0.result);
					// Status 0 means the code was sent. Status 2 means the number differs from the
					// bound number, and any other value is a general failure.
					if (status == 0) {
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT);
					} else if (status == 2) {
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "该手机号与绑定的手机号码不匹配", Toast.LENGTH_SHORT);
					} else {
						ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "验证码获取失败，请重试", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only printed, so the user gets no message.
					e.printStackTrace();
				}
			}
		});
	}else{
		ToastUtils.showToast(LoginPasswordActivity.this.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT);
	}

}
}
