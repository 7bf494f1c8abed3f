/*
 * Builds the account security screen from one server call. onCreate posts to the security-center
 * endpoint with the shared session cookies. On status 0 it records in static flags whether a pay
 * password and a security question exist and whether mail and phone are verified, then shows
 * either the verified phone number or a not-verified message. The click handler reuses one Intent
 * to open the login-password or pay-password screen.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeCenterActivity extends Activity {
	private String TAG = "safecenter";
	private Intent intent;
	/**
	 * These four flags are static, so they keep the last fetched values after this screen is gone.
	 * They stay false until a status 0 response has been parsed.
	 */
	public static boolean ispayPass;// 是否有支付密码
	public static boolean isquestion;// 是否有问题
	public static boolean mailVerified;// 邮箱是否验证
	public static boolean cellVerified;// 手机是否验证
	@ViewInject(R.id.safecenter_back)
	private View userinfo_back;// 返回按钮
	@ViewInject(R.id.layout_safecenter_1)
	private View layout_safecenter_1;// 登录密码
	@ViewInject(R.id.layout_safecenter_2)
	private View layout_safecenter_2;// 支付密码
	private View layout_safecenter_5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_safe_center);
		ViewUtils.inject(this);
		
		// This single Intent is retargeted with setClass on each navigation click.
		intent = new Intent();
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/securitycenterlist", new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, "安全中心返回>>>>>>" + arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							JSONObject json_data = jsonObject
									.getJSONObject("data");

							JSONObject json_afuser = json_data
									.getJSONObject("afuser");

							// These reads happen before the status check. If "data", "afuser" or
							// these keys are missing, the JSONException skips every update below.
							String pay = json_afuser.getString("payPass");
							String payQuestion = json_afuser
									.getString("question");
							
							int status = jsonObject.getInt("status");
							if (status == 0) {
								// A pay password counts as present unless the value is null, the
								// text "null" or empty. The security question follows the same
								// rule.
								ispayPass = (pay == null || "null".equals(pay) || "".equals(pay)) ? false
										: true;
								isquestion = (payQuestion == null
										|| "null".equals(payQuestion) || "".equals(payQuestion)) ? false
										: true;

								mailVerified = json_afuser
										.getBoolean("mailVerified");

								cellVerified = json_afuser
										.getBoolean("cellVerified");
								String cellPhone = json_afuser
										.getString("cellphone");

								// The phone number is shown only when verified. Otherwise the
								// status text changes and the number view is hidden.
								if(cellVerified){
									SafeCenterActivity.this.findViewById(R.id.tv_cellVerified).setVisibility(View.VISIBLE);
									((TextView) SafeCenterActivity.this.findViewById(R.id.tv_cellVerified))
									.setText(cellPhone+"");
								}else{
									((TextView) SafeCenterActivity.this.findViewById(R.id.tv_state))
									.setText("还未验证手机号");									
									SafeCenterActivity.this.findViewById(R.id.tv_cellVerified).setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	@OnClick({R.id.safecenter_back,R.id.layout_safecenter_1,
			  R.id.layout_safecenter_2})
	public void safeCenterOnClick(View v){
		switch (v.getId()) {
			case R.id.safecenter_back:
				finish();				
				break;
			case R.id.layout_safecenter_1:
				//登录密码
				intent.setClass(this, LoginPasswordActivity.class);
				startActivity(intent);
				// Opening the login-password screen also closes this one. The pay-password screen
				// leaves this one on the back stack.
				finish();
				break;
			case R.id.layout_safecenter_2:
				//支付密码
				intent.setClass(this, PayPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
