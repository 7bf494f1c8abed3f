/*
 * Shows one shop's storefront, with three tabs (home floors, all goods, pre-order goods) and two
 * auto-rotating ad pagers. initView reads the shop id from the launching intent and starts two
 * HTTP requests: loadData for the shop home and loadYudingGoods for the first pre-order page.
 * processData parses the home response, starts the first all-goods page through loadCatData and
 * builds the floor lists that MyAdapter renders. processGoodsData and processYudingGoods append
 * each returned page to goods_all and yudingGoods_list, which the grid adapters read live. Further
 * pages load from onTouch when a finger lifts with the ScrollView at its bottom; sort buttons
 * clear the list and reload page 1, and the filter opens a category popup that launches
 * ShopCatGoodsActivity. One Handler posts SwitchTask every 3 seconds from the moment ads are bound
 * until onPause.
 */
package com.galsavan.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.GoodsInfo;
import com.galsavan.cc.domain.GoodsInfo.Details;
import com.galsavan.cc.domain.MyListGoods;
import com.galsavan.cc.domain.MyListShops;
import com.galsavan.cc.domain.ShopHome;
import com.galsavan.cc.domain.ShopHome.ShopGoodsCategory;
import com.galsavan.cc.domain.ShopHomeCatGoods;
import com.galsavan.cc.domain.YudingGoodsInfo;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.home.MyGridView;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.Time2String;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header, tabs, sort bar and hot-goods images, as the item
 * listener for the all-goods grid, and as the touch listener on the ScrollView that drives paging.
 */
public class ShopInfoActivity extends Activity implements OnClickListener,OnItemClickListener,OnTouchListener {

