/*
 * Shows a shop's goods as a paged grid that is fetched by POST, with sort tabs and a three-level
 * category popup that change the query. onCreate sets up the image loader, HTTP client and Gson,
 * and initView then reads the intent extras, starts the first loadData and parses any shop-home
 * JSON it was given into the category tree. loadData posts the page, category, name and sort flag;
 * its callback drops replies from superseded requests and passes the body to processData, which
 * appends to goods_all and sets the footer text. Sort clicks clear the list, reset to page one and
 * reload, and a filter click does the same reset before opening the popup, whose last-level picks
 * trigger the reload. Lifting a finger at the bottom of the scroll view asks for the next page.
 */
package com.galsavan.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.MyListGoods.Good;
import com.galsavan.cc.domain.ShopHome;
import com.galsavan.cc.domain.ShopHome.Cat;
import com.galsavan.cc.domain.ShopHomeCatGoods;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.MyLog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击店铺分类进入 商品列表界面
 */
public class ShopCatGoodsActivity extends Activity implements OnClickListener,
		OnTouchListener, OnItemClickListener {
	protected static final String TAG = "ShopCatGoodsActivity";
	private ScrollView scrollview;
	private GridView gridview;
	private HttpUtils httpUtils;
	private ShopHomeCatGoods shopHomeCatGoods;
	private Gson gson;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView tv_title;
	private MyGridAdapter adapter;
	/**
	 * One-based page number sent to the server; onTouch raises it before loading, and a failed
	 * later page lowers it again.
	 */
	private int currentPage;
	/**
	 * Goods collected across all loaded pages; it backs MyGridAdapter and onItemClick, and sort or
	 * filter clicks empty it before a fresh query.
	 */
	private List<Good> goods_all;
	/**
	 * onClick leaves at most one of these three flags true; loadData sends only the first true
	 * one, checked in the order zonghe, xiaoliang, price.
	 */
	private boolean xiaoliang;
	private boolean zonghe;
	private boolean price;
	/**
	 * Stays -1 until the price tab is clicked, then alternates between 1 and 2 on each price
	 * click; it is sent only together with price.
	 */
	private int state = -1;
	private int shopId;
	private TextView textView_zonghe;
	private TextView textView_xiaoliang;
	private TextView tv_sort_price;
	private LinearLayout ll_all;
	private ImageView iv_arrow_xiaoliang;
	private ImageView iv_sort_price;
	private String shop_home_result;
	private String shopGoodsName;
	/**
	 * -1 means no category filter, and loadData then leaves the parameter out; a pick in the third
	 * popup column replaces it.
	 */
	private int catId;
	private int level_1_position; // 一级分类位置
	/**
	 * Category tree levels: b holds the children of the chosen a entry, and c holds the children
	 * of the chosen b entry.
	 */
	private List<Cat> catLinkedList_a;
	private List<Cat> catLinkedList_b,catLinkedList_c;
	private PopupWindow popupWindow_1;
	/**
	 * Display names for the three popup columns, kept index-parallel to catLinkedList_a, _b and _c
	 * so a clicked position can be looked up in both.
	 */
	private ArrayList<String> class0;
	private ArrayList<String> class1;
	private ArrayList<String> class2;
	private ListView listview_a;
	private ListView listview_b;
	private ListView listview_c;
	private View popwindowView_1;
	/**
	 * Set to isloding while a request is in flight, so onTouch will not start a second page load.
	 */
	private LOAD_STATE load_state = LOAD_STATE.loaded;
	private TextView tv_look_more;
	private View view_line_zonghe;
	private View view_line_xiaoliang;
	private View view_line_price;
	private View view_line_filter;
	private ImageView iv_filter;
	private TextView tv_filter;
	/**
	 * Each loadData increments this; a callback whose captured number no longer matches belongs to
	 * an older query and is ignored.
	 */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopinfo_catgoods);
		imageLoader = ImageLoader.getInstance();
		// 图片显示参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(false)// default
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Configures the process-wide ImageLoader singleton with three loader threads, a
		// weak-reference memory cache and a 50 MB disk cache.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(
				this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		imageLoader.init(ilc);
		httpUtils = new HttpUtils();
		gson = new Gson();
		
		// Paging starts at 1; the failure texts in processData and onFailure treat page 1 as the
		// first request of a query.
		currentPage = 1;
		goods_all = new ArrayList<Good>();

		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_good_type);
		tv_look_more = (TextView) findViewById(R.id.tv_look_more);

		RelativeLayout rl_shop_back = (RelativeLayout) findViewById(R.id.rl_shop_back);
		RelativeLayout rl_zonghe_sort = (RelativeLayout) findViewById(R.id.rl_zonghe_sort);
		RelativeLayout rl_xiaoliang_sort = (RelativeLayout) findViewById(R.id.rl_xiaoliang_sort);
		RelativeLayout rl_price_sort = (RelativeLayout) findViewById(R.id.rl_price_sort);
		RelativeLayout rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		gridview = (GridView) findViewById(R.id.gridview_shop_goods);
		textView_zonghe = (TextView) findViewById(R.id.textView_zonghe);
		textView_xiaoliang = (TextView) findViewById(R.id.textView_xiaoliang);
		tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		view_line_zonghe = findViewById(R.id.view_line_zonghe);
		view_line_xiaoliang = findViewById(R.id.view_line_xiaoliang);
		view_line_price = findViewById(R.id.view_line_price);
		view_line_filter = findViewById(R.id.view_line_filter);
		iv_arrow_xiaoliang = (ImageView) findViewById(R.id.iv_arrow_xiaoliang);
		iv_sort_price = (ImageView) findViewById(R.id.iv_sort_price);
		iv_filter = (ImageView) findViewById(R.id.iv_filter);

		popwindowView_1 = View.inflate(this, R.layout.classify_menu_class, null);
		listview_a = (ListView) popwindowView_1.findViewById(R.id.listview_a);
		listview_b = (ListView) popwindowView_1.findViewById(R.id.listview_b);
		listview_c = (ListView) popwindowView_1.findViewById(R.id.listview_c);

		// 组合商品  分类商品 搜索商品
		String type_name = getIntent().getStringExtra("type_name");

		// 不同传入id
		shopId = getIntent().getIntExtra("shopId", 0);
		// A missing extra yields -1, so the first request has no category filter.
		catId = getIntent().getIntExtra("catId", -1);
		level_1_position = getIntent().getIntExtra("level_1_position", 0);
		shopGoodsName = getIntent().getStringExtra("shopGoodsName");
		
		shop_home_result = getIntent().getStringExtra("shop_home_result");

		class0 = new ArrayList<String>();
		class1 = new ArrayList<String>();
		class2 = new ArrayList<String>();
		// 设置标题
		if (!TextUtils.isEmpty(type_name)) {
			tv_title.setText(type_name);
		} else if (!TextUtils.isEmpty(shopGoodsName)) {
			tv_title.setText(shopGoodsName);
		}

		loadData();
		// Without this JSON, catLinkedList_a stays null and a filter click returns before the
		// popup is shown.
		if(!TextUtils.isEmpty(shop_home_result)) processShopHomeData();
		
		rl_shop_back.setOnClickListener(this);
		rl_zonghe_sort.setOnClickListener(this);
		rl_xiaoliang_sort.setOnClickListener(this);
		rl_price_sort.setOnClickListener(this);
		rl_filter.setOnClickListener(this);
		scrollview.setOnTouchListener(this);
		gridview.setOnItemClickListener(this);

	}
	

	/**
	 * 解析   从店铺主页传入的 数据
	 */
	private void processShopHomeData() {
		try {
			ShopHome shopHomeInfo = gson.fromJson(shop_home_result,ShopHome.class);
			if(shopHomeInfo != null) catLinkedList_a = shopHomeInfo.data.catLinkedList;
			// The floors skip empty categories, so the first-level position is that of catId in
			// the category tree.
			for (int i = 0; i < catLinkedList_a.size(); i++) {
				// Every match overwrites the index, so the last matching category wins; if none
				// matches, the intent's level_1_position is kept.
				if (catLinkedList_a.get(i).shopGoodsCatId == catId) {
					level_1_position = i;
				}
			}
		} catch (Exception e) {
			// Parse errors are only logged, which leaves the category tree null or unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * 获取联网数据
	 */
	private void loadData() {
		tv_look_more.setText("正在加载...");
		// The footer text and load_state mark the request as pending until a callback runs.
		load_state = LOAD_STATE.isloding;
		String url = "https://app.mall.example/catgood/list";
		RequestParams params = new RequestParams();

		// The id is sent after arithmetic, not as received; for example shopId 5 gives 5*3+1888 =
		// 1903, sent as "1903".
		params.addBodyParameter("shopId", shopId*3+1888 + "");
		params.addBodyParameter("currentPage", currentPage + "");

		if (catId != -1) {
			params.addBodyParameter("catId", catId + "");
		} 
		if (shopGoodsName != null) {
			params.addBodyParameter("shopGoodsName", shopGoodsName);
		}
		
		// Only one sort parameter is sent; for example a second price click sends price=true and
		// state=2 with no zonghe or xiaoliang.
		if (zonghe) {
			params.addBodyParameter("zonghe", zonghe + "");
		} else if (xiaoliang) {
			params.addBodyParameter("xiaoliang", xiaoliang + "");
		} else if (price){
			params.addBodyParameter("price", price + "");
			params.addBodyParameter("state", state + "");
		} 

		// The captured number ties this callback to this request, e.g. if a sort click starts
		// request 3 while request 2 is pending, request 2's reply sees requestSeq 3 and returns.
		final int requestNo = ++requestSeq;
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(
							HttpException error,
							String msg) {
						if (requestNo != requestSeq) return;
						load_state = LOAD_STATE.loaded;
						// A first-page failure shows the query-failure text; on a later page the
						// number is stepped back so it matches the pages actually held in
						// goods_all.
						if (currentPage == 1) {
							tv_look_more.setText("店铺信息查询条件获取失败");
						} else {
							tv_look_more.setText("已加载所有商品");
							currentPage--;
						}
						gridview.setVisibility(View.VISIBLE);
						// The adapter exists only after some response reached processData, so it
						// may still be null here.
						if (adapter != null) adapter.notifyDataSetChanged();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (requestNo != requestSeq) return;
						load_state = LOAD_STATE.loaded;
						// Sort and filter picks hide the grid before loading, so it is shown again
						// whenever the current request answers.
						gridview.setVisibility(View.VISIBLE);
						String result = responseInfo.result;
						MyLog.i(TAG, result);
						processData(result);
					}
				});

	}

	protected void processData(String result) {

		try {
			// A malformed body throws here and lands in the catch, which sets the footer by page
			// number.
			shopHomeCatGoods = gson.fromJson(result, ShopHomeCatGoods.class);
			int pageCount = 0;
			if (shopHomeCatGoods != null) {
				if (shopHomeCatGoods.data != null) {
					List<Good> goods = shopHomeCatGoods.data.linkedList;
					// Replies are appended, never replaced; a new query relies on the click
					// handlers having emptied goods_all first.
					goods_all.addAll(goods);
					pageCount = goods.size();
				}
				// Status 0 means data may continue, 2 means nothing matched, and -1 means the
				// query failed; any other status leaves the loading text set by loadData.
				if (shopHomeCatGoods.status == 0) { // 判断是否有数据,有数据继续加载
					// pageCount holds only this response, so a short or empty page after earlier
					// pages ends the list.
					if (goods_all.size() != 0
							&& pageCount < 10) { // 加载完所有
						tv_look_more.setText("已加载所有商品");
					} else if (goods_all.size() == 0) { // 没有数据
						tv_look_more.setText("没有更多数据");

					} else {
						tv_look_more.setText("继续上拉或点击加载更多");
					}
					// 筛选条件查询不到数据
				} else if (shopHomeCatGoods.status == 2) {

					if (goods_all.size() == 0) {
						tv_look_more.setText("没有找到符合条件的商品");
					} else {
						tv_look_more.setText("已加载所有商品");
					}

				} else if (shopHomeCatGoods.status == -1) {
					if (currentPage == 1) {
						tv_look_more.setText("店铺信息查询条件获取失败");
					} else {
						tv_look_more.setText("已加载所有商品");
					}
				}
			}

		} catch (Exception e) {
			// 第一页就没有拿到数据
			if (currentPage == 1) {
				tv_look_more.setText("店铺信息查询条件获取失败");
			} else {
				tv_look_more.setText("已加载所有商品");
			}

			e.printStackTrace();
		} finally {
			// This runs even after a parse error, so the grid is built on the first reply and
			// refreshed on every later one to match goods_all.
			if (adapter == null) {
				adapter = new MyGridAdapter();
				gridview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Guards paging in onTouch: isloding while a request is pending, loaded once either callback
	 * has run.
	 */
	private enum LOAD_STATE {
		loaded, isloding
	}

	/**
	 * Draws goods_all directly, so emptying that list and notifying clears the grid.
	 */
	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods_all.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Good good = goods_all.get(position);
			View view;
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag, which avoids repeating the
			// findViewById lookups.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(ShopCatGoodsActivity.this,
						R.layout.shopcatgoods_gridview_item, null);
				holder = new ViewHolder();

				holder.gridview_item_image = (ImageView) view
						.findViewById(R.id.gridview_item_image);
				holder.gridview_item_goodsname = (TextView) view
						.findViewById(R.id.tv_good_name);
				holder.tv_realPrice = (TextView) view
						.findViewById(R.id.tv_realPrice);
				holder.tv_originalPrice = (TextView) view
						.findViewById(R.id.tv_originalPrice);
				holder.tv_totalSaled = (TextView) view
						.findViewById(R.id.tv_totalSaled);

				view.setTag(holder);
			}
			if (good != null) {
				holder.gridview_item_image.setScaleType(ScaleType.FIT_XY);
				// picPath is appended to a fixed host; the options show the launcher icon for an
				// empty URI and cache images in memory and on disk.
				imageLoader.displayImage("http://www.mall.example" + good.picPath,
						holder.gridview_item_image, options);
				holder.gridview_item_goodsname.setText(good.shopGoodsName);
				holder.tv_realPrice.setText("￥" + good.realPrice);
				holder.tv_originalPrice.setText("￥" + good.originalPrice);
				holder.tv_totalSaled.setText(good.totalSaled + "人已买");
			}
			return view;
		}
	}

	/**
	 * Holds the five views of one grid cell, attached to the cell as its tag.
	 */
	static class ViewHolder {
		ImageView gridview_item_image;
		TextView gridview_item_goodsname;
		TextView tv_realPrice;
		TextView tv_originalPrice;
		TextView tv_totalSaled;
	}

	/**
	 * Holds the check icon and label of one popup row.
	 */
	static class ViewHolder_Pop {
		ImageView iv_check;
		TextView tv_item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_shop_back:
			finish();
			break;
		// Resets the list and all sort flags and highlights the filter tab, but sends no request;
		// the reload happens only when a third-column category is picked.
		case R.id.rl_filter:
			// Removing the list from itself empties it.
			goods_all.removeAll(goods_all);
			if (adapter != null) adapter.notifyDataSetChanged();
			textView_xiaoliang.setTextColor(Color.DKGRAY);
			textView_zonghe.setTextColor(Color.DKGRAY);
			tv_sort_price.setTextColor(Color.DKGRAY);
			view_line_xiaoliang.setVisibility(View.INVISIBLE);
			view_line_zonghe.setVisibility(View.INVISIBLE);
			view_line_price.setVisibility(View.INVISIBLE);
			
			iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_01);
			iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_02);
			tv_filter.setTextColor(Color.RED);// 选中变红
			iv_filter.setBackgroundResource(R.drawable.icon_filter_selected);
			view_line_filter.setVisibility(View.VISIBLE);
			xiaoliang = false;
			zonghe = false;
			price = false;
			state = -1;
			
			currentPage = 1;
			// Without a parsed category tree the grid stays empty and no popup appears.
			if(catLinkedList_a==null || catLinkedList_a.size()==0) return ;
			showPopWindow_filter(v);
			break;

		// Each sort tab clears the list, highlights itself, clears the other flags and price
		// state, returns to page 1, hides the grid until the reply and reloads.
		case R.id.rl_zonghe_sort:
			goods_all.removeAll(goods_all);
			textView_zonghe.setTextColor(Color.RED);
			textView_xiaoliang.setTextColor(Color.DKGRAY);
			tv_sort_price.setTextColor(Color.DKGRAY);
			view_line_zonghe.setVisibility(View.VISIBLE);
			view_line_xiaoliang.setVisibility(View.INVISIBLE);
			view_line_price.setVisibility(View.INVISIBLE);
			
			iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_01);
			iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_02);
			tv_filter.setTextColor(Color.DKGRAY);
			iv_filter.setBackgroundResource(R.drawable.icon_filter_normal);
			view_line_filter.setVisibility(View.GONE);
			
			zonghe = true;
			xiaoliang = false;
			price = false;
			state = -1;
			currentPage = 1;
			gridview.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.rl_xiaoliang_sort:
			goods_all.removeAll(goods_all);
			textView_xiaoliang.setTextColor(Color.RED);
			textView_zonghe.setTextColor(Color.DKGRAY);
			tv_sort_price.setTextColor(Color.DKGRAY);
			view_line_xiaoliang.setVisibility(View.VISIBLE);
			view_line_zonghe.setVisibility(View.INVISIBLE);
			view_line_price.setVisibility(View.INVISIBLE);
			
			iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_01);
			iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_01);
			tv_filter.setTextColor(Color.DKGRAY);
			iv_filter.setBackgroundResource(R.drawable.icon_filter_normal);
			view_line_filter.setVisibility(View.GONE);
			xiaoliang = true;
			zonghe = false;
			price = false;
			state = -1;
			currentPage = 1;
			gridview.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.rl_price_sort:
			goods_all.removeAll(goods_all);
			tv_sort_price.setTextColor(Color.RED);
			textView_zonghe.setTextColor(Color.DKGRAY);
			textView_xiaoliang.setTextColor(Color.DKGRAY);
			view_line_price.setVisibility(View.VISIBLE);
			view_line_zonghe.setVisibility(View.INVISIBLE);
			view_line_xiaoliang.setVisibility(View.INVISIBLE);
			
			iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_02);
			tv_filter.setTextColor(Color.DKGRAY);
			iv_filter.setBackgroundResource(R.drawable.icon_filter_normal);
			view_line_filter.setVisibility(View.GONE);
			price = true;
			xiaoliang = false;
			zonghe = false;
			// Successive price clicks give -1 → 1 → 2 → 1; any other tab resets state to -1, so
			// price restarts at 1.
			if(state == -1){
				state = 1;
				iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_03);
			}else if(state == 1){
				state = 2;
				iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_02);
			}else if(state == 2){
				state = 1;
				iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_03);
			}
			currentPage = 1;
			gridview.setVisibility(View.GONE);
			loadData();
			break;

		default:
			break;
		}

	}

	// 滑动到底部 加载更多
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下
			scrollview.getScrollY();
			break;
		case MotionEvent.ACTION_UP:
			// 抬起
			int mLastY = scrollview.getScrollY();
			// The bottom is reached when scrollY equals content height minus viewport, e.g. ll_all
			// 2400 px and scrollview 1600 px gives 800; it is checked only on finger lift and when
			// no load is pending.
			if (mLastY == (ll_all.getHeight() - scrollview.getHeight())	&& load_state != LOAD_STATE.isloding) {

				currentPage++;
				// A next page is requested only if the last reply had status 0; otherwise the
				// footer just reports that everything is loaded.
				if (shopHomeCatGoods != null && shopHomeCatGoods.status == 0) {
					loadData();// 加载下一页
				} else {
					tv_look_more.setText("已加载所有商品");
				}
			}
			break;
		}
		// Returning false lets the ScrollView still handle the touch and scroll.
		return false;
	}

	/**
	 * position indexes the currently visible child rows, not the adapter's item positions.
	 */
	public void setback(AdapterView<?> parent, int position) {
		int count = parent.getChildCount();
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			parent.getChildAt(position).setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(ShopCatGoodsActivity.this,GoodsInfoActivity.class);
		intent.putExtra("goodsid", goods_all.get(position).shopGoodId);
		startActivity(intent);
	}

	/**
	 * Fills column a with the whole tree, column b with the children of level_1_position and
	 * column c with the children of b's first entry. A pick in a rebuilds b and c, a pick in b
	 * rebuilds c, and a pick in c sets catId and the title, reloads and closes the popup.
	 */
	public void showPopWindow_filter(View v) {
		if (class0.size() != 0) {
			class0.removeAll(class0);
		}

		if (class1.size() != 0) {
			class1.removeAll(class1);
		}
		if (class2.size() != 0) {
			class2.removeAll(class2);
		}
		// The popup is built lazily and reused; dismissing it through the touch handler nulls it,
		// so the next filter click rebuilds it.
		if (popupWindow_1 == null) {
			popupWindow_1 = new PopupWindow(
					popwindowView_1, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		}
		popupWindow_1.showAsDropDown(v);
		
		if(catLinkedList_a == null) return ;
		try {
			// An out-of-range level_1_position or an empty second level throws into the catch
			// below, skipping the adapters and listeners.
			catLinkedList_b = catLinkedList_a.get(level_1_position).afShopGoodsCategories;
			catLinkedList_c = catLinkedList_b.get(0).afShopGoodsCategories;
			for (int i = 0; i < catLinkedList_a.size(); i++) {
				class0.add(i, catLinkedList_a.get(i).categoryName);
			}
			List<Cat> c_1 = catLinkedList_a.get(level_1_position).afShopGoodsCategories;
			for (int i = 0; i < c_1.size(); i++) {
				class1.add(i, c_1.get(i).categoryName);
			}
			List<Cat> c_2 = c_1.get(0).afShopGoodsCategories;
			for (int i = 0; i < c_2.size(); i++) {
				class2.add(i, c_2.get(i).categoryName);
			}
			// The check mark starts on the chosen first-level entry and on the first entries of
			// columns b and c.
			listview_a.setAdapter(new popAdapter(class0, level_1_position));
			listview_b.setAdapter(new popAdapter(class1, 0));
			listview_c.setAdapter(new popAdapter(class2, 0));

			listview_a.setSelection(1);
			if(class0.size() == 0) {
				popupWindow_1.dismiss();
				popupWindow_1 = null;
				return ;
			}
			
				listview_b.setVisibility(View.VISIBLE);	listview_c.setVisibility(View.VISIBLE);
			// goods_all and currentPage were reset by the filter click that opened the popup, so
			// this reload starts a fresh list.
			if (catLinkedList_c != null) {
				listview_c.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						setback(parent, view, position);
						listview_c.setAdapter(new popAdapter(class2, position));
						tv_title.setText(class2.get(position));
						// The clicked index reads catLinkedList_c because class2 was built from it
						// in the same order.
						catId = catLinkedList_c.get(position).shopGoodsCatId;
						gridview.setVisibility(View.GONE);
						loadData();
						popupWindow_1.dismiss();
					}
				});

			}
			
			
			if (catLinkedList_b != null) {
				listview_b.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (class2.size() != 0) {
							class2.removeAll(class2);
						}
						setback(parent, view, position);
						listview_b
								.setAdapter(new popAdapter(class1, position));
						// Picking a second-level entry swaps in its children as column c, then
						// re-binds c so its picks read this new list.
						catLinkedList_c = catLinkedList_b.get(position).afShopGoodsCategories; 
						for (int i = 0; i < catLinkedList_c.size(); i++) {
							class2.add(i, catLinkedList_c.get(i).categoryName);
						}
						listview_c.setAdapter(new popAdapter(class2, 0));

						listview_c
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										setback(parent, view, position);
										listview_c.setAdapter(new popAdapter(
												class2, position));

										tv_title.setText(class2.get(position));
										catId = catLinkedList_c
												.get(position).shopGoodsCatId;
										gridview.setVisibility(View.GONE);
										loadData();
										popupWindow_1.dismiss();
				
									}
								});
					}
				});

			}

			listview_a.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (class1.size() != 0) {
						class1.removeAll(class1);
					}
					setback(parent, view, position);
					listview_a.setAdapter(new popAdapter(class0, position));
					// Picking a first-level entry rebuilds column b from its children and column c
					// from the first child, and column c is empty when there is no child.
					catLinkedList_b = catLinkedList_a.get(position).afShopGoodsCategories;
					
					for (int i = 0; i < catLinkedList_b.size(); i++) {
						class1.add(i, catLinkedList_b.get(i).categoryName);
					}

					// 确定二级后，class2列表确定;关于class2点击后记录 获得 catId
					catLinkedList_c = catLinkedList_b.size() > 0 ? catLinkedList_b.get(0).afShopGoodsCategories : new ArrayList<Cat>();
					class2.removeAll(class2);
					for (int i = 0; i < catLinkedList_c.size(); i++) {
						class2.add(i, catLinkedList_c.get(i).categoryName);
					}

					listview_b.setAdapter(new popAdapter(class1, 0));
					listview_c.setAdapter(new popAdapter(class2, 0));

					// The handlers are registered again so they work with the lists just rebuilt
					// for the new first-level entry.
					listview_b.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (class2.size() != 0) {
								class2.removeAll(class2);
							}
							setback(parent, view, position);
							listview_b.setAdapter(new popAdapter(class1,
									position));
							catLinkedList_c = catLinkedList_b.get(position).afShopGoodsCategories;
							for (int i = 0; i < catLinkedList_c.size(); i++) {
								class2.add(i, catLinkedList_c.get(i).categoryName);
							}
							listview_c.setAdapter(new popAdapter(class2, 0));

							listview_c
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											setback(parent, view, position);
											listview_c
													.setAdapter(new popAdapter(
															class2, position));

											tv_title.setText(class2
													.get(position));
											catId = catLinkedList_c.get(position).shopGoodsCatId;
											gridview.setVisibility(View.GONE);
											loadData();
											popupWindow_1.dismiss();

										}
									});

						}
					});

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (popwindowView_1 != null) {
			// A touch on the popup's root view dismisses it and drops the reference; returning
			// false lets the touch continue to other handlers.
			popwindowView_1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow_1 != null && popupWindow_1.isShowing()) {
						popupWindow_1.dismiss();
						popupWindow_1 = null;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Highlights the clicked row view itself instead of looking it up by index among the children.
	 */
	public void setback(AdapterView<?> parent, View view, int position) {
		if (parent.getChildCount() != 0) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			view.setBackgroundColor(Color.WHITE);
		}
	}
	
	
	/**
	 * Shows one of class0, class1 or class2 and draws a check at parent_position; the constructor
	 * stores the list reference, so later changes to those lists show on the next redraw.
	 */
	public class popAdapter extends BaseAdapter {
		private List<String> list;
		private int parent_position;
		
		public popAdapter(List<String> list, int parent_position) {
			super();
			this.list = list;
			this.parent_position = parent_position;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder_Pop holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder_Pop) view.getTag();
			} else {
				view = View.inflate(ShopCatGoodsActivity.this,R.layout.listview_shop_menu, null);
				holder = new ViewHolder_Pop();
				holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
				holder.tv_item = (TextView) view.findViewById(R.id.tv_item);
				view.setTag(holder);
			}
			
			// parent_position is the index of the chosen row in this same list, and only that row
			// shows the check icon.
			if(parent_position == position){
				holder.iv_check.setVisibility(View.VISIBLE);
			}else{
				holder.iv_check.setVisibility(View.INVISIBLE);
			}
			holder.tv_item.setText(list.get(position));
			return view;
		}
	}

}
