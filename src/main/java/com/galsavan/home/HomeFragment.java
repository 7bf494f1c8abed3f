/*
 * Builds a shop-style home screen that is driven by the device location and by three network
 * requests. When the view is created it configures the image loader, starts the application's
 * location client, registers a receiver for "GET_LOCATION_SUCCESS" broadcasts and requests the
 * carousel ads. The first usable location fix sends a nearby-goods request. The first recommended
 * item's shopId then drives a POST for shop data, which fills the shop header, the shop ad pager,
 * up to four hot goods and the floor list. One repeating SwitchTask advances both pagers every 3
 * seconds. It is started and stopped through startSwitch/stopSwitch around loads, touches and
 * lifecycle calls. Picking an area in the area list clears the loaded state and repeats the goods
 * request with that area's coordinates and areaId.
 */
package com.galsavan.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.MyApplication;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.GoodsInfo;
import com.galsavan.cc.domain.MyListShops;
import com.galsavan.cc.domain.ShopHome;
import com.galsavan.cc.domain.SupeiIndexAds;
import com.galsavan.cc.domain.SupeiIndexGoods;
import com.galsavan.classify.ShopCatGoodsActivity;
import com.galsavan.classify.ShopDetailActivity;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.CacheUtils;
import com.galsavan.utils.Contants;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.SystemUtils;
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

