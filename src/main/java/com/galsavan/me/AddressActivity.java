/*
 * Shows the user's delivery addresses. Each resume posts to the address-list endpoint with the
 * shared cookie store, stores the returned array in a field, and sets a fresh adapter that reads
 * that field. Each row offers edit, which opens the revise screen with the address id, plus delete
 * and set-default, which post the id and reload the list on status 0. The row whose id matches the
 * default id, taken from the same response, gets a pink background.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.galsavan.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的地址
 */
public class AddressActivity extends Activity {
	/**
	 * Log tag for every MyLog call in this screen, including the request callbacks.
	 */
	private final String TAG = "address";
	@ViewInject(R.id.me_address_add)
	private View me_address_add;
	@ViewInject(R.id.me_address_back)
	private View me_address_back;
	@ViewInject(R.id.lv_address)
	private ListView lv_address;
	private HttpUtils httpUtils;

	/**
	 * Last parsed list response; getAddr overwrites it on each reload.
	 */
	JSONObject jsonObject;
	/**
	 * Address rows from data.linkedList; the adapter reads this field on every getCount and
	 * getView, so replacing it and setting a new adapter is how the list refreshes.
	 */
	JSONArray jsonArray;
	/**
	 * Default address id from data.afuser.receiveAddressid, or -1 when that path is absent or the
	 * response fails to parse; getView compares each row's userAddressId with it to choose the
	 * highlighted row.
	 */
	int receiveAddressid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_address);
		ViewUtils.inject(this);
		// One HttpUtils instance serves the list, delete and set-default requests; each call
		// re-applies the shared cookie store before sending.
		httpUtils = new HttpUtils();
	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate refreshes the list whenever the user returns from
		// the add or revise screens.
		getAddr();
		super.onResume();
	}

	@OnClick({ R.id.me_address_back, R.id.me_address_add })
	void AddressOnClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.me_address_back:
			finish();
			break;
		// 添加地址
		case R.id.me_address_add:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/*
	 * 查询地址列表
	 */
	public void getAddr() {
		// Attaches the shared session cookies so the server can tell whose addresses to return;
		// the request carries no body parameters.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/useraddlist",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "地址列表失败>>>>>" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, "地址列表返回>>>>>" + arg0.result);
						try {
							jsonObject = new JSONObject(arg0.result);

							// Status 0 means success, and the array is stored before the adapter
							// is created because the adapter reads jsonArray lazily; any other
							// status empties the list by removing the adapter.
							if (jsonObject.getInt("status") == 0) {
								MyLog.i(TAG, "1111");

								jsonArray = jsonObject
										.getJSONObject("data")
										.getJSONArray("linkedList");
								lv_address.setAdapter(new addrAdapter());
							} else {
								lv_address.setAdapter(null);
							}

							// Read even when status is not 0; if data or afuser is absent, the
							// catch below sets -1, so no row is highlighted unless a row's own id
							// is -1.
							receiveAddressid = jsonObject
									.getJSONObject("data")
									.getJSONObject("afuser")
									.getInt("receiveAddressid");

						} catch (JSONException e) {
							// Also reached when linkedList is missing under status 0, in which
							// case the previous adapter stays in place.
							receiveAddressid = -1;
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Binds jsonArray rows to address_white views and keeps no state of its own, so it reflects
	 * whatever array getAddr last stored.
	 */
	private class addrAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject json = null;
			try {
				json = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new view is inflated on every call and convertView is ignored, so listeners and
			// the highlight never carry over from a recycled row.
			View v = View.inflate(getApplicationContext(),
					R.layout.address_white, null);
			// All bindings share one try, so a missing key in this row stops the rest; later
			// fields, the click listeners and the highlight stay unset for that row.
			try {
				((TextView) v.findViewById(R.id.tv_name)).setText(jsonArray
						.getJSONObject(position).getString("addresseeName")
						.trim() + "(收货人)");
				((TextView) v.findViewById(R.id.tv_cellphone)).setText(jsonArray
						.getJSONObject(position).getString("cellphone").trim()
						+ "(电话)");
				((TextView) v.findViewById(R.id.tv_addr)).setText(jsonArray
						.getJSONObject(position).getString("address").trim()
						+ "(地址)");

				// org.json returns the text "null" for a JSON null, so that text and an empty
				// string both count as absent and the layout's default text is kept.
				if (!"null".equals(jsonArray.getJSONObject(position).getString("postcode")
						.trim())
						&& !TextUtils.isEmpty(jsonArray.getJSONObject(position)
								.getString("postcode").trim())) {
					((TextView) v.findViewById(R.id.tv_mail))
							.setText(jsonArray.getJSONObject(position)
									.getString("postcode").trim() + "(邮编)");
				}
				// Uses the same absent-value rule as postcode, applied to the email field.
				if (!"null".equals(jsonArray.getJSONObject(position).getString("mailbox")
						.trim())
						&& !TextUtils.isEmpty(jsonArray.getJSONObject(position)
								.getString("mailbox").trim())) {
					((TextView) v.findViewById(R.id.tv_email))
							.setText(jsonArray.getJSONObject(position)
									.getString("mailbox").trim() + "(电子邮箱)");
				}

				// 编辑
				v.findViewById(R.id.iv_revise).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										ReviseAddressActivity.class);
								// 将当前条目对应的地址ID传过去
								try {
									// The id comes from the row captured by the final position; if
									// it cannot be read, the revise screen still starts, only
									// without the useraddressid extra.
									intent.putExtra(
											"useraddressid",
											jsonArray.getJSONObject(position)
													.getInt("userAddressId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(intent);
							}
						});
				// 删除
				v.findViewById(R.id.iv_delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								httpUtils
										.configCookieStore(MyCookieStore.cookieStore);

								RequestParams params = new RequestParams();

								try {
									// The id is sent as a decimal string, so 42 becomes "42"; if
									// it cannot be read, the request is still sent with no body
									// parameter.
									params.addBodyParameter(
											"userAddressId",
											jsonArray.getJSONObject(position)
													.getInt("userAddressId")
													+ "");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								httpUtils.send(
										HttpRequest.HttpMethod.POST,
										"https://app.shop.example/user/delafuseraddresses",
										params,
										new RequestCallBack<String>() {

											@Override
											public void onFailure(
													HttpException arg0,
													String arg1) {
												MyLog.i(TAG, "删除地址失败" + arg1);

												ToastUtils.showToast(
														getApplicationContext(),
														"链接失败", 0);
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {
												MyLog.i(TAG, "删除地址返回>>>"
														+ arg0.result);
												try {
													JSONObject jsonObj = new JSONObject(
															arg0.result);
													if (jsonObj.getInt("status") == 0) {
														ToastUtils.showToast(
																getApplicationContext(),
																"删除地址成功", 0);
														// Refetches the whole list and replaces the adapter
														// instead of removing the row locally.
														getAddr();
													} else {
														ToastUtils
																.showToast(
																		getApplicationContext(),
																		"删除地址失败",
																		0);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							}

						});

				/*
				 * 设置为默认
				 */
				v.findViewById(R.id.tv_setdef).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								httpUtils
										.configCookieStore(MyCookieStore.cookieStore);

								RequestParams params = new RequestParams();

								try {
									// Uses the same id lookup as delete; if the lookup fails, the
									// request goes out without an id.
									params.addBodyParameter(
											"userAddressId",
											jsonArray.getJSONObject(position)
													.getInt("userAddressId")
													+ "");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								httpUtils.send(
										HttpRequest.HttpMethod.POST,
										"https://app.shop.example/user/setaddrdefault",
										params,
										new RequestCallBack<String>() {

											@Override
											public void onFailure(
													HttpException arg0,
													String arg1) {
												MyLog.i(TAG,
														"设为默认失败>>>>>" + arg1);
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {
												MyLog.i(TAG,
														"设为默认返回>>>>>"
																+ arg0.result);
												try {
													JSONObject json = new JSONObject(
															arg0.result);
													if (json.getInt("status") == 0) {
														ToastUtils.showToast(
																getApplicationContext(),
																"设置成功", 0);
														// The reload also refreshes receiveAddressid, which
														// moves the pink highlight to the new default; a
														// non-zero status gives no feedback.
														getAddr();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

							}
						});

				// Compares the default id from the last list response with this row's id; only the
				// matching row gets the pink background.
				if (receiveAddressid == jsonArray.getJSONObject(position)
						.getInt("userAddressId")) {
					v.findViewById(R.id.view_bcg).setBackgroundResource(
							R.drawable.me_address_pink);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return v;
		}

	}

}
