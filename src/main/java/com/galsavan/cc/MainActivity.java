/*
 * Hosts the app's bottom-tab shell, where five fragments tagged home, classify, cart, nongmao and
 * me share one container. Each tab switch calls setpressed to recolor the tab bar, then
 * showfragment for the target tag and hidefragment for the others, each in its own transaction. A
 * fragment is created the first time its tag is shown and is only hidden after that. Login state
 * is the SpUtils "islogin" flag together with MyCookieStore.cookieStore, which loginsever fills
 * and me() checks. Other screens steer the visible tab through intent extras read in onResume,
 * activity results, the "show_cart_data" broadcast and the static showHomeOnResume flag.
 */
package com.galsavan.cc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cart.Cart_Fragment;
import com.galsavan.classify.NearbyListFragment;
import com.galsavan.classify.ShengxianListActivity;
import com.galsavan.home.HomeFragment;
import com.galsavan.home.HomeSearchActivity;
import com.galsavan.me.LoginActivity;
import com.galsavan.me.MeFragment;
import com.galsavan.nongmao.NongmaoFragment;
import com.galsavan.utils.Contants;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.ToastUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:程序主页框架
 */
public class MainActivity extends FragmentActivity {

	protected static final String TAG = "MainActivity";
	/**
	 * Static tab-bar views are assigned in onCreate and cleared in onDestroy; setpressed
	 * dereferences them, so it needs onCreate to have run first.
	 */
	public static ImageView home_image;
	public static ImageView me_image;
	public static ImageView cart_image;
	public static ImageView nongmao_image;
	public static Button home_text;
	public static Button cart_text;
	public static Button me_text;
	public static Button nongmao_text;
	public static View layout_home;
	public static View layout_classify;
	public static ScrollView scrollView_classify;
	public static ScrollView homeHotScrollView;

	public static WebView webView;

	private FragmentTransaction transaction;

	private BroadcastReceiver receiver;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	private HttpUtils httpUtils;

	private Intent sendintent;

	/**
	 * The most recently created MainActivity; onDestroy clears it and the static views only while
	 * it still refers to the instance being destroyed.
	 */
	public static FragmentActivity instance;

	/**
	 * While this is 1, every onResume switches to the home tab; nothing in this class resets it.
	 */
	public static int showHomeOnResume = 0;
	/**
	 * Forwarded to the search screen as the "shopId" extra.
	 */
	public static int shopId;
	public static String my_position = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
		application.init();

		home_image = (ImageView) findViewById(R.id.home_image);
		cart_image = (ImageView) findViewById(R.id.cart_image);
		me_image = (ImageView) findViewById(R.id.me_image);
		nongmao_image = (ImageView) findViewById(R.id.nongmao_image);

		httpUtils = new HttpUtils();

		home_text = (Button) findViewById(R.id.home_text);
		cart_text = (Button) findViewById(R.id.cart_text);
		me_text = (Button) findViewById(R.id.me_text);
		nongmao_text = (Button) findViewById(R.id.nongmao_text);

		// The "show_home_data" extra picks the first fragment: HomeFragment when true,
		// NongmaoFragment otherwise, with the tab bar highlighted to match.
		boolean show_home_data = getIntent().getBooleanExtra("show_home_data",
				false);

		transaction = getSupportFragmentManager().beginTransaction();
		if (show_home_data) {
			transaction.add(R.id.container, new HomeFragment(), "home");

			nongmao_text.setTextColor(0xff747474);
			nongmao_image.setImageResource(R.drawable.nongmao_unpressed);
			home_text.setTextColor(0xffBD2013);
			home_image.setImageResource(R.drawable.home_pressed);
		} else {
			transaction.add(R.id.container, new NongmaoFragment(),
					"nongmao");
			
			nongmao_text.setTextColor(0xffBD2013);
			nongmao_image.setImageResource(R.drawable.nongmao_pressed);
			home_text.setTextColor(0xff747474);
			home_image.setImageResource(R.drawable.home_unpressed);
		}
		
