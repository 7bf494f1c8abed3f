/*
 * Collects a username and password, posts them to the logon endpoint with xUtils HttpUtils, and
 * when the reply has status 0 it saves the login flag, username and encoded password through
 * SpUtils. It also copies the HTTP client's cookie store into MyCookieStore and finishes with a
 * result code chosen from the launch extras. onCreate wires the views and reads those extras, and
 * onResume refills the username from SpUtils. onClick handles the four buttons, and
 * onActivityResult repeats the same login with stored credentials when a started activity returns
 * 199. The back button and the back key both finish with result 111.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.utils.Contants;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToastUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 登录界面, 登录成功后, 回退到MainActivity界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Set on each login click and read again inside the success callback, where they are written
	 * to SpUtils.
	 */
	private String usernameString;
	private String passwordString;
	private Button button_login;
	private Button button_login_back;
	private Button button_login_regist;
	private Button button_login_getpassword;
	private static String TAG="login";
	/**
	 * Created once in onCreate. Its client's cookie store is copied after a successful login, so
	 * the login request must go through this same instance.
	 */
	HttpUtils httpUtils;
	private EditText et_username;
	private EditText et_password;
	
	/**
	 * Starts as LOADED. The manual login sends a request only while LOADED and holds IS_LOADING
	 * until a callback resets it, so repeated taps send one request.
	 */
	private load_state state=load_state.LOADED;
	/**
	 * Reused for every navigation here; each setClass call replaces the target component.
	 */
	private Intent intent;
	/**
	 * Both flags come from the launch extras and pick the result code on success. If both are
	 * true, the add-to-cart code wins because it is checked first.
	 */
	private boolean is_from_add_2_cart ;
	private boolean is_from_ljgm;
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.ib_clear)
	private ImageButton iv_clear;

	private enum load_state {
		LOADED, IS_LOADING
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		button_login = (Button) findViewById(R.id.button_login);
		button_login_back = (Button) findViewById(R.id.button_login_back);
		button_login_regist = (Button) findViewById(R.id.button_login_regist);
		button_login_getpassword = (Button) findViewById(R.id.button_login_getpassword);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		button_login.setOnClickListener(this);
		button_login_back.setOnClickListener(this);
		button_login_regist.setOnClickListener(this);
		button_login_getpassword.setOnClickListener(this);
		intent = new Intent();
		httpUtils = new HttpUtils();
		// Must run before any code touches iv_clear. It also binds clearUserName through its
		// @OnClick annotation.
		ViewUtils.inject(this);

		// Missing extras default to false, which leads to result 101 on success.
		is_from_add_2_cart = getIntent().getBooleanExtra("is_From_Add_2_Cart",
				false);
		is_from_ljgm = getIntent().getBooleanExtra("is_From_ljgm", false);

		/**
		 * add 监听用户名输入框文字的变化，并显示隐藏清空按钮
		 */
		et_username.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Any edit shows the clear button. Only onResume and clearUserName hide it.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				iv_clear.setVisibility(View.VISIBLE);
			}
			public void afterTextChanged(Editable s) {
				iv_clear.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the front, so a username saved by a login shows up
		// here; the default "" leads to the hidden clear button below.
		et_username.setText(SpUtils.getString(this, "username", ""));
		/**
		 * 设置选中
		 */
		et_username.setSelection(et_username.getText().toString().length());
		/**
		 * 设置布局中清空按钮的显示与隐藏 如果文字为空， 则清空
		 */
		String username=et_username.getText().toString().trim();
		// The trimmed text is tested, so a name of only spaces also hides the button.
		if("".equals(username)){
			iv_clear.setVisibility(View.GONE);
		}else{
			iv_clear.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 清空用户名
	 * @param view
	 */
	@OnClick(R.id.ib_clear)
	public void clearUserName(View view){
		// Clears the password too, so the form starts empty.
		et_username.setText("");
		et_password.setText("");
		iv_clear.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login_back:

			// Same result 111 with a MainActivity component that onKeyDown returns for the back
			// key.
			intent.setClass(LoginActivity.this, MainActivity.class);
			
			setResult(111, intent);
			finish();
			break;
		case R.id.button_login:

			usernameString = et_username.getText().toString().trim();
			// The password is encoded before validation; the emptiness test below uses the raw
			// trimmed field instead.
			passwordString = Md5Utils.encode(et_password.getText().toString()
					.trim());
			MyLog.i(TAG, "username: " + usernameString);
			
			// Example: a username of "  " trims to "", so a toast shows and no request is made.
			if (TextUtils.isEmpty(usernameString)||TextUtils.isEmpty(et_password.getText().toString().trim())) {
				ToastUtils.showToast(getApplicationContext(), "用户名或密码不能为空", Toast.LENGTH_SHORT);
				return;
			}

			// A tap while IS_LOADING does nothing and shows no message.
			if (state == load_state.LOADED) {
				state = load_state.IS_LOADING;
				button_login.setEnabled(false);
				button_login.setText("正在登录...");
				
				String url = "https://app.shopapp.example/user/logon";
				RequestParams params = new RequestParams();
				params.addBodyParameter("login_username", usernameString);
				params.addBodyParameter("login_userpass", passwordString);
				
				
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Restores the button and state so the user can retry after a
								// network failure.
								button_login.setEnabled(true);
								button_login.setText("登录");
								state = load_state.LOADED;
						ToastUtils.showToast(getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// Reset before parsing, so every reply, whatever its status,
								// leaves the form usable again.
								button_login.setEnabled(true);
								button_login.setText("登录");
								state = load_state.LOADED;
								MyLog.i(TAG, "返回为>>>>>>>>>" + responseInfo.result);
								
								try {
									// 解析JSON数据, 判断是否登陆状态
									JSONObject obj = new JSONObject(
											responseInfo.result);
									// A missing or non-integer status throws, and the catch below
									// shows the generic failure toast.
									int status = (Integer) obj.get("status");
									// Status 0 means success, 1 a wrong password, 2 an unknown
									// user; any other value gets the busy message.
									if (status == 0) {
										ToastUtils.showToast(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
										MainActivity.showHomeOnResume = 0;
										//把登陆状态保存在sp中
										SpUtils.putBoolean(getApplicationContext(), "islogin", true);
										//把用户名和密码保存在sp中
										SpUtils.putString(getApplicationContext(), "username", usernameString);
										SpUtils.putString(getApplicationContext(), "password", passwordString);
										/**
										 * 获取httpClient对象
										 */
										DefaultHttpClient dh = (DefaultHttpClient) httpUtils.getHttpClient();
										
										// Keeps the cookies from this response in a static field
										// so other code can send them with later requests.
										MyCookieStore.cookieStore = dh.getCookieStore();  //把cooikie 对象保存在myCookieStore类中
										/**
										 * 是否为添加购物车界面直接跳转到该页面的 true同时跳回购物车页面 false直接跳回主页面
										 */
										if (is_from_add_2_cart) {								//是否从购物车的页面跳转到登录的，如果是就返回到购物车
											// One result code is chosen per launch: add-to-cart
											// first, then ljgm, otherwise 101.
											setResult(Contants.RESULTCODE_ADD_2_CART);
										} else if(is_from_ljgm) {								//是否是我的页面点击立即购买
											setResult(Contants.RESULTCODE_LJGM);
										}else {//其他情况跳转到我
											setResult(101);
										}
										// Finishing hands the chosen result back to the caller.
										finish();
									} else if(status== 1){
										// status==1: 密码错误；status==2: 用户不存在
										ToastUtils.showToast(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT);
									}else if(status==2){
										ToastUtils.showToast(LoginActivity.this, "用户不存在", Toast.LENGTH_SHORT);
									}else {
										ToastUtils.showToast(
												getApplicationContext(), "系统忙，请稍后重试",Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									
									// Catches JSON parse errors and a bad status cast alike.
									ToastUtils.showToast(getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT);
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.button_login_regist:
			// Started with request code 99, but onActivityResult switches only on resultCode.
			intent.setClass(LoginActivity.this, RegistActivity.class);
			startActivityForResult(intent, 99);
			break;

		case R.id.button_login_getpassword:
			intent.setClass(LoginActivity.this, GetPasswordActivity.class);
			// Started without a result, so nothing returns here from it.
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 199 starts the automatic login; every other result is ignored.
		switch (resultCode) {
		case 199:
			MyLog.i(TAG, "注册完成自动登陆");
			// Uses the same SpUtils keys that a successful login writes; missing values are sent
			// as empty strings.
			final String username = SpUtils.getString(getApplicationContext(), "username", "");
			final String password= SpUtils.getString(getApplicationContext(), "password", "");
			String url="https://app.shopapp.example/user/logon";
			MyLog.i(TAG, "username: "+username);
			RequestParams params=new RequestParams();
			params.addBodyParameter("login_username", username);
			params.addBodyParameter("login_userpass", password);
			
			// Unlike the manual login, this path neither checks nor sets state and leaves the
			// login button unchanged.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					state = load_state.LOADED;
					ToastUtils.showToast(getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT);

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					state = load_state.LOADED;
					MyLog.i(TAG, "返回为>>>>>>>>>"+responseInfo.result);
					
					try {
						// 解析JSON数据, 判断是否登陆状态
						JSONObject obj=new JSONObject(responseInfo.result);
						int status = (Integer) obj.get("status");
						// Success follows the same steps as the manual login: save the flag and
						// credentials, keep the cookies, then finish with the chosen result.
						if (status == 0) {
							ToastUtils.showToast(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
							MainActivity.showHomeOnResume = 0;
							//把登陆状态保存在sp中
							SpUtils.putBoolean(getApplicationContext(), "islogin", true);
							//把用户名和密码保存在sp中
							SpUtils.putString(getApplicationContext(), "username", username);
							SpUtils.putString(getApplicationContext(), "password", password);
							// 获取httpClient对象
							DefaultHttpClient dh = (DefaultHttpClient) httpUtils.getHttpClient();
							MyCookieStore.cookieStore = dh.getCookieStore();
							/**
							 * 是否为添加购物车界面直接跳转到该页面的 true同时跳回购物车页面 false直接跳回主页面
							 */
							if (is_from_add_2_cart) {
								//是否从购物车的页面跳转到登录的，如果是就返回到购物车
								setResult(Contants.RESULTCODE_ADD_2_CART);
							} else if(is_from_ljgm) {
								//是否是我的页面点击立即购买
								setResult(Contants.RESULTCODE_LJGM);
							}else {
								//其他情况跳转到我
								setResult(101);
							}
							finish();
						}else {
								// Every nonzero status, including 1 and 2, falls into this one
								// message.
								ToastUtils.showToast(
										getApplicationContext(), "登录失败，请重试",Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtils.showToast(
								getApplicationContext(), "登录失败，请重试",Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				
					
				}
			});
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the key-down of back, finishing with 111 and returning true so the default
		// back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					intent.setClass(LoginActivity.this, MainActivity.class);
					
					setResult(111, intent);
					finish();
			return true;
		}
		// All other keys keep the default behavior.
		return super.onKeyDown(keyCode, event);
	}

}
