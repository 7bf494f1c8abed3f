/*
 * Lists shops for the saved zitidian one page at a time. onCreateView reads the saved id, name and
 * "lat,lon" text, and initView sends the first request. Each non-empty successful body is parsed
 * with Gson and handed to processData. processData appends the page to listShops_all and creates
 * or notifies the adapter that draws from that list. Stopping at the bottom of the list asks for
 * the next page, and a pull-down clears the list and reloads page 1. Picking another zitidian
 * through ShengxianListActivity rereads the preferences and also reloads page 1.
 */
package com.galsavan.classify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.GoodsInfoConditions;
import com.galsavan.cc.domain.MyListShops;
import com.galsavan.utils.Contants;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.MyRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class NearbyListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "NearbyListFragment";
	private View view;
	private RelativeLayout rl_loading;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private HttpUtils httpUtils;
	private Gson gson;
	private Button bt_look_map;
	private LinearLayout ll_empty_view;
	/**
	 * Holds the page from the latest usable response; listShops_all holds every page appended
	 * since the last reset.
	 */
	private List<MyListShops.Shop> listShops;
	private MyListViewAdapter adapter;
	public TextView tv_location;
	public ImageView iv_location;
	private String my_zitidian_id;
	private String my_zitidian_name;
	private String my_zitidian_latlon;
	/**
	 * A 1-based page number sent as "currentpage". It is reset to 1 on pull-down and on a new
	 * zitidian, raised by scroll paging, and lowered again on failure, but never below 1.
	 */
	private int shops_currentPage;
	private View layout_classify_1;
	private View layout_classify_3;
	private View layout_classify_4;
	private RelativeLayout rl_to_cart;
	private MyRefreshListView nearbylv;
	private GoodsInfoConditions goodsInfoConditions;
	/**
	 * The last parsed response; a failed request leaves it unchanged, and scroll paging goes ahead
	 * only while its status is 0.
	 */
	private MyListShops nearby_shops;
	private List<MyListShops.Shop> listShops_all;
	/**
	 * True only from a pull-down until its response arrives; while it is true, reaching the bottom
	 * loads nothing.
	 */
	private boolean isRefresh;
	/**
	 * Each loadData call that sends a request sets this to is_refreshing; the callback then resets
	 * it, hides the pull header and re-enables the list.
	 */
	private REFRESH_STATE refresh_state = REFRESH_STATE.refreshed;
	/**
	 * Filled by splitLatLon; when parsing fails they keep their previous values, which start at
	 * 0.0.
	 */
	private double lat;
	private double lon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.nearby_list, container, false);

		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration ilc = ImageLoaderConfiguration.createDefault(getActivity());
		// An empty image URI shows the launcher icon, and loaded images are cached both in memory
		// and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false).build();
		imageLoader.init(ilc);
		// The argument 1000 * 15 gives each request a timeout of 15000 ms.
		httpUtils = new HttpUtils(1000 * 15);
		gson = new Gson();

		shops_currentPage = 1;
		// These three saved values are read here and again only in onActivityResult.
		my_zitidian_id = SpUtils.getString(getActivity(), "zitidian_id", "");
		my_zitidian_name = SpUtils.getString(getActivity(), "zitidian_name", "");
		my_zitidian_latlon = SpUtils.getString(getActivity(), "zitidian_latlon", "");

		bt_look_map = (Button) view.findViewById(R.id.bt_look_map);
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		iv_location = (ImageView) view.findViewById(R.id.iv_location);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_to_cart = (RelativeLayout) view.findViewById(R.id.iv_cart);
		layout_classify_1 = (RelativeLayout) view.findViewById(R.id.rl_nearby_classify);
		layout_classify_3 = (RelativeLayout) view.findViewById(R.id.rl_nearby_time);
		layout_classify_4 = (RelativeLayout) view.findViewById(R.id.rl_nearby_select);
		nearbylv = (MyRefreshListView) view.findViewById(R.id.lv_nearby_list);
		ll_empty_view = (LinearLayout) view.findViewById(R.id.ll_empty_view);

		initView();

		return view;
	}

	private void initView() {
		// Must exist before loadData, because both callbacks and the adapter read this list.
		listShops_all = new ArrayList<MyListShops.Shop>();
		loadData();
		// Runs after the request is sent; the request uses only the id, so this order does not
		// change it.
		splitLatLon();
		layout_classify_1.setOnClickListener(this);
		layout_classify_3.setOnClickListener(this);
		layout_classify_4.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		bt_look_map.setOnClickListener(this);
		// With no saved name, the label keeps its layout text.
		if (!TextUtils.isEmpty(my_zitidian_name)) {
			tv_location.setText("自提点：" + my_zitidian_name);
		}
		rl_to_cart.setOnClickListener(this);
		nearbylv.setOnScrollListener(this);
		nearbylv.setOnItemClickListener(this);
		nearbylv.setOnListViewLoadDataListener(new MyRefreshListView.OnListViewLoadDataListener() {

			@Override
			public void onLoadNewData() {
				MyLog.i(TAG, "my_positionRefresh:" + my_zitidian_id);
				// Clearing and invalidating first empties the list on screen at once, before page
				// 1 comes back.
				listShops_all.clear();
				if (adapter != null) {
					adapter.notifyDataSetInvalidated();
				}
				isRefresh = true;
				shops_currentPage = 1;
				loadData();
			}

			// Left empty; further pages are requested from onScrollStateChanged instead.
			@Override
			public void onLoadMoreData() {
			}
		});
	}

	/**
	 * Example: "30.5,114.3" gives lat 30.5 and lon 114.3. An empty string splits to [""], so
	 * parseDouble throws and both values stay as they were. A string with no comma sets lat and
	 * then throws on index 1, so lon stays old.
	 */
	private void splitLatLon() {
		try {
			lat = Double.parseDouble(my_zitidian_latlon.split(",")[0]);
			lon = Double.parseDouble(my_zitidian_latlon.split(",")[1]);
			MyLog.i(TAG, "lat:" + lat + ", lon" + lon);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadData() {
		// With no saved id, nothing is sent and no callback runs; only the toast appears.
		if (!TextUtils.isEmpty(my_zitidian_id)) {
			refresh_state = REFRESH_STATE.is_refreshing;
			String url = "https://app.market.example/shengxian";
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("ztdId", my_zitidian_id);
			params.addQueryStringParameter("currentpage", shops_currentPage + "");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					rl_loading.setVisibility(View.GONE);
					// Steps the page back so the next bottom-reach asks for it again. Example: a
					// failed page 3 sets this to 2, and the next scroll raises it to 3 again,
					// because nearby_shops still holds the earlier status-0 response.
					if (shops_currentPage > 1) {
						shops_currentPage--;
					}
					// The list is hidden only when nothing has loaded yet; the empty view is shown
					// on every failure.
					if (listShops_all.size() == 0) {
						nearbylv.setVisibility(View.INVISIBLE);
					}
					ll_empty_view.setVisibility(View.VISIBLE);
					if (refresh_state == REFRESH_STATE.is_refreshing) {
						refresh_state = REFRESH_STATE.refreshed;
						isRefresh = false;
						nearbylv.hideHeader();
						nearbylv.setEnabled(true);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;

					rl_loading.setVisibility(View.GONE);
					// Reset before the body is examined, so an empty body also closes the pull
					// header.
					if (refresh_state == REFRESH_STATE.is_refreshing) {
						refresh_state = REFRESH_STATE.refreshed;
						isRefresh = false;
						nearbylv.hideHeader();
						nearbylv.setEnabled(true);
					}
					if (!TextUtils.isEmpty(result)) {
						MyLog.i(TAG, result);
						nearby_shops = gson.fromJson(result, MyListShops.class);
						processData(nearby_shops);
					} else {
						// An empty body shows the empty view only when no earlier page is on
						// screen.
						if (listShops_all.size() == 0) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							ll_empty_view.setVisibility(View.VISIBLE);
						}
					}
				}
			});

		} else {
			ToastUtils.showToast(getActivity(), "对不起，无法获取到自提点信息", 0);
		}
	}

	/**
	 * Handles three outcomes. Status 0 with data appends the page. A non-zero status or missing
	 * data shows the empty view, but only if nothing is loaded. Any exception, such as addAll
	 * throwing on a null linkedList, gets the same empty handling.
	 */
	protected void processData(MyListShops nearby_shops) {
		try {
			if (nearby_shops.status == 0 && nearby_shops.data != null) {
				listShops = nearby_shops.data.linkedList;

				listShops_all.addAll(listShops);

				// Example: page 1 brought 10 shops and page 2 brings none. The total is still 10,
				// so the empty view stays hidden and the adapter is only notified.
				if (listShops_all.size() != 0) {
					ll_empty_view.setVisibility(View.GONE);
					// The adapter is created and attached on the first non-empty total; after that
					// it is only notified.
					if (adapter == null) {
						adapter = new MyListViewAdapter();
						nearbylv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					ll_empty_view.setVisibility(View.VISIBLE);
				}
			} else {
				if (listShops_all.size() == 0) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					ll_empty_view.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			if (listShops_all.size() == 0) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				ll_empty_view.setVisibility(View.VISIBLE);
			}
			e.printStackTrace();
		}

	}

	/**
	 * Reads listShops_all directly, so every change to that list must be followed by a notify
	 * call, as the callers do.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		/**
		 * Overwritten on every getView call; it only ever refers to the row being bound.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return listShops_all.size();
		}

		@Override
		public Object getItem(int position) {
			return listShops_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			holder = null;
			// A recycled row reuses the holder in its tag, so the findViewById lookups run once
			// per inflated row.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.listview_shops_item, null);
				holder = new ViewHolder();
				holder.location = (TextView) view.findViewById(R.id.tv_location);
				holder.shopname = (TextView) view.findViewById(R.id.tv_shopname);
				holder.shopaddr = (TextView) view.findViewById(R.id.tv_shopaddr);
				holder.shopbrief = (TextView) view.findViewById(R.id.tv_shopbrief);
				holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.isquan = (ImageView) view.findViewById(R.id.iv_isquan);
				holder.iszheng = (ImageView) view.findViewById(R.id.iv_iszheng);
				holder.isyu = (ImageView) view.findViewById(R.id.iv_isyu);
				holder.isji = (ImageView) view.findViewById(R.id.iv_isji);
				holder.iskuai = (ImageView) view.findViewById(R.id.iv_iskuai);
				holder.isfu = (ImageView) view.findViewById(R.id.iv_isfu);
				holder.ispiao = (ImageView) view.findViewById(R.id.iv_ispiao);
				holder.isyi = (ImageView) view.findViewById(R.id.iv_isyi);
				holder.ispei = (ImageView) view.findViewById(R.id.iv_ispei);

				view.setTag(holder);
			}

			MyListShops.Shop shop = listShops_all.get(position);
			holder.location.setText("[" + shop.locationName + "]");
			holder.shopname.setText("店铺名：" + shop.shopName);
			holder.shopaddr.setText("地址：" + shop.shopAddr);
			// The brief is hidden for every shop.
			holder.shopbrief.setVisibility(View.GONE);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// The icon address is the shopIcon path appended to a fixed host prefix.
			imageLoader.displayImage("http://www.market.example" + shop.shopIcon, holder.icon, options);

			// Each badge is set both ways because a recycled row still shows the previous shop's
			// badges.
			if (shop.isQuanchengsong) {
				holder.isquan.setVisibility(View.VISIBLE);
			} else {
				holder.isquan.setVisibility(View.GONE);
			}
			if (shop.isZhengdiansong) {
				holder.iszheng.setVisibility(View.VISIBLE);
			} else {
				holder.iszheng.setVisibility(View.GONE);
			}
			if (shop.isYudingsong) {
				holder.isyu.setVisibility(View.VISIBLE);
			} else {
				holder.isyu.setVisibility(View.GONE);
			}
			if (shop.isJiajisong) {
				holder.isji.setVisibility(View.VISIBLE);
			} else {
				holder.isji.setVisibility(View.GONE);
			}
			if (shop.isKuaidi) {
				holder.iskuai.setVisibility(View.VISIBLE);
			} else {
				holder.iskuai.setVisibility(View.GONE);
			}
			if (shop.isHuodaofukuan) {
				holder.isfu.setVisibility(View.VISIBLE);
			} else {
				holder.isfu.setVisibility(View.GONE);
			}
			if (shop.isTigongfapiao) {
				holder.ispiao.setVisibility(View.VISIBLE);
			} else {
				holder.ispiao.setVisibility(View.GONE);
			}
			if (shop.isYixiaoshisongda) {
				holder.isyi.setVisibility(View.VISIBLE);
			} else {
				holder.isyi.setVisibility(View.GONE);
			}
			if (shop.isChaoshipeifu) {
				holder.ispei.setVisibility(View.VISIBLE);
			} else {
				holder.ispei.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * Caches one row's views: four texts, the icon and one image per delivery or service flag.
	 */
	static class ViewHolder {
		TextView location;
		TextView shopname;
		TextView shopaddr;
		TextView shopbrief;
		ImageView icon;
		ImageView isquan;
		ImageView iszheng;
		ImageView isyu;
		ImageView isji;
		ImageView iskuai;
		ImageView isfu;
		ImageView ispiao;
		ImageView isyi;
		ImageView ispei;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state acts; the other scroll states are ignored.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停滚屏状态
			// 当不滚动时

			MyLog.i(TAG, "view.getLastVisiblePosition():" + view.getLastVisiblePosition());
			MyLog.i(TAG, "view.getCount() - 1:" + (view.getCount() - 1));

			// This increments shops_currentPage and requests that page. The counter moves
			// only after a response with status 0.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {

				if (!isRefresh) {
					// nearby_shops is the last parsed response, so a page with a non-zero status
					// stops all further paging until a reload brings back status 0.
					if (nearby_shops != null && nearby_shops.status == 0) {
						shops_currentPage++;
						loadData();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * Clears the background of each visible child to color 0 and paints the given view white; it
	 * does nothing when the parent has no children.
	 */
	public void setback(AdapterView<?> parent, View view, int position) {
		if (parent.getChildCount() != 0) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).setBackgroundColor(0);
			}
			view.setBackgroundColor(Color.WHITE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// With no rows loaded, taps do nothing. Example: a tap at position 3 opens
			// listShops_all.get(2). Position 0 asks for index -1, which throws and ends in the
			// toast.
			if (listShops_all.size() > 0) {
				// position 0 is the list header
				MyListShops.Shop shop = listShops_all.get(position - 1);
				Intent intent = new Intent(getActivity(), ShopInfoActivity.class);
				intent.putExtra("shopId", shop.shopId);
				startActivity(intent);
			}
		} catch (Exception e) {
			ToastUtils.showToast(getActivity(), "对不起，进入店铺失败，请检查网络连接", 0);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (goodsInfoConditions != null) {
			switch (v.getId()) {
			default:
				break;
			}
		}
		switch (v.getId()) {
		// The label and the icon both open the chooser with request code 1; its result comes back
		// through onActivityResult.
		case R.id.tv_location:
		case R.id.iv_location:
			Intent intent_x = new Intent(getActivity(), ShengxianListActivity.class);
			startActivityForResult(intent_x, 1);
			break;
		case R.id.iv_cart:
			// Hides this fragment, then broadcasts the "show_cart_data" action; this class sends
			// that action but does not register for it.
			getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
			Intent intent = new Intent();
			intent.setAction("show_cart_data");
			getActivity().sendBroadcast(intent);
			break;
		case R.id.bt_look_map:
			// 获取自提点地理位置
			if (!TextUtils.isEmpty(my_zitidian_latlon)) {
				Intent i = new Intent(getActivity(), RoutePlanActivity.class);
				i.putExtra("latitude", lat);
				i.putExtra("longitude", lon);
				i.putExtra("adress", my_zitidian_name);
				i.putExtra("shopIcon", SpUtils.getString(getActivity(), "zitidian_icon", ""));
				i.putExtra("shopAddr", SpUtils.getString(getActivity(), "zitidian_addr", ""));
				startActivity(i);
			}

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with result 680 triggers the reload. The three saved values are read
		// again, so whatever set them must write preferences before returning.
		if (resultCode == Contants.RESULTCODE_NONGMAO) {
			my_zitidian_id = SpUtils.getString(getActivity(), "zitidian_id", "");
			my_zitidian_name = SpUtils.getString(getActivity(), "zitidian_name", "");
			my_zitidian_latlon = SpUtils.getString(getActivity(), "zitidian_latlon", "");
			// Parsed again so the map button uses the new zitidian.
			splitLatLon();
			MyLog.i(TAG, "my_zitidian_id:" + my_zitidian_id + ",my_zitidian_latlon:"
					+ my_zitidian_latlon);

			// Set even when the name is empty, which leaves only the prefix.
			tv_location.setText("自提点：" + my_zitidian_name);
			// The adapter is notified here so no stale rows show until the new response arrives.
			listShops_all.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// isRefresh is left as it is, so a pull-down still pending keeps holding back scroll
			// paging.
			shops_currentPage = 1;
			loadData();
		}
	}

	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * loadData sets is_refreshing when it sends a request, and either callback sets refreshed
	 * again.
	 */
	private enum REFRESH_STATE {
		is_refreshing, refreshed;
	}

}