public class HomeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private LinearLayout ll_home_main;
	private ImageButton ib_search;
	private ViewPager viewPager;
	private LocationClient mLocationClient;
	/**
	 * Refreshed from SystemUtils.hasNetwork in onCreateView and again on the first touch after an
	 * offline start.
	 */
	private boolean hasNetwork;
	private HttpUtils httpUtils;
	/**
	 * Static so other classes can reach the location label; it is rebound every time onCreateView
	 * runs.
	 */
	public static TextView tv_location;
	public static ImageView iv_location;
	private RelativeLayout rl_loading_home;
	/**
	 * Raw shop-home JSON from loadData. It is handed to the search, shop-detail and category
	 * screens, and it is set to "" when a new area is chosen, so toShopDetail does nothing until a
	 * reload succeeds.
	 */
	private String result;
	/**
	 * Raw nearby-goods JSON. When it is non-empty, a tap on the location opens the area list with
	 * it; when it is empty, the tap restarts location instead.
	 */
	private String result_goods;
	private View view;
	private Gson gson;
	/**
	 * Parallel to shopTopAdLinkedList: the entry at index i is the goods id parsed from ad i's
	 * targetUrl, or 0 when no id could be parsed.
	 */
	private ArrayList<Integer> shopTopAdsTargetIds;
	private Intent intent_toShopDetail;
	private RelativeLayout rl_lunboAds;
	private BitmapUtils bitmapUtils;
	private ShopHome shopHomeInfo;
	private List<ShopHome.ShopHomeLunboAds> shopTopAdLinkedList;
	/**
	 * Screen height in pixels, compared with the category button's position to decide which way
	 * the popup opens.
	 */
	private int screenHeight;
	/**
	 * On-screen Y of the category button, captured in onClick just before the popup is shown.
	 */
	private int bt_fenlei_y;
	/**
	 * Set true in findViews; gates the toast shown when the shop request fails.
	 */
	private boolean isThisActivity;
	private TextView tv_retui_2, tv_retui_3, tv_retui_4, tv_retui_5;
	/**
	 * Hot goods from the last shop response; toGoodsDetail indexes into it, using slots 0 to 3.
	 */
	private List<GoodsInfo.Details> hotGoodsList;
	private RelativeLayout rl_retui_2, rl_retui_3, rl_retui_4, rl_retui_5;
	private LinearLayout ll_hotgoods;
	private LinearLayout ll_home;
	private Button bt_fenlei;
	/**
	 * Shop whose home page was loaded, taken from the first recommended item; 0 after any failed
	 * goods load.
	 */
	private int shopId;
	private PopupWindow popupWindow_1;
	/**
	 * Category levels for the popup: a is the root list, b holds the children of the selected a
	 * entry, and c holds the children of the selected b entry.
	 */
	private List<ShopHome.Cat> catLinkedList_a;
	private List<ShopHome.Cat> catLinkedList_b;
	private List<ShopHome.Cat> catLinkedList_c;
	/**
	 * Display names for the three popup lists. The popAdapter instances hold these same list
	 * objects, so clearing and refilling them changes what the adapters show.
	 */
	private List<String> class0;
	private List<String> class1;
	private List<String> class2;

	private ListView listview_a;
	private ListView listview_b;
	private ListView listview_c;

	private View popwindowView_1;

	/**
	 * 打样店铺
	 */
	private PopupWindow dayang_pop;
	private View dayang_popView;
	private ImageView iv_shop_icon_normal;
	private TextView tv_shop_name_normal, tv_shop_gonggao_normal;
	/**
	 * Floors that have at least one goods item. Entries are appended on each shop load and cleared
	 * only when a new area is picked.
	 */
	private List<ShopHome.ShopGoodsCategory> floorGoodsLinkedList;

	private LinearLayout ll_empty;
	private String supei_index_ads_url_name;
	private TextView tv_shijian;
	private TextView tv_quyu;
	private LinearLayout ll_empty_view;
	private RelativeLayout rl_search;
	private TextView tv_zhizhao;
	/**
	 * -1 means no area has been chosen, so load_supei_index_goods leaves out the areaId parameter.
	 */
	private int areaId;
	/**
	 * Index into roundAreaDtolinkedList returned by the area list; -1 when the result carried
	 * none.
	 */
	public static int xiaoqu_position;
	private LinearLayout ll_parent;
	private ImageView iv_retui_2, iv_retui_3, iv_retui_4, iv_retui_5;
	/**
	 * Carousel ads from the ads response; MyLunboAdsAdapter reads images by position from this
	 * list.
	 */
	private List<SupeiIndexAds.LunboAds> lunboAds;

	private MyLunboAdsAdapter lunboAdsAdapter;
	/**
	 * Status code of the goods response; only 0 takes the path that reads its data.
	 */
	private int status;
	/**
	 * Nearby areas from the goods response. Entry 0's address labels the location, and
	 * onActivityResult reads the chosen entry's coordinates.
	 */
	private List<SupeiIndexGoods.RoundArea> roundAreaDtolinkedList;
	private CartListView lv_shop_home;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Built together with goodsLinkedList and catIdList from floorGoodsLinkedList, so index i of
	 * each list describes floor i.
	 */
	private List<List<GoodsInfo.Details>> catGoodList;
	private List<String> goodsLinkedList;
	private ArrayList<Integer> catIdList;

	private MyFloorAdapter adapter_floor;

	protected static final String TAG = "HomeFragment";
	private AlphaAnimation alAnimationShow;
	private AlphaAnimation alAnimationHide;
	/**
	 * Natural heights of the open and closed header images, measured in MeasureHeaderImg.
	 */
	private int height_open;
	private int height_close;
	private TranslateAnimation transAnimationDown;
	/**
	 * Message codes for handler; only the UP code has a case in handleMessage.
	 */
	protected static final int STARTTRANSLATEANIMOTION_DOWM = 11;
	protected static final int STARTTRANSLATEANIMOTION_UP = 12;
	/**
	 * Distance the content slides between the closed and open header states, height_open minus
	 * height_close.
	 */
	private int transAniHeight;
	private ImageButton tv_header_open;
	private TranslateAnimation transAnimationUp;
	private ImageView iv_header_open;

	/**
	 * Runs the slide-up step when TranslateAnimationDown posts STARTTRANSLATEANIMOTION_UP. It then
	 * resets the top margin to the closed header height so the layout matches where the animation
	 * left the view.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case STARTTRANSLATEANIMOTION_UP:
				TranslateAnimationUp();
				FrameLayout.LayoutParams paramsup = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				paramsup.setMargins(0, height_close, 0, 0);
				ll_home_main.setLayoutParams(paramsup);
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Records whether the fragment started offline, so that onTouch can retry the loads once the
	 * network returns.
	 */
	private enum NETWORK_STATE {
		HAVE_NETWORK, NO_NETWORK
	}

	/**
	 * Coordinates as "lat,lon" after the receiver strips the "-code" suffix, mirrored into
	 * MainActivity.my_position.
	 */
	private String my_position;

	private List<SupeiIndexGoods.RetuiShopGoods> retuiShopGoods;

	private BroadcastReceiver receiver;
	private RelativeLayout rl_pb;
	/**
	 * Recommended goods accumulated from goods responses. Item 0's shopId chooses the shop, and
	 * the list is cleared when a new area is chosen.
	 */
	private List<SupeiIndexGoods.RetuiShopGoods> retui_goods_list;

	private ViewGroup ll_diandian;
	/**
	 * Size and side margin in pixels of each indicator dot, derived in onCreateView.
	 */
	private int pointWidth;
	private int pointMargin;

	public static final int MYRETUIADSADAPTER_0 = 1;
	public static final int MYRETUIADSADAPTER_1 = 2;

	/**
	 * Location options applied in InitLocation: battery-saving mode and gcj02 coordinates.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private String tempcoor = "gcj02";

	private ImageView iv_header_cloose;
	/**
	 * Carries the repeating SwitchTask. stopSwitch clears everything posted to it, so it must hold
	 * nothing else that should survive.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Gate on goods loading: the receiver sends a request only while this is 1 and then increments
	 * it. A location tap or network recovery sets it back to 1.
	 */
	private int load_count;
	private ViewGroup viewGroup;
	/**
	 * Indicator dots for the main carousel. Its length sets MyLunboAdsAdapter's page count.
	 */
	private ImageView[] tips;
	/**
	 * Pages of the main carousel by position, kept so destroyItem can remove the same view it
	 * added.
	 */
	private ImageView[] mImageViews;

	private SupeiIndexGoods supeiIndexGoods;
	private SupeiIndexAds supeiIndexAds;

	private ViewPager vp_shop;
	/**
	 * Pages of the shop ad pager by position, used the same way as mImageViews.
	 */
	private ImageView[] topAds_ImageViews;

	/**
	 * True while a SwitchTask chain is posted; startSwitch and stopSwitch check it so that at most
	 * one chain runs.
	 */
	boolean isSwtich = false;
	private Intent toGoodDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home, container, false);
		imageLoader = ImageLoader.getInstance();
		// A null or empty image URI shows ic_launcher. Images are cached in memory and on disk,
		// and are decoded with ImageScaleType.EXACTLY.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(// 设置下载的图片是否缓存在SD卡中
				true).resetViewBeforeLoading(// 设置图片在下载之前是否重置，复位
				false).imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
				.build();
		// Global loader setup: 3 threads at priority NORM_PRIORITY - 2, a weak-reference memory
		// cache, one cached size per image in memory and a 50 MB disk cache.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(getActivity()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()) // 内存缓存
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13) // OPTION
																				// 内存缓存大小
				.diskCacheSize(50 * 1024 * 1024).build(); // OPTION SD卡的缓存大小
		imageLoader.init(ilc);

		// Starting with no area makes the first goods request rely on coordinates alone.
		areaId = -1;
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		ll_home_main = (LinearLayout) view.findViewById(R.id.ll_home_main);
		ib_search = (ImageButton) view.findViewById(R.id.tv_header_open);

		iv_header_open = (ImageView) view.findViewById(R.id.iv_header_open);
		iv_header_cloose = (ImageView) view.findViewById(R.id.iv_header_cloose);
		tv_header_open = (ImageButton) view.findViewById(R.id.tv_header_open);

		retui_goods_list = new ArrayList<SupeiIndexGoods.RetuiShopGoods>();
		retuiShopGoods = new ArrayList<SupeiIndexGoods.RetuiShopGoods>();
		// The scroll view and root layout are published as MainActivity statics, so the activity
		// can reach the current view tree.
		MainActivity.homeHotScrollView = (ScrollView) view.findViewById(R.id.scrollview_home_hot);
		MainActivity.layout_home = view.findViewById(R.id.layout_home);

		tv_location = (TextView) view.findViewById(R.id.tv_location);
		iv_location = (ImageView) view.findViewById(R.id.iv_location);
		ll_empty_view = (LinearLayout) view.findViewById(R.id.ll_empty_view);
		viewGroup = (ViewGroup) view.findViewById(R.id.viewGroup);

		// Allows exactly one goods request from the first usable location broadcast.
		load_count = 1;

		getLocation();
		registBroadcast();
		findViews(view);
		tv_header_open.setOnClickListener(this);
		ib_search.setOnClickListener(this);
		// An offline start only shows a toast; the ads request below still runs and can fall back
		// to its disk cache.
		hasNetwork = SystemUtils.hasNetwork(getActivity());
		if (!hasNetwork) {
			network_state = NETWORK_STATE.NO_NETWORK;
			ToastUtils.showToast(getActivity(), "请检查您的网络状态", Toast.LENGTH_SHORT);
		}
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		gson = new Gson();
		pointWidth = SystemUtils.setPointWidth(getActivity(), 15);
		pointMargin = SystemUtils.setPointWidth(getActivity(), 5);

		// Ads do not depend on location, so they load in parallel with the location fix.
		load_supei_index_ads();

		tv_location.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_header_cloose.setOnClickListener(this);
		iv_header_open.setOnClickListener(this);
		// Touching the scroll view or the carousel pauses auto-switching through onTouch.
		MainActivity.homeHotScrollView.setOnTouchListener(this);
		viewPager.setOnTouchListener(this);
		screenHeight = SystemUtils.getScreenHeight(getActivity());
		return view;
	}

	/**
	 * Binds the shop and floor views, creates the working lists and wires click listeners. It must
	 * run before any response handler, because those write into the lists created here.
	 */
	private void findViews(View view) {
		isThisActivity = true;

		shopTopAdLinkedList = new ArrayList<ShopHome.ShopHomeLunboAds>();
		vp_shop = (ViewPager) view.findViewById(R.id.vp_shop);
		rl_lunboAds = (RelativeLayout) view.findViewById(R.id.rl_lunboAds);

		rl_retui_2 = (RelativeLayout) view.findViewById(R.id.rl_retui_2);
		rl_retui_3 = (RelativeLayout) view.findViewById(R.id.rl_retui_3);
		rl_retui_4 = (RelativeLayout) view.findViewById(R.id.rl_retui_4);
		rl_retui_5 = (RelativeLayout) view.findViewById(R.id.rl_retui_5);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		rl_pb = (RelativeLayout) view.findViewById(R.id.rl_pb);

		rl_loading_home = (RelativeLayout) view.findViewById(R.id.rl_loading_home);
		ll_empty_view = (LinearLayout) view.findViewById(R.id.ll_empty_view);
		ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);

		iv_shop_icon_normal = (ImageView) view.findViewById(R.id.iv_shop_icon_normal);
		tv_shop_name_normal = (TextView) view.findViewById(R.id.tv_shop_name_normal);
		tv_shop_gonggao_normal = (TextView) view.findViewById(R.id.tv_shop_gonggao_normal);

		iv_retui_2 = (ImageView) view.findViewById(R.id.iv_xiaoqu_2);
		iv_retui_3 = (ImageView) view.findViewById(R.id.iv_xiaoqu_3);
		iv_retui_4 = (ImageView) view.findViewById(R.id.iv_xiaoqu_4);
		iv_retui_5 = (ImageView) view.findViewById(R.id.iv_xiaoqu_5);

		tv_retui_2 = (TextView) view.findViewById(R.id.tv_xiaoqu_2);
		tv_retui_3 = (TextView) view.findViewById(R.id.tv_xiaoqu_3);
		tv_retui_4 = (TextView) view.findViewById(R.id.tv_xiaoqu_4);
		tv_retui_5 = (TextView) view.findViewById(R.id.tv_xiaoqu_5);

		bt_fenlei = (Button) view.findViewById(R.id.bt_fenlei);
		tv_shijian = (TextView) view.findViewById(R.id.tv_shijian);
		tv_quyu = (TextView) view.findViewById(R.id.tv_quyu);

		tv_zhizhao = (TextView) view.findViewById(R.id.tv_zhizhao);

		// The category popup's content is inflated once here; showPopWindow_filter reuses it each
		// time it builds a PopupWindow.
		popwindowView_1 = View.inflate(getActivity(), R.layout.classify_menu_class, null);

		listview_a = (ListView) popwindowView_1.findViewById(R.id.listview_a);
		listview_b = (ListView) popwindowView_1.findViewById(R.id.listview_b);
		listview_c = (ListView) popwindowView_1.findViewById(R.id.listview_c);
		ll_diandian = (ViewGroup) view.findViewById(R.id.ll_diandian);
		ll_home = (LinearLayout) view.findViewById(R.id.ll_home);
		ll_hotgoods = (LinearLayout) view.findViewById(R.id.ll_hotgoods);
		lv_shop_home = (CartListView) view.findViewById(R.id.lv_shop_home);

		iv_retui_2.setOnClickListener(this);
		iv_retui_3.setOnClickListener(this);
		iv_retui_4.setOnClickListener(this);
		iv_retui_5.setOnClickListener(this);

		floorGoodsLinkedList = new ArrayList<ShopHome.ShopGoodsCategory>();
		shopTopAdsTargetIds = new ArrayList<Integer>();
		class0 = new ArrayList<String>();
		class1 = new ArrayList<String>();
		class2 = new ArrayList<String>();

		iv_retui_2.setOnClickListener(this);
		iv_retui_3.setOnClickListener(this);
		iv_retui_4.setOnClickListener(this);
		iv_retui_5.setOnClickListener(this);

		rl_search.setOnClickListener(this);
		bt_fenlei.setOnClickListener(this);
		tv_shijian.setOnClickListener(this);
		tv_quyu.setOnClickListener(this);
		tv_zhizhao.setOnClickListener(this);
		// Keeps the floor list from taking focus inside the page.
		lv_shop_home.setFocusable(false);

	}

	/**
	 * The fade is built lazily on first use and then shared. It runs from alpha 0.7 to 1 over 1000
	 * ms and keeps its end state.
	 */
	private void AlphaAnimationShow(View view) {
		if (alAnimationShow == null) {
			alAnimationShow = new AlphaAnimation(0.7f, 1);
			alAnimationShow.setDuration(1000);
			alAnimationShow.setFillAfter(true);
		}
		view.startAnimation(alAnimationShow);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Fades from 1 to 0 over 1000 ms, while the view is made GONE at once.
	 */
	private void AlphaAnimationHide(View view) {
		if (alAnimationHide == null) {
			alAnimationHide = new AlphaAnimation(1, 0);
			alAnimationHide.setDuration(1000);
			alAnimationHide.setFillAfter(true);
		}
		view.startAnimation(alAnimationHide);
		view.setVisibility(View.GONE);
	}

	/**
	 * Slides the content down by transAniHeight over 1500 ms and stops auto-switching while it
	 * runs. When the slide ends it sets the top margin to height_open, clears the animation and
	 * 2000 ms later posts STARTTRANSLATEANIMOTION_UP, which slides it back. The animation is built
	 * once, so the transAniHeight value at the first call is the one used from then on.
	 */
	private void TranslateAnimationDown() {
		tv_header_open.setVisibility(View.GONE);
		iv_header_cloose.setEnabled(false);
		stopSwitch();
		if (transAnimationDown == null) {
			transAnimationDown = new TranslateAnimation(0, 0, 0, transAniHeight);
			transAnimationDown.setDuration(1500);
			transAnimationDown.setFillAfter(true);
			transAnimationDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					AlphaAnimationHide(iv_header_cloose);
					AlphaAnimationShow(iv_header_open);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, height_open, 0, 0);
					ll_home_main.setLayoutParams(params);
					// Clearing the animation after moving the margin avoids the fill-after offset
					// being added to the new margin.
					ll_home_main.clearAnimation();

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Message message = Message.obtain();
							message.what = STARTTRANSLATEANIMOTION_UP;
							handler.sendMessage(message);
						}
					}, 2000);
				}
			});
		}
		ll_home_main.startAnimation(transAnimationDown);
		// Stores a preference flag under "has_finished_home_ads" as soon as the slide starts.
		SpUtils.putBoolean(getActivity(), "has_finished_home_ads", true);
	}

	/**
	 * Reverse slide from transAniHeight back to 0 over 1500 ms. At the end it re-enables the close
	 * image, shows the open button, swaps the header fades and restarts auto-switching.
	 */
	private void TranslateAnimationUp() {
		if (transAnimationUp == null) {
			transAnimationUp = new TranslateAnimation(0, 0, transAniHeight, 0);
			transAnimationUp.setDuration(1500);
			transAnimationUp.setFillAfter(true);
			transAnimationUp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					iv_header_cloose.setEnabled(true);
					tv_header_open.setVisibility(View.VISIBLE);
					AlphaAnimationShow(iv_header_cloose);
					AlphaAnimationHide(iv_header_open);
					startSwitch();
				}
			});
		}
		ll_home_main.startAnimation(transAnimationUp);

	}

	/**
	 * Measures both header images with UNSPECIFIED specs to get their natural heights. For
	 * example, heights of 300 and 120 give transAniHeight 180, and the content starts with a 120
	 * px top margin.
	 */
	private void MeasureHeaderImg() {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		iv_header_open.measure(w, h);
		iv_header_cloose.measure(w, h);
		height_open = iv_header_open.getMeasuredHeight();
		height_close = iv_header_cloose.getMeasuredHeight();
		transAniHeight = height_open - height_close;
		MyLog.i(TAG, "height_open:" + height_open + ",height_close:" + height_close);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, height_close, 0, 0);
		ll_home_main.setLayoutParams(params);

	}

	/**
	 * 取得应用的定位客户端并开始定位
	 */
	private void getLocation() {
		mLocationClient = ((MyApplication) getActivity().getApplication()).mLocationClient;
		InitLocation();// 定位
		mLocationClient.start();
	}

	/**
	 * 配置定位参数
	 */

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 坐标类型gcj02
		// Requests a location fix every 1000 ms until the receiver stops the client.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms

		mLocationClient.setLocOption(option);
	}

	/**
	 * Any earlier receiver is unregistered first so that two receivers are never registered at
	 * once.
	 */
	private void registBroadcast() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra is expected as "lat,lon-code". For "30.1,120.2-61", the code is 61 and
				// the coordinates are "30.1,120.2".
				my_position = intent.getStringExtra("location");
				if (!TextUtils.isEmpty(my_position)) {
					MyLog.i(TAG, "locationReceive:" + my_position);
					try {
						String position = my_position.split("-")[1];
						int locType = Integer.parseInt(position);
						my_position = my_position.split("-")[0];
						MainActivity.my_position = my_position;
						// A code from 162 to 167 or from 501 to 700 is treated as a failed fix,
						// and only a toast is shown.
						if ((162 <= locType && 167 >= locType) || (700 >= locType && 501 <= locType)) {
							ToastUtils.showToast(getActivity(), "获取定位失败，请开启定位服务功能", Toast.LENGTH_SHORT);
						} else {
							// Only the first usable fix since load_count was reset sends a goods
							// request; later broadcasts are ignored.
							if (load_count == 1) {
								MyLog.i(TAG, "locationReceive：定位成功，" + my_position);
								load_supei_index_goods(my_position);
								load_count++;
							}

						}
					} catch (Exception e) {
						// A missing "-" part or a non-numeric code lands here and shows the empty
						// view in place of the loading view.
						ToastUtils.showToast(getActivity(), "获取定位失败，请开启定位服务功能", Toast.LENGTH_SHORT);
						ll_empty_view.setVisibility(View.VISIBLE);
						rl_loading_home.setVisibility(View.GONE);
						e.printStackTrace();
					} finally {
						// The client is stopped after every broadcast that has a value, so a new
						// fix needs an explicit mLocationClient.start().
						mLocationClient.stop();
					}
				} else {
					ToastUtils.showToast(getActivity(), "获取定位失败，请开启定位服务功能", Toast.LENGTH_SHORT);
					mLocationClient.stop();
					ll_empty_view.setVisibility(View.VISIBLE);
					rl_loading_home.setVisibility(View.GONE);
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("GET_LOCATION_SUCCESS");
		getActivity().registerReceiver(receiver, filter);

	}

	/**
	 * 自定义监听类，OnPageChangeListener()
	 * 
	 * @param viewPager
	 * @param pointViews
	 *            图片选中后的view数组
	 */
	public void xViewPagerSetOnPageChangeListener(ViewPager viewPager, final ImageView[] pointViews) {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				setImageBackground(position, pointViews);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	/**
	 * 圆点导航，此函数用来动态添加圆点入ViewGroup中
	 * 
	 * @param tips
	 *            用于记录圆点的数组
	 * @param group
	 *            要装载圆点的ViewGroup
	 */

	private void initPoint(ImageView[] tips, ViewGroup group) {

		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.orange0);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray0);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
			layoutParams.leftMargin = pointMargin;
			layoutParams.rightMargin = pointMargin;
			group.addView(imageView, layoutParams);
		}

	}

	private void load_supei_index_ads() {
		// The URL's MD5 is used as the cache file name, so a failed request can reuse the last
		// saved response.
		String supei_index_ads_url = "https://app.market.example/supei/index/ads";

		supei_index_ads_url_name = Md5Utils.encode(supei_index_ads_url);

		httpUtils.send(HttpRequest.HttpMethod.GET, supei_index_ads_url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				try {
					// On failure the cached copy is rendered only when that file exists; otherwise
					// the carousel stays empty.
					boolean exist = SystemUtils.isFileExist(getActivity(), supei_index_ads_url_name);
					if (exist) {
						String supei_index_ads_url_cache = CacheUtils.readCache(getActivity(), supei_index_ads_url_name);
						processSupeiIndexAds(supei_index_ads_url_cache);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The response is rendered and then saved. Parse errors are caught inside
				// processSupeiIndexAds, so even a response that fails to parse still overwrites
				// the cache.
				processSupeiIndexAds(result);
				CacheUtils.saveCache(getActivity(), supei_index_ads_url_name, result);
			}
		});
	}

	private void load_supei_index_goods(String latLon) {
		// Auto-switching is paused while goods load; each failure branch below restarts it.
		stopSwitch();
		String supei_index_goods_url = "https://app.market.example/supei/index/goods";
		RequestParams params = new RequestParams();
		try {

			// latLon must be "lat,lon": "30.1,120.2" gives lat1=30.1 and lon1=120.2. Without a
			// comma, the index error is caught below and the empty view is shown.
			String latitude = latLon.split(",")[0];
			String longitude = latLon.split(",")[1];
			params.addQueryStringParameter("lat1", latitude);
			params.addQueryStringParameter("lon1", longitude);

			// areaId is sent only after an area has been picked in the area list.
			if (areaId != -1) {
				params.addQueryStringParameter("areaId", areaId + "");
			}
			MyLog.i(TAG, "areaId:" + areaId);
			MyLog.i(TAG, "lon:" + longitude);
			MyLog.i(TAG, "lat:" + latitude);
			httpUtils.send(HttpRequest.HttpMethod.GET, supei_index_goods_url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					rl_loading_home.setVisibility(View.GONE);
					ll_empty_view.setVisibility(View.VISIBLE);
					startSwitch();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					result_goods = responseInfo.result;
					MyLog.i(TAG, "热推商品：" + responseInfo.result);

					if (!TextUtils.isEmpty(result_goods)) {
						// A non-empty body goes on to processGridViewData, which starts the shop
						// request or shows the empty view.
						processGridViewData(result_goods);
					} else {
						startSwitch();
						rl_loading_home.setVisibility(View.GONE);
						ll_empty_view.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			rl_loading_home.setVisibility(View.GONE);
			ll_empty_view.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the main carousel when data.lunboAds is present. The view and dot arrays are sized
	 * to the ad count, and old dots are removed before new ones are added, so repeated loads do
	 * not stack dots.
	 */
	private void processSupeiIndexAds(String result) {
		try {
			MyLog.i(TAG, "广告：" + result);
			supeiIndexAds = gson.fromJson(result, SupeiIndexAds.class);

			if (supeiIndexAds != null && supeiIndexAds.data != null && supeiIndexAds.data.lunboAds != null) {

				lunboAds = supeiIndexAds.data.lunboAds;

				mImageViews = new ImageView[lunboAds.size()];

				tips = new ImageView[mImageViews.length];

				viewGroup.removeAllViews();
				initPoint(tips, viewGroup);

				initAdsView();
				xViewPagerSetOnPageChangeListener(viewPager, tips);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Setting a fresh adapter resets the pager to the new ads. startSwitch does nothing if a chain
	 * is already running.
	 */
	private void initAdsView() {

		lunboAdsAdapter = new MyLunboAdsAdapter();
		viewPager.setAdapter(lunboAdsAdapter);
		startSwitch();
	}

	/**
	 * Parses the goods response and picks a shop from it. Status 0 with a non-empty recommended
	 * list sends loadData with item 0's shopId; every other outcome shows the empty view and sets
	 * shopId to 0.
	 */
	private void processGridViewData(String result) {

		try {
			supeiIndexGoods = gson.fromJson(result, SupeiIndexGoods.class);
			if (supeiIndexGoods != null) {
				status = supeiIndexGoods.status;

				if (status == 0) {
					if (supeiIndexGoods.data.roundAreaDtolinkedList != null) {
						roundAreaDtolinkedList = supeiIndexGoods.data.roundAreaDtolinkedList;
						// Labels the location with the first nearby area; an empty area list
						// throws here and lands in the catch.
						tv_location.setText(roundAreaDtolinkedList.get(0).address);
					}

					if (supeiIndexGoods.data.retuiShopGoods != null && supeiIndexGoods.data.retuiShopGoods.size() != 0) {
						retuiShopGoods = supeiIndexGoods.data.retuiShopGoods;
						// Items are appended, not replaced, so the list keeps earlier results
						// until onActivityResult clears it.
						for (int i = 0; i < retuiShopGoods.size(); i++) {
							retui_goods_list.add(retuiShopGoods.get(i));
						}
					}
					if (retui_goods_list.size() == 0) {
						startSwitch();
						ll_empty_view.setVisibility(View.VISIBLE);
						rl_loading_home.setVisibility(View.GONE);
					}
				} else {
					startSwitch();
					ll_empty_view.setVisibility(View.VISIBLE);
					rl_loading_home.setVisibility(View.GONE);
				}
			} else {
				startSwitch();
				MainActivity.shopId = 0;
				shopId = 0;
				ll_empty_view.setVisibility(View.VISIBLE);
				rl_loading_home.setVisibility(View.GONE);
			}

			// The shop is decided by whatever item sits first in the accumulated list.
			if (retui_goods_list.size() != 0) {
				MainActivity.shopId = retui_goods_list.get(0).shopId;
				shopId = retui_goods_list.get(0).shopId;
				loadData();
			} else {
				ll_empty_view.setVisibility(View.VISIBLE);
				rl_loading_home.setVisibility(View.GONE);
				MainActivity.shopId = 0;
				shopId = 0;
			}

		} catch (Exception e) {
			startSwitch();
			MainActivity.shopId = 0;
			shopId = 0;
			ll_empty_view.setVisibility(View.VISIBLE);
			rl_loading_home.setVisibility(View.GONE);
			e.printStackTrace();
		}

	}

	private void loadData() {
		// Derives the path suffix from shopId: shopId 5 gives 5 * 3 + 1888 = 1903, appended
		// directly to the path as ".../shop/home1903".
		int shopHomeId = shopId * 3 + 1888;
		String url = "https://app.market.example/shop/home" + shopHomeId;
		// The shared cookie store is attached before the POST, so the request carries the cookies
		// held there.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				if (isThisActivity) {
					ToastUtils.showToast(getActivity(), "对不起,获取店铺信息失败", Toast.LENGTH_SHORT);
				}
				startSwitch();

				ll_empty_view.setVisibility(View.VISIBLE);
				rl_loading_home.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both loading views are hidden on any successful reply, even an empty one.
				rl_loading_home.setVisibility(View.GONE);
				rl_pb.setVisibility(View.GONE);
				result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					MyLog.i(TAG, result);
					processData(result);
				} else {
					startSwitch();
					ll_empty_view.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Fills the shop page from the shop JSON. The header is filled first, then the ad pager, then
	 * up to four hot goods, and finally the floor lists. Any parse or null error shows the empty
	 * view, and auto-switching is restarted either way.
	 */
	protected void processData(String result) {
		try {
			shopHomeInfo = gson.fromJson(result, ShopHome.class);

			ll_parent.setVisibility(View.VISIBLE);
			ll_empty_view.setVisibility(View.GONE);

			// 店铺详情
			MyListShops.Shop shop = shopHomeInfo.data.shop;

			// showDayangPop only creates its popup; nothing here displays it.
			if (shop.isDayang) {
				showDayangPop();
			}

			tv_shop_name_normal.setText(shop.shopName);

			// The notice line is set only when announcement is non-null; otherwise it keeps its
			// previous text.
			if (shop.announcement != null) {
				tv_shop_gonggao_normal.setText("店铺公告：" + shop.announcement);
			}
			// 设置图片填充方式
			iv_shop_icon_normal.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(iv_shop_icon_normal,
					"http://www.market.example" + shop.shopIcon);

			// 店铺顶部轮播广告
			if (shopHomeInfo.data.shopTopAdLinkedList != null) {
				// Ads are appended to the shared list; onActivityResult clears it before a new
				// area loads.
				shopTopAdLinkedList.addAll(shopHomeInfo.data.shopTopAdLinkedList);
				if (shopTopAdLinkedList.size() != 0) {
					rl_lunboAds.setVisibility(View.VISIBLE);
					for (int i = 0; i < shopTopAdLinkedList.size(); i++) {
						ShopHome.ShopHomeLunboAds shopHomeLunboAds = shopTopAdLinkedList.get(i);
						MyLog.i(TAG, "shopTopAdLinkedList." + i + ":" + shopHomeLunboAds.toString());
						if (!TextUtils.isEmpty(shopHomeLunboAds.targetUrl)) {
							try {
								// Takes the part after "/s/" and then its second "/"-separated
								// segment. For ".../s/g/18900/x", "18900" gives (18900 - 18888) /
								// 3 = 4. Integer division also maps 18901 to 4.
								String id = shopHomeLunboAds.targetUrl.split("/s/")[1].split("/")[1];
								int adsId = (Integer.parseInt(id) - 18888) / 3;
								// Inserting at i rather than appending keeps ids 0 to n-1 aligned
								// with the current ads, even if ids from an earlier load remain
								// after them.
								shopTopAdsTargetIds.add(i, adsId);
							} catch (Exception e) {
								shopTopAdsTargetIds.add(i, 0);
								e.printStackTrace();
							}

						} else {
							shopTopAdsTargetIds.add(i, 0);
						}
					}

					processShopAds();
				} else {
					rl_lunboAds.setVisibility(View.GONE);

				}
			} else {
				rl_lunboAds.setVisibility(View.GONE);
			}

			// 热推商品
			if (shopHomeInfo.data.hotGoodsList != null) {
				hotGoodsList = shopHomeInfo.data.hotGoodsList;
				if (hotGoodsList.size() == 0) {
					ll_hotgoods.setVisibility(View.GONE);
				} else {
					ll_hotgoods.setVisibility(View.VISIBLE);
					// Only the first four hot goods are shown, in slots 2 to 5; later items are
					// ignored. Slots past the list size are not hidden here.
					int size = hotGoodsList.size();
					for (int i = 0; i < size; i++) {
						if (i == 0) {
							rl_retui_2.setVisibility(View.VISIBLE);
							iv_retui_2.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.market.example" + hotGoodsList.get(i).picPath, iv_retui_2, options);
							tv_retui_2.setText(hotGoodsList.get(i).shopGoodsName);
						} else if (i == 1) {
							rl_retui_3.setVisibility(View.VISIBLE);
							iv_retui_3.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.market.example" + hotGoodsList.get(i).picPath, iv_retui_3, options);
							tv_retui_3.setText(hotGoodsList.get(i).shopGoodsName);
						} else if (i == 2) {
							rl_retui_4.setVisibility(View.VISIBLE);
							iv_retui_4.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.market.example" + hotGoodsList.get(i).picPath, iv_retui_4, options);
							tv_retui_4.setText(hotGoodsList.get(i).shopGoodsName);
						} else if (i == 3) {
							rl_retui_5.setVisibility(View.VISIBLE);
							iv_retui_5.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imageLoader.displayImage("http://www.market.example" + hotGoodsList.get(i).picPath, iv_retui_5, options);
							tv_retui_5.setText(hotGoodsList.get(i).shopGoodsName);
						}
					}
				}
			} else {
				ll_hotgoods.setVisibility(View.GONE);
			}

			// 获取楼层分类
			if (shopHomeInfo.data.floorGoodsDtos != null && shopHomeInfo.data.floorGoodsDtos.size() != 0) {

				List<ShopHome.ShopGoodsCategory> floorGoodsDtos = shopHomeInfo.data.floorGoodsDtos;

				// Floors with a null or empty goods list are skipped, so floor numbers count only
				// the non-empty floors.
				for (int i = 0; i < floorGoodsDtos.size(); i++) {
					if (floorGoodsDtos.get(i).goodsList != null && floorGoodsDtos.get(i).goodsList.size() != 0) {
						floorGoodsLinkedList.add(floorGoodsDtos.get(i));
					}
				}
				ll_home.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
			} else {
				ll_home.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
			}

			// The adapter is created once; later loads refresh it in place.
			if (adapter_floor == null) {
				adapter_floor = new MyFloorAdapter();
				lv_shop_home.setAdapter(adapter_floor);
			} else {
				adapter_floor.notifyDataSetChanged();
			}

			goodsLinkedList = new ArrayList<String>();
			catIdList = new ArrayList<Integer>();

			catGoodList = new ArrayList<List<GoodsInfo.Details>>();
			// Parallel lists are rebuilt from all accumulated floors, so index i of each matches
			// floor i in MyFloorAdapter.
			for (int i = 0; i < floorGoodsLinkedList.size(); i++) {
				catGoodList.add(i, floorGoodsLinkedList.get(i).goodsList);
				goodsLinkedList.add(i, floorGoodsLinkedList.get(i).categoryDto.categoryName);
				catIdList.add(i, floorGoodsLinkedList.get(i).categoryDto.shopGoodsCatId);
			}
		} catch (Exception e) {
			ll_empty_view.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}

		startSwitch();
	}

	/**
	 * Gives the shop pager its own local dot array, separate from the main carousel's tips. It
	 * removes the old dots first, and starts auto-switching only if it is not already running.
	 */
	private void processShopAds() {
		ImageView[] tips = new ImageView[shopTopAdLinkedList.size()];
		topAds_ImageViews = new ImageView[shopTopAdLinkedList.size()];

		ll_diandian.removeAllViews();
		initPoint(tips, ll_diandian);
		xViewPagerSetOnPageChangeListener(vp_shop, tips);
		vp_shop.setAdapter(new MyTopAdsLunboAdsAdapter());
		if (!isSwtich) {
			startSwitch();
		}
	}

	/**
	 * Creates the full-screen popup for the isDayang case once and keeps it for reuse.
	 */
	private void showDayangPop() {
		if (dayang_pop == null) {
			dayang_popView = View.inflate(getActivity(), R.layout.dayang_view, null);
			dayang_pop = new PopupWindow(dayang_popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Lists one row per floor. Each row shows a numbered title and up to four goods from
	 * catGoodList at the same index.
	 */
	private class MyFloorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 when the list is null.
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder_floor holder;
			// Reused rows keep their ViewHolder_floor in the tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder_floor) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.shop_home_list_item, null);
				holder = new ViewHolder_floor();

				holder.ll_shop_floor_title = (LinearLayout) view.findViewById(R.id.ll_shop_floor_title);
				holder.tv_floor = (TextView) view.findViewById(R.id.tv_floor);
				holder.tv_categoryName = (TextView) view.findViewById(R.id.tv_good_type);
				holder.ll_floor_good_1 = (LinearLayout) view.findViewById(R.id.ll_floor_good_1);
				holder.ll_floor_good_2 = (LinearLayout) view.findViewById(R.id.ll_floor_good_2);
				holder.ll_floor_good_3 = (LinearLayout) view.findViewById(R.id.ll_floor_good_3);
				holder.ll_floor_good_4 = (LinearLayout) view.findViewById(R.id.ll_floor_good_4);

				holder.gridview_item_image_1 = (ImageView) view.findViewById(R.id.gridview_item_image_1);
				holder.tv_realPrice_1 = (TextView) view.findViewById(R.id.tv_realPrice_1);
				holder.tv_originalPrice_1 = (TextView) view.findViewById(R.id.tv_originalPrice_1);
				holder.tv_good_name_1 = (TextView) view.findViewById(R.id.tv_good_name_1);
				holder.tv_totalSaled_1 = (TextView) view.findViewById(R.id.tv_totalSaled_1);

				holder.gridview_item_image_2 = (ImageView) view.findViewById(R.id.gridview_item_image_2);
				holder.tv_realPrice_2 = (TextView) view.findViewById(R.id.tv_realPrice_2);
				holder.tv_originalPrice_2 = (TextView) view.findViewById(R.id.tv_originalPrice_2);
				holder.tv_good_name_2 = (TextView) view.findViewById(R.id.tv_good_name_2);
				holder.tv_totalSaled_2 = (TextView) view.findViewById(R.id.tv_totalSaled_2);

				holder.gridview_item_image_3 = (ImageView) view.findViewById(R.id.gridview_item_image_3);
				holder.tv_realPrice_3 = (TextView) view.findViewById(R.id.tv_realPrice_3);
				holder.tv_originalPrice_3 = (TextView) view.findViewById(R.id.tv_originalPrice_3);
				holder.tv_good_name_3 = (TextView) view.findViewById(R.id.tv_good_name_3);
				holder.tv_totalSaled_3 = (TextView) view.findViewById(R.id.tv_totalSaled_3);

				holder.gridview_item_image_4 = (ImageView) view.findViewById(R.id.gridview_item_image_4);
				holder.tv_realPrice_4 = (TextView) view.findViewById(R.id.tv_realPrice_4);
				holder.tv_originalPrice_4 = (TextView) view.findViewById(R.id.tv_originalPrice_4);
				holder.tv_good_name_4 = (TextView) view.findViewById(R.id.tv_good_name_4);
				holder.tv_totalSaled_4 = (TextView) view.findViewById(R.id.tv_totalSaled_4);

				view.setTag(holder);
			}

			if (floorGoodsLinkedList != null) {
				// Floors are numbered from 1: position 2 shows "3F".
				holder.tv_floor.setText((position + 1) + "F");
				holder.tv_categoryName.setText(goodsLinkedList.get(position));
				holder.ll_shop_floor_title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the category screen for this floor with its name, shopId, catId,
						// position and the raw shop JSON.
						Intent intent_floor = new Intent(getActivity(), ShopCatGoodsActivity.class);
						intent_floor.putExtra("type_name", goodsLinkedList.get(position));
						intent_floor.putExtra("shopId", shopId);
						intent_floor.putExtra("catId", catIdList.get(position));
						intent_floor.putExtra("level_1_position", position);
						intent_floor.putExtra("shop_home_result", result);
						startActivity(intent_floor);
					}
				});

				// The size check keeps a row from reading catGoodList before it has been rebuilt
				// for this position.
				if (catGoodList != null && catGoodList.size() >= position + 1) {
					final List<GoodsInfo.Details> list_floor_goods = catGoodList.get(position);

					// Each of the four slots is shown only when the floor has an item at that
					// index, and is hidden otherwise.
					if (list_floor_goods.size() > 0) {
						holder.ll_floor_good_1.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.market.example" + list_floor_goods.get(0).picPath, holder.gridview_item_image_1, options);
						holder.tv_good_name_1.setText(list_floor_goods.get(0).shopGoodsName);
						holder.tv_realPrice_1.setText("￥" + list_floor_goods.get(0).realPrice);
						holder.tv_originalPrice_1.setText("￥" + list_floor_goods.get(0).originalPrice);
						holder.tv_totalSaled_1.setText(list_floor_goods.get(0).totalSaled + "人已买");
					} else {
						holder.ll_floor_good_1.setVisibility(View.GONE);
					}
					if (list_floor_goods.size() > 1) {
						holder.ll_floor_good_2.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.market.example" + list_floor_goods.get(1).picPath, holder.gridview_item_image_2, options);
						holder.tv_good_name_2.setText(list_floor_goods.get(1).shopGoodsName);
						holder.tv_realPrice_2.setText("￥" + list_floor_goods.get(1).realPrice);
						holder.tv_originalPrice_2.setText("￥" + list_floor_goods.get(1).originalPrice);
						holder.tv_totalSaled_2.setText(list_floor_goods.get(1).totalSaled + "人已买");
					} else {
						holder.ll_floor_good_2.setVisibility(View.GONE);
					}
					if (list_floor_goods.size() > 2) {
						holder.ll_floor_good_3.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.market.example" + list_floor_goods.get(2).picPath, holder.gridview_item_image_3, options);
						holder.tv_good_name_3.setText(list_floor_goods.get(2).shopGoodsName);
						holder.tv_realPrice_3.setText("￥" + list_floor_goods.get(2).realPrice);
						holder.tv_originalPrice_3.setText("￥" + list_floor_goods.get(2).originalPrice);
						holder.tv_totalSaled_3.setText(list_floor_goods.get(2).totalSaled + "人已买");
					} else {
						holder.ll_floor_good_3.setVisibility(View.GONE);
					}
					if (list_floor_goods.size() > 3) {
						holder.ll_floor_good_4.setVisibility(View.VISIBLE);
						imageLoader.displayImage("http://www.market.example" + list_floor_goods.get(3).picPath, holder.gridview_item_image_4, options);
						holder.tv_good_name_4.setText(list_floor_goods.get(3).shopGoodsName);
						holder.tv_realPrice_4.setText("￥" + list_floor_goods.get(3).realPrice);
						holder.tv_originalPrice_4.setText("￥" + list_floor_goods.get(3).originalPrice);
						holder.tv_totalSaled_4.setText(list_floor_goods.get(3).totalSaled + "人已买");
					} else {
						holder.ll_floor_good_4.setVisibility(View.GONE);
					}
					// Each click listener reads the list captured for this row at bind time, so a
					// reused row opens the goods from its latest bind.
					holder.gridview_item_image_1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(0).shopGoodId;
							Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
							intent.putExtra("goodsid", shopGoodId);
							startActivity(intent);
						}
					});
					holder.gridview_item_image_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(1).shopGoodId;
							Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
							intent.putExtra("goodsid", shopGoodId);
							startActivity(intent);
						}
					});
					holder.gridview_item_image_3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(2).shopGoodId;
							Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
							intent.putExtra("goodsid", shopGoodId);
							startActivity(intent);
						}
					});
					holder.gridview_item_image_4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int shopGoodId = list_floor_goods.get(3).shopGoodId;
							Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
							intent.putExtra("goodsid", shopGoodId);
							startActivity(intent);
						}
					});

				}

			}
			return view;
		}

	}

	/**
	 * Caches the title and the four goods slots of a floor row, so a reused row needs no new
	 * lookups.
	 */
	static class ViewHolder_floor {
		TextView tv_floor;
		TextView tv_categoryName;

		LinearLayout ll_floor_good_1;
		LinearLayout ll_floor_good_2;
		LinearLayout ll_floor_good_3;
		LinearLayout ll_floor_good_4;

		ImageView gridview_item_image_1;
		ImageView gridview_item_image_2;
		ImageView gridview_item_image_3;
		ImageView gridview_item_image_4;

		TextView tv_realPrice_1;
		TextView tv_realPrice_2;
		TextView tv_realPrice_3;
		TextView tv_realPrice_4;

		TextView tv_originalPrice_1;
		TextView tv_originalPrice_2;
		TextView tv_originalPrice_3;
		TextView tv_originalPrice_4;

		TextView tv_good_name_1;
		TextView tv_good_name_2;
		TextView tv_good_name_3;
		TextView tv_good_name_4;

		TextView tv_totalSaled_1;
		TextView tv_totalSaled_2;
		TextView tv_totalSaled_3;
		TextView tv_totalSaled_4;

		LinearLayout ll_shop_floor_title;
	}

	/**
	 * Caches the check mark and label of one category popup row.
	 */
	static class ViewHolder_Pop {
		ImageView iv_check;
		TextView tv_item;
	}

	/**
	 * 热推适配器
	 */
	private class MyGridAdapter extends BaseAdapter {

		/**
		 * Rebuilt on every getView call with the drawables for this item's service icons.
		 */
		private ArrayList<Integer> imgIds;

		@Override
		public int getCount() {
			// Returns the list size when both goods objects exist, and 1 otherwise.
			return supeiIndexGoods != null && retuiShopGoods != null ? retui_goods_list.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return retuiShopGoods != null ? retui_goods_list.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			imgIds = new ArrayList<Integer>();
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.home_gridview_item, null);
				holder = new ViewHolder();
				holder.gridview_item_image = (ImageView) view.findViewById(R.id.gridview_item_image);
				holder.gridview_item_goodsname = (TextView) view.findViewById(R.id.gridview_item_goodsname);
				holder.tv_realPrice = (TextView) view.findViewById(R.id.tv_realPrice);
				holder.tv_originalPrice = (TextView) view.findViewById(R.id.tv_originalPrice);
				holder.tv_supeiTime = (TextView) view.findViewById(R.id.tv_supeiTime);
				holder.tv_totalSaled = (TextView) view.findViewById(R.id.tv_totalSaled);

				holder.iv_isType_1 = (ImageView) view.findViewById(R.id.iv_isType_1);
				holder.iv_isType_2 = (ImageView) view.findViewById(R.id.iv_isType_2);
				holder.iv_isType_3 = (ImageView) view.findViewById(R.id.iv_isType_3);
				holder.iv_isType_4 = (ImageView) view.findViewById(R.id.iv_isType_4);

				view.setTag(holder);

			}

			try {
				if (retuiShopGoods != null) {
					// 一组json数据
					SupeiIndexGoods.RetuiShopGoods retuiShopGood = retui_goods_list.get(position);

					// 一组数据中具体的某个属性

					imageLoader.displayImage("http://www.market.example" + retuiShopGood.picPath, holder.gridview_item_image, options);

					holder.gridview_item_goodsname.setText(retuiShopGood.shopGoodsName);

					holder.tv_realPrice.setText("￥" + retuiShopGood.realPrice);
					holder.tv_originalPrice.setText("￥" + retuiShopGood.originalPrice);
					holder.tv_supeiTime.setText(retuiShopGood.supeiTime + "起送");
					holder.tv_totalSaled.setText("已配送" + retuiShopGood.totalSaled + "笔");
					// When isYudingsong is true, the three icons in the else branch are never
					// added. The size checks allow at most five ids, and the loop below shows the
					// first four.
					if (retuiShopGood.isYudingsong) {
						imgIds.add(R.drawable.icon_fw_03);
					} else {
						if (retuiShopGood.isZhengdiansong) {
							imgIds.add(R.drawable.icon_fw_02);
						}
						if (retuiShopGood.isJiajisong) {
							imgIds.add(R.drawable.icon_fw_04);
						}
						if (retuiShopGood.isKuaidi) {
							imgIds.add(R.drawable.icon_fw_05);
						}
					}
					if (retuiShopGood.isQuanchengsong && imgIds.size() <= 4) {
						imgIds.add(R.drawable.icon_fw_01);
					}
					if (retuiShopGood.isHuodaofukuan && imgIds.size() <= 4) {
						imgIds.add(R.drawable.icon_fw_06);
					}
					if (retuiShopGood.isTigongfapiao && imgIds.size() <= 4) {
						imgIds.add(R.drawable.icon_fw_07);
					}
					if (retuiShopGood.isYixiaoshisongda && imgIds.size() <= 4) {
						imgIds.add(R.drawable.icon_fw_08);
					}
					if (retuiShopGood.isChaoshipeifu && imgIds.size() <= 4) {
						imgIds.add(R.drawable.icon_fw_09);
					}

					// Icon i goes to slot i + 1; ids past the fourth have no slot.
					for (int i = 0; i < imgIds.size(); i++) {
						if (i == 0) {
							holder.iv_isType_1.setVisibility(View.VISIBLE);
							holder.iv_isType_1.setBackgroundResource(imgIds.get(0));
						} else if (i == 1) {
							holder.iv_isType_2.setVisibility(View.VISIBLE);
							holder.iv_isType_2.setBackgroundResource(imgIds.get(1));
						} else if (i == 2) {
							holder.iv_isType_3.setVisibility(View.VISIBLE);
							holder.iv_isType_3.setBackgroundResource(imgIds.get(2));
						} else if (i == 3) {
							holder.iv_isType_4.setVisibility(View.VISIBLE);
							holder.iv_isType_4.setBackgroundResource(imgIds.get(3));
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	static class ViewHolder {
		ImageView gridview_item_image;
		TextView gridview_item_goodsname;
		TextView tv_originalPrice;
		TextView tv_realPrice;
		TextView tv_supeiTime;
		ImageView iv_isType_1;
		ImageView iv_isType_2;
		ImageView iv_isType_3;
		ImageView iv_isType_4;
		TextView tv_totalSaled;

	}

	/**
	 * Main carousel pager with one page per entry in tips, which processSupeiIndexAds sizes to the
	 * ad count.
	 */
	public class MyLunboAdsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tips.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the view stored for this position in instantiateItem.
			viewPager.removeView(mImageViews[position]);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			ImageView view = new ImageView(getActivity());
			try {
				if (lunboAds != null) {
					// The new page is kept by position so destroyItem can remove it later.
					mImageViews[position] = view;
					view.setScaleType(ImageView.ScaleType.FIT_XY);

					imageLoader.displayImage("http://www.market.example" + lunboAds.get(position).smallPic, view, options);
				}

				viewPager.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * Shop ad pager. Each page loads the ad image, falls back to a local drawable on failure, and
	 * opens the goods id parsed for that ad when tapped.
	 */
	public class MyTopAdsLunboAdsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return shopTopAdLinkedList != null ? shopTopAdLinkedList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			vp_shop.removeView(topAds_ImageViews[position]);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			final ImageView view = new ImageView(getActivity());

			if (shopTopAdLinkedList != null) {
				topAds_ImageViews[position] = view;
				view.setScaleType(ImageView.ScaleType.FIT_XY);

				imageLoader.displayImage("http://www.market.example" + shopTopAdLinkedList.get(position).smallPic, view, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// When the image fails to load, the page switches to CENTER_INSIDE and
						// shows icon_fenbianlv.
						view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						imageLoader.displayImage("drawable://" + R.drawable.icon_fenbianlv, view);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						// After a successful load the same URL is displayed again, this time
						// without the custom options.
						imageLoader.displayImage("http://www.market.example" + shopTopAdLinkedList.get(position).smallPic, view);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer id = shopTopAdsTargetIds.get(position);
					MyLog.i(TAG, "shopTopAdsTargetIds." + position + ":" + id);
					// An id of 0 means no goods id was parsed from the ad's targetUrl, so a toast
					// is shown in place of navigation.
					if (id != 0) {
						Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
						intent.putExtra("goodsid", id);
						startActivity(intent);
					} else {
						ToastUtils.showToast(getActivity(), "对不起，店铺暂无此商品，正在添加中", Toast.LENGTH_SHORT);
					}

				}
			});
			vp_shop.addView(view);
			return view;
		}
	}

	/**
	 * One step of the auto-switch chain. Each pager with an adapter moves to its next page,
	 * wrapping from the last page back to 0, so 3 pages go 0→1→2→0. The task then reposts itself
	 * 3000 ms later.
	 */
	private class SwitchTask implements Runnable {

		private int currentItem;
		private int currentItem_vpshop;

		@Override
		public void run() {

			if (viewPager.getAdapter() != null) {
				currentItem = viewPager.getCurrentItem(); // 获取当前页
				if (currentItem == viewPager.getAdapter().getCount() - 1) {
					currentItem = 0;
				} else {
					currentItem++;
				}
				viewPager.setCurrentItem(currentItem);// 切换到下一页
			}
			if (vp_shop.getAdapter() != null) {
				currentItem_vpshop = vp_shop.getCurrentItem(); // 获取当前页
				if (currentItem_vpshop == vp_shop.getAdapter().getCount() - 1) {
					currentItem_vpshop = 0;
				} else {
					currentItem_vpshop++;
				}
				vp_shop.setCurrentItem(currentItem_vpshop);
			}
			// Reposting makes the chain endless until stopSwitch clears mHandler.
			mHandler.postDelayed(this, 3000);

		}
	}

	/**
	 * The flag ensures at most one chain is posted, so repeated calls do not speed up switching.
	 */
	public void startSwitch() {
		if (!isSwtich) {
			mHandler.postDelayed(new SwitchTask(), 3000);
			isSwtich = true;
		}
	}

	/**
	 * Clears every callback and message on mHandler, which ends the running chain.
	 */
	public void stopSwitch() {
		if (isSwtich) {
			mHandler.removeCallbacksAndMessages(null);
			isSwtich = false;
		}

	}

	/**
	 * 
	 * @param selectItems
	 *            选中的图片位置
	 * @param points
	 *            图片点的数组
	 */
	private void setImageBackground(int selectItems, ImageView[] points) {
		for (int i = 0; i < points.length; i++) {
			if (i == selectItems) {
				points[i].setBackgroundResource(R.drawable.orange0);
			} else {
				points[i].setBackgroundResource(R.drawable.gray0);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds viewPager from the stored view before auto-switching resumes.
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		startSwitch();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopSwitch();
		// Location is stopped while paused; a new fix needs a location tap or network recovery.
		mLocationClient.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes registBroadcast and clears both handlers, so no delayed slide or switch step runs
		// after destruction.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		mLocationClient.stop();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.rl_search:
			intent = new Intent(getActivity(), HomeSearchActivity.class);
			intent.putExtra("shopId", shopId);
			intent.putExtra("result", result);
			startActivity(intent);
			break;

		case R.id.tv_location:
		case R.id.iv_location:
			if (!TextUtils.isEmpty(result_goods)) {
				Intent intent_x = new Intent(getActivity(),
						XiaoquListActivity.class);
				intent_x.putExtra("result", result_goods);
				// Request code 1; onActivityResult branches on the result code the area list
				// returns.
				startActivityForResult(intent_x, 1);
			} else {
				mLocationClient.start();
				// Resetting load_count lets the next usable broadcast send a goods request again.
				load_count = 1;
				ToastUtils.showToast(getActivity(), "正在重新定位...", Toast.LENGTH_SHORT);
			}

			break;

		case R.id.tv_header_open:
			// Slides the content up by height_close over 1000 ms, then sets the top margin to 0
			// and clears the animation so the view stays where it ended.
			TranslateAnimation transAnimationDown = new TranslateAnimation(0, 0, 0, -height_close);
			transAnimationDown.setDuration(1000);
			ll_home_main.startAnimation(transAnimationDown);
			transAnimationDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					tv_header_open.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 0);
					ll_home_main.setLayoutParams(params);
					ll_home_main.clearAnimation();
				}
			});
			break;

		case R.id.bt_fenlei:
			int[] location = new int[2];
			// The button's on-screen Y is read just before the popup opens, because
			// showPopWindow_filter uses it to choose the popup's direction.
			bt_fenlei.getLocationOnScreen(location);
			bt_fenlei_y = location[1];
			MyLog.i(TAG, "bt_fenlei.getY:" + bt_fenlei_y);
			MyLog.i(TAG, "screenHeight:" + screenHeight);
			showPopWindow_filter(bt_fenlei);

			break;

		case R.id.tv_shijian:
			toShopDetail("time");
			break;

		case R.id.tv_quyu:
			toShopDetail("area");
			break;

		case R.id.tv_zhizhao:
			toShopDetail("zhizhao");
			break;
		// Each hot-goods image maps to its slot index 0 to 3 in hotGoodsList.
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
		default:
			break;

		}
	}

	/**
	 * 跳转到商品详情
	 * 
	 * @param position
	 *            所点击的热推商品的位置
	 */
	private void toGoodsDetail(int position) {
		if (hotGoodsList != null && hotGoodsList.size() > position) {
			if (toGoodDetail == null) {
				toGoodDetail = new Intent(getActivity(), GoodsInfoActivity.class);
			}
			toGoodDetail.putExtra("goodsid", hotGoodsList.get(position).shopGoodId);
			startActivity(toGoodDetail);
		}

	}

	/**
	 * Needs a loaded shop JSON; after an area change it does nothing until loadData succeeds
	 * again.
	 */
	private void toShopDetail(String viewTag) {
		if (!TextUtils.isEmpty(result)) {
			intent_toShopDetail = new Intent(getActivity(), ShopDetailActivity.class);
			intent_toShopDetail.putExtra("result", result);
			intent_toShopDetail.putExtra("view_tag", viewTag);
			startActivity(intent_toShopDetail);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Contants.RESULTCODE_XIAOQU_LIST:
			xiaoqu_position = data.getIntExtra("xiaoqu_position", -1);
			areaId = data.getIntExtra("xiaoqu_areaid", -1);
			if (xiaoqu_position != -1 && roundAreaDtolinkedList != null) {
				result = "";
				floorGoodsLinkedList.clear();
				shopTopAdLinkedList.clear();
				// With the list cleared, the next goods response alone decides which shop loads.
				retui_goods_list.clear();
				ll_parent.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.GONE);
				rl_loading_home.setVisibility(View.VISIBLE);
				// Clearing the shop pager's adapter leaves SwitchTask only the main carousel to
				// advance until new shop ads arrive.
				vp_shop.setAdapter(null);
				tv_location.setText(roundAreaDtolinkedList.get(xiaoqu_position).address);
				my_position = roundAreaDtolinkedList.get(xiaoqu_position).latitude + "," + roundAreaDtolinkedList.get(xiaoqu_position).longitude;
				MainActivity.my_position = my_position;
				MyLog.i(TAG, "onActivityResult:" + my_position);
				load_supei_index_goods(my_position);
			}
			MyLog.i(TAG, "xiaoqu_list:" + xiaoqu_position);
			break;

		default:
			break;
		}
	}

	/**
	 * Declared after its first use in onCreateView, which is valid because field initializers run
	 * before any method.
	 */
	private NETWORK_STATE network_state = NETWORK_STATE.HAVE_NETWORK;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopSwitch();
			// After an offline start, the first touch that finds a network reloads the ads,
			// re-arms load_count and restarts location, then records HAVE_NETWORK so this happens
			// once.
			if (network_state == NETWORK_STATE.NO_NETWORK) {
				hasNetwork = SystemUtils.hasNetwork(getActivity());
				if (hasNetwork && network_state == NETWORK_STATE.NO_NETWORK) {
					load_supei_index_ads();
					load_count = 1;
					mLocationClient.start();// 定位
					network_state = NETWORK_STATE.HAVE_NETWORK;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			startSwitch();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Opens the three-level category popup anchored to the category button. It fills the name
	 * lists from the first branch of shopHomeInfo's categories and wires the item clicks. Level a
	 * refills b and c, level b refills c, and level c opens the category screen.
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

		if (popupWindow_1 == null) {
			// The popup is created focusable and only when none exists. Dismissing it through the
			// touch listener sets it to null, so the next call builds a new one.
			popupWindow_1 = new PopupWindow(popwindowView_1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		// Returns before measuring or showing when the shop has no categories.
		if (shopHomeInfo.data.catLinkedList == null || shopHomeInfo.data.catLinkedList.size() == 0) {
			return;
		}

		catLinkedList_a = shopHomeInfo.data.catLinkedList;
		popupWindow_1.getContentView().measure(0, 0);
		int height = popupWindow_1.getContentView().getMeasuredHeight();

		popupWindow_1.setAnimationStyle(R.style.PopupDownAnimation);

		// Opens below the button when the button's bottom edge is in the upper half of the screen,
		// and above it otherwise. With screenHeight 1920, y 800 and a 100 px button, 900 ≤ 960, so
		// it drops down.
		if (bt_fenlei_y + bt_fenlei.getHeight() <= screenHeight / 2) {
			popupWindow_1.showAsDropDown(v);
		} else {
			popupWindow_1.showAsDropDown(v, 0, -height - bt_fenlei.getHeight());
		}

		try {

			// The first root entry and its first child give the b and c lists shown at first; a
			// missing child throws and is caught below.
			catLinkedList_b = catLinkedList_a.get(0).afShopGoodsCategories;

			catLinkedList_c = catLinkedList_b.get(0).afShopGoodsCategories;
			for (int m = 0; m < catLinkedList_a.size(); m++) {
				class0.add(m, catLinkedList_a.get(m).categoryName);
			}
			List<ShopHome.Cat> c_1 = catLinkedList_a.get(0).afShopGoodsCategories;
			for (int m = 0; m < c_1.size(); m++) {
				class1.add(m, c_1.get(m).categoryName);
			}
			List<ShopHome.Cat> c_2 = c_1.get(0).afShopGoodsCategories;
			for (int m = 0; m < c_2.size(); m++) {
				class2.add(m, c_2.get(m).categoryName);
			}
			listview_a.setAdapter(new popAdapter(class0, 0));
			listview_b.setAdapter(new popAdapter(class1, 0));
			listview_c.setAdapter(new popAdapter(class2, 0));
			listview_a.setSelection(1);
			// An empty root list dismisses the popup and sets it to null.
			if (class0.size() == 0) {
				popupWindow_1.dismiss();
				popupWindow_1 = null;

				return;
			}

			listview_b.setVisibility(View.VISIBLE);
			listview_c.setVisibility(View.VISIBLE);

			if (catLinkedList_c != null) {
				listview_c.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						setback(parent, view, position);
						// A fresh adapter with the tapped position moves the check mark to that
						// row.
						listview_c.setAdapter(new popAdapter(class2, position));

						Intent intent = new Intent(getActivity(), ShopCatGoodsActivity.class);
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
				listview_b.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
						// Picking a level-b item replaces the level-c names with that item's
						// children and resets the check mark to row 0.
						if (class2.size() != 0) {
							class2.removeAll(class2);
						}
						setback(parent, view, position1);
						listview_b.setAdapter(new popAdapter(class1, position1));

						catLinkedList_c = catLinkedList_b.get(position1).afShopGoodsCategories;
						for (int i = 0; i < catLinkedList_c.size(); i++) {
							class2.add(i, catLinkedList_c.get(i).categoryName);
						}
						listview_c.setAdapter(new popAdapter(class2, 0));

						listview_c.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {

								setback(parent, view, position2);
								listview_c.setAdapter(new popAdapter(class2, position2));

								Intent intent = new Intent(getActivity(), ShopCatGoodsActivity.class);
								intent.putExtra("type_name", catLinkedList_c.get(position2).categoryName);
								intent.putExtra("shopId", catLinkedList_c.get(position2).shopId);
								intent.putExtra("catId", catLinkedList_c.get(position2).shopGoodsCatId);
								intent.putExtra("shop_home_result", result);
								startActivity(intent);
								popupWindow_1.dismiss();

							}
						});

					}
				});
			}
			listview_a.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// Picking a level-a item rebuilds levels b and c from its first child. An
					// empty level b gives an empty level c, not an exception.
					if (class1.size() != 0) {
						class1.removeAll(class1);
					}
					setback(parent, view, position);
					listview_a.setAdapter(new popAdapter(class0, position));

					catLinkedList_b = catLinkedList_a.get(position).afShopGoodsCategories;
					for (int i = 0; i < catLinkedList_b.size(); i++) {
						class1.add(i, catLinkedList_b.get(i).categoryName);
					}
					catLinkedList_c = catLinkedList_b.size() > 0 ? catLinkedList_b.get(0).afShopGoodsCategories : new ArrayList<ShopHome.Cat>();
					class2.removeAll(class2);
					for (int i = 0; i < catLinkedList_c.size(); i++) {
						class2.add(i, catLinkedList_c.get(i).categoryName);
					}
					listview_b.setAdapter(new popAdapter(class1, 0));
					listview_c.setAdapter(new popAdapter(class2, 0));

					// Listeners are rebound here so that they read the b list just assigned above.
					listview_b.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
							if (class2.size() != 0) {
								class2.removeAll(class2);
							}
							setback(parent, view, position1);
							listview_b.setAdapter(new popAdapter(class1, position1));

							catLinkedList_c = catLinkedList_b.get(position1).afShopGoodsCategories;
							for (int i = 0; i < catLinkedList_c.size(); i++) {
								class2.add(i, catLinkedList_c.get(i).categoryName);
							}
							listview_c.setAdapter(new popAdapter(class2, 0));

							listview_c.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {

									setback(parent, view, position2);
									listview_c.setAdapter(new popAdapter(class2, position2));

									Intent intent = new Intent(getActivity(), ShopCatGoodsActivity.class);
									intent.putExtra("type_name", catLinkedList_c.get(position2).categoryName);
									intent.putExtra("shopId", catLinkedList_c.get(position2).shopId);
									intent.putExtra("catId", catLinkedList_c.get(position2).shopGoodsCatId);
									intent.putExtra("shop_home_result", result);
									startActivity(intent);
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
			// Any touch on the popup's root view dismisses it and sets it to null. Returning false
			// lets the touch still reach the view's own handling.
			popwindowView_1.setOnTouchListener(new View.OnTouchListener() {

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
	 * 将点击的条目背景设为白色，其余设为透明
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
	 * Category popup adapter. It keeps the given list object rather than a copy, and shows a check
	 * mark on the row equal to parent_position.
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
			// Follows the shared list's current size, so later clears and refills change the row
			// count.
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
			View view;
			ViewHolder_Pop holder_Pop;
			if (convertView != null) {
				view = convertView;
				holder_Pop = (ViewHolder_Pop) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.listview_shop_menu, null);
				holder_Pop = new ViewHolder_Pop();
				holder_Pop.iv_check = (ImageView) view.findViewById(R.id.iv_check);
				holder_Pop.tv_item = (TextView) view.findViewById(R.id.tv_item);
				view.setTag(holder_Pop);
			}

			// Rows that are not selected use INVISIBLE, which keeps their space so labels stay
			// aligned.
			if (parent_position == position) {
				holder_Pop.iv_check.setVisibility(View.VISIBLE);
			} else {
				holder_Pop.iv_check.setVisibility(View.INVISIBLE);
			}

			holder_Pop.tv_item.setText(list.get(position));
			return view;
		}

	}

}