		transaction.addToBackStack(null);
		transaction.commit();
		cart_text.setTextColor(0xff747474);
		cart_image.setImageResource(R.drawable.cart_unpressed);
		me_text.setTextColor(0xff747474);
		me_image.setImageResource(R.drawable.me_unpressed);
		// Every new MainActivity starts logged out, so loginsever or the login screen must set
		// "islogin" again before me() opens the profile tab.
		SpUtils.putBoolean(this, "islogin", false);
		instance = this;
		
		// Kept for showCart, so the cart is sent a "refresh_cart_data" broadcast each time that
		// tab is shown.
		sendintent = new Intent();
		sendintent.setAction("refresh_cart_data");
		
		registBroadCase();
	}

	/**
	 * 搜索
	 * 
	 * @param v
	 */
	public void search(View v) {
		Intent intent = new Intent();
		intent.setClass(this, HomeSearchActivity.class);
		intent.putExtra("shopId", shopId);
		startActivity(intent);
	}

	/**
	 * @Description:登录服务器
	 */
	public void loginsever(final String tag) {
		String url = "https://app.shop.example/user/logon";
		String username = SpUtils.getString(this, "username", "");
		// Without a stored username no request is sent and nothing is shown.
		if (!TextUtils.isEmpty(username)) {
			RequestParams params = new RequestParams();

			params.addBodyParameter("login_username", username);
			params.addBodyParameter("login_userpass",
					SpUtils.getString(this, "password", ""));
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// An empty tag means a login the user should see, so toasts appear; a
							// non-empty tag, such as the one onResume passes, keeps the attempt
							// silent.
							if (TextUtils.isEmpty(tag)) {
								ToastUtils.showToast(MainActivity.this,
										"对不起，登录失败", 0);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								int status = (Integer) new JSONObject(
										response.result).get("status");
								// Only status 0 counts as success; any other status leaves the
								// login state unchanged and shows nothing.
								if (status == 0) {
									if (TextUtils.isEmpty(tag)) {
										ToastUtils.showToast(
												getApplicationContext(),
												"登录成功", 0);
									}
									SpUtils.putBoolean(
											getApplicationContext(),
											"islogin", true);
									// The client's cookie store, now holding this session, is
									// published through MyCookieStore for me() and other code; the
									// cast requires HttpUtils to be backed by a DefaultHttpClient.
									DefaultHttpClient dh = (DefaultHttpClient) httpUtils
											.getHttpClient();
									MyCookieStore.cookieStore = dh
											.getCookieStore();
								}
							} catch (JSONException e) {
								if (TextUtils.isEmpty(tag)) {
									ToastUtils.showToast(MainActivity.this,
											"对不起，登录失败", 0);
								}
								e.printStackTrace();
							}
						}
					});
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a first back press at time t shows the toast; a second press before t+2000
			// ms clears the login flags and finishes, while a later one shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.showToast(getApplicationContext(), "再按一次退出程序", 0);
				exitTime = System.currentTimeMillis();
			} else {
				SpUtils.putBoolean(getApplicationContext(), "islogin", false);
				SpUtils.putString(getApplicationContext(), "fromwhat", "");
				finish();
			}
			// Consuming the back press keeps the default back handling from running.
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description:首页
	 */
	public void home(View v) {
		setpressed("home");
		showfragment("home");
		hidefragment("classify");
		hidefragment("cart");
		hidefragment("nongmao");
		hidefragment("me");
	}

	/**
	 * @Description:分类
	 */
	public void classify(View v) {
		setpressed("classify");
		showfragment("classify");
		hidefragment("home");
		hidefragment("cart");
		hidefragment("nongmao");
		hidefragment("me");
	}

	/**
	 * @Description:购物车
	 */
	public void cart(View v) {
		showCart();
	}
	
	public void showCart() {
		sendBroadcast(sendintent);
		
		setpressed("cart");
		showfragment("cart");
		hidefragment("classify");
		hidefragment("home");
		hidefragment("nongmao");
		hidefragment("me");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断程序是否在前台执行：如果是，查询收货地址状态
		if (SystemUtils.isTopActivity(MainActivity.this)) {

			// The address check runs only while this activity is on top; a reply with status 1
			// triggers a silent re-login through loginsever with a non-empty tag.
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example"
					+ "/user/cash/address", new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						int status = (Integer) new JSONObject(
								responseInfo.result).get("status");
						// 如果status==1，说明用户添加了收货地址，重新登录
						if (status == 1) {
							MyLog.i(TAG, "------------走了用户添加地址------------");
							loginsever("SystemUtils");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}

		// Another screen sets this flag to force the home tab on return.
		if (showHomeOnResume == 1) {
			setpressed("home");
			showfragment("home");
			hidefragment("classify");
			hidefragment("cart");
			hidefragment("nongmao");
			hidefragment("me");
		}
		// The "activity" extra names the returning screen: ListGoods and ListShops open the cart
		// only when "from_ListGoods" or "from_ListShops" is true, GoodsInfo needs
		// "from_GoodsInfo", and GoodsInfo_to_Nongmao always goes through showNongmao.
		String activity = getIntent().getStringExtra("activity");
		if (!TextUtils.isEmpty(activity)) {
			if (activity.equals("ListGoods") || activity.equals("ListShops")) {
				boolean from_ListGoods = getIntent().getBooleanExtra("from_" + activity, false);
				if (from_ListGoods) {
					showCart();
				}
			} else if (activity.equals("GoodsInfo")) {
				boolean from_GoodsInfo = getIntent().getBooleanExtra("from_GoodsInfo", false);
				if (from_GoodsInfo) {
					showCart();
				}
			} else if (activity.equals("GoodsInfo_to_Nongmao")) {
				showNongmao();
			}
			
			// Blanking the extra keeps later resumes with the same intent from switching tabs
			// again.
			getIntent().putExtra("activity", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the following onResume read the new extras instead of
		// the ones from launch.
		setIntent(intent);
	}

	/**
	 * @Description:我的，未登录时跳转登录
	 */
	public void me(View v) {
		boolean islogin = SpUtils.getBoolean(this, "islogin", false);
		// Both the flag and a saved cookie store are required; otherwise the login screen opens
		// and the tab stays as it is.
		if (islogin && MyCookieStore.cookieStore != null) {
			setpressed("me");
			showfragment("me");
			hidefragment("cart");
			hidefragment("home");
			hidefragment("nongmao");
			hidefragment("classify");
		} else {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
		}
	}
	
	public void nongmao(View v) {
		showNongmao();
	}
	
	private void showNongmao() {
		// Without a stored "zitidian_id" the nongmao tab is not shown; ShengxianListActivity opens
		// for a result instead, and onActivityResult picks the tab from the code it returns.
		if (TextUtils.isEmpty(SpUtils.getString(this, "zitidian_id", ""))) {
            Intent intent = new Intent(this, ShengxianListActivity.class);
            intent.putExtra("isFromMainActivity", true);
            startActivityForResult(intent, 680);
        } else {
        	setpressed("nongmao");
            showfragment("nongmao");
            hidefragment("me");
            hidefragment("cart");
            hidefragment("home");
            hidefragment("classify");
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode, so any child screen returning 111 lands on
		// nongmao and 112 on cart, while RESULTCODE_NONGMAO repeats the zitidian_id check through
		// showNongmao.
		switch (resultCode) {
		case 111:
			setpressed("nongmao");
			showfragment("nongmao");
			hidefragment("cart");
			hidefragment("me");
			hidefragment("home");
			hidefragment("classify");
			break;
		case 112:
			setpressed("cart");
			showfragment("cart");
			hidefragment("home");
			hidefragment("me");
			hidefragment("nongmao");
			hidefragment("classify");

			// A fresh refresh broadcast is sent after the switch so the cart reloads its data.
			Intent intent = new Intent();
			intent.setAction("refresh_cart_data");
			sendBroadcast(intent);

			break;
			
		case Contants.RESULTCODE_NONGMAO://显示农贸页面
			showNongmao();
			break;

		default:
			break;
		}
	}

	/**
	 * Called from onCreate; the receiver is unregistered in onDestroy.
	 */
	private void registBroadCase() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// A "show_cart_data" broadcast with isChangeToNongmao true goes through
					// showNongmao; any other switches straight to the cart without the refresh
					// broadcast that showCart sends.
					boolean isChangeToNongmao = intent.getBooleanExtra("isChangeToNongmao", false);
                    if (isChangeToNongmao) {
                        showNongmao();
                    } else {

						setpressed("cart");
						showfragment("cart");
						hidefragment("home");
						hidefragment("me");
						hidefragment("nongmao");
						hidefragment("classify");
                    }
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("show_cart_data");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the same "fromwhat" key that the exit path in onKeyDown clears.
		SpUtils.putString(getApplicationContext(), "fromwhat", "");
		if (receiver != null)
			unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
			home_image = null;
			cart_image = null;
			me_image = null;
			nongmao_image = null;
			home_text = null;
			cart_text = null;
			me_text = null;
			nongmao_text = null;
			layout_home = null;
			homeHotScrollView = null;
		}
	}

	/**
	 * @Description:设置点击
	 */
	public void setpressed(String tag) {
		// Resets all four tab-bar entries to the unpressed look, then highlights the one matching
		// the tag; "classify" and unknown tags leave every entry unpressed.
		home_text.setTextColor(0xff747474);
		home_image.setImageResource(R.drawable.home_unpressed);
		cart_text.setTextColor(0xff747474);
		cart_image.setImageResource(R.drawable.cart_unpressed);
		nongmao_text.setTextColor(0xff747474);
		nongmao_image.setImageResource(R.drawable.nongmao_unpressed);
		me_text.setTextColor(0xff747474);
		me_image.setImageResource(R.drawable.me_unpressed);
		if (tag.equals("home")) {
			home_text.setTextColor(0xffBD2013);
			home_image.setImageResource(R.drawable.home_pressed);
		} else if (tag.equals("cart")) {
			cart_text.setTextColor(0xffBD2013);
			cart_image.setImageResource(R.drawable.cart_pressed);
		} else if (tag.equals("classify")) {
		} else if (tag.equals("nongmao")) {
			nongmao_text.setTextColor(0xffBD2013);
			nongmao_image.setImageResource(R.drawable.nongmao_pressed);
		} else if (tag.equals("me")) {
			me_text.setTextColor(0xffBD2013);
			me_image.setImageResource(R.drawable.me_pressed);
		}
	}

	/**
	 * @Description:隐藏fragment
	 */
	public void hidefragment(String tag) {
		// Hides a fragment only when one with this tag is in the manager's list, so an unknown or
		// never-shown tag does nothing.
		if (getSupportFragmentManager().getFragments().contains(
				getSupportFragmentManager().findFragmentByTag(tag))) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.hide(getSupportFragmentManager().findFragmentByTag(tag));
			transaction.commit();
		}
	}

	/**
	 * @Description:显示fragment
	 */
	public void showfragment(String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		try {
			// An existing fragment is only shown, which keeps its state; otherwise a new instance
			// for the tag is added to the container, and an unrecognized tag commits an empty
			// transaction.
			if (getSupportFragmentManager().getFragments().contains(getSupportFragmentManager().findFragmentByTag(tag))) {
				transaction.show(getSupportFragmentManager().findFragmentByTag(tag));
			} else {
				if (!(getSupportFragmentManager().getFragments().contains(getSupportFragmentManager().findFragmentByTag(tag)))) {

					if (tag.equals("home")) {
						transaction
								.add(R.id.container, new HomeFragment(), tag);
					} else if (tag.equals("classify")) {
						transaction.add(R.id.container,
								new NearbyListFragment(), tag);
					} else if (tag.equals("cart")) {
						transaction.add(R.id.container, new Cart_Fragment(),
								tag);
					} else if (tag.equals("nongmao")) {
						transaction.add(R.id.container,
								new NongmaoFragment(), tag);
					} else if (tag.equals("me")) {
						transaction.add(R.id.container, new MeFragment(), tag);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the transaction is still committed below.
			e.printStackTrace();
		}

		transaction.commit();
	}
}
