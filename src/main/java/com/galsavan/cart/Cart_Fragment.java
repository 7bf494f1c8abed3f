/*
 * Shows the user's shopping cart grouped by shop and lets them select items, change quantities,
 * delete items and go to checkout. loadCartData posts to the cart endpoint with the shared cookie
 * store, and processData parses the reply with Gson into CartInfo. The tallying step is posted to
 * handler, which fills list_all_shops, check_sum and check_sum_price and then sends a message that
 * makes showCartData bind ShopBaseAdapter; each shop row nests its own GoodsBaseAdapter.
 * Selection, quantity and delete changes go to the server one request per item through AsyncTasks,
 * and a success at the end of each chain reloads the whole cart. The edit flags
 * (is_edit_all_state, etit_position, isEdit) and the itemIndex cursor are shared state that
 * survives these reloads.
 */
package com.galsavan.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.CartInfo;
import com.galsavan.cc.domain.CartInfo.CartItem;
import com.galsavan.cc.domain.CartInfo.MygoodsCart;
import com.galsavan.classify.ShopInfoActivity;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.me.LoginActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.AddAndSubView;
import com.galsavan.view.AddAndSubView.OnNumChangeListener;
import com.galsavan.view.CartListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cart_Fragment extends Fragment implements OnClickListener {
	protected static final String TAG = "Cart_Fragment";
	private HttpUtils httpUtils;
	private String url_cartInfo;
	private String url_countcart;
	private String url_remove2cart;
	/**
	 * Endpoint shared by MyEditAsyncTask, which sends a quantity delta as cnt, and
	 * MyQuanXuanAsyncTask, which sends a selection flag as sl. It is set here at field
	 * initialisation, while the other URLs are set in initView.
	 */
	private String url_add2cart = "https://app.cartshop.example/add2cart";
	private CartListView lv_cart;
	private GoodsBaseAdapter goodsAdapter;
	private ShopBaseAdapter shopAdapter;
	private Button bt_edit_all;
	private Button bt_cart_jiesuan;
	private TextView tv_cart_heji_money;
	private RelativeLayout rl_cart_alert;
	private RelativeLayout rl_loading;
	private ScrollView sc;
	private ImageView iv_cart_null;

	private Gson gson;

	/**
	 * Message code handled by handler_edit to start the next quantity request.
	 */
	protected static final int LOADCARTEDITLIST = 3;
	/**
	 * Message code handled by handler_quan to start the next selection request.
	 */
	protected static final int LOADCARTITEMLIST = 4;
	/**
	 * Codes handled by the main handler: a finished cart parse, and the two outcomes of a delete
	 * request.
	 */
	private static final int SUCCESSLOADCARTINFO = 0;
	protected static final int SUCCESSREMOVE2CART = 5;
	protected static final int FAILEDREMOVE2CART = 6;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private View popview;
	private PopupWindow popupWindow;
	private TextView tv_delete_title;
	private Button bt_delete_ok;
	private Button bt_delete_cancel;
	/**
	 * Number of selected items across all shops. processData recounts it, and a zero value blocks
	 * checkout in onClick.
	 */
	private int check_sum;
	/**
	 * Sum of totalGoodsPrice over the selected items. showCartData rounds it to two decimals
	 * before showing it.
	 */
	private double check_sum_price;
	/**
	 * Item count parsed from the countcart reply. Zero disables edit-all and blocks checkout.
	 */
	private int order_count;
	private CheckBox cb_nomore_alert;
	private Button bt_iknow;
	/**
	 * Number of shops whose isEdit ended up true after the last reload. If it is below the shop
	 * count, showCartData turns the edit-all button back off.
	 */
	private int edit_num;
	/**
	 * Index of the single shop left in edit mode, or -1 for none. processData reapplies it to the
	 * freshly parsed list so that shop stays in edit mode across reloads.
	 */
	private int etit_position;
	private BitmapUtils bitmapUtils;
	/**
	 * Cursor into the item list for the sequential per-item request chains. Both edit() and
	 * quanxuan() reset it to 0, so the two chains share it.
	 */
	private int itemIndex;
	/**
	 * Each call to edit() or quanxuan() replaces its handler. The handler turns a next-item
	 * message into a new task for the same list.
	 */
	private Handler handler_edit;
	private Handler handler_quan;
	// 记录是否按了编辑全部键
	private IS_EDIT_ALL is_edit_all_state = IS_EDIT_ALL.not_edit_all;
	/**
	 * Registered in registBroadCase and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;
	private List<MygoodsCart> mygoodsCartList;
	/**
	 * Same list object is handed to ShopBaseAdapter once. Reloads replace its contents in place so
	 * the adapter keeps seeing current data.
	 */
	private List<MygoodsCart> list_all_shops;

	/**
	 * Image loading, Gson and a 60000 ms HttpUtils are set up before initView, because initView
	 * starts the first network loads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cart_fragment, container, false);
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration ilc = ImageLoaderConfiguration.createDefault(getActivity());
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(false).build();
		imageLoader.init(ilc);
		gson = new Gson();
		httpUtils = new HttpUtils(60000);
		bitmapUtils = new BitmapUtils(getActivity());
		// Must be reset before initView, since the load started there reaches processData, which
		// reads this index.
		etit_position = -1;
		initView(rootView);
		registBroadCase();

		return rootView;
	}

	/**
	 * An external "refresh_cart_data" broadcast drops edit-all mode, shows the loading overlay and
	 * reloads both the count and the cart. The two requests finish in no fixed order.
	 */
	private void registBroadCase() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MyLog.i(TAG, "BroadcastReceiver:refresh_cart_data");
				is_edit_all_state = IS_EDIT_ALL.not_edit_all;
				rl_loading.setVisibility(View.VISIBLE);
				loadCountcart();
				loadCartData();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_cart_data");
		// The receiver is registered on the host activity, which is why onDestroy unregisters it
		// through getActivity().
		getActivity().registerReceiver(receiver, filter);
	}

	private void initView(View rootView) {
		bt_edit_all = (Button) rootView.findViewById(R.id.bt_edit_all);
		bt_cart_jiesuan = (Button) rootView.findViewById(R.id.bt_cart_jiesuan);
		tv_cart_heji_money = (TextView) rootView.findViewById(R.id.tv_cart_heji_money);
		rl_loading = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
		rl_cart_alert = (RelativeLayout) rootView.findViewById(R.id.rl_cart_alert);
		sc = (ScrollView) rootView.findViewById(R.id.sc);
		lv_cart = (CartListView) rootView.findViewById(R.id.lv_cart);
		iv_cart_null = (ImageView) rootView.findViewById(R.id.iv_cart_null);
		cb_nomore_alert = (CheckBox) rootView.findViewById(R.id.cb_nomore_alert);
		bt_iknow = (Button) rootView.findViewById(R.id.bt_iknow);

		// The URLs are assigned before the loadCartData and loadCountcart calls below, which read
		// them.
		url_remove2cart = "https://app.cartshop.example/remove2cart";
		url_cartInfo = "https://app.cartshop.example/shopping/mycart";
		url_countcart = "https://app.cartshop.example/countcart";

		// Created before the first load so processData can clear and refill it.
		list_all_shops = new ArrayList<MygoodsCart>();
		loadCartData();
		loadCountcart();

		bt_iknow.setOnClickListener(this);
		bt_edit_all.setOnClickListener(this);
		bt_cart_jiesuan.setOnClickListener(this);
	}

	/*
	 * 加载购物车数据
	 */
	private void loadCartData() {
		// On failure only the loading overlay is hidden, and whatever list was shown before stays
		// on screen. On success the raw body goes to processData.
		System.gc();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url_cartInfo, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.i(TAG, "获取购物车失败");
				rl_loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				MyLog.i(TAG, result);
				processData(result);
			}
		});
	}

	/*
	 * 解析数据
	 */
	protected void processData(String result) {
		// Status 0 is a normal reply, 1 means not logged in and -1 means the server is busy. Any
		// other status leaves the UI unchanged.
		final CartInfo cartinfo = gson.fromJson(result, CartInfo.class);
		MyLog.i(TAG, "cartinfo.status" + cartinfo.status);
		if (cartinfo.status == 0) {
			// 0表示正常结果
			if (cartinfo.data != null && cartinfo.data.mygoodsCartList != null) {
				// 有数据
				handler.post(new Runnable() {
					@Override
					public void run() {
						mygoodsCartList = cartinfo.data.mygoodsCartList;
						// clear plus addAll keeps the list object that shopAdapter holds, instead
						// of swapping in the parsed list.
						list_all_shops.clear();
						list_all_shops.addAll(mygoodsCartList);
						// An empty cart also clears the edit state, so items added later do not
						// open in edit mode.
						if (list_all_shops.size() == 0) {
							etit_position = -1;
							is_edit_all_state = IS_EDIT_ALL.not_edit_all;
						}
						edit_num = 0;
						check_sum = 0;
						check_sum_price = 0;
						// Example: with edit-all on and 2 shops, both get isEdit true and edit_num
						// is 2. With edit-all off and etit_position 1, only shop 1 is marked by
						// this loop, and edit_num counts every shop whose isEdit is then true.
						for (int i = 0; i < list_all_shops.size(); i++) {
							if (is_edit_all_state == IS_EDIT_ALL.is_edit_all) {
								list_all_shops.get(i).isEdit = true;
							} else {
								if (etit_position == i) {
									list_all_shops.get(i).isEdit = true;
								}
							}
							if (list_all_shops.get(i).isEdit) {
								edit_num++;
							}
							List<CartItem> cartitemlist = list_all_shops.get(i).cartitemlist;
							// Example: two selected items with totals 12.5 and 3.25 give check_sum
							// 2 and check_sum_price 15.75.
							for (CartItem cartItem : cartitemlist) {
								if (cartItem.selected == 1) {
									check_sum++;
									check_sum_price += cartItem.totalGoodsPrice;
								}
							}
						}
						Message message = Message.obtain();
						message.what = SUCCESSLOADCARTINFO;
						handler.sendMessage(message);
					}
				});
			} else {
				// No cart data at all: the state is cleared directly, zero totals and the
				// empty-cart image are shown, and no handler message is sent.
				etit_position = -1;
				is_edit_all_state = IS_EDIT_ALL.not_edit_all;
				list_all_shops.clear();
				if (shopAdapter != null) {
					shopAdapter.notifyDataSetChanged();
				}
				bt_cart_jiesuan.setText("结算" + "(" + 0 + ")");
				tv_cart_heji_money.setText("合计:" + "￥" + 0);
				rl_loading.setVisibility(View.GONE);
				iv_cart_null.setVisibility(View.VISIBLE);
			}
		} else if (cartinfo.status == 1) {
			rl_loading.setVisibility(View.GONE);
			ToastUtils.showToast(getActivity(), "您还未登录", 0);
		} else if (cartinfo.status == -1) {
			rl_loading.setVisibility(View.GONE);
			ToastUtils.showToast(getActivity(), "系统忙，请稍后重试", 0);
		}
	}

	/**
	 * Runs on the looper of the thread that built the fragment. A successful delete reloads the
	 * cart, and a failed delete only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESSLOADCARTINFO:
				showCartData();
				break;
			case SUCCESSREMOVE2CART:
				loadCartData();
				break;
			case FAILEDREMOVE2CART:
				ToastUtils.showToast(getActivity(), "对不起,删除失败", 0);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Besides unregistering the receiver, pending messages and posted runnables are removed from
	 * all three handlers, so queued reloads or next-item requests do not touch the views after
	 * destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (handler_quan != null) {
			handler_quan.removeCallbacksAndMessages(null);
		}
		if (handler_edit != null) {
			handler_edit.removeCallbacksAndMessages(null);
		}
	}

	/*
	 * 显示购物车数据
	 */
	private void showCartData() {
		// The empty-cart image depends only on the shop count. The edit-all button is reset when
		// not every shop is in edit mode.
		if (list_all_shops.size() > 0) {
			iv_cart_null.setVisibility(View.GONE);
		} else {
			iv_cart_null.setVisibility(View.VISIBLE);
			rl_loading.setVisibility(View.GONE);
		}
		if (edit_num < list_all_shops.size()) {
			is_edit_all_state = IS_EDIT_ALL.not_edit_all;
			bt_edit_all.setText("编辑全部");
			bt_edit_all.setTextColor(getResources().getColor(R.color.darkgray));
		}
		try {
			MyLog.i(TAG, "sum_price1:" + check_sum_price);
			// Rounds by formatting and parsing back. Example: 15.749 becomes "15.75" and then
			// 15.75. If parsing throws, the exception is caught and the unrounded sum is shown.
			DecimalFormat df = new DecimalFormat("#0.00");
			String format = df.format(check_sum_price);
			check_sum_price = Double.parseDouble(format);
			MyLog.i(TAG, "sum_price2:" + check_sum_price);

		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_cart_heji_money.setText("合计:" + "￥" + check_sum_price);
		bt_cart_jiesuan.setText("结算" + "(" + check_sum + ")");
		// The adapter is created on the first successful load and only refreshed after that. It
		// wraps list_all_shops.
		if (shopAdapter == null) {
			shopAdapter = new ShopBaseAdapter(list_all_shops);
			lv_cart.setAdapter(shopAdapter);
		} else {
			shopAdapter.notifyDataSetChanged();
		}
		rl_loading.setVisibility(View.GONE);
	}

	/**
	 * The reply body is parsed as a plain integer. On failure the cart is shown as empty and
	 * edit-all is disabled.
	 */
	private void loadCountcart() {
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url_countcart, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				iv_cart_null.setVisibility(View.VISIBLE);
				rl_loading.setVisibility(View.GONE);
				bt_edit_all.setEnabled(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				order_count = Integer.parseInt(result);
				// Zero items shows zero totals and the empty image, regardless of what the cart
				// load shows.
				if (order_count == 0) {
					bt_edit_all.setEnabled(false);
					bt_cart_jiesuan.setText("结算" + "(" + 0 + ")");
					tv_cart_heji_money.setText("合计:" + "￥" + 0);
					rl_loading.setVisibility(View.GONE);
					iv_cart_null.setVisibility(View.VISIBLE);
				} else {
					// The first-use alert covers the cart and disables the scroll view until
					// bt_iknow is pressed. The stored is_hide_cart_alert flag skips it.
					boolean is_hide_cart_alert = SpUtils.getBoolean(getActivity(), "is_hide_cart_alert", false);
					if (is_hide_cart_alert) {
						sc.setEnabled(true);
						sc.setFocusable(true);
						rl_cart_alert.setVisibility(View.GONE);
					} else {
						sc.setEnabled(false);
						sc.setFocusable(false);
						rl_cart_alert.setVisibility(View.VISIBLE);
					}
					iv_cart_null.setVisibility(View.GONE);
					bt_edit_all.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Binds the items of one shop. parent_position is that shop's index in list_all_shops, and its
	 * isEdit flag (read through shopAdapter.getItem) picks edit or normal layout. isChecked
	 * mirrors each item's selected flag and is refreshed on every bind.
	 */
	private class GoodsBaseAdapter extends BaseAdapter {
		private List<CartItem> list;
		public Map<Integer, Boolean> isChecked;
		/**
		 * Holds the views of the most recently bound row. edit_model, normol_model and btClick all
		 * read this field rather than a per-row holder.
		 */
		ViewHolder_Good_item holder = null;
		private int parent_position;

		public GoodsBaseAdapter(List<CartItem> list, int position) {
			this.list = list;
			this.parent_position = position;
			init();
		};

		private void init() {
			isChecked = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isChecked.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through the view tag. Any exception while binding is printed, and the
		 * view is returned as far as it got.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				if (convertView != null) {
					view = convertView;
					holder = (ViewHolder_Good_item) view.getTag();
				} else {
					view = View.inflate(getActivity(), R.layout.cart_base_item, null);
					holder = new ViewHolder_Good_item();
					holder.cb_cart_base_item_check = (CheckBox) view.findViewById(R.id.cb_cart_base_item_check);
					holder.iv_cart_base_item_icon = (ImageView) view.findViewById(R.id.iv_cart_base_item_icon);
					holder.tv_cart_base_item_name = (TextView) view.findViewById(R.id.tv_cart_base_item_name);
					holder.ll_cart_base_item_addsub = (LinearLayout) view.findViewById(R.id.ll_cart_base_item_addsub);
					holder.tv_cart_base_item_realprice = (TextView) view
							.findViewById(R.id.tv_cart_base_item_realprice);
					holder.tv_cart_base_item_number = (TextView) view.findViewById(R.id.tv_cart_base_item_number);
					holder.bt_cart_base_item_delete = (Button) view.findViewById(R.id.bt_cart_base_item_check);
					holder.rl_base_item_price = (RelativeLayout) view.findViewById(R.id.rl_base_item_price);
					holder.rl_base_item_good_info = (RelativeLayout) view.findViewById(R.id.rl_base_item_good_info);
					view.setTag(holder);
				}
				//设置数据
				final AddAndSubView addAndSubView = new AddAndSubView(getActivity());
				addAndSubView.setEditTextHeight(holder.ll_cart_base_item_addsub.getHeight());
				holder.ll_cart_base_item_addsub.removeAllViews();
				holder.ll_cart_base_item_addsub.addView(addAndSubView);
				addAndSubView.setNum(list.get(position).count);
				// Clamps the entered number, then stores the difference from the server count as
				// numberchange. A totalstore of -1 skips the stock check, and an xiangou of 0
				// skips the purchase limit. The checks are exclusive, so a stock clamp skips the
				// limit check. Example: count 2, stock 5, entered 8 gives num 5 and numberchange
				// 3. Example: stock -1, limit 3, entered 4 gives num 3 and numberchange 1.
				addAndSubView.setOnNumChangeListener(new OnNumChangeListener() {
					@Override
					public void onNumChange(View view, int num) {
						MyLog.i(TAG, "num:" + num);
						//num是当前输入框内入的数据   position是当前的数据
						// 如果商品有库存的情况下
						if (list.get(position).totalstore != -1 && num > list.get(position).totalstore) {
							num = list.get(position).totalstore;
							addAndSubView.setNum(num);
							ToastUtils.showToast(getActivity(), "本商品仅剩 " + list.get(position).totalstore + " 件", 0);
							//如果是限购的商品
						} else if (list.get(position).xiangou != 0 && num > list.get(position).xiangou) {
							num = list.get(position).xiangou;
							addAndSubView.setNum(num);
							ToastUtils.showToast(getActivity(), "本商品限购 " + list.get(position).xiangou + " 件", 0);
							//超出一般的限度的时候
						} else if (num > 999 || num < 1) {
							ToastUtils.showToast(getActivity(), "您输入的商品数量不符合规定，请重新输入", 0);
							num = list.get(position).count;
							addAndSubView.setNum(num);
						}
						MyLog.i(TAG, "cartItem.count:" + list.get(position).count);
						// Writes into list_all_shops, whose shop entry holds the same cartitemlist
						// this adapter was built from. MyEditAsyncTask later sends this value as
						// cnt.
						list_all_shops.get(parent_position).cartitemlist.get(position).numberchange = num
								- list.get(position).count;
					}
				});

				// The picture field is a relative path, joined to a fixed site prefix.
				bitmapUtils.display(holder.iv_cart_base_item_icon, "http://www.cartshop.example" + list.get(position).shopgoodspic);
				holder.tv_cart_base_item_name.setText(list.get(position).shopgoodsName);
				holder.tv_cart_base_item_realprice.setText(list.get(position).price+"");
				holder.tv_cart_base_item_number.setText("x " + list.get(position).count);
				// A selected value of 1 means checked, and isChecked is kept in step for btClick.
				if (list.get(position).selected == 1) {
					holder.cb_cart_base_item_check.setChecked(true);
					isChecked.put(position, true);
				} else {
					holder.cb_cart_base_item_check.setChecked(false);
					isChecked.put(position, false);
				}
				// A new btClick is bound on every bind and tells the checkbox from the delete
				// button by view id.
				holder.cb_cart_base_item_check.setOnClickListener(new btClick(position));
				holder.bt_cart_base_item_delete.setOnClickListener(new btClick(position));
				holder.iv_cart_base_item_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGoodsInfoActivity(position);
					}
				});
				holder.tv_cart_base_item_name.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGoodsInfoActivity(position);
					}
				});
				// getItem returns the parent shop's isEdit as a Boolean, unboxed here.
				if ((boolean) shopAdapter.getItem(parent_position)) {
					edit_model();
				} else {
					normol_model();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Edit layout: the stepper and delete button are shown, and price and info are hidden but
		 * keep their space. normol_model does the reverse.
		 */
		private void edit_model() {
			holder.ll_cart_base_item_addsub.setVisibility(View.VISIBLE);
			holder.bt_cart_base_item_delete.setVisibility(View.VISIBLE);
			holder.rl_base_item_price.setVisibility(View.INVISIBLE);
			holder.rl_base_item_good_info.setVisibility(View.INVISIBLE);
		}

		private void normol_model() {
			holder.ll_cart_base_item_addsub.setVisibility(View.INVISIBLE);
			holder.bt_cart_base_item_delete.setVisibility(View.INVISIBLE);
			holder.rl_base_item_price.setVisibility(View.VISIBLE);
			holder.rl_base_item_good_info.setVisibility(View.VISIBLE);
		}

		/**
		 * Integer arithmetic with truncation. Example: shopgoodsId 18903 gives (18903 - 18888) / 3
		 * = 5.
		 */
		public void toGoodsInfoActivity(int position) {
			Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
			intent.putExtra("goodsid", (list.get(position).shopgoodsId - 18888) / 3);
			intent.putExtra("from_cart", "from_cart");
			startActivity(intent);
		}

		/**
		 * Compares the clicked view's id with the ids of holder's views. Ids are the same in every
		 * row, so clicks from any row match. The checkbox sends one item's new selection with the
		 * single-item task, which reloads the cart after its one request.
		 */
		class btClick implements OnClickListener {
			private int position;

			public btClick(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == holder.cb_cart_base_item_check.getId()) {
					rl_loading.setVisibility(View.VISIBLE);
					MyLog.i(TAG, "？？？？？？这个也出来了？？？？？？");
					if (isChecked.get(position)) {
						isChecked.put(position, false);
						new MyQuanXuanAsyncTask(list.get(position), 0).execute("");
					} else {
						isChecked.put(position, true);
						new MyQuanXuanAsyncTask(list.get(position), 1).execute("");
					}
				}
				if (v.getId() == holder.bt_cart_base_item_delete.getId()) {
					MyLog.i(TAG, "删除购物车：" + list.get(position).shopgoodsName);
					showDeleteDialog(list, position);
				}
			}
		}
	}

	/**
	 * The full-screen popup is built once and reused. The button listeners are rebound on each
	 * call, so OK always deletes the item passed in last.
	 */
	public void showDeleteDialog(final List<CartItem> list, final int position) {
		if (popupWindow == null) {
			popview = View.inflate(getActivity(), R.layout.updateappdialog, null);
			popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tv_delete_title = (TextView) popview.findViewById(R.id.pb);
			bt_delete_ok = (Button) popview.findViewById(R.id.bt_ok);
			bt_delete_cancel = (Button) popview.findViewById(R.id.bt_cancel);
		}

		popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
		tv_delete_title.setText("确定删除此商品?");
		bt_delete_ok.setText("确定");
		bt_delete_cancel.setText("取消");
		bt_delete_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_loading.setVisibility(View.VISIBLE);
				// The loading overlay stays up until the reload or the failure toast that follows
				// the delete reply.
				new MyDeleteAsyncTask(list.get(position)).execute("");
				popupWindow.dismiss();
			}
		});
		bt_delete_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * doInBackground only queues an xUtils request. The outcome reaches the main handler through
	 * the callback.
	 */
	private class MyDeleteAsyncTask extends AsyncTask<String, Integer, String> {
		private CartItem cartItem;

		public MyDeleteAsyncTask(CartItem cartItem) {
			this.cartItem = cartItem;
		}

		@Override
		protected void onPreExecute() {
			MyLog.i(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... args) {
			RequestParams params = new RequestParams();
			// Identifies the item by shop id and goods id. The other parameters have fixed values.
			params.addQueryStringParameter("sid", cartItem.shopId + "");
			params.addQueryStringParameter("tid", "1");
			params.addQueryStringParameter("sg", cartItem.shopgoodsId + "");
			params.addQueryStringParameter("attr", "0");
			params.addQueryStringParameter("fahuo", "kuaidi");
			params.addQueryStringParameter("fahuoId", "0");
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			httpUtils.send(HttpRequest.HttpMethod.POST, url_remove2cart, params, new RequestCallBack<String>() {
				// One Message is obtained per request and sent once by whichever callback fires.
				Message message = Message.obtain();

				@Override
				public void onFailure(HttpException error, String msg) {
					message.what = FAILEDREMOVE2CART;
					handler.sendMessage(message);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					MyLog.i(TAG, "deleteresult:" + responseInfo.result);
					// Only a body exactly equal to "ok" counts as success. Any other body is
					// reported as a failed delete.
					if (result.equals("ok")) {
						message.what = SUCCESSREMOVE2CART;
					} else {
						message.what = FAILEDREMOVE2CART;
					}
					handler.sendMessage(message);
				}
			});
			return null;
		}

	}

	/**
	 * Binds one row per shop and nests a GoodsBaseAdapter in it. isChecked records whether every
	 * item of a shop is selected, and isChecked_edit records its edit mode. getView refreshes both
	 * and btClick reads them.
	 */
	private class ShopBaseAdapter extends BaseAdapter {
		private List<MygoodsCart> list;
		private List<CartItem> cartitemlist;
		public Map<Integer, Boolean> isChecked;
		public Map<Integer, Boolean> isChecked_edit;
		ViewHolder_Shop_item holder = null;

		public ShopBaseAdapter(List<MygoodsCart> list) {
			this.list = list;
			init();
		};

		private void init() {
			isChecked = new HashMap<Integer, Boolean>();
			isChecked_edit = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isChecked.put(i, false);
				isChecked_edit.put(i, false);
			}
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list != null ? list.size() : 0;
		}

		/**
		 * Returns the shop's isEdit flag as a Boolean rather than a data item, for use by
		 * GoodsBaseAdapter.
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position).isEdit;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				if (convertView != null) {
					view = convertView;
					holder = (ViewHolder_Shop_item) view.getTag();
				} else {
					view = View.inflate(getActivity(), R.layout.cart_item, null);
					holder = new ViewHolder_Shop_item();
					holder.cb_cart_item_check = (CheckBox) view.findViewById(R.id.cb_cart_item_check);
					holder.cb_cart_item_edit = (CheckBox) view.findViewById(R.id.bt_cart_item_edit);
					holder.lv_cart_item_dianpu = (CartListView) view.findViewById(R.id.lv_cart_item_dianpu);
					holder.tv_cart_item_num = (TextView) view.findViewById(R.id.tv_cart_item_num);
					holder.tv_cart_item_price = (TextView) view.findViewById(R.id.tv_cart_item_price);
					holder.tv_to_buy_more = (Button) view.findViewById(R.id.tv_to_buy_more);
					view.setTag(holder);
				}

				// A new item adapter is built on every bind. The goodsAdapter field keeps only the
				// last one.
				cartitemlist = list.get(position).cartitemlist;
				goodsAdapter = new GoodsBaseAdapter(cartitemlist, position);
				holder.lv_cart_item_dianpu.setAdapter(goodsAdapter);
				holder.cb_cart_item_check.setText("   " + list.get(position).shopname);
				int checkNum = 0;
				int sum_goods = 0;
				double sum_price = 0;
				// Example: selected items with count 2 and total 10.0, and count 1 and total 4.5,
				// give sum_goods 3 and sum_price 14.5. Any selected item shows the buy-more
				// button.
				for (CartItem cartItem : cartitemlist) {
					if (cartItem.selected == 1) {
						holder.tv_to_buy_more.setVisibility(View.VISIBLE);
						checkNum++;
						sum_goods += cartItem.count;
						sum_price += cartItem.totalGoodsPrice;
					}
				}
				// The shop checkbox is checked only when all items are selected. A shop with no
				// items has 0 == 0 and is shown checked.
				if (checkNum == cartitemlist.size()) {
					holder.cb_cart_item_check.setChecked(true);
					isChecked.put(position, true);
				} else if (checkNum == 0) {
					holder.tv_to_buy_more.setVisibility(View.INVISIBLE);
					holder.cb_cart_item_check.setChecked(false);
					isChecked.put(position, false);
				}else {
					holder.cb_cart_item_check.setChecked(false);
					isChecked.put(position, false);
				}
				holder.tv_cart_item_num.setText("共" + sum_goods + "件商品    合计：");
				try {
					DecimalFormat df = new DecimalFormat("#0.00");
					String format = df.format(sum_price);
					sum_price = Double.parseDouble(format);
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.tv_cart_item_price.setText("￥" + sum_price);
				if (list.get(position).isEdit) {
					isChecked_edit.put(position, true);
					holder.cb_cart_item_edit.setText("完成");
					holder.cb_cart_item_edit.setTextColor(getResources().getColor(R.color.red));
				} else {
					isChecked_edit.put(position, false);
					holder.cb_cart_item_edit.setText("编辑");
					holder.cb_cart_item_edit.setTextColor(getResources().getColor(R.color.darkgray));
				}

				holder.cb_cart_item_check.setOnClickListener(new btClick(position));
				holder.cb_cart_item_edit.setOnClickListener(new btClick(position));
				holder.tv_to_buy_more.setOnClickListener(new btClick(position));
			} catch (Exception e) {
				loadCartData();
				loadCountcart();
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Dispatches by view id against the last bound holder. Ids match across rows, so position
		 * chooses the shop.
		 */
		class btClick implements OnClickListener {
			private int position;

			public btClick(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				MyLog.i(TAG, "点击了店铺：" + position);
				if (v.getId() == holder.cb_cart_item_check.getId()) {
					rl_loading.setVisibility(View.VISIBLE);
					// All selected sends sl 0 for every item of the shop; otherwise sl 1 for every
					// item. Each chain ends in a cart reload.
					if (isChecked.get(position)) {
						MyLog.i(TAG, "new MyQuanXuanAsyncTask：0");
						quanxuan(list.get(position).cartitemlist, 0);
						isChecked.put(position, false);
					} else {
						MyLog.i(TAG, "new MyQuanXuanAsyncTask：1");
						quanxuan(list.get(position).cartitemlist, 1);
						isChecked.put(position, true);
					}

				}
				if (v.getId() == holder.cb_cart_item_edit.getId()) {
					// Leaving edit mode sends every item's quantity delta through edit() and then
					// reloads. Entering it only marks the shop and redraws, with no request.
					if (isChecked_edit.get(position)) {
						rl_loading.setVisibility(View.VISIBLE);
						is_edit_all_state = IS_EDIT_ALL.not_edit_all;
						list.get(position).isEdit = false;
						etit_position = -1;
						edit(list.get(position).cartitemlist);
					} else {
						etit_position = position;
						list.get(position).isEdit = true;
						notifyDataSetChanged();
					}
				}
				if (v.getId() == holder.tv_to_buy_more.getId()) {
					int shopType = list.get(position).shopType;
					// shopType 3 sends a "show_cart_data" broadcast with a boolean extra, and
					// shopType 4 does nothing. Any other type opens ShopInfoActivity for the shop
					// id.
					if (shopType == 3) {//农猫特卖，跳到农猫产品页
						Intent intent2 = new Intent();
					    intent2.setAction("show_cart_data");
					    intent2.putExtra("isChangeToNongmao", true);
					    getActivity().sendBroadcast(intent2);
					}else if(shopType == 4){
						
					}else {
						Intent intent = new Intent(getActivity(), ShopInfoActivity.class);
						intent.putExtra("shopId", list.get(position).shopId);
						MyLog.i(TAG, "list.get("+position+").shopd:" + list.get(position).shopId);
						startActivity(intent);
					}
					
				}
			}
		}
	}

	/**
	 * Starts at item 0 and installs handler_edit, which starts one more task per LOADCARTEDITLIST
	 * message. The chain relies on the handler assigned here. A null list starts no task.
	 */
	private void edit(List<CartItem> list) {
		itemIndex = 0;
		if (list != null)
			new MyEditAsyncTask(list).execute("");
		handler_edit = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADCARTEDITLIST:
					new MyEditAsyncTask(list).execute("");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Each task sends the item at itemIndex with its numberchange as cnt. On success it advances
	 * itemIndex and either requests the next item or reloads after the last. Example: 3 items give
	 * 3 requests, with next-item messages at indexes 1 and 2 and a reload at 3. A failure stops
	 * the chain and hides the loading overlay.
	 */
	private class MyEditAsyncTask extends AsyncTask<String, Integer, String> {

		private int cnt;
		private CartItem cartItem;
		private List<CartItem> list;

		public MyEditAsyncTask(List<CartItem> list) {
			this.list = list;
		}

		@Override
		protected void onPreExecute() {
			MyLog.i(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... args) {
			if (list != null) {
				// Reads the shared cursor when the task runs, not when it is created.
				cartItem = list.get(itemIndex);
			}
			RequestParams params = new RequestParams();
			cnt = cartItem.numberchange;
			MyLog.i(TAG, "cnt." + cnt);
			int sid = cartItem.shopId;
			int sg = cartItem.shopgoodsId;
			params.addQueryStringParameter("sid", sid + "");
			params.addQueryStringParameter("tid", "1");
			params.addQueryStringParameter("sg", sg + "");
			params.addQueryStringParameter("attr", "0");
			params.addQueryStringParameter("cnt", cnt + "");
			params.addQueryStringParameter("fahuo", "kuaidi");
			params.addQueryStringParameter("fahuoId", "0");

			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			httpUtils.send(HttpRequest.HttpMethod.POST, url_add2cart, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.i(TAG, "list_kuai.shibai");
					rl_loading.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					itemIndex++;
					MyLog.i(TAG, "itemIndex = " + itemIndex + ",list.size() = " + list.size());
					if (itemIndex < list.size()) {
						Message message = Message.obtain();
						message.what = LOADCARTEDITLIST;
						handler_edit.sendMessage(message);
					} else if (itemIndex == list.size()) {
						loadCartData();
					}
				}
			});
			return null;
		}

	}

	/**
	 * Same chain shape as edit(), sending the selection flag sl for each item of the shop in turn
	 * through handler_quan.
	 */
	private void quanxuan(List<CartItem> list, int sl) {
		itemIndex = 0;
		if (list != null)
			new MyQuanXuanAsyncTask(list, sl).execute("");
		handler_quan = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADCARTITEMLIST:
					new MyQuanXuanAsyncTask(list, sl).execute("");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Sends one selection change to the add-to-cart endpoint. In list form it works through the
	 * list by itemIndex, and in single-item form (list null) it sends one request and reloads.
	 */
	private class MyQuanXuanAsyncTask extends AsyncTask<String, Integer, String> {
		private CartItem cartItem;
		private List<CartItem> list;
		private int sl;

		/**
		 * List form: the item is picked from list at itemIndex when the task runs.
		 */
		public MyQuanXuanAsyncTask(List<CartItem> list, int sl) {
			this.list = list;
			this.sl = sl;
		}

		/**
		 * Single-item form: list stays null, so doInBackground uses this item and onSuccess
		 * reloads directly.
		 */
		public MyQuanXuanAsyncTask(CartItem cartItem, int sl) {
			this.cartItem = cartItem;
			this.sl = sl;
		}

		@Override
		protected void onPreExecute() {
			MyLog.i(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... args) {
			if (list != null) {
				cartItem = list.get(itemIndex);
			}
			MyLog.i(TAG, "sl." + sl);
			RequestParams params = new RequestParams();
			int sid = cartItem.shopId;
			int sg = cartItem.shopgoodsId;
			params.addQueryStringParameter("sid", sid + "");
			params.addQueryStringParameter("tid", "1");
			params.addQueryStringParameter("sg", sg + "");
			params.addQueryStringParameter("attr", "0");
			// Callers pass 1 to select and 0 to deselect.
			params.addQueryStringParameter("sl", sl + "");
			params.addQueryStringParameter("fahuo", "kuaidi");
			params.addQueryStringParameter("fahuoId", "0");

			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			httpUtils.send(HttpRequest.HttpMethod.POST, url_add2cart, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.i(TAG, "list_kuai.shibai");
					rl_loading.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					itemIndex++;
					if (list != null) {
						MyLog.i(TAG, "itemIndex = " + itemIndex + ",list.size() = " + list.size());
						if (itemIndex < list.size()) {
							Message message = Message.obtain();
							message.what = LOADCARTITEMLIST;
							handler_quan.sendMessage(message);
						} else if (itemIndex == list.size()) {
							loadCartData();
						}
					} else {
						loadCartData();
					}
				}
			});
			return null;
		}

	}

	/*
	 * 使用枚举保存编辑全部的状态 是编辑全部or不是编辑全部
	 */
	private enum IS_EDIT_ALL {
		is_edit_all, not_edit_all
	}

	/**
	 * Handles the three fragment-level buttons: edit-all, checkout and dismissing the alert.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_edit_all:
			// With no shops loaded, edit-all does nothing.
			if (list_all_shops == null || list_all_shops.size() == 0) {
				return;
			}
			// Only local isEdit flags and the button look change here. Nothing is sent to the
			// server.
			if (is_edit_all_state == IS_EDIT_ALL.not_edit_all) {
				is_edit_all_state = IS_EDIT_ALL.is_edit_all;
				bt_edit_all.setText("取消编辑");
				bt_edit_all.setTextColor(getResources().getColor(R.color.red));
				for (int i = 0; i < list_all_shops.size(); i++) {
					list_all_shops.get(i).isEdit = true;
				}

			} else {
				is_edit_all_state = IS_EDIT_ALL.not_edit_all;
				bt_edit_all.setText("编辑全部");
				bt_edit_all.setTextColor(getResources().getColor(R.color.darkgray));
				for (int i = 0; i < list_all_shops.size(); i++) {
					list_all_shops.get(i).isEdit = false;
				}

			}
			if (shopAdapter != null) {
				shopAdapter.notifyDataSetChanged();
			}

			break;
		// Checks run in order: an empty cart by server count, then nothing selected, then the
		// stored islogin flag, which picks the order confirm screen or login.
		case R.id.bt_cart_jiesuan:
			if (order_count == 0) {
				ToastUtils.showToast(getActivity(), "购物车是空的，去挑选商品吧", 0);
			} else {
				if (check_sum == 0) {
					ToastUtils.showToast(getActivity(), "您还没有选中的商品哦", 0);
				} else {
					if (SpUtils.getBoolean(getActivity(), "islogin", false)) {
						startActivity(new Intent(getActivity(), OrderQueren_Activity.class));
					} else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}
			}
			break;
		case R.id.bt_iknow:
			// The hide flag is stored only when the checkbox is ticked. The alert is dismissed and
			// scrolling restored either way.
			if (cb_nomore_alert.isChecked()) {
				SpUtils.putBoolean(getActivity(), "is_hide_cart_alert", true);
			}
			sc.setEnabled(true);
			sc.setFocusable(true);
			rl_cart_alert.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Row view cache kept in the view tag, so recycled shop rows skip findViewById.
	 */
	static class ViewHolder_Shop_item {
		CheckBox cb_cart_item_check;
		CheckBox cb_cart_item_edit;
		CartListView lv_cart_item_dianpu;
		TextView tv_cart_item_num;
		TextView tv_cart_item_price;
		Button tv_to_buy_more;
	}

	/**
	 * Row view cache for item rows, used the same way by GoodsBaseAdapter.
	 */
	static class ViewHolder_Good_item {
		CheckBox cb_cart_base_item_check;
		Button bt_cart_base_item_delete;
		LinearLayout ll_cart_base_item_addsub;
		ImageView iv_cart_base_item_icon;
		TextView tv_cart_base_item_name;
		TextView tv_cart_base_item_realprice;
		TextView tv_cart_base_item_number;
		RelativeLayout rl_base_item_price;
		RelativeLayout rl_base_item_good_info;
	}
}
