/*
 * Shows one product's detail screen, whose goods id comes from the launching intent, and lets the
 * user buy it, add it to the cart or favourite it. onCreate derives the request ids and URLs,
 * fetches the main detail JSON through the shared HttpUtils and cookie store, and parses it with
 * Gson. That response fills prices, stock, purchase limit, a looping picture pager with indicator
 * dots, delivery-type and delivery-area grids, and an image list cut out of the HTML detail text
 * with Jsoup. Reviews and transaction records load separately, page by page, and reach the lists
 * through a Handler; further pages load when the scroll view is released at its bottom. Purchase
 * and cart requests send the stepper quantity, redirect to the login screen when the stored login
 * flag is false, and are retried from onActivityResult.
 */
package com.galsavan.goodsinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cart.OrderQueren_Activity;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.AfShopPeisongArea;
import com.galsavan.cc.domain.GoodsInfo;
import com.galsavan.cc.domain.GoodsInfoChengjiao;
import com.galsavan.cc.domain.GoodsInfoEvalute;
import com.galsavan.cc.domain.LJGMInfoMore;
import com.galsavan.cc.domain.PeiSongType;
import com.galsavan.classify.BigImageActivity;
import com.galsavan.classify.ShopInfoActivity;
import com.galsavan.home.MyGridView;
import com.galsavan.me.JifenStoreActivity;
import com.galsavan.me.LoginActivity;
import com.galsavan.utils.Contants;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.Time2String;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.AddAndSubView;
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

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The activity itself is the listener for pager page changes, for clicks on most buttons, for
 * quantity changes of the stepper and for touches on the outer scroll view, so each of those
 * callbacks below serves several views and switches on the view or state.
 */
public class GoodsInfoActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, AddAndSubView.OnNumChangeListener, View.OnTouchListener{

	protected static final String TAG = "GoodsInfoActivity";
	private ViewPager viewPager; //展示商品图片
	/**
	 * One ImageView per product picture, built in loadMainData; the pager adapter indexes it
	 * modulo its length, so it must be non-empty before the adapter is set.
	 */
	private ImageView[] mImageViews;
	private ViewGroup group;
	/**
	 * Pixel sizes for the indicator dots, converted by SystemUtils from 15 (dot side) and 5 (left
	 * and right margin).
	 */
	private int pointWidth,pointMargin;
	/**
	 * Indicator dots, one per picture and in the same order as mImageViews; setImageBackground
	 * colours the selected one orange and the rest gray.
	 */
	private ImageView[] tips;
	private View goodsinfo_back;
	ImageView shopicon;
	TextView realprice,originalprice,goodsname,tv_details,tv_pingjia,tv_record,tv_data_null;
	private RelativeLayout rl_cart,rl_xiaoqu,rl_loading;
	private LinearLayout ll_yuding_info;
	private TextView tv_xiangou,tv_kucun;
	private AddAndSubView addSubView;
	private ImageView iv_goods_info_shoucang;
	/**
	 * xiangou is the per-person limit from the server, where 0 means no limit (the limit row is
	 * hidden and onNumChange skips the clamp); goods_num is the quantity sent as "cnt", starting
	 * at 1 and kept within 1..999 by onNumChange, toBuy and add2Cart.
	 */
	private int xiangou,goods_num = 1;//限购
	private TextView tv_xiaoqu;
	private ImageView iv_xiaoqu;
	private Button button_addtocart, button_buy;
	String goodsInfoUrl;
	int goodsId;
	String from_cart;
	/**
	 * Whether the delivery area and delivery time grids are expanded; flipped on every tap of
	 * rl_xiaoqu.
	 */
	private boolean is_show_xiaoqu;
	boolean iskuai;
	/**
	 * Stock count; -1 means unlimited and 0 means sold out. It stays -1 until the detail response
	 * overwrites it.
	 */
	private int totalstore; //库存 -1，无限库存
	private enum SHOUCANG_STATE{shoucang,no_shoucang};//收藏的状态
	/**
	 * Decides which endpoint the favourite button calls. processShoucang sets it from the detail
	 * response, and a favourite request changes it only when the server answers status 0.
	 */
	private SHOUCANG_STATE shoucang_state = SHOUCANG_STATE.no_shoucang;//默认未收藏
	private HttpUtils http;
	Gson gson;
	private GoodsInfo goodsInfo;
	/**
	 * True while the activity is resumed; network failure callbacks check it so that their toasts
	 * are not shown after the user has left the screen.
	 */
	private boolean isThisActivity;
	private View dayang_popView;
	private PopupWindow dayang_pop;
	boolean isji;
	boolean isyu;
	boolean iszheng;
	private TextView tv_look_other;
	BitmapUtils bitmapUtils;
	/**
	 * Delivery-type entries from the detail response, shown through myGridViewAdapter in
	 * gv_shop_time.
	 */
	private List<PeiSongType.ItemInfo> attrsLinkedList;//配送类型列表
	@ViewInject(R.id.gv_shop_time)
	private MyGridView gv_shop_time;
	@ViewInject(R.id.gv_shop_peisong_area)
	private MyGridView gv_shop_peisong_area;
	/**
	 * Shop type from the detail response. 4 switches the screen to points pricing with a "立即兑换"
	 * button and sends the shop icon to JifenStoreActivity; 3 shows a per-portion price and sends
	 * the icon to MainActivity; any other value uses the normal price layout and ShopInfoActivity.
	 */
	private int shopType;//店铺类型
	