	private String TAG = "ShopInfoActivity";
	private Gson gson;
	private ShopHome shopHomeInfo;
	/**
	 * Whether the user follows this shop; onClick reads it to choose between the add and delete
	 * requests.
	 */
	private static enum SHOUCANG_STATE{shoucang,no_shoucang}
	/**
	 * Starts as not followed; processData sets it from isfavshop, and operateShoucang flips it
	 * only after the server answers status 0.
	 */
	private SHOUCANG_STATE shoucang_state = SHOUCANG_STATE.no_shoucang;
	private RelativeLayout rl_search;
	private ImageView iv_shop_icon_normal;
	private ImageView iv_shop_shoucang_normal;
	private TextView tv_shop_shoucang_normal;
	private RelativeLayout rl_shop_back;
	private HttpUtils httpUtils;
	private ImageLoader imageLoader;
	private EditText et_search_name;
	private RelativeLayout rl_all_goods,rl_cart;
	private RelativeLayout rl_top_lunboAds,rl_lunboAds;
	private RelativeLayout rl_retui_2,rl_retui_3,rl_retui_4,rl_retui_5;
	private ImageView iv_retui_2,iv_retui_3,iv_retui_4,iv_retui_5;
	private RelativeLayout rl_pb;
	private RelativeLayout rl_yuding;
	private LinearLayout ll_diandian_topAds;
	private LinearLayout ll_parent;
	private LinearLayout ll_empty;
	private LinearLayout ll_shop_shoucang_normal;
	private LinearLayout ll_shop_info_normal;
	private TextView tv_shop_name_normal;
	private TextView tv_shop_gonggao_normal;
	private MyGridView gridview_shop_goods;
	private TextView tv_retui_2;
	private TextView tv_retui_3;
	private TextView tv_retui_4;
	private TextView tv_retui_5;
	private TextView tv_look_more;
	private TextView tv_yu_look_more;
	private TextView textView_xiaoliang;
	private TextView textView_zonghe;
	private ImageView iv_sort_price;
	private ImageView iv_filter;
	private TextView tv_sort_price;
	private TextView tv_filter;
	private List<MyListGoods.Good> goods_all;
	private List<GoodsInfo.Details> yudingGoods_list;
	private DisplayImageOptions options;
	private MyGridAdapter grid_adapter;
	private MyYuDingGridAdapter adapter_yuding;
	private List<GoodsInfo.Details> hotGoodsList;
	private TextView tv_shop_support;
	private int shopType;
	private MyAdapter adapter_floor;
	private ShopHomeCatGoods shopHomeCatGoods;
	private RelativeLayout rl_xiaoliang_sort,rl_zonghe_sort,rl_filter,rl_price_sort;
	private View popwindowView_1,popwindowView_3;
	private ListView listview_a,listview_b,listview_c,listview_time;
	/**
	 * Names shown in the three filter columns; they are cleared and refilled in place, because
	 * each popAdapter keeps a reference to the same list object.
	 */
	private ArrayList<String> class0;
	private ArrayList<String> class1;
	private ArrayList<String> class2;
	/**
	 * Sort mode for loadCatData, which tests zonghe, then xiaoliang, then price, and sends only
	 * the first one that is true. Each sort click sets exactly one of them; the filter click
	 * clears all three, so later pages carry no sort field.
	 */
	private boolean xiaoliang,zonghe = true,price;
	private static enum LOAD_STATE{loaded,isloding}
	/**
	 * Guards all-goods paging: onTouch asks for the next page only while this is loaded.
	 */
	private LOAD_STATE load_state = LOAD_STATE.loaded;
	/**
	 * Numbers each loadCatData request. A callback whose captured number no longer matches is
	 * ignored, so after quick sort taps only the newest response changes goods_all and load_state.
	 */
	private int requestSeq;
	private static enum LOAD_YUDING_STATE{loaded,isloding}
	private LOAD_YUDING_STATE load_yuding_state = LOAD_YUDING_STATE.loaded;
	/**
	 * Price order sent with the price sort: -1 before any price tap, then 1 and 2 alternate on
	 * repeated taps. The other sort clicks and the filter click reset it to -1.
	 */
	private int state  = -1;
	private ViewGroup vg_diandian;
	private ViewGroup vg_diandian_static;
	/**
	 * Ad page views indexed by pager position, so destroyItem can remove the view it created; the
	 * array is sized in processShopAds before the adapter is attached.
	 */
	private ImageView[] mImageViews;
	private ImageView[] static_mImageViews;
	/**
	 * True between onCreate or onResume and onPause; loadData's failure toast appears only while
	 * it is true.
	 */
	private boolean isThisActivity;
	private PopupWindow dayang_pop;
	private TextView tv_look_other;
	private PopupWindow popupWindow_1;
	private PopupWindow popupWindow;
	private View dayang_popView;
	private PopupWindow popupWindow_3;
	private PopupWindow popupWindow_nongmao;
	private ArrayList<String> goodsLinkedList;
	private ArrayList<Integer> catIdList;
	/**
	 * Three-level category tree backing the filter popup: a is the top level, and b and c hold the
	 * children of the current selection at levels a and b.
	 */
	private List<ShopHome.Cat> catLinkedList_a;
	private List<ShopHome.Cat> catLinkedList_b;
	private List<ShopHome.Cat> catLinkedList_c;
	/**
	 * Floors kept from the home response, limited to those with a non-empty goodsList; MyAdapter
	 * reads it for its count and its "nF" labels.
	 */
	private List<ShopHome.ShopGoodsCategory> floorGoodsLinkedList;
	/**
	 * Goods of each floor; index i here matches index i of goodsLinkedList and catIdList, since
	 * processData fills all three in one loop.
	 */
	private List<List<Details>> catGoodList;
	private MyGridView gridview_yuding;
	private CartListView lv_shop_home;
	private RelativeLayout rl_home;
	private LinearLayout ll_home;
	private ScrollView scrollview;
	private static enum CURRENT_STATE{home,all_goods,yuding_goods}
	/**
	 * Current tab; onTouch uses it to pick which list to page, and processYudingGoods hides the
	 * empty view only when the tab is not home.
	 */
	private CURRENT_STATE current_state = CURRENT_STATE.home;
	private int color_Gray;
	private int color_Red;
	/**
	 * One-based page of the all-goods list. Sort clicks reset it to 1, onTouch raises it, and a
	 * failed request lowers it again so the next pull asks for the same page.
	 */
	private int currentPage;
	/**
	 * Read from the launching intent and 0 when the extra is missing; it is sent as is for
	 * pre-order goods and favorites, but transformed for the home and all-goods requests.
	 */
	private int shopId;
	private LinearLayout ll_look_more;
	private LinearLayout ll_yu_look_more;
	/**
	 * Page of pre-order goods; onTouch raises it only when the footer shows the load-more text.
	 */
	private int currentPage_yuding = 1;
	private LinearLayout ll_hotgoods;
	private LinearLayout ll_all_goods;
	private LinearLayout ll_yuding;
	private TextView textView_all_goods;
	private TextView textView_yuding;
	private TextView textView_home;
	private View view_line_yuding;
	private View view_line_all_goods;
	private View view_line_home;
	private View view_line_zonghe;
	private View view_line_xiaoliang;
	private View view_line_price;
	private View view_line_filter;
	private Intent intent_toShopDetail;
	/**
	 * Dot size and side margin for the ad indicators, computed in initView from 15 and 5 through
	 * SystemUtils.
	 */
	private int pointWidth;
	private int pointMargin;
	private ViewPager vp_shop;
	private ViewPager vp_shop_topAds;
	private popAdapter popAdapter_0;
	private popAdapter popAdapter_1;
	private popAdapter popAdapter_2;
	private List<ShopHome.ShopHomeLunboAds> shopTopAdLinkedList;
	private List<ShopHome.ShopHomeLunboAds> shopStaticAdLinkedList;
	private ImageView iv_arrow_xiaoliang;
	/**
	 * Raw shop home JSON, null until loadData succeeds. Search, shop detail and the category
	 * screens receive it, and it gates those actions.
	 */
	private String result;
	private String shopGoodsName;
	/**
	 * Target goods id per top ad, in the same order as shopTopAdLinkedList; 0 marks an ad without
	 * a usable target, and clicking it shows a toast instead.
	 */
	private List<Integer> shopTopAdsTargetIds;
	/**
	 * Favorite record id from the home response, sent when the user removes the shop from
	 * favorites.
	 */
	private int favId;
	/**
	 * Main-thread handler that runs SwitchTask; stopSwitch and onDestroy clear its entire queue.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True while a SwitchTask chain is queued. Both ad setups call startSwitch, and this flag
	 * keeps them from starting two chains; one SwitchTask advances both pagers.
	 */
	boolean isSwtich = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopinfo);
		isThisActivity = true;
		
		// ImageLoader is a process-wide singleton. Its init applies a configuration only the first
		// time in a process; later calls keep the first configuration.
		imageLoader = ImageLoader.getInstance();
		// Goods images with an empty URI show the launcher icon, are cached in memory and on disk,
		// and are decoded to exactly the target view size.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// Three loader threads at below-normal priority and a weak-reference memory cache; the
		// disk cache limit works out to 50*1024*1024 = 52,428,800 bytes.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(this)
		.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new WeakMemoryCache()).memoryCacheSize(2*1024*1024)//内存缓存2M
		.memoryCacheSizePercentage(13).diskCacheSize(50*1024*1024).build();
		
		imageLoader.init(ilc);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		gson = new Gson();
		shopStaticAdLinkedList = new ArrayList<ShopHome.ShopHomeLunboAds>();
		shopTopAdLinkedList = new ArrayList<ShopHome.ShopHomeLunboAds>();
		findViews();
		initView();
		
		// The tab, sort, shop-info and cart views report here; initView registers the search,
		// back, favorite and hot-goods views. All of them go to onClick.
		rl_home.setOnClickListener(this);
		rl_all_goods.setOnClickListener(this);
		rl_yuding.setOnClickListener(this);
		rl_zonghe_sort.setOnClickListener(this);
		rl_xiaoliang_sort.setOnClickListener(this);
		rl_price_sort.setOnClickListener(this);
		rl_filter.setOnClickListener(this);
		tv_shop_support.setOnClickListener(this);
		rl_cart.setOnClickListener(this);
	}
	
	
	/**
	 * Caches every view once. The class menu layout is also inflated here, so its three ListViews
	 * are reused by every filter popup that showPopWindow_filter opens.
	 */
	private void findViews() {
		vp_shop_topAds = (ViewPager) findViewById(R.id.vp_shop_topAds);
		vp_shop = (ViewPager) findViewById(R.id.vp_shop);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_top_lunboAds = (RelativeLayout) findViewById(R.id.rl_top_lunboAds);
		rl_lunboAds = (RelativeLayout) findViewById(R.id.rl_lunboAds);
		rl_shop_back = (RelativeLayout) findViewById(R.id.rl_shop_back);
		rl_retui_2 = (RelativeLayout) findViewById(R.id.rl_retui_2);
		rl_retui_3 = (RelativeLayout) findViewById(R.id.rl_retui_3);
		rl_retui_4 = (RelativeLayout) findViewById(R.id.rl_retui_4);
		rl_retui_5 = (RelativeLayout) findViewById(R.id.rl_retui_5);
		rl_cart = (RelativeLayout) findViewById(R.id.rl_cart);
		rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);
		ll_diandian_topAds = (LinearLayout) findViewById(R.id.ll_diandian_topAds);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_look_more = (LinearLayout) findViewById(R.id.ll_look_more);
		ll_yu_look_more = (LinearLayout) findViewById(R.id.ll_yu_look_more);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		ll_shop_shoucang_normal = (LinearLayout) findViewById(R.id.ll_shop_shoucang_normal);
		ll_shop_info_normal = (LinearLayout) findViewById(R.id.ll_shop_info_normal);
		iv_shop_icon_normal = (ImageView) findViewById(R.id.iv_shop_icon_normal);
		iv_shop_shoucang_normal = (ImageView) findViewById(R.id.iv_shop_shoucang_normal);
		tv_shop_shoucang_normal = (TextView) findViewById(R.id.tv_shop_shoucang_normal);
		tv_shop_name_normal = (TextView) findViewById(R.id.tv_shop_name_normal);
		tv_shop_gonggao_normal = (TextView) findViewById(R.id.tv_shop_gonggao_normal);
		et_search_name = (EditText) findViewById(R.id.et_search_name);
		gridview_shop_goods = (MyGridView) findViewById(R.id.gridview_shop_goods);
		gridview_yuding = (MyGridView) findViewById(R.id.gridview_yuding);
		// The hot-goods fields are bound to the xiaoqu ids, and onClick switches on those same ids
		// to open hot goods 0 to 3.
		iv_retui_2 = (ImageView) findViewById(R.id.iv_xiaoqu_2);
		iv_retui_3 = (ImageView) findViewById(R.id.iv_xiaoqu_3);
		iv_retui_4 = (ImageView) findViewById(R.id.iv_xiaoqu_4);
		iv_retui_5 = (ImageView) findViewById(R.id.iv_xiaoqu_5);
		tv_retui_2 = (TextView) findViewById(R.id.tv_xiaoqu_2);
		tv_retui_3 = (TextView) findViewById(R.id.tv_xiaoqu_3);
		tv_retui_4 = (TextView) findViewById(R.id.tv_xiaoqu_4);
		tv_retui_5 = (TextView) findViewById(R.id.tv_xiaoqu_5);
		tv_shop_support = (TextView) findViewById(R.id.tv_shop_support);
		tv_look_more = (TextView) findViewById(R.id.tv_look_more);
		tv_yu_look_more = (TextView) findViewById(R.id.tv_yu_look_more);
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
		popwindowView_3 = View.inflate(this, R.layout.classify_menu_time, null);
		listview_a = (ListView) popwindowView_1.findViewById(R.id.listview_a);
		listview_b = (ListView) popwindowView_1.findViewById(R.id.listview_b);
		listview_c = (ListView) popwindowView_1.findViewById(R.id.listview_c);
		vg_diandian = (ViewGroup) findViewById(R.id.ll_diandian);
		// Uses the same id as ll_diandian_topAds, so both fields refer to the static-ad dot row.
		vg_diandian_static = (ViewGroup) findViewById(R.id.ll_diandian_topAds);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_all_goods = (RelativeLayout) findViewById(R.id.rl_all_goods);
		rl_yuding = (RelativeLayout) findViewById(R.id.rl_yuding);
		rl_zonghe_sort = (RelativeLayout) findViewById(R.id.rl_zonghe_sort);
		rl_xiaoliang_sort = (RelativeLayout) findViewById(R.id.rl_xiaoliang_sort);
		rl_price_sort = (RelativeLayout) findViewById(R.id.rl_price_sort);
		rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_all_goods = (LinearLayout) findViewById(R.id.ll_all_goods);
		ll_yuding = (LinearLayout) findViewById(R.id.ll_yuding);
		ll_hotgoods = (LinearLayout) findViewById(R.id.ll_hotgoods);
		lv_shop_home = (CartListView) findViewById(R.id.lv_shop_home);
		textView_home = (TextView) findViewById(R.id.textView_home);
		textView_all_goods = (TextView) findViewById(R.id.textView_all_goods);
		textView_yuding = (TextView) findViewById(R.id.textView_yuding);
		view_line_yuding = findViewById(R.id.view_line_yuding);
		view_line_all_goods = findViewById(R.id.view_line_all_goods);
		view_line_home = findViewById(R.id.view_line_home);
	}


	/**
	 * The lists are allocated before the two requests start, because their callbacks append to
	 * them. shopId has to be read before loadData and loadYudingGoods, which both send it.
	 */
	private void initView() {
		rl_search.setOnClickListener(this);
		rl_shop_back.setOnClickListener(this);
		ll_shop_shoucang_normal.setOnClickListener(this);
		iv_shop_icon_normal.setOnClickListener(this);
		ll_shop_info_normal.setOnClickListener(this);
		iv_retui_2.setOnClickListener(this);
		iv_retui_3.setOnClickListener(this);
		iv_retui_4.setOnClickListener(this);
		iv_retui_5.setOnClickListener(this);
		color_Gray = getResources().getColor(R.color.gray);
		color_Red = getResources().getColor(R.color.lightred_shop_goods);
		currentPage = 1;
		goods_all = new ArrayList<MyListGoods.Good>();
		yudingGoods_list = new ArrayList<GoodsInfo.Details>();
		floorGoodsLinkedList = new ArrayList<ShopHome.ShopGoodsCategory>();
		class0 = new ArrayList<String>();
		class1 = new ArrayList<String>();
		class2 = new ArrayList<String>();
		
		shopId = getIntent().getIntExtra("shopId", 0);
		loadData();
		loadYudingGoods();
		
		pointWidth = SystemUtils.setPointWidth(this, 15);
		pointMargin = SystemUtils.setPointWidth(this, 5);
		gridview_shop_goods.setOnItemClickListener(this);
		scrollview.setOnTouchListener(this);
		// Opens the pre-order item at the tapped grid position, using its shopGoodId.
		gridview_yuding.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (yudingGoods_list != null) {
					int shopGoodId = yudingGoods_list.get(position).shopGoodId;
					toGoodInfoActivity(shopGoodId);
				}
				
			}
		});
	}

	/**
	 * Sends currentPage_yuding and the plain shopId. Setting the footer to the loading text also
	 * blocks repeat requests, because onTouch pages pre-order goods only while the footer shows
	 * the load-more text.
	 */
	private void loadYudingGoods() {
		load_yuding_state = LOAD_YUDING_STATE.isloding;
		
		tv_yu_look_more.setText("正在加载...");
		
		String url = "https://app.mall.example/yudinggoods";
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", currentPage_yuding+"");
		params.addBodyParameter("shopId", shopId+"");
		
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// currentPage_yuding is not rolled back. Paging stops here, since neither label
				// matches the load-more text that onTouch looks for.
				MyLog.i(TAG, "获取预定送商品失败"); 
				load_yuding_state = LOAD_YUDING_STATE.loaded;
				if (currentPage_yuding==1) {
					tv_yu_look_more.setText("没有更多数据");
				}else {
					tv_yu_look_more.setText("已加载全部");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				load_yuding_state = LOAD_YUDING_STATE.loaded;
				// An empty body on page 1 also hides the footer; on a later page it only marks
				// everything as loaded.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					MyLog.i(TAG, "获取预定送商品："+responseInfo.result); 
					processYudingGoods(responseInfo.result);
				}else {
					if (currentPage_yuding==1) {
						tv_yu_look_more.setText("没有更多数据");
						ll_yu_look_more.setVisibility(View.GONE);
					}else {
						tv_yu_look_more.setText("已加载全部");
					}
				}
			}
		});
	}


	/**
	 * Appends one page and sets the footer. A full page of 10 shows the load-more text, which
	 * allows onTouch to request the next page; any shorter page shows all-loaded. For example, a
	 * first page of 10 and a second page of 4 load 14 goods, and paging then stops.
	 */
	protected void processYudingGoods(String result) {
		YudingGoodsInfo yudingGoodsInfo = gson.fromJson(result, YudingGoodsInfo.class);
		if (yudingGoodsInfo != null) {
			if (yudingGoodsInfo.data != null) {
				// The empty view is hidden only when the user is off the home tab, because the
				// home tab decides it from the floor list.
				if (current_state != CURRENT_STATE.home) {
					ll_empty.setVisibility(View.GONE);
				}
				YudingGoodsInfo.YudingInfo yudingInfo = yudingGoodsInfo.data;
				if (yudingInfo.linkedList != null && yudingInfo.linkedList.size() != 0) {
					List<GoodsInfo.Details> yudingGoods = yudingInfo.linkedList;
					yudingGoods_list.addAll(yudingGoods);
					// The adapter is created on the first non-empty page and only notified
					// afterwards, since it reads yudingGoods_list directly.
					if (adapter_yuding == null) {
						adapter_yuding = new MyYuDingGridAdapter();
						gridview_yuding.setAdapter(adapter_yuding);
					}else {
						adapter_yuding.notifyDataSetChanged();
					}
					if (yudingGoods_list.size() != 0 && yudingGoods.size() < 10) {
						tv_yu_look_more.setText("已加载所有商品");
					}else if (yudingGoods_list.size() != 0 && yudingGoods.size() == 10) {
						tv_yu_look_more.setText("继续上拉或点击加载更多");
					}
				}else {
					if (yudingGoods_list.size()!=0) {
						tv_yu_look_more.setText("已加载全部");
					}else {
						tv_yu_look_more.setText("没有更多数据");
						ll_yu_look_more.setVisibility(View.GONE);
					}
				}
				
			}else {	
				if (yudingGoods_list.size()!=0) {
					if (currentPage_yuding==1) {
						tv_yu_look_more.setText("没有更多数据");
						ll_yu_look_more.setVisibility(View.GONE);
					}else {
						tv_yu_look_more.setText("已加载全部");
					}
					
				}else {
					if (currentPage_yuding==1) {
						tv_yu_look_more.setText("没有更多数据");
						ll_yu_look_more.setVisibility(View.GONE);
					}else {
						tv_yu_look_more.setText("已加载全部");
					}
				}
			}
		}else {
			if (currentPage_yuding==1) {
				tv_yu_look_more.setText("没有更多数据");
			}else {
				tv_yu_look_more.setText("已加载全部");
			}
		}
		
	}


	/**
	 * Disables the all-goods and pre-order tabs until either callback re-enables them. The URL
	 * ends with 3*shopId+1888; for example, shopId 5 gives 1903.
	 */
	private void loadData() {
		
		rl_all_goods.setEnabled(false);
		rl_yuding.setEnabled(false);
		
		String url = "https://app.mall.example/shop/home"+(3*shopId+1888);
		
		// Configures the shared httpUtils with the app cookie store. initView calls this before
		// loadYudingGoods, so that request and later ones on the same instance are sent after the
		// store is set.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		
		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(isThisActivity){
				ToastUtils.showToast(getApplicationContext(), "对不起,获取店铺信息失败", 0);
				}
				rl_pb.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
				
				rl_all_goods.setEnabled(true);
				rl_yuding.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				rl_all_goods.setEnabled(true);
				rl_yuding.setEnabled(true);
				
				rl_pb.setVisibility(View.GONE);
				// result is stored before parsing, so search and shop detail accept it even when
				// processData later throws on its content.
				result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					MyLog.i(TAG, result);
					processData(result);
				}
			}
		});
	}


	/**
	 * The whole parse runs inside one try block: a missing data or shop block, or any other
	 * exception, shows the empty view instead of the home tab. loadCatData is called first and
	 * does not depend on the parsed object.
	 */
	protected void processData(String result) {
		try {
			shopHomeInfo = gson.fromJson(result, ShopHome.class);
			loadCatData();
			final MyListShops.Shop shop = shopHomeInfo.data.shop;
			// A shop flagged isDayang gets a full-screen popup whose button leaves the activity.
			if (shop.isDayang) {
				showDayangPop();
			}
			shopType = shop.shopType;
			tv_shop_name_normal.setText(shop.shopName);
			if (shop.announcement != null) {
				tv_shop_gonggao_normal.setText("店铺公告："+shop.announcement);
			}
			
			iv_shop_icon_normal.setScaleType(ScaleType.FIT_XY);
			// The shop icon loads through BitmapUtils, while all other images use ImageLoader;
			// both join a fixed host prefix to the relative path from the server.
			bitmapUtils.display(iv_shop_icon_normal, "http://www.mall.example"+shop.shopIcon);
			
			// Only a true flag changes the star and text; false keeps the not-followed look from
			// the layout.
			if (shopHomeInfo.data.isfavshop) {
				shoucang_state = SHOUCANG_STATE.shoucang;
				iv_shop_shoucang_normal.setBackgroundResource(R.drawable.icon_star1);
				tv_shop_shoucang_normal.setTextColor(getResources().getColor(R.color.red));
			}
			if (shopHomeInfo.data.favShop != null) {
				favId = shopHomeInfo.data.favShop.userFavourId;
			}
			//店铺静态顶部轮播广告
			if (shopHomeInfo.data.shopStaticAdLinkedList != null) {
				shopStaticAdLinkedList = shopHomeInfo.data.shopStaticAdLinkedList;
				if (shopStaticAdLinkedList.size() != 0) {
					rl_top_lunboAds.setVisibility(View.VISIBLE);

					List<Integer> shopStaticAdsTargetIds = new ArrayList<Integer>();
					
					for (int i = 0; i < shopStaticAdLinkedList.size(); i++) {
						
						ShopHome.ShopHomeLunboAds shopHomeLunboAds = shopStaticAdLinkedList.get(i);
						
						MyLog.i(TAG, "shopStaticAdLinkedList."+i+":"+shopHomeLunboAds.toString());
						
						if (!TextUtils.isEmpty(shopHomeLunboAds.targetUrl)) {
							try {
								// Takes the part after "/s/", then its second "/" segment. If the
								// path is too short or the segment is not a number, the exception
								// puts 0 at this index.
								String id = shopHomeLunboAds.targetUrl.split("/s/")[1].split("/")[1];
								// Integer division truncates, so segment 18904 gives
								// (18904-18888)/3 = 16/3 = 5.
								int parseInt = (Integer.parseInt(id)-18888)/3;
								shopStaticAdsTargetIds.add(i, parseInt);
							} catch (Exception e) {
								shopStaticAdsTargetIds.add(i, 0);
								e.printStackTrace();
							}
						}else {
							shopStaticAdsTargetIds.add(i, 0);
						}

					}
					processStaticTopAds();
				}else {
					rl_top_lunboAds.setVisibility(View.GONE);
				}
			}else {
				rl_top_lunboAds.setVisibility(View.GONE);
			}
			//店铺顶部轮播广告
			if (shopHomeInfo.data.shopTopAdLinkedList != null) {
				shopTopAdLinkedList = shopHomeInfo.data.shopTopAdLinkedList;
				if (shopTopAdLinkedList.size() != 0) {
					rl_lunboAds.setVisibility(View.VISIBLE);
					// Built fresh with one entry per ad, and completed before processShopAds
					// attaches the adapter whose click handlers read it.
					shopTopAdsTargetIds = new ArrayList<Integer>();
					for (int i = 0; i < shopTopAdLinkedList.size(); i++) {
						
						ShopHome.ShopHomeLunboAds shopHomeLunboAds = shopTopAdLinkedList.get(i);
						
						MyLog.i(TAG, "shopTopAdLinkedList."+i+":"+shopHomeLunboAds.toString());
						
						if (!TextUtils.isEmpty(shopHomeLunboAds.targetUrl)) {
							try {
								// For example, a targetUrl whose part after "/s/" is "g/18903"
								// yields segment "18903" and id (18903-18888)/3 = 5.
								String id = shopHomeLunboAds.targetUrl.split("/s/")[1].split("/")[1];
								int parseInt = (Integer.parseInt(id)-18888)/3;
								shopTopAdsTargetIds.add(i, parseInt);
							} catch (Exception e) {
								shopTopAdsTargetIds.add(i, 0);
								e.printStackTrace();
							}
						}else {
							shopTopAdsTargetIds.add(i, 0);
						}
					}
					processShopAds();
				}else {
					rl_lunboAds.setVisibility(View.GONE);
				}
			}else {
				rl_lunboAds.setVisibility(View.GONE);
			}
			
			
			// Only the first four hot goods fill the slots rl_retui_2 to rl_retui_5, and extra
			// entries are ignored. A slot past the list size keeps whatever visibility the layout
			// gave it.
			if (shopHomeInfo.data.hotGoodsList != null) {
				hotGoodsList = shopHomeInfo.data.hotGoodsList;
				if (hotGoodsList.size() == 0) {
					ll_hotgoods.setVisibility(View.GONE);
				}else {
					ll_hotgoods.setVisibility(View.VISIBLE);
					int size = hotGoodsList.size();
					for (int i = 0; i < size; i++) {
						if (i==0) {
							rl_retui_2.setVisibility(View.VISIBLE);
							iv_retui_2.setScaleType(ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.mall.example"+hotGoodsList.get(i).picPath, iv_retui_2,options);
							tv_retui_2.setText(hotGoodsList.get(i).shopGoodsName);
						}else if (i==1) {
							rl_retui_3.setVisibility(View.VISIBLE);
							iv_retui_3.setScaleType(ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.mall.example"+hotGoodsList.get(i).picPath, iv_retui_3,options);
							tv_retui_3.setText(hotGoodsList.get(i).shopGoodsName);
						}else if (i==2) {
							rl_retui_4.setVisibility(View.VISIBLE);
							iv_retui_4.setScaleType(ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.mall.example"+hotGoodsList.get(i).picPath, iv_retui_4,options);
							tv_retui_4.setText(hotGoodsList.get(i).shopGoodsName);
						}else if (i==3) {
							rl_retui_5.setVisibility(View.VISIBLE);
							iv_retui_5.setScaleType(ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.mall.example"+hotGoodsList.get(i).picPath, iv_retui_5,options);
							tv_retui_5.setText(hotGoodsList.get(i).shopGoodsName);
						}
					}
					
				}
			}else {
				ll_hotgoods.setVisibility(View.GONE);
			}
			
			// Floors with a null or empty goodsList are skipped, so the floor numbers shown count
			// only the floors that were kept.
			if (shopHomeInfo.data.floorGoodsDtos != null && shopHomeInfo.data.floorGoodsDtos.size() != 0) {
				List<ShopGoodsCategory> floorGoodsDtos =  shopHomeInfo.data.floorGoodsDtos;
				for (int i = 0; i < floorGoodsDtos.size(); i++) {
					if (floorGoodsDtos.get(i).goodsList != null && floorGoodsDtos.get(i).goodsList.size() != 0) {
						floorGoodsLinkedList.add(floorGoodsDtos.get(i));
					}
				}
				
				MyLog.i(TAG, "floorGoodsLinkedList.size:"+floorGoodsLinkedList.size());
				
				ll_home.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
			}else {
				ll_home.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
			}
			
			// MyAdapter also reads goodsLinkedList and catGoodList, which the loop below fills in
			// this same main-thread call, before the list lays out its rows.
			if (adapter_floor == null) {
				adapter_floor = new MyAdapter();
				lv_shop_home.setAdapter(adapter_floor);
			}else {
				adapter_floor.notifyDataSetChanged();
			}
			
			// Three parallel lists built from the kept floors, where index i is floor i's name,
			// category id and goods. toShopCatGoods and the floor title clicks pass them on.
			goodsLinkedList = new ArrayList<String>();
			catIdList = new ArrayList<Integer>();
			catGoodList = new ArrayList<List<GoodsInfo.Details>>();
			
			for (int i = 0; i < floorGoodsLinkedList.size(); i++) {
				catGoodList.add(i, floorGoodsLinkedList.get(i).goodsList);
				goodsLinkedList.add(i, floorGoodsLinkedList.get(i).categoryDto.categoryName);
				catIdList.add(i, floorGoodsLinkedList.get(i).categoryDto.shopGoodsCatId);
			}
			
		} catch (Exception e) {
			ll_home.setVisibility(View.GONE);
			ll_empty.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}


	/**
	 * Requests currentPage of the all-goods list with the transformed shop id 3*shopId+1888 and
	 * the active sort. For example, a price sort after one price tap sends price=true and state=1;
	 * after a filter click, no sort field is sent.
	 */
	private void loadCatData() {
		
		// Set here and set back to loaded when the request finishes.
		// onTouch will not request another page while it is isloding.
		load_state = LOAD_STATE.isloding;
		
		try {
			String url = "https://app.mall.example/catgood/list";
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("shopId", (shopId*3+1888)+"");
			params.addBodyParameter("currentPage", currentPage+"");
			if (zonghe) {
				params.addBodyParameter("zonghe", zonghe+"");
			}else if (xiaoliang) {
				params.addBodyParameter("xiaoliang", xiaoliang+"");
			}else if (price) {
				params.addBodyParameter("price", price+"");
				params.addBodyParameter("state", state+"");
			}
			final int requestNo = ++requestSeq;
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A newer loadCatData has started since this one, so this answer is dropped
					// and load_state stays as the newer request left it.
					if (requestNo != requestSeq) {
						return;
					}
					load_state = LOAD_STATE.loaded;
					// Page 3 failing drops currentPage back to 2, so the next pull to the bottom
					// raises it to 3 again and retries. Page 1 stays at 1.
					if (currentPage > 1) {
						currentPage--;
					}
					tv_look_more.setText("店铺商品列表获取失败");
					
					if (grid_adapter != null) {
						grid_adapter.notifyDataSetChanged();
					}
					// Sort clicks hide the grid before reloading, so it is shown again even on
					// failure.
					gridview_shop_goods.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (requestNo != requestSeq) {
						return;
					}
					load_state = LOAD_STATE.loaded;
					String result = responseInfo.result;
					MyLog.i(TAG, "价格区间："+result);
					processGoodsData(result);
				}
			});
		} catch (Exception e) {
			tv_look_more.setText("店铺商品列表获取失败");
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or empty body parses to null and leaves the list unchanged. Otherwise the page is
	 * appended to goods_all; sort and filter clicks empty goods_all first, so a new order starts
	 * from an empty list.
	 */
	protected void processGoodsData(String result) {
		shopHomeCatGoods = gson.fromJson(result, ShopHomeCatGoods.class);
		if (shopHomeCatGoods != null) {
			// Brings back the grid that a sort click hid, whenever a response parses at all.
			gridview_shop_goods.setVisibility(View.VISIBLE);
			if (shopHomeCatGoods.data != null) {
				if (shopHomeCatGoods.data.linkedList != null) {
					List<MyListGoods.Good> goods = shopHomeCatGoods.data.linkedList;
					goods_all.addAll(goods);
					if (grid_adapter == null) {
						grid_adapter = new MyGridAdapter();
						gridview_shop_goods.setAdapter(grid_adapter);
					}else {
						grid_adapter.notifyDataSetChanged();
					}
					// load_state is also set to loaded when the request finishes.
					load_state = LOAD_STATE.loaded;
					// The label checks run in order and later ones overwrite earlier ones. Status
					// 0 says more pages exist; a page under 10 or a zero total replaces that, and status
					// 2 below replaces it again.
					if (shopHomeCatGoods.status == 0) {
						tv_look_more.setText("继续上拉或点击加载更多");
					}
					// Fewer than 10 goods in this page means it was the last. For example, a second
					// page of 5 shows the all-loaded label.
					if (goods_all.size() != 0 && goods.size() < 10) {
						tv_look_more.setText("已加载所有商品");
					}
					if (goods_all.size() == 0) {
						tv_look_more.setText("没有更多数据");
					}
					
				}
			}
			// Status 2 sets all-loaded even without a data block. onTouch pages again only after a
			// response with status 0.
			if (shopHomeCatGoods.status == 2) {
				if (grid_adapter != null) {
					grid_adapter.notifyDataSetChanged();
				}
				tv_look_more.setText("已加载所有商品");
			}
			// Status -1 leaves the list as it was and only changes the footer text.
			if (shopHomeCatGoods.status==-1) {
				tv_look_more.setText("店铺信息查询条件获取失败");
			}
		}
	}


	/**
	 * 设置头部静态轮播广告
	 */
	private void processStaticTopAds() {
		
		ImageView[] tips = new ImageView[shopStaticAdLinkedList.size()];
		static_mImageViews = new ImageView[shopStaticAdLinkedList.size()];
		initPoint(tips,vg_diandian_static);
		
		xViewPagerSetOnPageChangeListener(vp_shop_topAds,tips);
		
		vp_shop_topAds.setAdapter(new MyStaticLunboAdsAdapter());
		
		// startSwitch repeats this check itself; either way only one rotation chain is started for
		// both pagers.
		if (!isSwtich) {
			startSwitch();
		}
	}


	/**
	 * 设置店铺轮播广告
	 */
	private void processShopAds() {
		
		ImageView[] tips = new ImageView[shopTopAdLinkedList.size()];
		mImageViews = new ImageView[shopTopAdLinkedList.size()];
		initPoint(tips,vg_diandian);
		
		xViewPagerSetOnPageChangeListener(vp_shop,tips);
		
		vp_shop.setAdapter(new MyLunboAdsAdapter());
		
		if (!isSwtich) {
			startSwitch();
		}
	}


	/**
	 * Adds isnongmao for shopType 3 and isjifen for shopType 4; any other type starts the goods
	 * screen with only the goods id.
	 */
	private void toGoodInfoActivity(Integer id) {
		Intent intent = new Intent(this,GoodsInfoActivity.class);
		intent.putExtra("goodsid", id);
		MyLog.i(TAG, "-------shopType------: "+shopType);
		if (shopType == 3) {//判断哪个市场类型
			intent.putExtra("isnongmao", true);
		}else if (shopType == 4) {
			intent.putExtra("isjifen", true);
		}
		startActivity(intent);
	}

	/**
	 * Passes the shop id together with the parallel floor name and category id lists that
	 * processData built.
	 */
	private void toShopCatGoods(int position) {
		Intent intent = new Intent(this,ShopCatGoodsActivity.class);
		intent.putExtra("shopId", shopId);
		intent.putStringArrayListExtra("goodsLinkedList", goodsLinkedList);
		intent.putIntegerArrayListExtra("catIdList", catIdList);
		startActivity(intent);
	}
	
	//开始轮播图切换
	public void startSwitch() {
		if (!isSwtich) {
			mHandler.postDelayed(new SwitchTask(), 3000);
			isSwtich = true;
		}
	}
	//停止轮播图切换
	public void stopSwitch(){
		if (isSwtich) {
			mHandler.removeCallbacksAndMessages(null);
			isSwtich = false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rotation restarts only once vp_shop or vp_shop_topAds has an adapter, which is set only
		// when the shop has ads.
		if (vp_shop.getAdapter() != null || vp_shop_topAds.getAdapter() != null) {
			startSwitch();
		}
		isThisActivity = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSwitch();
		isThisActivity = false;
	}
	
	@Override
	protected void onDestroy() {
		// Clears the handler queue directly, without startSwitch's flag check, so no SwitchTask
		// runs after destruction.
		super.onDestroy();
		isThisActivity = false;
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 为每张轮播图创建一个指示点，并加入到指示点布局中
	 * @param tips
	 * @param group
	 */
	private void initPoint(ImageView[] tips,ViewGroup group){
		for (int i = 0; i < tips.length; i++) {
			ImageView	imageView = new ImageView(this);
			LayoutParams params = new LayoutParams(pointWidth, pointWidth);
			imageView.setLayoutParams(params);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.orange0);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray0);
				
			}
			LinearLayout.LayoutParams layoutParams = new 
					LinearLayout.LayoutParams(new LayoutParams(pointWidth, pointWidth));
			layoutParams.leftMargin = pointMargin;
			layoutParams.rightMargin = pointMargin;
			group.addView(imageView, layoutParams);
		}
	}

	/**
	 * Only page selection is handled, so the dots follow both swipes and SwitchTask's
	 * setCurrentItem calls.
	 */
	private void xViewPagerSetOnPageChangeListener(
			ViewPager viewPager,final ImageView[] tips){
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setImageBackground(position,tips);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}

		});
	}
	/**
	 * Colors the selected dot orange and all others gray; for example, position 2 of 4 gives gray,
	 * gray, orange, gray.
	 */
	private void setImageBackground(int selectItems,ImageView[] points) {
		for (int i = 0; i < points.length; i++) {
			if (i == selectItems) {
				points[i].setBackgroundResource(R.drawable.orange0);
			} else {
				points[i].setBackgroundResource(R.drawable.gray0);
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.rl_search://商品搜索监听
				shopGoodsName = et_search_name.getText().toString().trim();
				MyLog.i(TAG, "shopGoodsName:"+shopGoodsName);
				// Search needs both a query and a loaded home result. When both are missing, the
				// empty-query toast is the one shown, because that branch is tested first.
				if (!TextUtils.isEmpty(shopGoodsName) && !TextUtils.isEmpty(result)) { 
					Intent intent = new Intent(this,ShopCatGoodsActivity.class);
					intent.putExtra("shopId", shopId);
					intent.putExtra("shop_home_result", result);
					intent.putExtra("shopGoodsName", shopGoodsName);
					startActivity(intent);
				}else if (TextUtils.isEmpty(shopGoodsName)) {
					ToastUtils.showToast(getApplicationContext(), "查询条件不能为空哦", 0);
				}else if (TextUtils.isEmpty(result)) {
					ToastUtils.showToast(getApplicationContext(), "获取店铺商品信息失败", 0);
				}
				break;
			case R.id.rl_cart:
				// Leaves for MainActivity with extras that mark the caller, and finishes this shop
				// screen.
				Intent intent = new Intent(this,MainActivity.class);
				intent.putExtra("from_GoodsInfo", true);
				intent.putExtra("activity", "GoodsInfo");
				startActivity(intent);
				finish();
				break;
			case R.id.iv_shop_icon_normal:
			case R.id.ll_shop_info_normal:
				toShopDetail();
				
				break;
			case R.id.iv_xiaoqu_2:
				toGoodsDetail(0);
				break;
			case R.id.iv_xiaoqu_3:
				toGoodsDetail(1);
				break;
			case R.id.iv_xiaoqu_4:
				toGoodsDetail(2);
				break;
			case R.id.iv_xiaoqu_5:
				toGoodsDetail(3);
				break;
			// The popup is dismissed before finishing, the same as the back key in onKeyDown.
			case R.id.rl_shop_back:
				if (dayang_pop != null) {
					dayang_pop.dismiss();
				}
				finish();
				break;
			case R.id.ll_shop_shoucang_normal:
				// Not followed sends an add request with sgid=shopId and type 0; followed sends a
				// delete request with favId and type 1. The state changes only later, in
				// operateShoucang.
				String url = null;
				RequestParams params = new RequestParams();
				int type = -1;
				if (shoucang_state==SHOUCANG_STATE.no_shoucang) {
					url = "https://app.mall.example/favshop";
					params.addQueryStringParameter("sgid", shopId+"");
					type = 0;
				}else if (shoucang_state==SHOUCANG_STATE.shoucang) {
					url = "https://app.mall.example/delfavshop";
					params.addQueryStringParameter("favId", favId+"");
					type = 1;
				}
				if (url != null) {
					processFavshop(url,params,type);
				}
				
				break;
			case R.id.tv_shop_support://跳转到店铺详情
				if (!TextUtils.isEmpty(result)) {
					toShopDetail();
				}
				break;
			case R.id.rl_home://首页
				current_state = CURRENT_STATE.home;
				setBackgroundChange(R.id.rl_home);
				
				break;	
			case R.id.rl_all_goods://全部商品
				current_state = CURRENT_STATE.all_goods;
				ll_empty.setVisibility(View.GONE);
				setBackgroundChange(R.id.rl_all_goods);
				break;
			case R.id.rl_yuding://在线预定
				current_state = CURRENT_STATE.yuding_goods;
				setBackgroundChange(R.id.rl_yuding);
				break;
			// Empties the goods list, turns off all three sort flags and resets the page to 1
			// without reloading. The popup then chooses a category, which opens another screen.
			case R.id.rl_filter:
				goods_all.removeAll(goods_all);
				if (grid_adapter != null) {
					grid_adapter.notifyDataSetChanged();
				}
				textView_xiaoliang.setTextColor(Color.DKGRAY);
				textView_zonghe.setTextColor(Color.DKGRAY);
				tv_sort_price.setTextColor(Color.DKGRAY);
				tv_filter.setTextColor(Color.RED);
				view_line_xiaoliang.setVisibility(View.INVISIBLE);
				view_line_zonghe.setVisibility(View.INVISIBLE);
				view_line_price.setVisibility(View.INVISIBLE);
				view_line_filter.setVisibility(View.VISIBLE);
				iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_01);
				iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_02);
				iv_filter.setBackgroundResource(R.drawable.icon_filter_selected);
				xiaoliang = false;
				zonghe = false;
				price = false;
				state = -1;
				currentPage = 1;
				// The popup needs a parsed home response. Shop type 3 gets a single-level category
				// list; every other type gets the three-column cascade.
				if (result!=null) {
					if (shopHomeInfo != null && shopHomeInfo.data != null) {
						if (shopType == 3) {//农贸商城
							showNongmao_filter(v);
						}else {
							showPopWindow_filter(v);
						}
					}
					
				}
				
				break;
			case R.id.rl_zonghe_sort:
				// Each sort click empties goods_all, hides the grid behind the loading text and
				// reloads page 1 with the new flags.
				goods_all.removeAll(goods_all);
				textView_zonghe.setTextColor(Color.RED);
				textView_xiaoliang.setTextColor(Color.DKGRAY);
				tv_sort_price.setTextColor(Color.DKGRAY);
				tv_filter.setTextColor(Color.DKGRAY);
				view_line_zonghe.setVisibility(View.VISIBLE);
				view_line_xiaoliang.setVisibility(View.INVISIBLE);
				view_line_price.setVisibility(View.INVISIBLE);
				view_line_filter.setVisibility(View.INVISIBLE);
				iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_01);
				iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_02);
				iv_filter.setBackgroundResource(R.drawable.icon_filter_normal);
				zonghe = true;
				xiaoliang = false;
				price = false;
				state = -1;
				currentPage = 1;
				tv_look_more.setText("正在加载...");
				gridview_shop_goods.setVisibility(View.GONE);
				loadCatData();
				
				break;
			case R.id.rl_xiaoliang_sort:
				goods_all.removeAll(goods_all);
				textView_xiaoliang.setTextColor(Color.RED);
				textView_zonghe.setTextColor(Color.DKGRAY);
				tv_sort_price.setTextColor(Color.DKGRAY);
				tv_filter.setTextColor(Color.DKGRAY);
				view_line_xiaoliang.setVisibility(View.VISIBLE);
				view_line_zonghe.setVisibility(View.INVISIBLE);
				view_line_price.setVisibility(View.INVISIBLE);
				view_line_filter.setVisibility(View.INVISIBLE);
				iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_01);
				iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_01);
				iv_filter.setBackgroundResource(R.drawable.icon_filter_normal);
				xiaoliang = true;
				zonghe = false;
				price = false;
				state = -1;
				currentPage = 1;
				tv_look_more.setText("正在加载...");
				gridview_shop_goods.setVisibility(View.GONE);
				loadCatData();
				
				break;
			case R.id.rl_price_sort:
				goods_all.removeAll(goods_all);
				tv_sort_price.setTextColor(Color.RED);
				textView_zonghe.setTextColor(Color.DKGRAY);
				textView_xiaoliang.setTextColor(Color.DKGRAY);
				tv_filter.setTextColor(Color.DKGRAY);
				view_line_price.setVisibility(View.VISIBLE);
				view_line_filter.setVisibility(View.INVISIBLE);
				view_line_zonghe.setVisibility(View.INVISIBLE);
				view_line_xiaoliang.setVisibility(View.INVISIBLE);
				iv_arrow_xiaoliang.setBackgroundResource(R.drawable.icon_arrow_02);
				iv_filter.setBackgroundResource(R.drawable.icon_filter_normal);
				price = true;
				xiaoliang = false;
				zonghe = false;
				// The cycle runs -1 to 1 to 2 to 1: the first tap sends state 1 with icon 03, the
				// second sends state 2 with icon 02, and the third returns to 1.
				if (state==-1) {
					state = 1;
					iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_03);
				}else if (state==1) {
					state = 2;
					iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_02);
				}else if (state==2) {
					state = 1;
					iv_sort_price.setBackgroundResource(R.drawable.icon_sort_02_03);
				}
				currentPage = 1;
				tv_look_more.setText("正在加载...");
				gridview_shop_goods.setVisibility(View.GONE);
				loadCatData();
				
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Inflates a fresh single-column popup listing the top-level categories. Tapping one opens
	 * ShopCatGoodsActivity with that category's name, shop id and category id plus the home
	 * result.
	 */
	private void showNongmao_filter(View v) {
		try {
			
			// Cleared in place, because the ArrayAdapter below is built over this same list
			// object.
			if (class0.size() != 0) {
				class0.removeAll(class0);
			}
			if (shopHomeInfo.data.catLinkedList != null && shopHomeInfo.data.catLinkedList.size() != 0) {
				catLinkedList_a = shopHomeInfo.data.catLinkedList;
				for (int i = 0; i < catLinkedList_a.size(); i++) {
					class0.add(i, catLinkedList_a.get(i).categoryName);
				}
			}

			View popwin_nongmao = getLayoutInflater().inflate(R.layout.classify_menu_time, null, false);
			popupWindow_nongmao = new PopupWindow(popwin_nongmao,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
			popupWindow_nongmao.showAsDropDown(v);

			ListView listview_nongmao = (ListView) popwin_nongmao.findViewById(R.id.listview_time);
			listview_nongmao.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_1, class0));
			
			listview_nongmao.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(ShopInfoActivity.this,ShopCatGoodsActivity.class);
					intent.putExtra("type_name", catLinkedList_a.get(position).categoryName);
					intent.putExtra("shopId", catLinkedList_a.get(position).shopId);
					intent.putExtra("catId", catLinkedList_a.get(position).shopGoodsCatId);
					intent.putExtra("shop_home_result", result);
					startActivity(intent);
					popupWindow_nongmao.dismiss();
				}
			});
			// Touches that reach the popup's root view dismiss it and clear the field. Returning
			// false lets the touch continue to other listeners.
			popwin_nongmao.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow_nongmao != null&&popupWindow_nongmao.isShowing()) {
						popupWindow_nongmao.dismiss();
						popupWindow_nongmao = null;
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bounds check makes empty slots do nothing; for example, with 2 hot goods, tapping the
	 * fourth slot (index 3) opens nothing.
	 */
	private void toGoodsDetail(int position) {
		if (hotGoodsList != null && hotGoodsList.size()>position) {
			toGoodInfoActivity(hotGoodsList.get(position).shopGoodId);
		}
		
	}


	/**
	 * Resets all three tabs to gray and hides their content, then highlights the chosen tab. The
	 * home tab shows the empty view when no floors were kept, all goods hides it, and pre-order
	 * shows it only when no pre-order goods have loaded.
	 */
	private void setBackgroundChange(int id) {
		textView_home.setTextColor(color_Gray);
		view_line_home.setVisibility(View.GONE);
		textView_all_goods.setTextColor(color_Gray);
		view_line_all_goods.setVisibility(View.GONE);
		textView_yuding.setTextColor(color_Gray);
		view_line_yuding.setVisibility(View.GONE);
		ll_home.setVisibility(View.GONE);
		ll_all_goods.setVisibility(View.GONE);
		ll_yuding.setVisibility(View.GONE);
			switch (id) {
			case R.id.rl_home:
				textView_home.setTextColor(color_Red);
				view_line_home.setVisibility(View.VISIBLE);
				ll_home.setVisibility(View.VISIBLE);
				if (floorGoodsLinkedList != null) {
					if (floorGoodsLinkedList.size() == 0) {
						ll_home.setVisibility(View.GONE);
						ll_empty.setVisibility(View.VISIBLE);
					}else {
						ll_home.setVisibility(View.VISIBLE);
						ll_empty.setVisibility(View.GONE);
					}
				}else {
					ll_home.setVisibility(View.GONE);
					ll_empty.setVisibility(View.VISIBLE);
				}
				
				break;
			case R.id.rl_all_goods:
				textView_all_goods.setTextColor(color_Red);
				view_line_all_goods.setVisibility(View.VISIBLE);
				ll_all_goods.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
				break;
			case R.id.rl_yuding:
				textView_yuding.setTextColor(color_Red);
				view_line_yuding.setVisibility(View.VISIBLE);
				ll_yuding.setVisibility(View.VISIBLE);
				if (yudingGoods_list.size() != 0) {
					ll_empty.setVisibility(View.GONE);
				}else{
					ll_empty.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		
	}


	/**
	 * Builds the intent once and reuses it, so it carries the result that was present on the first
	 * call. Nothing happens before the home response arrives.
	 */
	private void toShopDetail() {
		if (!TextUtils.isEmpty(result)) {
			if (intent_toShopDetail == null) {
				intent_toShopDetail = new Intent(this,ShopDetailActivity.class);
				intent_toShopDetail.putExtra("result", result);
			}
			startActivity(intent_toShopDetail);
		}
	}
	/**
	 * Posts the add or delete request and hands the JSON status to operateShoucang; a body that is
	 * not valid JSON is printed and changes nothing.
	 */
	private void processFavshop(String url, RequestParams params,final int type) {
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast(getApplicationContext(), "对不起，操作失败", 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					operateShoucang(status,type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
	}

	/**
	 * For both add and delete, status 0 toasts success and flips the star, text color and state, 1
	 * reports not logged in, and -1 reports failure. Any other status shows nothing and changes
	 * nothing.
	 */
	protected void operateShoucang(int status, int type) {
		if (type == -1) {
			ToastUtils.showToast(getApplicationContext(), "对不起，操作失败", 0);
		}else if (type==0) {
			if (status == 0) {
				ToastUtils.showToast(getApplicationContext(), "收藏店铺成功", 0);
				shoucang_state = SHOUCANG_STATE.shoucang;
				iv_shop_shoucang_normal.setBackgroundResource(R.drawable.icon_star1);
				tv_shop_shoucang_normal.setTextColor(getResources().getColor(R.color.red));
			}else if (status == 1) {
				ToastUtils.showToast(getApplicationContext(), "您尚未登录", 0);
			}else if (status == -1) {
				ToastUtils.showToast(getApplicationContext(), "收藏店铺失败", 0);
			}
		}else if (type==1) {
			if (status == 0) {
				ToastUtils.showToast(getApplicationContext(), "取消收藏店铺成功", 0);
				shoucang_state = SHOUCANG_STATE.no_shoucang;
				iv_shop_shoucang_normal.setBackgroundResource(R.drawable.icon_like_normal);
				tv_shop_shoucang_normal.setTextColor(getResources().getColor(R.color.gray));
			}else if (status == 1) {
				ToastUtils.showToast(getApplicationContext(), "您尚未登录", 0);
			}else if (status == -1) {
				ToastUtils.showToast(getApplicationContext(), "取消收藏店铺失败", 0);
			}
		}
	}

	/**
	 * Builds a three-column cascade. Column a lists the top categories, b lists the children of
	 * the first one, and c lists the children of that child, each with its check mark on row 0.
	 * Nothing is shown when the shop has no categories.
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
		
		// A new PopupWindow wraps the reused popwindowView_1 on every call, so the three ListViews
		// and their listeners carry over between openings.
		popupWindow_1 = new PopupWindow(popwindowView_1, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
		if (shopHomeInfo.data.catLinkedList !=null && shopHomeInfo.data.catLinkedList.size() !=0) {
			catLinkedList_a = shopHomeInfo.data.catLinkedList;
			popupWindow_1.showAsDropDown(v);
			try {
				
				// If the first top category or its first child has no child list, an exception is
				// thrown here and caught below. The popup is already showing, with the columns
				// filled so far.
				catLinkedList_b = catLinkedList_a.get(0).afShopGoodsCategories;
				catLinkedList_c = catLinkedList_b.get(0).afShopGoodsCategories;
				
				for (int i = 0; i < catLinkedList_a.size(); i++) {
					class0.add(i, catLinkedList_a.get(i).categoryName);
				}
				List<ShopHome.Cat> catLevel1 = catLinkedList_a.get(0).afShopGoodsCategories;
				for (int j = 0; j < catLevel1.size(); j++) {
					class1.add(j, catLevel1.get(j).categoryName);
				}
				List<ShopHome.Cat> catLevel2 = catLevel1.get(0).afShopGoodsCategories;
				for (int k = 0; k < catLevel2.size(); k++) {
					class2.add(k, catLevel2.get(k).categoryName);
				}
				
				listview_a.setAdapter(new popAdapter(class0, 0));
				listview_b.setAdapter(new popAdapter(class1, 0));
				listview_c.setAdapter(new popAdapter(class2, 0));
				listview_a.setSelection(0);
				
				if (class0.size() != 0) {
					listview_b.setVisibility(View.VISIBLE);
					listview_c.setVisibility(View.VISIBLE);
					
					if (catLinkedList_c != null) {
						listview_c.setOnItemClickListener(new OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Whites the tapped row, then rebuilds column c with its check
								// mark on the tapped position before opening that category.
								setback(parent, view, position);
								
								listview_c.setAdapter(new popAdapter(class2, position));
								
								Intent intent = new Intent(ShopInfoActivity.this,ShopCatGoodsActivity.class);
								intent.putExtra("type_name", catLinkedList_c.get(position).categoryName);
								intent.putExtra("shopId", catLinkedList_c.get(position).shopId);
								intent.putExtra("catId", catLinkedList_c.get(position).shopGoodsCatId);
								intent.putExtra("shop_home_result", result);
								startActivity(intent);
								popupWindow_1.dismiss();
							}
						});
					}
					
					if (catLinkedList_b != null) {
						listview_b.setOnItemClickListener(new OnItemClickListener() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Picking a level-b entry refills column c from that entry's
								// children, with the check on row 0, and rebinds c's click
								// handler.
								if (class2.size() != 0) {
									class2.removeAll(class2);
								}
								setback(parent, view, position);
								
								listview_b.setAdapter(new popAdapter(class1, position));
								catLinkedList_c = catLinkedList_b.get(position).afShopGoodsCategories;
								
								for (int i = 0; i < catLinkedList_c.size(); i++) {
									class2.add(i, catLinkedList_c.get(i).categoryName);
								}
								
								listview_c.setAdapter(new popAdapter(class2, 0));
								listview_c.setOnItemClickListener(new OnItemClickListener() {
									
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										setback(parent, view, position);
										
										listview_c.setAdapter(new popAdapter(class2, position));
										
										Intent intent = new Intent(ShopInfoActivity.this,ShopCatGoodsActivity.class);
										intent.putExtra("type_name", catLinkedList_c.get(position).categoryName);
										intent.putExtra("shopId", catLinkedList_c.get(position).shopId);
										intent.putExtra("catId", catLinkedList_c.get(position).shopGoodsCatId);
										intent.putExtra("shop_home_result", result);
										startActivity(intent);
										popupWindow_1.dismiss();
									}
								});
							}
						});
					}
					
					listview_a.setOnItemClickListener(new OnItemClickListener() {
						
						@SuppressWarnings("unchecked")
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Picking a top category refills b from its children and c from the
							// first child's children, and moves both check marks back to row 0.
							if (class1.size() != 0) {
								class1.removeAll(class1);
							}
							
							setback(parent, view, position);
							
							listview_a.setAdapter(new popAdapter(class0, position));
							catLinkedList_b = catLinkedList_a.get(position).afShopGoodsCategories;
							
							for (int i = 0; i < catLinkedList_b.size(); i++) {
								class1.add(i, catLinkedList_b.get(i).categoryName);
							}
							
							// An empty list stands in when the chosen top category has no
							// children, so column c simply ends up empty.
							catLinkedList_c = catLinkedList_b.size() > 0 ? catLinkedList_b.get(0).afShopGoodsCategories : new ArrayList<ShopHome.Cat>();
							class2.removeAll(class2);
							
							for (int i = 0; i < catLinkedList_c.size(); i++) {
								class2.add(i, catLinkedList_c.get(i).categoryName);
							}
							
							listview_b.setAdapter(new popAdapter(class1, 0));
							listview_c.setAdapter(new popAdapter(class2, 0));
							listview_b.setOnItemClickListener(new OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									if (class2.size() != 0) {
										class2.removeAll(class2);
									}
									setback(parent, view, position);
									
									listview_b.setAdapter(new popAdapter(class1, position));
									
									catLinkedList_c = catLinkedList_b.get(position).afShopGoodsCategories;
									for (int i = 0; i < catLinkedList_c.size(); i++) {
										class2.add(i, catLinkedList_c.get(i).categoryName);
									}
									listview_c.setAdapter(new popAdapter(class2, 0));
									listview_c.setOnItemClickListener(new OnItemClickListener() {
										
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											setback(parent, view, position);
											
											listview_c.setAdapter(new popAdapter(class2, position));
											
											Intent intent = new Intent(ShopInfoActivity.this,ShopCatGoodsActivity.class);
											intent.putExtra("type_name", catLinkedList_c.get(position).categoryName);
											intent.putExtra("shopId", catLinkedList_c.get(position).shopId);
											intent.putExtra("catId", catLinkedList_c.get(position).shopGoodsCatId);
											intent.putExtra("shop_home_result", result);
											startActivity(intent);
											popupWindow_1.dismiss();
										}
									});
								}
							});
						}
					});

				}else {
					popupWindow_1.dismiss();
					popupWindow_1 = null;
					return;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Touches that reach the shared root view dismiss the popup and clear popupWindow_1.
			if (popwindowView_1!=null) {
				popwindowView_1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow_1 != null&&popupWindow_1.isShowing()) {
							popupWindow_1.dismiss();
							popupWindow_1 = null;
						}
						return false;
					}
				});
			}
		}
		
	}


	private BitmapUtils bitmapUtils;

	/**
	 * The full-screen popup is built once and then reused. It is shown at the window origin
	 * through rl_search's window, and its button dismisses it and finishes the activity.
	 */
	private void showDayangPop() {
		if (dayang_pop == null) {
			dayang_popView = View.inflate(this, R.layout.dayang_view, null);
			dayang_pop = new PopupWindow(dayang_popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			tv_look_other = (TextView) dayang_popView.findViewById(R.id.tv_look_other);
		}
		dayang_pop.showAtLocation(rl_search, Gravity.NO_GRAVITY, 0, 0);
		tv_look_other.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dayang_pop != null) {
					dayang_pop.dismiss();
					finish();
				}
			}
		});
	}

	/**
	 * Renders category names, with the check icon visible only on parent_position. Callers move
	 * the check by setting a new adapter with a different position rather than by notifying this
	 * one.
	 */
	public class popAdapter extends BaseAdapter {

		private List<String> list;
		private int parent_position;

		public popAdapter(List<String> list,int parent_position){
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
			View view;ViewHolder_Pop viewHolder_Pop;
			if (convertView != null) {
				view = convertView;
				viewHolder_Pop = (ViewHolder_Pop) view.getTag();
			}else {
				view = View.inflate(ShopInfoActivity.this, R.layout.listview_shop_menu, null);
				viewHolder_Pop = new ViewHolder_Pop();
				viewHolder_Pop.iv_check = (ImageView) view.findViewById(R.id.iv_check);
				viewHolder_Pop.tv_item = (TextView) view.findViewById(R.id.tv_item);
				view.setTag(viewHolder_Pop);
			}
			
			// INVISIBLE rather than GONE keeps every row's text aligned, whether or not it is
			// checked.
			if (parent_position==position) {
				viewHolder_Pop.iv_check.setVisibility(View.VISIBLE);
			}else {
				viewHolder_Pop.iv_check.setVisibility(View.INVISIBLE);
			}
			viewHolder_Pop.tv_item.setText(list.get(position));
			return view;
		}
		
	}

	
	static class ViewHolder_Pop {
		private ImageView iv_check;
		private TextView tv_item;
	}

	/**
	 * Clears the background of the rows currently attached to the list, which getChildCount
	 * counts, then marks the tapped row white. Nothing changes when the list has no child rows.
	 */
	public void setback(AdapterView<?> parent, View v, int position) {
		if (parent.getChildCount() != 0) { 
			for(int i=0;i<parent.getChildCount();i++){  
				parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT); 
			} 
			v.setBackgroundColor(Color.WHITE);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (goods_all != null && goods_all.size() != 0) {
			int shopGoodId = goods_all.get(position).shopGoodId;
			toGoodInfoActivity(shopGoodId);
		}
	}
	
	/**
	 * Reads goods_all live, so the count follows appends and clears once notifyDataSetChanged is
	 * called.
	 */
	private class MyGridAdapter extends BaseAdapter{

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
			View view;ViewHolder_grid viewHolder;
			// Each row is looked up by position before a view is reused, and the ViewHolder tag
			// avoids repeated findViewById calls.
			MyListGoods.Good good = goods_all.get(position);
			if (convertView != null) {
				view = convertView;
				viewHolder = (ViewHolder_grid) view.getTag();
			}else {
				view = View.inflate(ShopInfoActivity.this, R.layout.shopcatgoods_gridview_item, null);
				viewHolder = new ViewHolder_grid();
				viewHolder.gridview_item_image = (ImageView) view.findViewById(R.id.gridview_item_image);
				viewHolder.gridview_item_goodsname = (TextView) view.findViewById(R.id.tv_good_name);
				viewHolder.tv_realPrice = (TextView) view.findViewById(R.id.tv_realPrice);
				viewHolder.tv_originalPrice = (TextView) view.findViewById(R.id.tv_originalPrice);
				viewHolder.tv_totalSaled = (TextView) view.findViewById(R.id.tv_totalSaled);
				view.setTag(viewHolder);
			}
			if (good != null) {
				viewHolder.gridview_item_image.setScaleType(ScaleType.FIT_XY);
				imageLoader.displayImage("http://www.mall.example"+good.picPath, viewHolder.gridview_item_image,options);
				viewHolder.gridview_item_goodsname.setText(good.shopGoodsName);
				viewHolder.tv_realPrice.setText("￥"+good.realPrice);
				viewHolder.tv_originalPrice.setText("￥"+good.originalPrice);
				viewHolder.tv_totalSaled.setText(good.totalSaled+"人已买");
			}
			return view;
		}
	}
	
	static class ViewHolder_grid {
		private ImageView gridview_item_image;
		private TextView gridview_item_goodsname;
		private TextView tv_realPrice;
		private TextView tv_originalPrice;
		private TextView tv_totalSaled;
	}
	
	/**
	 * Shows pre-order goods. An item whose endTime string is not later than the current time
	 * string from Time2String gets the ended icon; compareTo orders the strings character by
	 * character, so an endTime equal to now counts as ended.
	 */
	private class MyYuDingGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return yudingGoods_list != null ? yudingGoods_list.size() : 0;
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
			View view;ViewHolder_yuding viewHolder;
			if (convertView != null) {
				view = convertView;
				viewHolder = (ViewHolder_yuding) view.getTag();
			}else {
				view = View.inflate(ShopInfoActivity.this, R.layout.shopyudinggoods_gridview_item, null);
				viewHolder = new ViewHolder_yuding();
				viewHolder.gridview_item_image = (ImageView) view.findViewById(R.id.gridview_item_image);
				viewHolder.gridview_item_goodsname = (TextView) view.findViewById(R.id.gridview_item_goodsname);
				viewHolder.tv_realPrice = (TextView) view.findViewById(R.id.tv_realPrice);
				viewHolder.iv_yuding_state = (ImageView) view.findViewById(R.id.iv_yuding_state);
				view.setTag(viewHolder);
			}
			if (yudingGoods_list != null) {
				Details details = yudingGoods_list.get(position);
				imageLoader.displayImage("http://www.mall.example"+details.picPath, viewHolder.gridview_item_image,options);
				viewHolder.gridview_item_goodsname.setText(details.shopGoodsName);
				viewHolder.tv_realPrice.setText("￥"+details.realPrice);
				String t2s = Time2String.t2s(System.currentTimeMillis());
				if (details.endTime.compareTo(t2s) <= 0) {
					viewHolder.iv_yuding_state.setBackgroundResource(R.drawable.yuding_state_end);
				}else {
					viewHolder.iv_yuding_state.setBackgroundResource(R.drawable.yuding_state_normal);
				}
			}
			return view;
		}
	}
	
	static class ViewHolder_yuding {
		private ImageView iv_yuding_state;
		private ImageView gridview_item_image;
		private TextView gridview_item_goodsname;
		private TextView tv_realPrice;
	}


	/**
	 * Handles only the end of a touch. Returning false lets the ScrollView keep scrolling
	 * normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
            //获取到距离顶部的距离  
            int scrollY = scrollview.getScrollY();  
            break;  
        case MotionEvent.ACTION_UP:  
            //判断是否滚动到底部  
            int mLastY = scrollview.getScrollY();  
            // At the bottom, the scroll offset equals the content height minus the viewport
            // height; for example, 3000 minus 1200 is 1800. Only an exact match triggers paging,
            // and only while no all-goods request is in flight.
            if (mLastY==ll_parent.getHeight()-scrollview.getHeight()&& load_state != LOAD_STATE.isloding) {
				if (current_state == CURRENT_STATE.all_goods) {
					
					// The page is raised before the status check, so it advances even when no
					// request goes out; the next sort click resets it to 1.
					currentPage++;
					
					// Only a last response with status 0 allows another page.
					if (shopHomeCatGoods != null && shopHomeCatGoods.status == 0) {
						tv_look_more.setText("正在刷新...");
						loadCatData();
					}else {
						tv_look_more.setText("已加载所有");
					}
					
				}else if (current_state == CURRENT_STATE.yuding_goods) {
					// The exact footer text is the gate. processYudingGoods sets it only after a
					// full page of 10, and loadYudingGoods replaces it with the loading text, so
					// both places must use the same string.
					if("继续上拉或点击加载更多".equals(tv_yu_look_more.getText())){
						currentPage_yuding++;
						loadYudingGoods();
					}
				}
			}
            break;  
          
        default:  
            break;  
        }       
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The popup is dismissed before finishing, as on the back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (dayang_pop != null) {
				dayang_pop.dismiss();
			}
			finish();
		}
		// Other keys, and the back key after finish, still go through the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Advances each pager that has an adapter by one page and wraps from the last page to the
	 * first; for example, with 3 ads, 0 goes to 1, then 2, then back to 0.
	 */
	class SwitchTask implements Runnable{

		@Override
		public void run() {
			if (vp_shop.getAdapter() != null) {
				int currentItem = vp_shop.getCurrentItem();
				if (currentItem == (vp_shop.getAdapter().getCount()-1)) {
					currentItem = 0;
				}else {
					currentItem++;
				}
				vp_shop.setCurrentItem(currentItem);
			}

			if (vp_shop_topAds.getAdapter()!=null) {
				int currentItem2 = vp_shop_topAds.getCurrentItem();
				if (currentItem2 == (vp_shop_topAds.getAdapter().getCount()-1)) {
					currentItem2 = 0;
				}else {
					currentItem2++;
				}
				vp_shop_topAds.setCurrentItem(currentItem2);
			}

			
			// Re-posting itself keeps the rotation running until stopSwitch or onDestroy clears
			// the handler queue.
			mHandler.postDelayed(this, 3000);
		}
	}
	
	
	/**
	 * Pager for the top ads. Each page is a new ImageView added straight to vp_shop and recorded
	 * in mImageViews, so destroyItem can remove it by position.
	 */
	public class MyLunboAdsAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return shopTopAdLinkedList != null ? shopTopAdLinkedList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			vp_shop.removeView(mImageViews[position]);
		}
		@Override
		public Object instantiateItem(View container, final int position) {
			final ImageView view = new ImageView(ShopInfoActivity.this);
			if (shopTopAdLinkedList != null ) {
				mImageViews[position] = view;
				view.setScaleType(ScaleType.FIT_XY);
				imageLoader.displayImage("http://www.mall.example"+shopTopAdLinkedList.get(position).smallPic, view, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View failedView,
							FailReason failReason) {
						// A failed load shows a fallback drawable, centered rather than stretched.
						view.setScaleType(ScaleType.CENTER_INSIDE);
						imageLoader.displayImage("drawable://" + R.drawable.icon_fenbianlv, view);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View loadedView,
							Bitmap loadedBitmap) {
						imageLoader.displayImage("http://www.mall.example"+shopTopAdLinkedList.get(position).smallPic, view);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				
			}
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The id comes from the list processData built in ad order; 0 means the
					// targetUrl gave no usable id.
					Integer id = shopTopAdsTargetIds.get(position);
					MyLog.i(TAG, "shopTopAdsTargetIds."+position+":"+id);
					if (id!=0) {
						toGoodInfoActivity(id);
					}else {
						ToastUtils.showToast(ShopInfoActivity.this, "对不起，店铺暂无此商品，正在添加中", 0);
					}
					
				}
			});
			vp_shop.addView(view);
			return view;
		}
	}
	
