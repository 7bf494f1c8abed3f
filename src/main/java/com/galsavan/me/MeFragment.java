/*
 * Shows the signed-in user's profile page and sends each tap to another screen. onCreateView
 * inflates the layout, injects the annotated views and creates the shared Intent and HttpUtils.
 * onViewCreated then loads the profile through showUserInfo, but only when the saved login flag is
 * set. meOnClick reuses one Intent for every navigation, and it starts three screens for a result
 * so that a child returning result code 101 makes onActivityResult reload the profile.
 * showUserInfo and logout both send POSTs that carry the shared cookie store, and logout clears
 * the stored login state before it contacts the server.
 */
package com.galsavan.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToRoundBitmap;
import com.galsavan.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

public class MeFragment extends Fragment {
	private static final String TAG = "MeFragment";
	// 这个是整个fragment的view
	private View view;

	/**
	 * Created in onCreateView and reused for the profile request, the avatar download and logout.
	 * Each request sets MyCookieStore's cookie store on it first.
	 */
	private HttpUtils httpUtils;
	/**
	 * One Intent shared by every tap in meOnClick; setClass replaces its target on each use.
	 */
	private Intent intent;
	@ViewInject(R.id.button_me_status_1)
	private View button_me_status_1;// 待付款
	@ViewInject(R.id.button_me_status_2)
	private View button_me_status_2;// 待发货
	@ViewInject(R.id.button_me_status_3)
	private View button_me_status_3;// 已发货
	@ViewInject(R.id.button_me_status_4)
	private View button_me_status_4;// 待评价
	/**
	 * Opens the after-sale screen instead of a filtered order list.
	 */
	@ViewInject(R.id.button_me_status_5)
	private View button_me_status_5;
	// 收藏商品和掌柜的按钮
	@ViewInject(R.id.bt_favGoodsCount)
	private Button bt_favGoodsCount;
	@ViewInject(R.id.bt_favShopCount)
	private Button bt_favShopCount;
	// 消息按钮
	@ViewInject(R.id.iv_msg)
	private View iv_msg;