	//ImageLoader
	private ImageLoader imageLoader ;
	/**
	 * Display options used by DetailAdapter: memory and disk caching, stretching to the view size,
	 * and the launcher icon when the URI is empty.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Sets up views and helpers, reads the intent, then starts the detail request and the
	 * review/record requests, which run independently of each other.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_info);
		// Binds the @ViewInject fields and the @OnClick handler; it must run after setContentView
		// because the views are looked up in the content just set.
		ViewUtils.inject(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager_goodsinfo);
		group = (ViewGroup) findViewById(R.id.viewGroup02);
		isThisActivity = true;
		
		//ImageLoader
		imageLoader = ImageLoader.getInstance() ;
		options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading(false)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
		
		// Global loader configuration: three loader threads below normal priority, one cached size
		// per image, weak references in the memory cache and a 50 MB disk cache. It is applied to
		// the shared ImageLoader instance each time this screen is created.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(this)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)//线程优先级
					.denyCacheImageMultipleSizesInMemory()//不缓存多尺寸的图片在内存中
					.memoryCache(new WeakMemoryCache())
					.memoryCacheSize(2 * 1024 * 1024)//指定内存缓存的大小 
					.memoryCacheSizePercentage(13)
					.diskCacheSize(50 * 1024 * 1024)
					.build();
		imageLoader.init(ilc); 
		
		goodsinfo_back = findViewById(R.id.goodsinfo_back);
		shopicon = (ImageView) findViewById(R.id.iv_shopicon);
		realprice = (TextView) findViewById(R.id.tv_realprice);
		goodsname = (TextView) findViewById(R.id.tv_goodsname);
		originalprice = (TextView) findViewById(R.id.tv_originalprice);
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_data_null = (TextView) findViewById(R.id.tv_data_null);
		rl_cart = (RelativeLayout) findViewById(R.id.rl_cart);
		rl_xiaoqu = (RelativeLayout) findViewById(R.id.rl_xiaoqu);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		ll_yuding_info = (LinearLayout) findViewById(R.id.ll_yuding_info);
		tv_xiangou = (TextView) findViewById(R.id.tv_xiangou); //限购
		tv_kucun = (TextView) findViewById(R.id.tv_kucun);//库存
		iv_goods_info_shoucang = (ImageView) findViewById(R.id.iv_goods_info_shoucang);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		iv_xiaoqu = (ImageView) findViewById(R.id.iv_xiaoqu);
		LinearLayout ll_goods_info_addsub = (LinearLayout) findViewById(R.id.ll_goods_info_addsub);
		button_addtocart = (Button) findViewById(R.id.button_addtocart);
		button_buy = (Button) findViewById(R.id.button_buy);
		// The scroll view is looked up by hand rather than injected, and onTouch later measures it
		// against ll to detect the bottom.
		sc = (ScrollView) findViewById(R.id.sc);
		
		// Both buttons stay disabled until the detail request succeeds, so a purchase cannot be
		// attempted before goodsInfo exists.
		button_addtocart.setEnabled(false);
		button_buy.setEnabled(false);
		pointWidth = SystemUtils.setPointWidth(GoodsInfoActivity.this, 15); // 小圆点长宽均为15
		pointMargin = SystemUtils.setPointWidth(GoodsInfoActivity.this, 5); // 小圆点左右外边距5
		gson = new Gson();
		// Connection timeout of 30 000 ms for every request sent through this shared HttpUtils.
		http = new HttpUtils(30 * 1000);
		bitmapUtils = new BitmapUtils(this);
		// Both lists must exist before initOtherData starts, because the Handler appends each
		// loaded page to them.
		listEvalute = new ArrayList<GoodsInfoEvalute.Evalute>();
		listChengjiao = new ArrayList<GoodsInfoChengjiao.Chengjiao>();
		
		
		Intent intent = getIntent();
		// A missing "goodsid" extra gives 0, which still yields a valid derived id below.
		goodsId = intent.getIntExtra("goodsid", 0);
		from_cart = intent.getStringExtra("from_cart");
		isjifen = intent.getBooleanExtra("isjifen", false);
		isnongmao = intent.getBooleanExtra("isnongmao", false);
		// Each request id is goodsId*3+18888; for goodsId 5 the three URLs and the favourite
		// request all carry 18903.
		goodsInfoUrl = "https://app.goods.example/shop/goods/detail?shopGoodId=" + (goodsId*3+18888);
		evaluteUrl = "https://app.goods.example/load/evalute?shopGoodId=" + (goodsId*3+18888);
		chengjiaoUrl = "https://app.goods.example/load/chengjiao?shopGoodId=" + (goodsId*3+18888);
		
		// -1 (unlimited) until the detail arrives, so no stock limit applies before then.
		totalstore = -1;
		
		loadMainData();
		processClick();
		
		//加载评价信息和成交记录数据
		initOtherData();
		
		//初始化加减器，添加按钮
		addSubView = new AddAndSubView(this,1);
		// The container is emptied first so that only the stepper created here, starting at
		// quantity 1, sits inside it.
		ll_goods_info_addsub.removeAllViews();
		ll_goods_info_addsub.addView(addSubView);
		addSubView.setOnNumChangeListener(this);
		iv_goods_info_shoucang.setOnClickListener(this);
		button_addtocart.setOnClickListener(this);
		button_buy.setOnClickListener(this);
		rl_cart.setOnClickListener(this);
		shopicon.setOnClickListener(this);
		rl_xiaoqu.setOnClickListener(this);
		
		// Touches on the scroll view drive paging of the review and record lists; see onTouch.
		sc.setOnTouchListener(this);
	}

	/**
	 * The thread only issues the two asynchronous requests; their results come back through the
	 * callbacks and then through the Handler.
	 */
	private void initOtherData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadPingjiaData();
				loadRecordData();
			}
		}).start();
	}

	/**
	 * Page of transaction records to request next; starts at 1 and is incremented by onTouch
	 * before each further request.
	 */
	private int currentPage_record = 1;
	/**
	 * Requests the current review page. On success the parsed object replaces goodsInfoEvalute,
	 * which onTouch reads to decide whether to page further, and a status of 0 posts
	 * SUCCESLOADEVALUTE so that the Handler appends the rows. Failures are ignored, and since
	 * onTouch has already advanced the page counter, a page that failed is not requested again.
	 */
	protected void loadPingjiaData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentPage", currentPage_evalute+"");
		http.send(HttpRequest.HttpMethod.POST, evaluteUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				MyLog.i(TAG, "评价为>>>>>"+result);
				goodsInfoEvalute = gson.fromJson(result, GoodsInfoEvalute.class);
				if (goodsInfoEvalute!=null&&goodsInfoEvalute.status ==0) {
					Message msg = Message.obtain();
					msg.what = SUCCESLOADEVALUTE;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Same flow as loadPingjiaData, for transaction records: the parsed result goes into
	 * goodsInfoChengjiao, and status 0 posts SUCCESLOADCHENGJIAO.
	 */
	protected void loadRecordData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currentPage", currentPage_record+"");
		http.send(HttpRequest.HttpMethod.POST, chengjiaoUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				MyLog.i(TAG, "成交记录为>>>>>"+result);
				goodsInfoChengjiao = gson.fromJson(result, GoodsInfoChengjiao.class);
				if (goodsInfoChengjiao!=null&&goodsInfoChengjiao.status ==0) {
					Message msg = Message.obtain();
					msg.what = SUCCESLOADCHENGJIAO;
					handler.sendMessage(msg);
				}
				
			}
		});
	}

	private void processClick() {
		goodsinfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
	}


	/**
	 * The closed-shop popup is dismissed before finishing so that it is not left showing over a
	 * window that is going away.
	 */
	private void onFinish() {
		if (dayang_pop!=null) {
			dayang_pop.dismiss();
		}
		finish();
	}
	
	/**
	 * 店铺打烊提示
	 */
	private void showDayangPop(){
		// The popup and its view are created once and reused; later calls only show it again. It
		// fills the screen and is anchored to the window of the back button.
		if (dayang_pop==null) {
			dayang_popView = View.inflate(this, R.layout.dayang_view, null);
			dayang_pop = new PopupWindow(dayang_popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tv_look_other = (TextView) dayang_popView.findViewById(R.id.tv_look_other);
		}
		dayang_pop.showAtLocation(goodsinfo_back, Gravity.NO_GRAVITY, 0, 0);
		// Its "look at others" action both dismisses the popup and closes this screen.
		tv_look_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dayang_pop!=null) {
					dayang_pop.dismiss();
					finish();
				}
			}
		});
	}

	/**
	 * Fetches the product detail and builds the whole upper part of the screen from it. Any
	 * exception thrown while filling the views is caught below and reported with a single generic
	 * toast.
	 */
	private void loadMainData() {
		// Uses the shared cookie store so the request carries the session, which the favourite
		// flag in the reply depends on.
		http.configCookieStore(MyCookieStore.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, goodsInfoUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				rl_loading.setVisibility(View.GONE);
				if (isThisActivity) {
					ToastUtils.showToast(getApplicationContext(), "对不起，获取商品详情失败，请检查您的网络连接", Toast.LENGTH_SHORT);
				}
				MyLog.i(TAG, "failed:"+"对不起，获取商品详情失败，请检查您的网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both buttons are enabled first; later branches (shop closed, sold out,
				// reservation ended) may disable them again, so these lines must stay ahead of
				// those checks.
				rl_loading.setVisibility(View.GONE);
				button_addtocart.setEnabled(true);
				button_buy.setEnabled(true);
				
				String result = responseInfo.result;
				try {
					//　解析数据，显示界面
					MyLog.i(TAG, result);
					goodsInfo = gson.fromJson(result,GoodsInfo.class);
					// Nothing is filled in when the reply has no data; the buttons still end up
					// enabled.
					if (goodsInfo!=null&&goodsInfo.data!=null) {
						if (goodsInfo.data.afShopGoods!=null) {
							GoodsInfo.Details details = goodsInfo.data.afShopGoods;
							//处理店铺打烊
							if (details.shopdayang) {
								button_addtocart.setEnabled(false);
								button_buy.setEnabled(false);
								showDayangPop();
							}
							
							//处理配送类型
							attrsLinkedList = goodsInfo.data.attrsLinkedList;
							
							if (attrsLinkedList != null) {
								myGridViewAdapter adapter = new myGridViewAdapter(attrsLinkedList);
								gv_shop_time.setAdapter(adapter);
							}
							
							//处理支持小区
							getArea(goodsInfo.data.afShopGoods.shopId);
							
							shopType = goodsInfo.data.afShopGoods.shopType;
							goodsname.setText(goodsInfo.data.afShopGoods.shopGoodsName);
							// Type 4 turns the screen into a points exchange: the cart, favourite
							// and add-to-cart controls are hidden, and the buy button text becomes
							// "立即兑换", which toBuy and its callbacks later rely on.
							if (shopType == 4) {
								isjifen = true;
								rl_cart.setVisibility(View.INVISIBLE);
								iv_goods_info_shoucang.setVisibility(View.INVISIBLE);
								button_addtocart.setVisibility(View.INVISIBLE);
								button_buy.setText("立即兑换");
								originalprice.setVisibility(View.GONE);
								tv_cankaojia.setVisibility(View.GONE);
								realprice.setText("积分:"+goodsInfo.data.afShopGoods.realPrice);
							}else if (shopType == 3) {
								isnongmao = true;
								realprice.setText("￥"+goodsInfo.data.afShopGoods.realPrice+" /份");
								tv_cankaojia.setVisibility(View.INVISIBLE);
								originalprice.setText(" ￥"+ goodsInfo.data.afShopGoods.originalPrice+" /斤 ");
							}else {
								realprice.setText("￥"+goodsInfo.data.afShopGoods.realPrice);
								originalprice.setText(" ￥"+ goodsInfo.data.afShopGoods.originalPrice+"商品门市价");
								// Only the normal price layout strikes through the original price.
								originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								originalprice.getPaint().setAntiAlias(true);// 抗锯齿
							}
							// The shop icon path is relative and is prefixed with the site host.
							bitmapUtils.display(shopicon , "http://www.goods.example"+goodsInfo.data.afShopGoods.shopIcon);
							iszheng = goodsInfo.data.afShopGoods.isZhengdiansong;
							iskuai = goodsInfo.data.afShopGoods.isKuaidi;
							isyu = goodsInfo.data.afShopGoods.isYudingsong;
							isji = goodsInfo.data.afShopGoods.isJiajisong;
							totalstore = goodsInfo.data.afShopGoods.totalstore;//库存
							xiangou = goodsInfo.data.afShopGoods.xiangou;
							//处理库存和限购
							if (totalstore !=-1||xiangou !=0) {
								ll_yuding_info.setVisibility(View.VISIBLE);
							}
							
							// Sold out sets the stepper to 0 and disables both buttons. Unlimited
							// stock hides the stock text, which is still filled in below.
							if (totalstore ==0) {
								ToastUtils.showToast(GoodsInfoActivity.this, "本商品已售罄",Toast.LENGTH_SHORT);
								addSubView.setNum(0);
								button_addtocart.setEnabled(false);
								button_buy.setEnabled(false);
							}else if (totalstore ==-1) {
								tv_kucun.setVisibility(View.GONE);
							}
							tv_kucun.setText("库存："+totalstore+" 件");
							if (xiangou ==0) {
								tv_xiangou.setVisibility(View.GONE);
							}
							tv_xiangou.setText("每人限购："+xiangou+" 件");
							MyLog.i(TAG, "totalstore:"+totalstore+"xiangou:"+xiangou);
							//处理购买详情
							detailDesc = goodsInfo.data.afShopGoods.detailDesc;
							//处理listview的样式
							lv_goods_detail.setDividerHeight(0);
							
							//处理预定商品
							if (goodsInfo.data.afShopGoods.yudingTemplate!=0) {
								button_addtocart.setBackgroundColor(Color.TRANSPARENT);
								button_addtocart.setTextColor(Color.RED);
								button_addtocart.setText("预定送商品");
								button_addtocart.setClickable(false);
								button_buy.setText("立即预定");
								// The end time is compared with the current time formatted by
								// Time2String as strings, so the check relies on both having the
								// same sortable format; once it has passed, buying is disabled.
								if (goodsInfo.data.afShopGoods.endTime != null && goodsInfo.data.afShopGoods.endTime.compareTo(Time2String.t2s(System.currentTimeMillis()))<0) {
									button_addtocart.setText("预定已结束");
									button_buy.setEnabled(false);
								}
								// The stock text view is reused to show the reservation deadline
								// whenever an end time is present.
								if (!TextUtils.isEmpty(goodsInfo.data.afShopGoods.endTime)) {
									ll_yuding_info.setVisibility(View.VISIBLE);
									tv_kucun.setVisibility(View.VISIBLE);
									tv_kucun.setText("预定截止时间："+goodsInfo.data.afShopGoods.endTime);
								}
							}
							
							//处理“加入收藏”按钮
							processShoucang(goodsInfo);
							// Called here, after detailDesc has been set, so the detail tab can
							// render its images.
							show_goods_details();//显示详情
						}
						//加载配图到viewPager中
						if (goodsInfo.data.picLinkedList!=null) {
							// 添加小圆点
							tips = new ImageView[goodsInfo.data.picLinkedList.size()];
							for (int i = 0; i < goodsInfo.data.picLinkedList.size(); i++) {
								ImageView iv = new ImageView(GoodsInfoActivity.this);
								iv.setLayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
								tips[i] = iv;
								if (i == 0) {
									tips[i].setBackgroundResource(R.drawable.orange0);
								} else {
									tips[i].setBackgroundResource(R.drawable.gray0);
								}
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
								layoutParams.leftMargin = pointMargin;
								layoutParams.rightMargin = pointMargin;
								group.addView(iv, layoutParams);
							}
							
							// Builds the pager pages. A path containing neither "http:" nor
							// "https:" is treated as relative and prefixed with the site host; any
							// other path is loaded as it is.
							if (goodsInfo.data!=null&&goodsInfo.data.picLinkedList!=null) {
								mImageViews = new ImageView[goodsInfo.data.picLinkedList.size()];
								for (int i = 0; i < goodsInfo.data.picLinkedList.size(); i++) {
									ImageView imageView = new ImageView(getApplicationContext());
									if (!goodsInfo.data.picLinkedList.get(i).contains("http:")) {
										if (!goodsInfo.data.picLinkedList.get(i).contains("https:")) {
											bitmapUtils.display(imageView, "http://www.goods.example"+goodsInfo.data.picLinkedList.get(i));
										} else {
											bitmapUtils.display(imageView, goodsInfo.data.picLinkedList.get(i));
										}
									} else {
										bitmapUtils.display(imageView, goodsInfo.data.picLinkedList.get(i));
									}
									mImageViews[i] =imageView;
								}
							}
							
							// With no pictures no adapter is set, which also keeps the modulo in
							// MyAdapter from dividing by zero.
							if (mImageViews.length == 0)
								return;
							// 展示图片
							viewPager.setAdapter(new MyAdapter());
							// 监听viewPager中的滚动事件
							viewPager.setOnPageChangeListener(GoodsInfoActivity.this);
							// A single picture stays on item 0. Otherwise the pager starts at
							// length*5: with 3 pictures it starts at item 15, and 15 % 3 = 0 shows
							// the first picture while leaving room to swipe left.
							if (mImageViews.length == 1)
								return;
							else
								viewPager.setCurrentItem(mImageViews.length * 5);// 也可以实现无限滚动
						}
					}
				} catch (Exception e) {
					ToastUtils.showToast(getApplicationContext(), "对不起，获取商品详情失败", Toast.LENGTH_SHORT);
					MyLog.i(TAG, "success:"+"获取商品详情异常");
					e.printStackTrace();
				}
			}
		});
		
		
	}
	
	/**
	 * Uses its own HttpUtils, without the cookie store, and a GET request. Failures are only
	 * logged, and parse errors thrown by processAreaData are caught here.
	 */
	private void getArea(int shopId) {
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://app.goods.example/supei/list/shoppeisongarea?shop_id="+shopId;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyLog.i(TAG, "获取店铺支持小区失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyLog.i(TAG, "shopId:"+shopId+":"+arg0.result);
				try {
					processAreaData(arg0.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 解析支持小区的接口数据
	protected void processAreaData(String result) throws Exception {
		// Each row of the area table contributes its element at index 5 to the grid, in row order.
		// A row shorter than six entries, or a null reply, throws into getArea's catch and leaves
		// the grid unchanged. Without area data the row is disabled and shows that no areas are
		// supported.
		AfShopPeisongArea shopPeisongArea = gson.fromJson(result, AfShopPeisongArea.class);
		List<String> areaList = new ArrayList<String>();
		if (shopPeisongArea.data!=null) {
			AfShopPeisongArea.PeisongArea peisongArea = shopPeisongArea.data;
			if (peisongArea.AfShopPeisongArea != null ) {
				List<List<String>> list = peisongArea.AfShopPeisongArea;
				for (int i = 0; i < list.size(); i++) {
					String area = list.get(i).get(5);
					areaList.add(i, area);
					MyLog.i(TAG, "area:"+area);
				}
				gv_shop_peisong_area.setAdapter(new ArrayAdapter<String>(this, R.layout.gv_xiaoqu_item, R.id.tv_xiaoqu_item, areaList));
			}else {
				rl_xiaoqu.setEnabled(false);
				tv_xiaoqu.setText("本商品暂不支持配送小区");
			}
		}else {
			rl_xiaoqu.setEnabled(false);
			tv_xiaoqu.setText("本商品暂不支持配送小区");
		}
		
	}

	/**
	 * Only switches to the favourited state and never back, so a non-favourite reply leaves the
	 * default no_shoucang state.
	 */
	protected void processShoucang(GoodsInfo goodsInfo) {
		if (goodsInfo.data.isfavgoods) {
			shoucang_state = SHOUCANG_STATE.shoucang;
			iv_goods_info_shoucang.setBackgroundResource(R.drawable.icon_star1);
		}
	}
	
	/**
	 * Bound by ViewUtils.inject. Switches between the detail, review and record tabs and records
	 * the choice in down_state, which onTouch uses to pick the list to page. The empty-data text
	 * is shown when the chosen list has no rows yet.
	 */
	@OnClick({R.id.tv_details,R.id.tv_pingjia,R.id.tv_record}) //添加商品详情、评价、成交记录的点击事件
	void goodsInfoOnClick(View v){
		switch (v.getId()) {
		case R.id.tv_details:
			down_state = DOWN_STATE.detail;
			show_goods_details();//显示详情
			break;
		case R.id.tv_pingjia:
			down_state = DOWN_STATE.evalute;
			view_details.setBackgroundResource(R.color.lightgray);
			view_pingjia.setBackgroundResource(R.color.red);
			view_record.setBackgroundResource(R.color.lightgray);
			lv_goods_detail.setVisibility(View.GONE);
			lv_goods_evalute.setVisibility(View.VISIBLE);
			lv_goods_record.setVisibility(View.GONE);
			if (listEvalute.size()==0) {
				tv_data_null.setVisibility(View.VISIBLE);
			}else {
				tv_data_null.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_record:
			down_state = DOWN_STATE.record;
			view_details.setBackgroundResource(R.color.lightgray);
			view_pingjia.setBackgroundResource(R.color.lightgray);
			view_record.setBackgroundResource(R.color.red);
			lv_goods_detail.setVisibility(View.GONE);
			lv_goods_evalute.setVisibility(View.GONE);
			lv_goods_record.setVisibility(View.VISIBLE);
			if (listChengjiao.size()==0) {
				tv_data_null.setVisibility(View.VISIBLE);
			}else {
				tv_data_null.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Created by the first call to loadHtmlDetail that finds images; later calls only refresh it.
	 */
	private DetailAdapter detailAdapter;
	private String detailDesc;
	@ViewInject(R.id.lv_goods_detail)
	private CartListView lv_goods_detail;
	@ViewInject(R.id.view_details)
	private View view_details;
	@ViewInject(R.id.view_pingjia)
	private View view_pingjia;
	@ViewInject(R.id.view_record)
	private View view_record;
	
	/**
	 * Selects the detail tab. The HTML is rendered only when it contains both "<img" and "/>";
	 * otherwise, or when detailDesc is still null and the check throws, the empty-data text is
	 * shown instead.
	 */
	private void show_goods_details() {
		view_details.setBackgroundResource(R.color.red);
		view_pingjia.setBackgroundResource(R.color.lightgray);
		view_record.setBackgroundResource(R.color.lightgray);
		lv_goods_evalute.setVisibility(View.GONE);
		lv_goods_record.setVisibility(View.GONE);
		tv_data_null.setVisibility(View.GONE);
		try {
			if (detailDesc.contains("<img")&&detailDesc.contains("/>")) {
				lv_goods_detail.setVisibility(View.VISIBLE);
				loadHtmlDetail();
			}else {
				tv_data_null.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			tv_data_null.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	//加载商品详情页面
	private void loadHtmlDetail() throws Exception {
		// Collects the img src values of the detail HTML. Only relative sources (containing
		// neither "http:" nor "https:") are used, and each yields a pair at the same index: the
		// original path in the large list and a "_small" variant for the small list, so
		// "/img/a.jpg" becomes "/img/a_small.jpg". A source with no dot throws at substring, and
		// show_goods_details catches it.
		String html = detailDesc;
		Document doc = Jsoup.parse(html);
		Elements imgs = doc.select("img");
		detail_imgs_list_small = new ArrayList<String>();
		detail_imgs_list_large = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++) {
			String url = imgs.get(i).attr("src");
			if (url!=null) {
				if (!url.contains("http:")) {
					if (!url.contains("https:")) {
						detail_imgs_list_large.add(url);
						MyLog.i(TAG, i+":imgs_large:"+url);
						// 小图地址：在扩展名前加 _small
						int pointIndex = url.lastIndexOf('.');
						url = url.substring(0, pointIndex)+"_small"+url.substring(pointIndex);
						detail_imgs_list_small.add(url);
						MyLog.i(TAG, i+":imgs_small:"+url);
					}
				}
			}
		}
		// Both lists are rebuilt on each call while the adapter reads the fields, so a refresh
		// picks up the new lists.
		if (detail_imgs_list_small.size()!=0) {
			// 设置adapter
			if (detailAdapter == null) {
				detailAdapter = new DetailAdapter();
				lv_goods_detail.setAdapter(detailAdapter);
			}else {
				detailAdapter.notifyDataSetChanged();
			}
			
			// A tap opens the full image for the same index in the large list.
			lv_goods_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent(GoodsInfoActivity.this,BigImageActivity.class);
					intent.putExtra("img_adr", detail_imgs_list_large.get(position));
					intent.putExtra("where_from", "goods_detail");
					startActivity(intent);
				}
			});
		}
		
	}
	
	private List<String> detail_imgs_list_small;
	private List<String> detail_imgs_list_large;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	/**
	 * Maps the virtual pager position to a picture index; with 3 pictures, page 16 lights dot 1. A
	 * single picture is pinned to item 0.
	 */
	@Override
	public void onPageSelected(int arg0) {
		setImageBackground(arg0 % mImageViews.length);
		if (mImageViews.length == 1) {
			viewPager.setCurrentItem(0);
		}
	}
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.orange0);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray0);
			}
		}
	}

	//为商品图片填充数据
	public class MyAdapter extends PagerAdapter {

		/**
		 * An effectively endless count lets the pager scroll in either direction; instantiateItem
		 * maps each position back onto the real pictures.
		 */
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are never removed, so the same ImageView serves every position with the same
		 * index.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		/**
		 * Adds the view for position % length. When that view is already attached, addView throws
		 * and the empty catch skips it, so the existing view keeps being used; the returned object
		 * is that same view, so isViewFromObject matches it.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView;
			try {
				if ( mImageViews.length!=1) {
					// 对ViewPager页号求模取出View列表中要显示的项
					((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
				}else {//只有一张图片时
					((ViewPager) container).addView(mImageViews[0], 0);
				}
			} catch (Exception e) {
			}
			imageView=position == 0 ? mImageViews[0] : mImageViews[position % mImageViews.length];
			return imageView;
		}
	}
	/**
	 * Everything runs inside one try, so an exception in any branch is printed and the tap does
	 * nothing more.
	 */
	@Override
	public void onClick(View v) {
	    try {
	    	switch (v.getId()) {
			case R.id.rl_xiaoqu: //显示支持配送的小区
				// Collapsing rotates the arrow back and hides both grids; expanding rotates it
				// down and shows them.
				if (is_show_xiaoqu == true) {
					is_show_xiaoqu = false;
					showUpAnimation(iv_xiaoqu);
					tv_xiaoqu.setText("查看本商品支持小区/配送时间段及费用");
					
					//隐藏列表
					gv_shop_peisong_area.setVisibility(View.GONE);
					gv_shop_time.setVisibility(View.GONE);//配送类型列表
				}else {
					is_show_xiaoqu = true;
					showDownAnimation(iv_xiaoqu);
					tv_xiaoqu.setText("收起本商品支持小区/配送时间段及费用");
					
					//显示列表
					gv_shop_peisong_area.setVisibility(View.VISIBLE);
					gv_shop_time.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.button_addtocart://加入购物车
				// goodsInfo is checked because add2Cart and toBuy dereference its data directly.
				if (goodsInfo!= null && goodsInfo.data != null) {
					add2Cart();
				}
				break;
			case R.id.button_buy://直接购买
				if (goodsInfo!= null && goodsInfo.data != null) {
					toBuy();
				}
				break;
			// Opens MainActivity with extras naming this screen as the source, then closes this
			// screen.
			case R.id.rl_cart:
				Intent intent = new Intent(GoodsInfoActivity.this,MainActivity.class);
				intent.putExtra("from_GoodsInfo", true);
				intent.putExtra("activity", "GoodsInfo");
				startActivity(intent);
			    finish();
				break;
			// Picks the destination from shopType as set by the detail reply; ShopInfoActivity
			// also receives the shop id.
			case R.id.iv_shopicon: //返回店铺
				if (goodsInfo!= null && goodsInfo.data != null) {
					Intent shopIntent = new Intent();
					MyLog.i(TAG, "----shopType----："+shopType);
					if (shopType == 4) {//跳转至积分商城
						shopIntent.setClass(GoodsInfoActivity.this, JifenStoreActivity.class);
					}else if (shopType == 3) {
						shopIntent.setClass(GoodsInfoActivity.this, MainActivity.class);
						shopIntent.putExtra("activity", "GoodsInfo_to_Nongmao");
					}else {//跳转至店铺商品列表
						shopIntent.setClass(GoodsInfoActivity.this, ShopInfoActivity.class);
						shopIntent.putExtra("shopId", goodsInfo.data.afShopGoods.shopId);
					}
			    	startActivity(shopIntent);
			    	finish();
				}
				break;
			case R.id.iv_goods_info_shoucang:
				String url = null;
				int type;
				// The current state picks the add or the remove endpoint; type 1 means add and 2
				// means remove, and the response callback uses it to choose its messages and the
				// new state.
				if (shoucang_state == SHOUCANG_STATE.no_shoucang) {
					url = "https://app.goods.example/favgoods";
					type = 1;
				}else {//已收藏则 取消收藏
					url = "https://app.goods.example/delfavgoods";
					type = 2;
				}
				http.configCookieStore(MyCookieStore.cookieStore);
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("shopGoodId", goodsId*3+18888+"");
				processShouAndDelShoucang(http, url, params, type);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rotates the view from 0 to 180 degrees about its centre over 200 ms; fill-after keeps the
	 * end angle, so the arrow stays flipped.
	 */
	public void showDownAnimation(View view){
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;
		RotateAnimation rotateAnimation = new RotateAnimation(0, 180, centerX, centerY);
		rotateAnimation.setDuration(200);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}
	
	/**
	 * Rotates from 180 to 360 degrees, which ends on the same appearance as 0 and undoes
	 * showDownAnimation.
	 */
	public void showUpAnimation(View view){
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;
		RotateAnimation rotateAnimation = new RotateAnimation(180, 360, centerX, centerY);
		rotateAnimation.setDuration(200);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}
	

	/**
	 * Dispatches on resultCode only; the login screen is started with request code 111 from
	 * several places. Result 222 needs an intent carrying a "type" extra, while the two Contants
	 * codes retry the purchase or the add-to-cart after login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 222:
			String type = data.getStringExtra("type");
			if (type.equals("add2Cart")) {//加入购物车
				add2Cart();
			}
			break;
		case Contants.RESULTCODE_LJGM:
			toBuy();
			break;
		case Contants.RESULTCODE_ADD_2_CART:
			add2Cart();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set from the intent and forced to true by the detail reply for shop types 4 and 3; isjifen
	 * decides the buy button text restored after a request.
	 */
	private boolean isjifen;
	private boolean isnongmao;
	//直接购买(立即兑换)
	private void toBuy() {
		// Quantities outside 1..999 are not sent; the stepper is reset to 1 instead.
		if (goods_num <= 999 && goods_num >= 1) {
			String url = "https://app.goods.example/shopping/ljgm";
			http.configCookieStore(MyCookieStore.cookieStore);
			// The login check uses only the stored "islogin" flag; a server-side not-logged-in
			// answer is handled again in process2LJGM.
			if (SpUtils.getBoolean(GoodsInfoActivity.this, "islogin",false)) {
				if (goodsInfo.data.afShopGoods!=null) {
					RequestParams params = new RequestParams();
					GoodsInfo.Details goodDetails = goodsInfo.data.afShopGoods;
					// sid is shopId*3+1888 and sg is shopGoodId*3+18888; for shopId 7 and
					// shopGoodId 5 that gives 1909 and 18903.
					params.addQueryStringParameter("sid", goodDetails.shopId*3+1888+"");
					MyLog.i(TAG, "sid:"+goodDetails.shopId*3+"1888");
					params.addQueryStringParameter("tid", "1");
					MyLog.i(TAG, "tid:"+"1");
					params.addQueryStringParameter("sg", goodDetails.shopGoodId*3+18888+"");
					MyLog.i(TAG, "sg:"+goodDetails.shopGoodId*3+"18888");
					params.addQueryStringParameter("attr", "0");
					MyLog.i(TAG, "attr:"+"0");
					params.addQueryStringParameter("cnt", goods_num+"");
					MyLog.i(TAG, "cnt:"+goods_num);
					
					params.addQueryStringParameter("sl", "1");
					MyLog.i(TAG, "sl:"+"1");
					
					// The delivery mode is chosen from the button text, so this must run before
					// the text becomes "提交中..." a few lines below: purchase and points exchange
					// send kuaidi with id 0, and a reservation sends yuding with the template id.
					if (button_buy.getText().equals("立即购买")||button_buy.getText().equals("立即兑换")) {
						params.addQueryStringParameter("fahuo", "kuaidi");
						params.addQueryStringParameter("fahuoId", "0");
						MyLog.i(TAG, "fahuo:"+"kuaidi");
						MyLog.i(TAG, "fahuoId:"+"0");
					}else if (button_buy.getText().equals("立即预定")) {
						params.addQueryStringParameter("fahuo", "yuding");
						params.addQueryStringParameter("fahuoId", goodDetails.yudingTemplate+"");
						MyLog.i(TAG, "fahuo:"+"yuding");
						MyLog.i(TAG, "fahuoId:"+goodDetails.yudingTemplate);
					}
					// Disabling the button blocks repeat taps until one of the callbacks
					// re-enables it.
					button_buy.setEnabled(false);
					button_buy.setText("提交中...");
					http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							button_buy.setEnabled(true);
							if (isjifen) {
								button_buy.setText("立即兑换");
							}else {
								button_buy.setText(goodDetails.yudingTemplate != 0 ? "立即预定" : "立即购买");
							}
							if (isThisActivity) {
								ToastUtils.showToast(GoodsInfoActivity.this, "请求失败，请检查网络连接", Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							// The text is restored before process2LJGM runs, because that method
							// reads the button text again to choose the extra key.
							button_buy.setEnabled(true);
							if (isjifen) {
								button_buy.setText("立即兑换");
							}else {
								button_buy.setText(goodDetails.yudingTemplate != 0 ? "立即预定" : "立即购买");
							}
							String result = responseInfo.result;
							MyLog.i(TAG, "LKGM:"+result);
							process2LJGM(result);
						}
					});
				}
			}else {
				//立即购买
				Intent intent = new Intent(this,LoginActivity.class);
				intent.putExtra("is_From_ljgm", true);
				startActivityForResult(intent,111 );
			}
		}else {
			ToastUtils.showToast(GoodsInfoActivity.this, "对不起，您购买的数量不符合规定，请重新选择", Toast.LENGTH_SHORT);
			addSubView.setNum(1);
			goods_num = 1;
		}
	}
	
	/**
	 * Status 0 with data opens order confirmation, passing the raw reply as "result_kuai" or
	 * "result_yu" depending on the restored button text. For a reservation, a null attribute list
	 * on the first cart item means the deadline has passed, and the order screen is not opened.
	 * Status 1 opens login with request code 111, status -1 shows a failure toast, and any other
	 * status does nothing; parse errors are printed.
	 */
	protected void process2LJGM(String result) {
		try {
			LJGMInfoMore ljgmInfoMore = gson.fromJson(result, LJGMInfoMore.class);
			int status = ljgmInfoMore.status;
			if (status == 0) {
				LJGMInfoMore.LJGMDataM ljgmDataM = ljgmInfoMore.data;
				if (ljgmInfoMore.data!=null) {
					Intent intent = new Intent(this,OrderQueren_Activity.class);
					if (button_buy.getText().equals("立即购买")||button_buy.getText().equals("立即兑换")) {
						intent.putExtra("result_kuai", result);
					}else {
						if (ljgmDataM.mygoodsCartList.get(0).asptAttrList == null) {
							ToastUtils.showToast(this, "对不起，已超过预定截止时间，请重新选择", Toast.LENGTH_SHORT);
							return;
						}
						intent.putExtra("result_yu", result);
					}
					startActivity(intent);
				}
			}else if (status == 1) {//未登陆
				ToastUtils.showToast(this, "您尚未登录", Toast.LENGTH_SHORT);
				Intent intent = new Intent(this,LoginActivity.class);
				intent.putExtra("is_From_ljgm", true);
				startActivityForResult(intent,111 );
			}else if (status == -1) {
				ToastUtils.showToast(this, "对不起，请求失败", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//未登录则跳转到登陆界面
	private void add2Cart() {
		// Always sends delivery mode kuaidi with id 0 and the same derived sid/sg values as toBuy.
		// The request succeeds only when the body is exactly "ok", which then broadcasts
		// "refresh_cart_data" so that cart views can reload.
		if (goodsInfo.data.afShopGoods!=null) {
			GoodsInfo.Details gd = goodsInfo.data.afShopGoods;
			if (goods_num <= 999 && goods_num >= 1) {
				if (!SpUtils.getBoolean(this, "islogin", false)) {
					// 跳转到登录界面
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("is_From_Add_2_Cart", true);
					startActivityForResult(intent, 111);
				} else {//已登录
					String url = "https://app.goods.example/add2cart";
					http.configCookieStore(MyCookieStore.cookieStore);
					RequestParams params = new RequestParams();
					
					params.addQueryStringParameter("sid", gd.shopId*3+1888+"");
					params.addQueryStringParameter("tid", "1");
					params.addQueryStringParameter("sg", gd.shopGoodId*3+18888+"");
					params.addQueryStringParameter("attr", "0");
					params.addQueryStringParameter("cnt", goods_num+"");
					
					params.addQueryStringParameter("sl", "1");
					params.addQueryStringParameter("fahuo", "kuaidi");
					params.addQueryStringParameter("fahuoId", "0");
					button_addtocart.setEnabled(false);
					button_addtocart.setText("提交中...");
					http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							button_addtocart.setEnabled(true);
							button_addtocart.setText("加入购物车");
							if (isThisActivity) {
								ToastUtils.showToast(GoodsInfoActivity.this, "对不起,添加失败", Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							button_addtocart.setEnabled(true);
							button_addtocart.setText("加入购物车");
							String result = responseInfo.result;
							if (result.equals("ok")) {
								ToastUtils.showToast(GoodsInfoActivity.this, "添加商品成功", Toast.LENGTH_SHORT);
								// 刷新Cart_Fragment数据
								Intent intent = new Intent();
								intent.setAction("refresh_cart_data");
								sendBroadcast(intent);
							}else {
								ToastUtils.showToast(GoodsInfoActivity.this, "对不起,添加失败", Toast.LENGTH_SHORT);
							}
						}
					});
				}
			}else {
				ToastUtils.showToast(this, "对不起，您购买的数量不符合规定，请重新选择", Toast.LENGTH_SHORT);
				addSubView.setNum(1);
				goods_num = 1;
			}
		} 
	}
	
	/**
	 * 处理收藏和取消收藏
	 * @param http2
	 * @param url
	 * @param params
	 * @param type
	 */
	private void processShouAndDelShoucang(HttpUtils http2, String url,
			RequestParams params, final int type) {
		// Changes the star icon and shoucang_state only when the JSON status is 0; -1 and 1 show
		// failure or not-logged-in toasts. A body that is not JSON or has no status throws and is
		// only printed.
		http2.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (type == 1) {
					ToastUtils.showToast(GoodsInfoActivity.this, "对不起,收藏商品失败", Toast.LENGTH_SHORT);
				}else {
					ToastUtils.showToast(GoodsInfoActivity.this, "对不起,取消收藏商品失败", Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=	responseInfo.result;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int status= jsonObject.getInt("status");
					if (type == 1) {
						if (status == 0) {
							iv_goods_info_shoucang.setBackgroundResource(R.drawable.icon_star1);
							ToastUtils.showToast(GoodsInfoActivity.this, "收藏商品成功", Toast.LENGTH_SHORT);
							shoucang_state = SHOUCANG_STATE.shoucang;
						}else if (status == -1) {
							ToastUtils.showToast(GoodsInfoActivity.this, "对不起,收藏商品失败", Toast.LENGTH_SHORT);
						}else if (status ==1) {
							ToastUtils.showToast(GoodsInfoActivity.this, "您还未登录", Toast.LENGTH_SHORT);
						}
					}else {
						if (status == 0) {
							iv_goods_info_shoucang.setBackgroundResource(R.drawable.icon_like_normal);
							ToastUtils.showToast(GoodsInfoActivity.this, "取消收藏商品成功", Toast.LENGTH_SHORT);
							shoucang_state = SHOUCANG_STATE.no_shoucang;
						}else if (status == -1) {
							ToastUtils.showToast(GoodsInfoActivity.this, "对不起,取消收藏商品失败", Toast.LENGTH_SHORT);
						}else if (status ==1) {
							ToastUtils.showToast(GoodsInfoActivity.this, "您还未登录", Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	//处理加减器的点击事件
	@Override
	public void onNumChange(View view, int num) {
		// Checks run in order: stock, then limit, then the 1..999 range, and the first match
		// clamps the stepper and goods_num. With totalstore 5, xiangou 3 and num 4 the stock check
		// passes and the limit clamps the value to 3; a stock of 0 also disables buying. Without
		// loaded detail data the stepper is reset to 0.
		if (goodsInfo != null&& goodsInfo.data != null && goodsInfo.data.afShopGoods != null) {
			if (totalstore!=-1&&num > totalstore) {
				addSubView.setNum(totalstore);
				goods_num = totalstore;
				if (totalstore ==0) {
					ToastUtils.showToast(GoodsInfoActivity.this, "本商品已售罄",Toast.LENGTH_SHORT);
					addSubView.setNum(0);
					button_addtocart.setEnabled(false);
					button_buy.setEnabled(false);
				}else {
					ToastUtils.showToast(GoodsInfoActivity.this, "本商品仅剩 "+totalstore+" 件",Toast.LENGTH_SHORT);
				}
			} else if (xiangou>0&&num > xiangou) {
				addSubView.setNum(xiangou);
				goods_num = xiangou;
				ToastUtils.showToast(GoodsInfoActivity.this, "本商品限购 "+xiangou+" 件", Toast.LENGTH_SHORT);
			} else if (num < 1 || num > 999) {
				ToastUtils.showToast(GoodsInfoActivity.this, "对不起，您购买的数量不符合规定", Toast.LENGTH_SHORT);
				goods_num = 1;
				addSubView.setNum(goods_num);
			} else {
				goods_num = num;
			}
		} else {
			addSubView.setNum(0);
			ToastUtils.showToast(GoodsInfoActivity.this, "对不起，无法获取商品信息", Toast.LENGTH_SHORT);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The popup is dismissed here, and the default key handling still runs afterwards.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private ChengjiaoAdapter adapter_chengjiao;
	private EvaluteAdapter adapter_evalute;
	
	/**
	 * Which lower tab is showing; onTouch pages only the review or record tab.
	 */
	private enum DOWN_STATE{detail,evalute,record};
	private DOWN_STATE down_state = DOWN_STATE.detail;
	/**
	 * Handler message codes sent by the review and record request callbacks.
	 */
	protected static final int SUCCESLOADEVALUTE = 0;
	protected static final int SUCCESLOADCHENGJIAO = 1;
	private static final int SUCCESS_LOAD_GOODDETAIL = 2;
	@ViewInject(R.id.lv_goods_evalute)
	private CartListView lv_goods_evalute;
	@ViewInject(R.id.lv_goods_record)
	private CartListView lv_goods_record;
	private ScrollView sc;
	@ViewInject(R.id.ll)
	private LinearLayout ll;
	@ViewInject(R.id.tv_cankaojia)
	private TextView tv_cankaojia;
	String evaluteUrl;
	String chengjiaoUrl;
	GoodsInfoEvalute goodsInfoEvalute;
	GoodsInfoChengjiao goodsInfoChengjiao;
	private List<GoodsInfoEvalute.Evalute> listEvalute;
	private List<GoodsInfoChengjiao.Chengjiao> listChengjiao;
	
	/**
	 * Appends each loaded page to the matching list; the first page creates and attaches the
	 * adapter, and later pages only notify it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESLOADEVALUTE:
				if (goodsInfoEvalute!=null&&goodsInfoEvalute.data!=null) {
					List<GoodsInfoEvalute.Evalute> list_evalute_temp = goodsInfoEvalute.data.linkedList;
					listEvalute.addAll(list_evalute_temp);
					if (adapter_evalute == null) {
						adapter_evalute = new EvaluteAdapter();
						lv_goods_evalute.setAdapter(adapter_evalute);
					}else {
						adapter_evalute.notifyDataSetChanged();
					}
				}
				break;
			case SUCCESLOADCHENGJIAO:
				if (goodsInfoChengjiao!=null&&goodsInfoChengjiao.data!=null) {
					List<GoodsInfoChengjiao.Chengjiao> list_chengjiao_temp = goodsInfoChengjiao.data.linkedList;
					listChengjiao.addAll(list_chengjiao_temp);
					if (adapter_chengjiao == null) {
						adapter_chengjiao = new ChengjiaoAdapter();
						lv_goods_record.setAdapter(adapter_chengjiao);
					}else {
						adapter_chengjiao.notifyDataSetChanged();
					}
				}
				break;
			case SUCCESS_LOAD_GOODDETAIL:
				detailAdapter.notifyDataSetChanged();//重新刷新商品详情的listview
				break;
			}
		};
	};
	private int currentPage_evalute =1;
	
	/**
	 * Runs on finger release only and treats the scroll view as at the bottom when scrollY equals
	 * the content height minus the view height; with ll 3000 and sc 1200 that is scrollY 1800.
	 * Paging continues while the last reply for the current tab had status 0. Returning false
	 * leaves normal scrolling to the ScrollView.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_UP && sc.getScrollY() == ll.getHeight()-sc.getHeight()){
            try {
            	MyLog.i(TAG, "滑动到了底部");
				if (down_state == DOWN_STATE.record) {
					MyLog.i(TAG, "DOWN_STATE：record,status:"+goodsInfoChengjiao.status);
					if (goodsInfoChengjiao.status ==0) {
						currentPage_record++;
						loadRecordData();
					}
				} else if (down_state == DOWN_STATE.evalute) {
					MyLog.i(TAG, "DOWN_STATE：evalute,status:"+goodsInfoEvalute.status);
					if (goodsInfoEvalute.status ==0) {
						currentPage_evalute++;
						loadPingjiaData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on resume so that failure toasts show again.
		isThisActivity = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isThisActivity = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isThisActivity = false;
	}
	/**
	 * Rows count from the small list, while each image is loaded from the large path prefixed with
	 * the site host. The holder lives in a field that every getView overwrites, so the final
	 * rowHolder copy makes the listener hide the progress bar of the row it was created for.
	 */
	public class DetailAdapter extends BaseAdapter{
		private ViewHolder_Detail holder;
		@Override
		public int getCount() {
			return detail_imgs_list_small.size();
		}
		@Override
		public Object getItem(int position) {
			return detail_imgs_list_small.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			View view;
			if (convertView!=null) {
				view = convertView;
				holder = (ViewHolder_Detail) view.getTag();
			}else {
				view = View.inflate(getApplicationContext(), R.layout.listview_detail_item, null);
				holder = new ViewHolder_Detail();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.pb = (ProgressBar) view.findViewById(R.id.pb);
				view.setTag(holder);
			}
			
			final ViewHolder_Detail rowHolder = holder;
			imageLoader.displayImage("http://www.goods.example" + detail_imgs_list_large.get(position),
					holder.iv, options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					rowHolder.pb.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					rowHolder.pb.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					rowHolder.pb.setVisibility(View.GONE);
				}
			});
			return view;
		}
	}
	static class ViewHolder_Detail{
		ImageView iv;
		ProgressBar pb;
	}
	
	/**
	 * Reuses recycled rows through the tagged holder and fills nickname, content, time and avatar
	 * from listEvalute.
	 */
	public class EvaluteAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listEvalute.size();
		}

		@Override
		public Object getItem(int position) {
			return listEvalute.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder_Evalute holder;
			if (convertView!=null) {
				view = convertView;
				holder = (ViewHolder_Evalute) view.getTag();
			}else {
				view = View.inflate(getApplicationContext(), R.layout.listview_evalute_item, null);
				holder = new ViewHolder_Evalute();
				holder.userNickName = (TextView) view.findViewById(R.id.tv_usernickname);
				holder.content = (TextView) view.findViewById(R.id.tv_content);
				holder.createTime = (TextView) view.findViewById(R.id.tv_createtime);
				holder.iv_usericon = (ImageView) view.findViewById(R.id.iv_usericon);
				view.setTag(holder);
			}
			holder.userNickName.setText(listEvalute.get(position).userNickName);
			holder.content.setText(listEvalute.get(position).content);
			holder.createTime.setText(listEvalute.get(position).createTime);
			holder.iv_usericon.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(holder.iv_usericon, listEvalute.get(position).userPhoto);
			return view;
		}
		
	}
	/**
	 * Same recycling pattern for transaction rows; the sale count is shown with a leading "*".
	 */
	public class ChengjiaoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listChengjiao.size();
		}

		@Override
		public Object getItem(int position) {
			return listChengjiao.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder_Chengjiao holder;
			if (convertView!=null) {
				view = convertView;
				holder = (ViewHolder_Chengjiao) view.getTag();
			}else {
				view = View.inflate(getApplicationContext(), R.layout.listview_chengjiao_item,null);
				holder = new ViewHolder_Chengjiao();
				holder.tv_usernickname = (TextView) view.findViewById(R.id.tv_usernickname);
				holder.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
				holder.tv_paytime = (TextView) view.findViewById(R.id.tv_paytime);
				holder.iv_usericon = (ImageView) view.findViewById(R.id.iv_usericon);
				holder.tv_salenumber = (TextView) view.findViewById(R.id.tv_salenumber);
				view.setTag(holder);
			}
			holder.tv_usernickname.setText(listChengjiao.get(position).customerNickName);
			holder.tv_goodsname.setText(listChengjiao.get(position).shopGoodsName);
			holder.tv_paytime.setText(listChengjiao.get(position).payTimeD);
			holder.iv_usericon.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(holder.iv_usericon, listChengjiao.get(position).userPhoto);
			holder.tv_salenumber.setText("*"+listChengjiao.get(position).saleNumber);
			return view;
		}
	}
	static class ViewHolder_Evalute{
		ImageView iv_usericon;
		TextView userNickName,content,createTime;
	}
	static class ViewHolder_Chengjiao{
		ImageView iv_usericon;
		TextView tv_usernickname,tv_goodsname,tv_paytime,tv_salenumber;
	}
	/**
	 * Shows delivery-type entries either from a list or from a single item; when both exist the
	 * list wins. getCount gives 1 for a lone item and 0 when neither is set, and getView inflates
	 * a fresh row every time without recycling.
	 */
	public class myGridViewAdapter extends BaseAdapter {

		private List<PeiSongType.ItemInfo> list;
		private PeiSongType.ItemInfo info;

		public myGridViewAdapter(List<PeiSongType.ItemInfo> list) {
			this.list=list;
		}

		public myGridViewAdapter(PeiSongType.ItemInfo info) {
			this.info=info;
		}

		@Override
		public int getCount() {
			if (list == null && info != null) {
				return 1;
			} else if (list == null && info == null) {
				return 0;
			}
			return list.size();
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
			View view = View.inflate(getApplicationContext(), R.layout.pslx_gridview_item, null);

			if (list==null){
				((TextView)view.findViewById(R.id.tv_time)).setText(info.targetTime);
				((TextView)view.findViewById(R.id.tv_price)).setText("￥"+info.fee);
			}else{
				((TextView)view.findViewById(R.id.tv_time)).setText(list.get(position).targetTime);
				((TextView)view.findViewById(R.id.tv_price)).setText("￥"+list.get(position).fee);
			}
			return view;
		}
	}
}