/**
 * Pager for the static ads, built like MyLunboAdsAdapter but using largePic and without click
 * handling.
 */
public class MyStaticLunboAdsAdapter extends PagerAdapter{

	@Override
	public int getCount() {
		return shopStaticAdLinkedList != null ? shopStaticAdLinkedList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		vp_shop_topAds.removeView(static_mImageViews[position]);
	}
	@Override
	public Object instantiateItem(View container, int position) {
		final ImageView view = new ImageView(ShopInfoActivity.this);
		if (shopStaticAdLinkedList != null ) {
			static_mImageViews[position] = view;
			view.setScaleType(ScaleType.FIT_XY);
			imageLoader.displayImage("http://www.mall.example"+shopStaticAdLinkedList.get(position).largePic, view, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View failedView,
						FailReason failReason) {
					view.setScaleType(ScaleType.CENTER_INSIDE);
					imageLoader.displayImage("drawable://" + R.drawable.icon_fenbianlv, view);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
		}
		
		vp_shop_topAds.addView(view);
		return view;
	}
}

	/**
	 * One row per kept floor, with an "nF" label, the category name and up to four goods. The
	 * title opens that floor's category, passing level_1_position as the floor index.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return floorGoodsLinkedList != null ? floorGoodsLinkedList.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view; ViewHolder viewHolder;
			if (convertView != null) {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}else {
				view = View.inflate(ShopInfoActivity.this, R.layout.shop_home_list_item, null);
								viewHolder = new ViewHolder();
								viewHolder.ll_shop_floor_title = (LinearLayout) view.findViewById(R.id.ll_shop_floor_title);
								viewHolder.tv_floor = (TextView) view.findViewById(R.id.tv_floor);
								viewHolder.tv_categoryName = (TextView) view.findViewById(R.id.tv_good_type);
								
								viewHolder.ll_floor_good_1 = (LinearLayout) view.findViewById(R.id.ll_floor_good_1);
								viewHolder.ll_floor_good_2 = (LinearLayout) view.findViewById(R.id.ll_floor_good_2);
								viewHolder.ll_floor_good_3 = (LinearLayout) view.findViewById(R.id.ll_floor_good_3);
								viewHolder.ll_floor_good_4 = (LinearLayout) view.findViewById(R.id.ll_floor_good_4);
								
								viewHolder.gridview_item_image_1 = (ImageView) view.findViewById(R.id.gridview_item_image_1);
								viewHolder.tv_realPrice_1 = (TextView) view.findViewById(R.id.tv_realPrice_1);
								viewHolder.tv_originalPrice_1 = (TextView) view.findViewById(R.id.tv_originalPrice_1);
								viewHolder.tv_good_name_1 = (TextView) view.findViewById(R.id.tv_good_name_1);
								viewHolder.tv_totalSaled_1 = (TextView) view.findViewById(R.id.tv_totalSaled_1);
								
								viewHolder.gridview_item_image_2 = (ImageView) view.findViewById(R.id.gridview_item_image_2);
								viewHolder.tv_realPrice_2 = (TextView) view.findViewById(R.id.tv_realPrice_2);
								viewHolder.tv_originalPrice_2 = (TextView) view.findViewById(R.id.tv_originalPrice_2);
								viewHolder.tv_good_name_2 = (TextView) view.findViewById(R.id.tv_good_name_2);
								viewHolder.tv_totalSaled_2 = (TextView) view.findViewById(R.id.tv_totalSaled_2);
								
								viewHolder.gridview_item_image_3 = (ImageView) view.findViewById(R.id.gridview_item_image_3);
								viewHolder.tv_realPrice_3 = (TextView) view.findViewById(R.id.tv_realPrice_3);
								viewHolder.tv_originalPrice_3 = (TextView) view.findViewById(R.id.tv_originalPrice_3);
								viewHolder.tv_good_name_3 = (TextView) view.findViewById(R.id.tv_good_name_3);
								viewHolder.tv_totalSaled_3 = (TextView) view.findViewById(R.id.tv_totalSaled_3);
								
								viewHolder.gridview_item_image_4 = (ImageView) view.findViewById(R.id.gridview_item_image_4);
								viewHolder.tv_realPrice_4 = (TextView) view.findViewById(R.id.tv_realPrice_4);
								viewHolder.tv_originalPrice_4 = (TextView) view.findViewById(R.id.tv_originalPrice_4);
								viewHolder.tv_good_name_4 = (TextView) view.findViewById(R.id.tv_good_name_4);
								viewHolder.tv_totalSaled_4 = (TextView) view.findViewById(R.id.tv_totalSaled_4);
								view.setTag(viewHolder);
			}
			if (floorGoodsLinkedList != null) {
				// Floor numbers are one-based, so position 0 shows "1F".
				viewHolder.tv_floor.setText((position+1)+"F");
				viewHolder.tv_categoryName.setText(goodsLinkedList.get(position));
				viewHolder.ll_shop_floor_title.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_floor = new Intent(ShopInfoActivity.this, ShopCatGoodsActivity.class);
						intent_floor.putExtra("type_name", goodsLinkedList.get(position));
						intent_floor.putExtra("shopId", shopId);
						intent_floor.putExtra("catId", catIdList.get(position));
						intent_floor.putExtra("level_1_position", position);
						intent_floor.putExtra("shop_home_result", result);
						startActivity(intent_floor);
					}
				});
				// Skips filling the goods when catGoodList has no entry for this position, so no
				// index past its end is read.
				if (catGoodList != null && catGoodList.size()>=position+1) {
					final List<Details> list_floor_goods = catGoodList.get(position);
					// Each slot is shown only if the floor has a good at that index; for example,
					// a floor with 3 goods shows slots 1 to 3 and hides slot 4.
					if (list_floor_goods.size()>0) {
						viewHolder.ll_floor_good_1.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.mall.example"+list_floor_goods.get(0).picPath, viewHolder.gridview_item_image_1	, options);
						viewHolder.tv_good_name_1.setText(list_floor_goods.get(0).shopGoodsName);
						viewHolder.tv_realPrice_1.setText("￥"+list_floor_goods.get(0).realPrice);
						viewHolder.tv_originalPrice_1.setText("￥"+list_floor_goods.get(0).originalPrice);
						viewHolder.tv_totalSaled_1.setText(list_floor_goods.get(0).totalSaled+"人已买");
					}else {
						viewHolder.ll_floor_good_1.setVisibility(View.GONE);
					}
					if (list_floor_goods.size()>1) {
						viewHolder.ll_floor_good_2.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.mall.example"+list_floor_goods.get(1).picPath, viewHolder.gridview_item_image_2, options);
						viewHolder.tv_good_name_2.setText(list_floor_goods.get(1).shopGoodsName);
						viewHolder.tv_realPrice_2.setText("￥"+list_floor_goods.get(1).realPrice);
						viewHolder.tv_originalPrice_2.setText("￥"+list_floor_goods.get(1).originalPrice);
						viewHolder.tv_totalSaled_2.setText(list_floor_goods.get(1).totalSaled+"人已买");
					}else {
						viewHolder.ll_floor_good_2.setVisibility(View.GONE);
					}
					if (list_floor_goods.size()>2) {
						viewHolder.ll_floor_good_3.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.mall.example"+list_floor_goods.get(2).picPath, viewHolder.gridview_item_image_3, options);
						viewHolder.tv_good_name_3.setText(list_floor_goods.get(2).shopGoodsName);
						viewHolder.tv_realPrice_3.setText("￥"+list_floor_goods.get(2).realPrice);
						viewHolder.tv_originalPrice_3.setText("￥"+list_floor_goods.get(2).originalPrice);
						viewHolder.tv_totalSaled_3.setText(list_floor_goods.get(2).totalSaled+"人已买");
					}else {
						viewHolder.ll_floor_good_3.setVisibility(View.GONE);
					}
					if (list_floor_goods.size()>3) {
						viewHolder.ll_floor_good_4.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.mall.example"+list_floor_goods.get(3).picPath, viewHolder.gridview_item_image_4, options);
						viewHolder.tv_good_name_4.setText(list_floor_goods.get(3).shopGoodsName);
						viewHolder.tv_realPrice_4.setText("￥"+list_floor_goods.get(3).realPrice);
						viewHolder.tv_originalPrice_4.setText("￥"+list_floor_goods.get(3).originalPrice);
						viewHolder.tv_totalSaled_4.setText(list_floor_goods.get(3).totalSaled+"人已买");
					}else {
						viewHolder.ll_floor_good_4.setVisibility(View.GONE);
					}
					
					// Each listener reads the floor list captured for this row, so a recycled row
					// opens the goods of the floor it currently shows.
					viewHolder.gridview_item_image_1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(0).shopGoodId;
							toGoodInfoActivity(shopGoodId);
						}
					});
					viewHolder.gridview_item_image_2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(1).shopGoodId;
							toGoodInfoActivity(shopGoodId);
						}
					});
					viewHolder.gridview_item_image_3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(2).shopGoodId;
							toGoodInfoActivity(shopGoodId);
						}
					});
					viewHolder.gridview_item_image_4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(3).shopGoodId;
							toGoodInfoActivity(shopGoodId);
						}
					});
				}
			}
			return view;
		}
	}

	/**
	 * Caches the floor row views, one set of name, price, sales and image views per slot, for
	 * reuse when rows are recycled.
	 */
	static class ViewHolder {
		
		private TextView tv_floor;
		private TextView tv_categoryName;
		private LinearLayout ll_shop_floor_title;
		
		private LinearLayout ll_floor_good_1;
		private LinearLayout ll_floor_good_2;
		private LinearLayout ll_floor_good_3;
		private LinearLayout ll_floor_good_4;
		
		private ImageView gridview_item_image_1;
		private TextView tv_realPrice_1;
		private TextView tv_originalPrice_1;
		private TextView tv_good_name_1;
		private TextView tv_totalSaled_1;
		
		private ImageView gridview_item_image_2;
		private TextView tv_realPrice_2;
		private TextView tv_originalPrice_2;
		private TextView tv_good_name_2;
		private TextView tv_totalSaled_2;
		
		private ImageView gridview_item_image_3;
		private TextView tv_realPrice_3;
		private TextView tv_originalPrice_3;
		private TextView tv_good_name_3;
		private TextView tv_totalSaled_3;
		
		private ImageView gridview_item_image_4;
		private TextView tv_realPrice_4;
		private TextView tv_originalPrice_4;
		private TextView tv_good_name_4;
		private TextView tv_totalSaled_4;
	}
}