	// 昵称，手机验证，秒币推荐码
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.tv_cellVerified)
	private TextView tv_cellVerified;
	@ViewInject(R.id.tv_recommCode)
	private TextView tv_recommCode;
	// 收藏商品、掌柜栏目
	@ViewInject(R.id.layout_me_store_goods)
	private View layout_me_store_goods;
	@ViewInject(R.id.layout_me_store_shops)
	private View layout_me_store_shops;

	// 个人头像
	@ViewInject(R.id.imageView_me_Photo)
	private ImageView imageView_me_Photo;

	// 个人资料栏
	@ViewInject(R.id.layout_me_1)
	private View layout_me_1;

	// 秒积分栏目
	@ViewInject(R.id.layout_me_0)
	private View layout_me_0;

	// 阳光工会
	@ViewInject(R.id.layout_me_0_1)
	private View layout_me_0_1;
	// 安全中心
	@ViewInject(R.id.layout_me_2)
	private View layout_me_2;
	// 配送地址
	@ViewInject(R.id.layout_me_3)
	private View layout_me_3;
	// 我的秒品
	@ViewInject(R.id.layout_me_4)
	private View layout_me_4;
	// 秒币
	@ViewInject(R.id.layout_me_6)
	private View layout_me_6;
	@ViewInject(R.id.layout_me_7)
	private View layout_me_7;
	// 评价晒单
	@ViewInject(R.id.layout_me_9)
	private View layout_me_9;

	// 注销
	@ViewInject(R.id.layout_me_11)
	private View layout_me_11;

	// fragment的生命周期方法，创建view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.me, container, false);
		// Fills every @ViewInject field from this view; those fields stay null until this runs, so
		// no view is touched before it.
		ViewUtils.inject(this, view);
		intent = new Intent();
		httpUtils = new HttpUtils();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取存在文件中的boolean变量，不存在时返回默认值
		Boolean isLogin = SpUtils.getBoolean(this.getActivity(), "islogin",
				false);
		// When not logged in, no request is sent and the profile views keep their layout defaults;
		// only a static flag on MainActivity is set to 1.
		if (isLogin) {
			showUserInfo();
		} else {
			MainActivity.showHomeOnResume = 1;
		}
	}

	/**
	 * Each id listed here needs a matching case below, because an id without one falls into
	 * default and does nothing.
	 */
	@OnClick({ R.id.iv_msg, R.id.layout_me_store_shops,
			R.id.layout_me_store_goods, R.id.layout_me_1, R.id.layout_me_2,
			R.id.layout_me_3, R.id.layout_me_4, R.id.layout_me_5,
			R.id.layout_me_6, R.id.layout_me_7, R.id.layout_me_9,
			R.id.layout_me_11, R.id.layout_me_0, R.id.layout_me_0_1,
			R.id.imageView_me_Photo, R.id.rl_about,
			R.id.button_me_status_1, R.id.button_me_status_2,
			R.id.button_me_status_3, R.id.button_me_status_4,
			R.id.button_me_status_5, })
	public void meOnClick(View view) {
		switch (view.getId()) {
		case R.id.iv_msg: {
			intent.setClass(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_store_shops: {
			intent.setClass(getActivity(), StoreActivity.class);
			intent.putExtra("store_type", "shops");
			// Started with request code 100 so that a return with result code 101 refreshes the
			// counters and profile.
			startActivityForResult(intent, 100);
			break;
		}
		case R.id.layout_me_store_goods: {
			intent.setClass(getActivity(), StoreActivity.class);
			intent.putExtra("store_type", "goods");
			startActivity(intent);
			break;
		}
		// Tapping the avatar and tapping the profile row open the same screen, with the same
		// request code.
		case R.id.imageView_me_Photo:
		case R.id.layout_me_1: {
			intent.setClass(getActivity(), UserInfoActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
		// The order list filter goes in the string extra "orderstatus1". Status buttons 1 to 4
		// send "1" to "4", while layout_me_4 sends "0".
		case R.id.button_me_status_1: {
			intent.setClass(getActivity(), OrderActivity.class);
			intent.putExtra("orderstatus1", "1");
			startActivity(intent);
			break;
		}
		case R.id.button_me_status_2: {
			intent.setClass(getActivity(), OrderActivity.class);
			intent.putExtra("orderstatus1", "2");
			startActivity(intent);
			break;
		}
		case R.id.button_me_status_3: {
			intent.setClass(getActivity(), OrderActivity.class);
			intent.putExtra("orderstatus1", "3");
			startActivity(intent);
			break;
		}
		case R.id.button_me_status_4: {
			intent.setClass(getActivity(), OrderActivity.class);
			intent.putExtra("orderstatus1", "4");
			startActivity(intent);
			break;
		}
		case R.id.button_me_status_5: {
			intent.setClass(getActivity(), AfterSaleActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_0: {// 秒积分
			intent.setClass(getActivity(), JifenStoreActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_0_1: {// 阳光工会
			intent.setClass(getActivity(), MyExchangeActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_2: {// 安全中心
			intent.setClass(getActivity(), SafeCenterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_3: {// 配送地址
			intent.setClass(getActivity(), AddressActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_4: {// 我的秒品
			intent.setClass(getActivity(), OrderActivity.class);
			intent.putExtra("orderstatus1", "0");
			startActivity(intent);
			break;
		}
		case R.id.layout_me_5: {// 优惠券
			intent.setClass(getActivity(), CouponActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_6: {// 秒币
			intent.setClass(getActivity(), MiaoBiActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_7: {// 余额
			intent.setClass(getActivity(), CashAccountActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_me_9: {// 评价晒单
			intent.setClass(getActivity(), ReviewActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_about: {// 关于页面
			intent.setClass(getActivity(), AboutActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
		case R.id.layout_me_11: {// 注销
			logout();
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked. Any child started for a result, with request 100 here or 111
		// from logout, that returns 101 triggers a new profile request.
		if (resultCode == 101) {
			MyLog.i(TAG, "onActivityResult");
			showUserInfo();
		}
	}

	private void showUserInfo() {
		// 把cookieStore设置进去才能正常
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.shop.example/user/user/center";
		// The callbacks run after the request finishes, possibly after the fragment has been
		// detached. The getActivity null checks then skip all work.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (getActivity() == null) {
					return;
				}
				ToastUtils.showToast(getActivity(), "获取用户信息失败，请重新登录",
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				MyLog.i(TAG, "userid返回为>>>>>" + responseInfo.result);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// org.json's get throws when the key is missing. A reply without data
					// therefore lands in the catch below, which shows a toast and opens
					// LoginActivity.
					Object data = jsonObject.get("data");
					if (data != null) {
						// A data or afPubUsers value that is not a JSON object throws
						// ClassCastException, which is handled by the same catch.
						JSONObject data1 = (JSONObject) jsonObject.get("data");
						JSONObject afPubUsers = (JSONObject) data1
								.get("afPubUsers");
						// status is read from the top-level object, not from data. A non-Integer
						// value throws into the catch, and only status 0 updates the views.
						int status = (Integer) jsonObject.get("status");
						if (status == 0) {
							// 收藏掌柜
							int favShopCount = data1.getInt("favShopCount");
							// 收藏商品
							int favGoodsCount = data1.getInt("favGoodsCount");
							// 邮件是否验证
							afPubUsers.getBoolean("mailVerified");
							// 手机是否验证
							Boolean cellVerified = afPubUsers
									.getBoolean("cellVerified");
							// 绑定的手机号
							String cellphone = afPubUsers
									.getString("cellphone");
							// 推荐码
							String recommCode = afPubUsers
									.getString("recommCode");

							String userPhoto = afPubUsers
									.getString("userPhoto");
							MyLog.i(TAG, userPhoto);

							// 把手机的验证和状态显示出来
							bt_favShopCount.setText(favShopCount + "");
							bt_favGoodsCount.setText(favGoodsCount + "");
							// The name shown is the bound phone number, not a separate nickname
							// field.
							String nickname = cellphone;

							if (cellVerified) {
								tv_cellVerified.setText("手机已验证");
							} else {
								tv_cellVerified.setText("手机未验证");
							}
							tv_nickname.setText(nickname);

							// The code is shown only when it is non-empty and is not the literal
							// text "null" or "mmgnull". Otherwise tv_recommCode keeps the
							// visibility set in the layout.
							if (!TextUtils.isEmpty(recommCode)
									&& !"null".equals(recommCode)
									&& !"mmgnull".equals(recommCode)) {
								tv_recommCode.setVisibility(View.VISIBLE);
								tv_recommCode.setText("秒币推荐码：" + recommCode);
							}
							// 设置填充效果
							imageView_me_Photo
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// 设置头像
							BitmapUtils bitUtils = new BitmapUtils(
									getActivity());
							// A fixed file under external storage that receives the downloaded
							// avatar on every profile load.
							String path = Environment
									.getExternalStorageDirectory()
									+ "/mmg/mmg_image_1.jpg";

							// On success, the file is decoded and cropped round with
							// ToRoundBitmap; any decode error is only printed. On failure, the
							// image is cleared and a default drawable becomes the background.
							httpUtils.download(userPhoto, path, false, true,
									new RequestCallBack<File>() {

										@Override
										public void onFailure(
												HttpException exception, String msg) {
											imageView_me_Photo
													.setImageBitmap(null);
											imageView_me_Photo
													.setBackgroundResource(R.drawable.icon_wl_04);

											MyLog.i(TAG, "下载失败");
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> fileInfo) {
											MyLog.i(TAG, "下载成功");
											try {
												Bitmap decodeFile = BitmapFactory
														.decodeFile(fileInfo.result
																.getAbsolutePath());
												Bitmap bm = ToRoundBitmap
														.toRoundBitmap(decodeFile);
												imageView_me_Photo
														.setImageBitmap(bm);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									});

							// BitmapUtils also loads the same URL into this view, so the image
							// that stays depends on which of the two loads finishes last.
							bitUtils.display(imageView_me_Photo,
									userPhoto);

							// 填充透明 设置了背景 需要填充 不然挡住了布局imageView看不见
							imageView_me_Photo
									.setBackgroundResource(R.color.transparent);
						}
					}

				} catch (Exception e) {
					// Any parse or cast failure in the block above is treated as a session that
					// needs a new login.
					ToastUtils.showToast(getActivity(), "获取用户信息失败，请重新登录",
							Toast.LENGTH_SHORT);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Local login state is cleared and LoginActivity is opened before the server call, so this
	 * device counts as signed out even if the request fails. The server reply is only logged.
	 */
	public void logout() {
		SpUtils.putBoolean(getActivity(), "islogin", false);
		SpUtils.putString(getActivity(), "password", "");
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// Request code 111. onActivityResult ignores request codes and looks only at the result
		// code.
		startActivityForResult(intent, 111);
		// 点击注销处理东西
		try {
			// 把cookieStore设置进去才能正常
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			String url = "https://app.shop.example/user/logout";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.i(TAG, "返回为>>>>>>" + responseInfo.result);
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					MyLog.i(TAG, "失败");
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while starting the request are caught here; network errors
			// arrive through onFailure.
			e.printStackTrace();
		}
	}

}
