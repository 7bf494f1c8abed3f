/*
 * Order confirmation screen: it loads one cart group, either from intent extras or from the
 * server, lists its items, and fetches coupons, delivery options and postage thresholds. It
 * recomputes the payable total whenever an address, a delivery slot or a coupon is chosen. Choices
 * made in AddressSelectActivity come back through onActivityResult, which fills shared fields
 * (templateId, attrId, attrPosition, receiver fields) that processAddrData and the submit methods
 * then read. Submitting checks the receiver fields and branches on shopType. Type 1 runs a
 * Handler-driven chain of server checks before ordersubmit, type 4 posts a points exchange, and
 * the other types submit directly. Every request goes through one xUtils HttpUtils instance that
 * shares a cookie store.
 */
package com.galsavan.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.AddressListInfo;
import com.galsavan.cc.domain.CartInfo.CartItem;
import com.galsavan.cc.domain.GoodsInfo;
import com.galsavan.cc.domain.LJGMInfoMore;
import com.galsavan.cc.domain.PeiSongType;
import com.galsavan.cc.domain.YouhuiListInfo;
import com.galsavan.cc.domain.YouhuiListInfo.YouhuiInfo;
import com.galsavan.classify.ShopInfoActivity;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.me.JifenStoreActivity;
import com.galsavan.me.LoginActivity;
import com.galsavan.me.MyExchangeActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method handles every view registered in initView,
 * switching on the view id.
 */
public class OrderQueren_Activity extends Activity implements OnClickListener{
	protected static final String TAG = "OrderQuerenActivity";
	private RelativeLayout iv_back;
	private TextView tv_cart_is_include_yunfei;
	private LinearLayout ll_order_shangchao;
	private LinearLayout ll_order_shengxian;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_to_select_address;
	/**
	 * Payable total on screen. processOrderData sets it to the rounded item sum, and
	 * processAddrData rebuilds it from zero with fees and the chosen coupon.
	 */
	private double price_sum;
	/**
	 * Unrounded item sum saved by processOrderData. It is only passed to AddressSelectActivity as
	 * the price_sum_tag extra, so it never includes fees or coupons.
	 */
	private double price_sum_tag;
	/**
	 * Raw order JSON fetched by loadOrderData when no extra was given. When it is set, it is the
	 * first choice for the result_to_add extra sent to the address picker.
	 */
	private String result_from_cart;
	/**
	 * Index into kuaiAddrList of the chosen express address. -1 means none, and then loadAddrInfo
	 * is skipped. It starts from the intent extra and is replaced by each result code 200.
	 */
	private int selecteId;
	private LJGMInfoMore orderInfo;
	private Gson gson;
	private String url_checkOutTime;
	private String url_checkGoodsNum;
	private String url_checkGoodsPrice;
	private String url_checkPeisong;
	private String url_ordersubmit;
	private ListView lv_order;
	private CheckBox rb_order_queren_zaixian;
	private CheckBox rb_order_queren_huodao;
	private CheckBox rb_order_queren_hunhe;
	private TextView tv_order_to_buy;
	private LJGMInfoMore.MygoodsCart mygoodsCart;
	private MyBaseOrderItemAdapter adapter;
	private Button bt_order_tijiao;
	private TextView tv_order_shengxian_shouhuoren;
	private TextView tv_order_zitidian;
	private TextView tv_order_ziti_fee;
	private TextView tv_order_ziti_time;
	private TextView tv_order_shouhuoren;
	private TextView tv_order_telnum;
	private TextView tv_order_shouhuodizhi;
	private TextView tv_order_peisongshijian;
	private TextView tv_order_peisongtype;
	private TextView tv_order_shop_name;
	private TextView tv_order_real_money;
	private String yu_targetTime;

	private List<LJGMInfoMore.UserAddr> kuaiAddrList;
	private List<LJGMInfoMore.LocationPub> distLists;
	private TextView tv_order_fee;
	/**
	 * Free-postage thresholds copied from afShopGoods by processPostage. A zero threshold means
	 * the fee always applies. They are forwarded to the address picker.
	 */
	private int kuaidiPostage;
	private int zhengdianPostage;
	private int jiajiPostage;
	private int yudingPostage;
	/**
	 * userAddressId of the chosen express address, set by show_kuaidi_addr and sent as addressId
	 * by checkJifenOrder.
	 */
	private int kuaidi_addr_id;
	/**
	 * First item's shopgoodsId after the (id - 18888) / 3 integer transform. loadPeisongTypeData
	 * posts it as shopGoodsId.
	 */
	private int shopgoodsId;
	/**
	 * Slot attribute returned by the picker. checkOutTime sends it as asptAttrId, and ordersubmit
	 * puts it in the last field for templates 1, 2 and 3.
	 */
	private int attrId;
	/**
	 * Index into peiSongData.zhengdianAttrList or jiajiAttrList, depending on templateId. It picks
	 * the fee, the target time and the fahuoId for the chosen slot.
	 */
	private int attrPosition;
	/**
	 * Template ids from loadTemplateData. Each one is written into the seventh ordergoods field
	 * for its ship name.
	 */
	private int zhengdianTemplate;
	private int jiajiTemplate;
	private int yudingTemplate;
	/**
	 * Index into peiSongData.areaList, used when the delivery address string is built.
	 */
	public int xiaoqu_position;
	private int distPosition;
	private String customerAddress;
	private String customerName;
	private String customerPhone;
	/**
	 * Message.what codes for the four stages of the shopType 1 submit chain, which run in this
	 * order: time, goods count, goods price, delivery.
	 */
	protected static final int CHECKOUTTIME = 0;
	protected static final int CHECKGOODSNUM = 1;
	protected static final int CHECKGOODSPRICE = 2;
	protected static final int CHECKPEISONG = 3;


	/**
	 * Recreated by handlerMsg at the start of each checkOutTime. Every check callback posts its
	 * result here.
	 */
	private Handler handler;
	/**
	 * Counts CHECKOUTTIME ok replies. It is reset to 0 in checkOutTime, and the chain moves on
	 * when it equals the number of cart items.
	 */
	private int checkOutTimeOkCount;
	/**
	 * Delivery template picked in the address screen: 0 kuaidi, 1 zhengdian, 2 yuding, 3 jiaji, 5
	 * self-pickup. It selects the branch in processAddrData, ordersubmit, orderGoodsStr and the
	 * submit checks.
	 */
	private int templateId;
	private HttpUtils httpUtils;
	/**
	 * Order JSON handed in by the caller. result_yu is the preorder path, and processPostage shows
	 * only the yuding threshold when it is non-empty. result_ljgm comes from the result_kuai
	 * extra.
	 */
	private String result_yu;
	private String result_ljgm;
	private CheckBox cb_youhui;
	private TextView tv_choose_youhui;
	/**
	 * Display labels for the coupons. Index i describes youhuiList.get(i), so a popup position can
	 * be used directly as youhuiPosition.
	 */
	private List<String> youhui_lsit;
	private PopupWindow popupWindow_3;
	private View popwindowView_3;
	private TextView tv_youhui_zhengddian;
	private TextView tv_youhui_yuding;
	private TextView tv_youhui_jiaji;
	private TextView tv_youhui_kuaidi;
	/**
	 * Coupons returned by loadYouhuiData. It stays null until that request succeeds, and several
	 * coupon checks rely on a catch to handle that case.
	 */
	private List<YouhuiListInfo.YouhuiInfo.LinkedListEntity> youhuiList;
	/**
	 * Starts true in initView. loadYouhuiData sets it to false as soon as any coupon in the list
	 * is pickup-only, and the yuding branch of processAddrData reads it.
	 */
	private boolean isIncludeYunfei;
	private int shopId;
	private int shopType;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Chosen coupon index. It defaults to 0, so the first coupon is applied until the user picks
	 * another from the popup.
	 */
	private int youhuiPosition;
	private boolean addrSet;//processAddrData has run: an address or a slot is chosen
	/**
	 * Parsed delivery options (slot lists, yudingAttr, areaList, afShopGoods). Until
	 * loadPeisongTypeData succeeds it is null, and processAddrData then shows a zero total.
	 */
	private PeiSongType.Data peiSongData;
	/**
	 * Raw JSON of the delivery-type response, forwarded unchanged to the address picker as
	 * peisong_type_data.
	 */
	private String peisong_type_data;
	/**
	 * Pickup fee parsed from the picker's user_shengxian_yunfei extra, with its two-decimal text
	 * kept beside it for display.
	 */
	private double shengxian_yunfei;
	/**
	 * Receiver fields read by opreateTijiao and written into ordergoods. They are filled from the
	 * picker result, the chosen express address or saved preferences, depending on the template.
	 */
	private String shouhuo_person;
	private String shouhuo_cellphone;
	private String ziti_address;
	private String shouhuo_address;
	private String shengxian_time;
	private String shengxian_yunfei_str;
	public List<Boolean> list_isCod;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_queren);
		// ImageLoader is a process-wide singleton, and it is initialised here with default
		// configuration before the adapter's displayImage calls. The options fall back to the
		// launcher icon for an empty uri and cache images in memory and on disk.
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(false).build();
		imageLoader.init(configuration);
		// 60-second timeout. Requests share MyCookieStore.cookieStore, which each load method sets
		// again before it sends.
		httpUtils = new HttpUtils(60*1000);
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		gson = new Gson();
		url_checkOutTime = "https://app.mall.example/checkOutTime";
		url_checkGoodsNum = "https://app.mall.example/checkGoodsNum";
		url_checkGoodsPrice = "https://app.mall.example/checkGoodsPrice";
		url_checkPeisong = "https://app.mall.example/checkPeisong";
		url_ordersubmit = "https://app.mall.example/shopping/ordersubmit";
		locationList = new ArrayList<String>();
		youhui_lsit = new ArrayList<String>();
		// result_yu and result_kuai are alternative preloaded order JSONs. When neither is
		// present, initView fetches the order from the server.
		result_yu= getIntent().getStringExtra("result_yu");
		result_ljgm = getIntent().getStringExtra("result_kuai");
		selecteId = getIntent().getIntExtra("selecteId",-1);
		MyLog.i(TAG, "result_from_goods:"+result_yu);
		MyLog.i(TAG, "result_kuai:"+result_ljgm);
		initView();
	}

	private void initView() {
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

		rl_to_select_address = (RelativeLayout) findViewById(R.id.rl_to_select_address);
		ll_order_shangchao = (LinearLayout) findViewById(R.id.ll_order_shangchao);
		ll_order_shengxian = (LinearLayout) findViewById(R.id.ll_order_shengxian);

		// 返回
		iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		tv_order_real_money = (TextView) findViewById(R.id.tv_order_real_money);
		tv_order_shop_name = (TextView) findViewById(R.id.tv_order_item_name);
		tv_choose_youhui = (TextView) findViewById(R.id.tv_choose_youhui);
		cb_youhui = (CheckBox) findViewById(R.id.cb_youhui);
		tv_order_shengxian_shouhuoren= (TextView) findViewById(R.id.tv_order_shengxian_shouhuoren);
		tv_order_zitidian = (TextView) findViewById(R.id.tv_order_zitidian);
		tv_order_ziti_fee = (TextView) findViewById(R.id.tv_order_ziti_fee);
		tv_order_ziti_time = (TextView) findViewById(R.id.tv_order_ziti_time);
		tv_order_shouhuoren = (TextView) findViewById(R.id.tv_order_shouhuoren);
		tv_order_telnum = (TextView) findViewById(R.id.tv_order_telnum);
		tv_order_shouhuodizhi = (TextView) findViewById(R.id.tv_order_shouhuodizhi);
		tv_order_peisongshijian = (TextView) findViewById(R.id.tv_order_peisongshijian);
		tv_order_fee = (TextView) findViewById(R.id.tv_order_fee);
		tv_order_peisongtype = (TextView) findViewById(R.id.tv_order_peisongtype);
		tv_cart_is_include_yunfei = (TextView) findViewById(R.id.tv_cart_is_include_yunfei);

		bt_order_tijiao = (Button) findViewById(R.id.bt_order_tijiao);
		lv_order = (ListView)findViewById(R.id.lv_order);

		tv_youhui_kuaidi= (TextView) findViewById(R.id.tv_youhui_kuaidi);
		tv_youhui_zhengddian= (TextView) findViewById(R.id.tv_youhui_zhengddian);
		tv_youhui_yuding= (TextView) findViewById(R.id.tv_youhui_yuding);
		tv_youhui_jiaji= (TextView) findViewById(R.id.tv_youhui_jiaji);


		tv_order_to_buy = (TextView) findViewById(R.id.tv_order_to_buy);
		tv_order_to_buy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		rb_order_queren_zaixian = (CheckBox) findViewById(R.id.cb_order_queren_zaixian);
		rb_order_queren_huodao = (CheckBox) findViewById(R.id.cb_order_queren_huodao);
		rb_order_queren_hunhe = (CheckBox) findViewById(R.id.cb_order_queren_hunhe);
		// Set before loadYouhuiData starts, so the only way it becomes false is a pickup-only
		// coupon found in that response.
		isIncludeYunfei = true;

		loadYouhuiData();

		// A preloaded order is parsed at once with the spinner hidden. Otherwise loadOrderData
		// keeps the spinner until the server replies.
		if(!TextUtils.isEmpty(result_yu)){
			rl_loading.setVisibility(View.GONE);
			processOrderData(result_yu);
		}else if(!TextUtils.isEmpty(result_ljgm)){
			rl_loading.setVisibility(View.GONE);
			processOrderData(result_ljgm);
		}else{
			loadOrderData();
		}


		tv_choose_youhui.setOnClickListener(this);
		bt_order_tijiao.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_to_select_address.setOnClickListener(this);
		rb_order_queren_zaixian.setOnClickListener(this);
		rb_order_queren_huodao.setOnClickListener(this);
		rb_order_queren_hunhe.setOnClickListener(this);
		tv_order_to_buy.setOnClickListener(this);
	}

	/**
	 * Fetches the delivery options for the current goods and hands the thresholds to
	 * processPostage. It depends on shopgoodsId already being set by processOrderData.
	 */
	private void loadPeisongTypeData() {

		String url = "https://app.mall.example/shop/peisong/type";

		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		RequestParams params = new RequestParams();
		params.addBodyParameter("shopGoodsId", shopgoodsId+"");

		MyLog.i(TAG, "userlist:shopId:"+shopgoodsId);

		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				rl_loading.setVisibility(View.GONE);
				tv_choose_youhui.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The raw text is stored before parsing, so it is kept even if Gson or
				// processPostage throws.
				peisong_type_data = responseInfo.result;
				try {

					MyLog.i(TAG, "PeisongTypeData:"+responseInfo.result);
					PeiSongType peiSongType = gson.fromJson(peisong_type_data, PeiSongType.class);
					peiSongData = peiSongType.data;
					if(peiSongData!=null){
						processPostage(peiSongData.afShopGoods);
					}

				} catch (Exception e) {
					rl_loading.setVisibility(View.GONE);
					tv_choose_youhui.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Used for shopTypes 2, 3 and 4. It fetches pickup data for shopId and only then opens
	 * AddressSelectActivity with that response as peisong_type_data. On a failed request no picker
	 * is shown.
	 */
	private void loadShengxianPeisongData() {

		String url = "https://app.mall.example/shop/peisong/sxzt";

		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		RequestParams params = new RequestParams();
		params.addBodyParameter("shopId", shopId+"");

		MyLog.i(TAG, "SHENGXIAN_PEISONG:"+shopId);

		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				rl_loading.setVisibility(View.GONE);
				tv_choose_youhui.setVisibility(View.GONE);
				MyLog.i(TAG, "PeisongTypeData:失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "PeisongTypeData:"+responseInfo.result);
				Intent intent = new Intent(OrderQueren_Activity.this, AddressSelectActivity.class);
				intent.putExtra("shopType", shopType);//生鲜/商超
				intent.putExtra("zhengdianPostage", zhengdianPostage);
				intent.putExtra("price_sum_tag", price_sum_tag);
				// The order JSON is chosen in priority order: cart response, then the result_kuai
				// extra, then the preorder extra. If all three are empty, the picker starts
				// without result_to_add.
				if(!TextUtils.isEmpty(result_from_cart)){
					intent.putExtra("result_to_add", result_from_cart);
					intent.putExtra("peisong_type_data",responseInfo.result);
				}else if(!TextUtils.isEmpty(result_ljgm)){
					intent.putExtra("result_to_add", result_ljgm);
					intent.putExtra("peisong_type_data", responseInfo.result);
				}else if(!TextUtils.isEmpty(result_yu)){
					intent.putExtra("result_to_add", result_yu);
					intent.putExtra("peisong_type_data", responseInfo.result);
				}
				// Request code 100. onActivityResult only inspects the result codes 200, 300 and
				// 400.
				startActivityForResult(intent, 100);
				rl_loading.setVisibility(View.GONE);
				tv_choose_youhui.setVisibility(View.GONE);
			}

		});

	}
	
	/**
	 * Shows free-postage hints and saves each non-zero threshold in its field. Non-preorders get
	 * kuaidi, zhengdian and jiaji hints. A preorder gets only the yuding hint. Zero leaves the
	 * field at its previous value and hides the hint.
	 */
	protected void processPostage(GoodsInfo.Details afShopGoods) {
		if(afShopGoods!=null){
			MyLog.i(TAG, "----------走了处理包邮信息----------");
			if(TextUtils.isEmpty(result_yu)){
				if(afShopGoods.kuaidiPostage==0){
					tv_youhui_kuaidi.setVisibility(View.GONE);
				}else{
					// The kuaidi hint also needs peiSongData.kuaidi == 1. A non-zero threshold
					// without that flag leaves the hint's visibility and kuaidiPostage unchanged.
					if(peiSongData.kuaidi==1){
						tv_youhui_kuaidi.setVisibility(View.VISIBLE);
						kuaidiPostage = afShopGoods.kuaidiPostage;
						tv_youhui_kuaidi.setText("(快递送满 "+kuaidiPostage+" 元免邮)");
					}
				}
				if(afShopGoods.zhengdianPostage==0){
					tv_youhui_zhengddian.setVisibility(View.GONE);
				}else{
					tv_youhui_zhengddian.setVisibility(View.VISIBLE);
					zhengdianPostage = afShopGoods.zhengdianPostage;
					// For shopType 1 the zhengdian threshold is worded as delivery. For the other
					// shop types the same threshold is worded as pickup.
					if(shopType==1){
						tv_youhui_zhengddian.setText("(整点送满 "+zhengdianPostage+" 元免邮)");
					}else{
						tv_youhui_zhengddian.setText("(自提满 "+zhengdianPostage+" 元免运费)");
					}
				}
				if(afShopGoods.jiajiPostage==0){
					tv_youhui_jiaji.setVisibility(View.GONE);
				}else{
					jiajiPostage = afShopGoods.jiajiPostage;
					tv_youhui_jiaji.setVisibility(View.VISIBLE);
					tv_youhui_jiaji.setText("(加急送满 "+jiajiPostage+" 元免邮)");
				}
			}else{
				if(afShopGoods.yudingPostage==0){
					tv_youhui_yuding.setVisibility(View.GONE);
				}else{
					yudingPostage = afShopGoods.yudingPostage;
					tv_youhui_yuding.setVisibility(View.VISIBLE);
					tv_youhui_yuding.setText("(预定送满 "+yudingPostage+" 元免邮)");
				}
			}
		}
	}

	/**
	 * Loads the user's coupons into youhuiList and builds the matching labels. The selector is
	 * hidden when the status is non-zero, the list is null or the list is empty.
	 */
	private void loadYouhuiData() {
		String url = "https://app.mall.example/user/couponInfo";
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.i(TAG, "获取优惠券信息失败");
				tv_choose_youhui.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "获取优惠券信息:"+responseInfo.result);
				YouhuiListInfo youhuiListInfo = gson.fromJson(responseInfo.result, YouhuiListInfo.class);
				if(youhuiListInfo.status==0){
					if(youhuiListInfo.data!=null){
						YouhuiInfo youhuiInfo = youhuiListInfo.data;
						youhuiList = youhuiInfo.linkedList;
						if(youhuiList==null){
							tv_choose_youhui.setVisibility(View.GONE);
						}else{
							if(youhuiList.size()!=0){
								for(int i=0;i<youhuiList.size();i++){
									YouhuiInfo.LinkedListEntity listEntity = youhuiList.get(i);
									String info = "";
									if(!TextUtils.isEmpty(listEntity.couponName)){
										// Label format: name followed by the spend and discount.
										// For example, couponName A, man 50 and di 5 gives
										// A(满50元减5元). A pickup-only suffix is added when
										// isdelivery is false.
										info = listEntity.couponName+"(满"+listEntity.man+"元减"+listEntity.di+"元)";
									}else{
										info = "(满"+listEntity.man+"元减"+listEntity.di+"元)";
									}

									if(!listEntity.isdelivery){//不可用于配送
										isIncludeYunfei = false;
										info = info+" 仅支持上门自提";
									}
									// Inserting at index i keeps labels aligned with youhuiList as
									// long as youhui_lsit starts empty, which is true for a single
									// call after onCreate.
									youhui_lsit.add(i, info);
								}
								// The first label is shown because youhuiPosition starts at 0,
								// which makes the first coupon the default.
								tv_choose_youhui.setText("优惠券："+youhui_lsit.get(0));
							}else{
								tv_choose_youhui.setVisibility(View.GONE);
							}
						}
					}
				}else{
					tv_choose_youhui.setVisibility(View.GONE);
				}
			}
		});
		
	}

	/**
	 * 获取订单信息
	 */
	private void loadOrderData() {

		String url = "https://app.mall.example/shopping/orderinfo";

		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				rl_loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				rl_loading.setVisibility(View.GONE);
				MyLog.i(TAG, "order:"+responseInfo.result);
				
				// Kept so that later picker launches forward this response as result_to_add.
				result_from_cart = responseInfo.result;
				processOrderData(result_from_cart);
			}

		});

	}

	/**
	 * Parses an order JSON, shows the first cart group and its item sum, and starts the template
	 * and delivery-type requests. Any exception, for example an empty mygoodsCartList, hides the
	 * spinner and shows a failure toast.
	 */
	protected void processOrderData(String responseInfo) {
		try {
			MyLog.i(TAG, "现在想要的："+responseInfo);

			orderInfo = gson.fromJson(responseInfo, LJGMInfoMore.class);
			LJGMInfoMore.LJGMDataM orderData = orderInfo.data;
			// Only the first cart group is used. Later submit and total code reads this same
			// mygoodsCart.
			mygoodsCart = orderData.mygoodsCartList.get(0);

			// loadTemplateData gets the raw shopgoodsId, while the delivery-type request below
			// gets the transformed one.
			loadTemplateData(mygoodsCart.cartitemlist.get(0).shopgoodsId);

			// Integer division. For example, a raw id of 18897 gives (18897 - 18888) / 3 = 3. It
			// must be assigned before loadPeisongTypeData, which posts this field.
			shopgoodsId = (mygoodsCart.cartitemlist.get(0).shopgoodsId-18888)/3;
			shopId = mygoodsCart.shopId;
			loadPeisongTypeData();
			
			tv_order_shop_name.setText("店铺:"+mygoodsCart.shopname);
			shopType = mygoodsCart.shopType;
			if(shopType==1){//商超
				ll_order_shangchao.setVisibility(View.VISIBLE);
			}else if(shopType==2){//生鲜
				ll_order_shengxian.setVisibility(View.VISIBLE);
				
				// Fresh-food shops prefill the pickup point, name and phone from saved preferences
				// so that the receiver checks can pass without the picker.
				processShengxianAddrData();
			}else if(shopType==3 || shopType==4){//农猫  || 积分商城
				ll_order_shangchao.setVisibility(View.VISIBLE);
				
			}
			
			List<CartItem> cartitemlist = mygoodsCart.cartitemlist;
			// The adapter keeps a reference to this cart item list. A second call only notifies,
			// so it keeps showing the list from the first call.
			if(adapter==null){
				adapter = new MyBaseOrderItemAdapter(cartitemlist);
				lv_order.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			
			for(int i=0;i<mygoodsCart.cartitemlist.size();i++){
				// price_sum is added to rather than reset here, so it holds the item sum only when
				// this runs once on a fresh activity.
				price_sum+=mygoodsCart.cartitemlist.get(i).totalGoodsPrice;
			}
			price_sum_tag = price_sum;
			try {
				//四舍五入
				DecimalFormat df = new DecimalFormat("#0.00");
				String price_sum_str = df.format(price_sum);
				price_sum = Double.parseDouble(price_sum_str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// shopType 4 orders are paid in points, so the same number is shown under a points
			// label instead of a payment label.
			if(shopType==4){
				tv_order_real_money.setText("所需积分:"+price_sum);
			}else{

				tv_order_real_money.setText("实付款:￥"+price_sum);
			}
			
			tv_cart_is_include_yunfei.setText("不含运费");
			rl_loading.setVisibility(View.GONE);
			
		} catch (Exception e) {
			rl_loading.setVisibility(View.GONE);
			ToastUtils.showToast(OrderQueren_Activity.this, "对不起，获取订单信息失败", 0);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the zhengdian, jiaji and yuding template ids for the goods. Zero values are skipped,
	 * so a previous non-zero template survives. Failures are ignored, and the templates stay 0.
	 */
	private void loadTemplateData(int shopGoodId) {

		MyLog.i(TAG, "shopGoodId:"+shopGoodId);

		String url = "https://app.mall.example/shop/goods/detail"+"?shopGoodId="+shopGoodId;

		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "loadTemplateData:"+responseInfo.result);

				if(!TextUtils.isEmpty(responseInfo.result)){
					GoodsInfo goodsInfo = gson.fromJson(responseInfo.result, GoodsInfo.class);
					GoodsInfo.Details afShopGoods = goodsInfo.data.afShopGoods;
					if(afShopGoods.zhengdianTemplate!=0){
						zhengdianTemplate = afShopGoods.zhengdianTemplate;
					}
					if(afShopGoods.jiajiTemplate!=0){
						jiajiTemplate = afShopGoods.jiajiTemplate;
					}
					if(afShopGoods.yudingTemplate!=0){
						yudingTemplate = afShopGoods.yudingTemplate;
					}

					MyLog.i(TAG, "zhengdianTemplate:"+zhengdianTemplate);
					MyLog.i(TAG, "jiajiTemplate:"+jiajiTemplate);
					MyLog.i(TAG, "yudingTemplate:"+yudingTemplate);
				}
			}
		});

	}
	
	/**
	 * List adapter for the cart items. It holds the list passed in by processOrderData.
	 */
	private class MyBaseOrderItemAdapter extends BaseAdapter {

		private List<CartItem> cartitemlist;

		public MyBaseOrderItemAdapter(List<CartItem> cartitemlist){
			this.cartitemlist = cartitemlist;
		}
		@Override
		public int getCount() {
			return cartitemlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycles convertView with a ViewHolder stored in the tag, so findViewById runs only when
		 * a row is first inflated. Any exception shows a toast and returns an empty placeholder
		 * row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			try {
				View view;
				ViewHolder_Base_item holder;
				if(convertView!=null){
					view = convertView;
					holder = (ViewHolder_Base_item) view.getTag();
				}else{
					view = View.inflate(OrderQueren_Activity.this, R.layout.order_base_item, null);
					holder = new ViewHolder_Base_item();
					holder.iv_order_base_item_icon = (ImageView) view.findViewById(R.id.iv_order_base_item_icon);

					holder.tv_order_base_item_name = (TextView) view.findViewById(R.id.tv_order_base_item_name);
					holder.tv_order_base_item_details = (TextView) view.findViewById(R.id.tv_order_base_item_details);
					holder.tv_order_base_item_realprice = (TextView) view.findViewById(R.id.tv_order_base_item_realprice);
					holder.tv_order_base_item__number = (TextView) view.findViewById(R.id.tv_order_base_item__number);
					view.setTag(holder);
				}

				final CartItem cartItem = cartitemlist.get(position);

				// The image URL is a fixed host prefix plus cartItem.shopgoodspic, so a null pic
				// yields a URL ending in null and not an empty uri.
				imageLoader.displayImage("http://www.mall.example"+cartItem.shopgoodspic, holder.iv_order_base_item_icon, options);
				holder.tv_order_base_item_name.setText(cartItem.shopgoodsName);
				holder.tv_order_base_item_details.setText(cartItem.info);
				holder.tv_order_base_item_realprice.setText(cartItem.price+"");
				holder.tv_order_base_item__number.setText("x "+cartItem.count);
				
				setOnclikListener(holder.iv_order_base_item_icon,cartItem);
				setOnclikListener(holder.tv_order_base_item_name,cartItem);
				
				return view; 
			} catch (Exception e) {
				ToastUtils.showToast(OrderQueren_Activity.this, "对不起，确认订单失败", 0);
				e.printStackTrace();
				return View.inflate(OrderQueren_Activity.this, R.layout.gridview_empty, null);
			}

		}

		/**
		 * Attaches the same goods-detail click to the given view. It is used for both the icon and
		 * the name.
		 */
		private void setOnclikListener(View iv_order_base_item_icon, final CartItem cartItem) {

			iv_order_base_item_icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderQueren_Activity.this,GoodsInfoActivity.class);
					// Applies the same (id - 18888) / 3 transform as processOrderData before
					// opening the detail screen.
					intent.putExtra("goodsid", (cartItem.shopgoodsId-18888)/3);
					startActivity(intent);
				}
			});
		}

	}
	
	static class ViewHolder_Base_item{
		ImageView iv_order_base_item_icon;
		TextView tv_order_base_item_name;
		TextView tv_order_base_item_details;
		TextView tv_order_base_item_realprice;
		TextView tv_order_base_item_originprice;
		TextView tv_order_base_item__number;
	}


	@Override
	public void onClick(View arg0) {
		try {
			// Any exception from a branch, including from opreateTijiao and the submit checks it
			// starts, is caught below and shown as one generic toast.
			switch (arg0.getId()) {

				case R.id.iv_back:

					// Both this button and the hardware back key (onKeyDown) broadcast
					// refresh_cart_data before leaving, so the cart screen can reload.
					Intent intent = new Intent();
					intent.setAction("refresh_cart_data");
					sendBroadcast(intent);

					finish();
					break;
				case R.id.rl_to_select_address:
					Intent intent2 = new Intent(OrderQueren_Activity.this, AddressSelectActivity.class);
					// shopType 1 opens the picker at once with every postage threshold. The other
					// types first fetch pickup data in loadShengxianPeisongData, which opens the
					// picker itself.
					if(shopType == 1){
					    intent2.putExtra("kuaidiPostage", kuaidiPostage);
						intent2.putExtra("zhengdianPostage", zhengdianPostage);
						intent2.putExtra("yudingPostage", yudingPostage);
						intent2.putExtra("jiajiPostage", jiajiPostage);
                        intent2.putExtra("price_sum_tag", price_sum_tag);
						if(!TextUtils.isEmpty(result_from_cart)){
					        intent2.putExtra("result_to_add", result_from_cart);
					        intent2.putExtra("peisong_type_data", peisong_type_data);
						}else if(!TextUtils.isEmpty(result_ljgm)){
							intent2.putExtra("result_to_add", result_ljgm);
							intent2.putExtra("peisong_type_data", peisong_type_data);
						}else if(!TextUtils.isEmpty(result_yu)){
							intent2.putExtra("result_to_add", result_yu);
							intent2.putExtra("is_yuding",true);
						}else{
							return;
						}
						startActivityForResult(intent2, 100);
				    }else if(shopType==2){
				    	loadShengxianPeisongData();
				    }else if(shopType==3 || shopType==4){
				    	loadShengxianPeisongData();
				    }

					break;
				case R.id.tv_order_to_buy:
					if(mygoodsCart!=null){
						Intent to_shop = new Intent();
						// Continue-shopping target by type: 3 opens MainActivity with an activity
						// extra, 4 opens JifenStoreActivity, and other types open the shop by
						// shopId. This screen is then finished.
						if(shopType==3){
							to_shop.setClass(OrderQueren_Activity.this, MainActivity.class);
							to_shop.putExtra("activity", "GoodsInfo_to_Nongmao");
						}else if(shopType==4){
							to_shop.setClass(OrderQueren_Activity.this, JifenStoreActivity.class);
						}else{
							to_shop.setClass(OrderQueren_Activity.this, ShopInfoActivity.class);
							to_shop.putExtra("shopId", mygoodsCart.shopId);
						}
						startActivity(to_shop);
						finish();
					}
					break;
				case R.id.tv_choose_youhui:
					showYouhuiPopwindow(arg0);
					break;
				case R.id.cb_order_queren_zaixian:
					// The three checkboxes behave as one radio group: each click checks its own
					// box and clears the other two, so ordersubmit sees at most one of them
					// checked.
					rb_order_queren_zaixian.setChecked(true);
					rb_order_queren_huodao.setChecked(false);
					rb_order_queren_hunhe.setChecked(false);
					break;
				case R.id.cb_order_queren_huodao:
					rb_order_queren_zaixian.setChecked(false);
					rb_order_queren_huodao.setChecked(true);
					rb_order_queren_hunhe.setChecked(false);
					break;
				case R.id.cb_order_queren_hunhe:
					rb_order_queren_zaixian.setChecked(false);
					rb_order_queren_huodao.setChecked(false);
					rb_order_queren_hunhe.setChecked(true);
					break;
				case R.id.bt_order_tijiao:
					opreateTijiao();
					break;
			}
		} catch (Exception e) {
			ToastUtils.showToast(this.getApplicationContext(), "获取信息失败，请检查地址或配送时间是否填写正确", 1);
			e.printStackTrace();
		}
	}


	/**
	 * Shows the coupon list under the given view. The popup is inflated once and reused, but its
	 * adapter is rebuilt from youhui_lsit on every show.
	 */
	private void showYouhuiPopwindow(View arg0) {
		if(popupWindow_3==null){
			popwindowView_3 = getLayoutInflater().inflate(R.layout.pop_youhui_list_bg, null,false);
			popupWindow_3 = new PopupWindow(popwindowView_3, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow_3.showAsDropDown(arg0);
		ListView listview_time = (ListView) popwindowView_3.findViewById(R.id.listview_time);
		
		listview_time.setAdapter(new ArrayAdapter(this, R.layout.listview_1, youhui_lsit));
		listview_time.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Choosing a coupon records the index and label; once an address is set, the total
				// is recomputed with it.
				youhuiPosition = position;
				tv_choose_youhui.setText("优惠券："+youhui_lsit.get(position));
				if(addrSet){
					try {
						processAddrData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				popupWindow_3.dismiss();

			}
		});
		
		popwindowView_3.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the popup's own content dismisses it. Returning false lets the touch
				// continue to the views underneath.
				if(popupWindow_3!=null&&popupWindow_3.isShowing()){
					popupWindow_3.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Validates the receiver name and phone, and also the address unless templateId is 5 (pickup),
	 * then starts the submit path for the shop type. Only the shopType 1 path shows the spinner
	 * here.
	 */
	private void opreateTijiao() throws Exception {

        if(TextUtils.isEmpty(shouhuo_person)){
			ToastUtils.showToast(getApplicationContext(), "请填写收货人姓名", 0);
			rl_loading.setVisibility(View.GONE);
			return;
		}
        if(TextUtils.isEmpty(shouhuo_cellphone)){
			ToastUtils.showToast(getApplicationContext(), "请填写收货人电话号码", 0);
			rl_loading.setVisibility(View.GONE);
			return;
		}
        // The address if has no braces, so it is the whole body of this line: the address is
        // checked only when templateId is not 5.
        if(templateId!=5)
        if(TextUtils.isEmpty(shouhuo_address)){
			ToastUtils.showToast(getApplicationContext(), "请填写收货人地址", 0);
			rl_loading.setVisibility(View.GONE);
			return;
		}
        if(shopType==1){
			rl_loading.setVisibility(View.VISIBLE);
			checkOutTime();
		}else if(shopType==4){
			checkJifenOrder();
		}else{
			ordersubmit();
		}

	}

	//积分
	private void checkJifenOrder() {

		RequestParams params = new RequestParams();
		List<CartItem> cartitemlist = mygoodsCart.cartitemlist;
		// addBodyParameter is called once per item under the same names, so the body carries
		// repeated goodsId and num fields in item order.
		for(CartItem cartItem:cartitemlist){
			params.addBodyParameter("goodsId",((cartItem.shopgoodsId-18888)/3)+"");
			params.addBodyParameter("num",cartItem.count+"");
			MyLog.i(TAG, "goodsId:"+cartItem.shopgoodsId);
			MyLog.i(TAG, "num:"+cartItem.count);
		}

		// templateId 0 sends fahuoid 1 with the express address id, and 5 sends fahuoid 0 with the
		// pickup details. Any other template sends neither.
		if(templateId==0){
			params.addBodyParameter("fahuoid","1");
			params.addBodyParameter("addressId",kuaidi_addr_id+"");
			MyLog.i(TAG, "fahuoid:1");
			MyLog.i(TAG, "addressId:"+kuaidi_addr_id);
		}else if(templateId==5){
			params.addBodyParameter("fahuoid","0");
			params.addBodyParameter("customername",shouhuo_person);
			params.addBodyParameter("ztaddress",ziti_address);
			params.addBodyParameter("customerphone",shouhuo_cellphone);
			MyLog.i(TAG, "fahuoid:0");
			MyLog.i(TAG, "customername:"+shouhuo_person);
			MyLog.i(TAG, "ztaddress:"+ziti_address);
			MyLog.i(TAG, "customerphone:"+shouhuo_cellphone);
		}

		httpUtils.send(HttpMethod.POST, "https://app.mall.example/mbcartsubmit", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				rl_loading.setVisibility(View.GONE);
				ToastUtils.showToast(OrderQueren_Activity.this, "对不起，服务器忙，请稍后重试", 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				rl_loading.setVisibility(View.GONE);
				try {
					MyLog.i(TAG, "积分返回："+responseInfo.result);

					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// The cast requires status to be a JSON integer. Any other type throws into
					// the catch below, which only logs, so no toast appears.
					int status = (Integer) jsonObject.get("status");
					if(status==0){
						startActivity(new Intent(OrderQueren_Activity.this,MyExchangeActivity.class));
						finish();
					}else{
						String msg = (String) jsonObject.get("msg");

						// Only a message containing the balance phrase gets the specific toast.
						// Every other non-zero status gets the generic busy toast.
						if(msg.contains("秒币余额不足")){
							ToastUtils.showToast(OrderQueren_Activity.this, "对不起，您的秒币余额不足！", 0);
						}else{
							ToastUtils.showToast(OrderQueren_Activity.this, "对不起，服务器忙，请稍后重试", 0);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Builds the Handler that advances the shopType 1 submit chain. Each stage's ok result starts
	 * the next check, and a false result stops the chain, hides the spinner and shows the server's
	 * result text or a fallback.
	 */
	private void handlerMsg(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case CHECKOUTTIME:
							// msg.obj always carries a Boolean here. Every sender in this class
							// sets obj to true or false before posting.
							boolean isCheckouttimeOk = (Boolean) msg.obj;
							int num = msg.arg1;
							if(!isCheckouttimeOk){
								String result = msg.getData().getString("result");
								rl_loading.setVisibility(View.GONE);
								if(!TextUtils.isEmpty(result))
									ToastUtils.showToast(OrderQueren_Activity.this, result, 0);
								return;
							}
							// checkOutTime sends one message per cart item, and replies can arrive
							// in any order. checkGoodsNum starts only once every item has reported
							// ok. A false for any index ends the chain with a toast.
							if(isCheckouttimeOk==true )
								if(++checkOutTimeOkCount==mygoodsCart.cartitemlist.size()){
									checkGoodsNum();
								}
							break;
						case CHECKGOODSNUM:
							boolean isCheckgoodssumOk = (Boolean) msg.obj;
							if(isCheckgoodssumOk==true){
								MyLog.i(TAG, "isCheckgoodssumOkhandler:"+isCheckgoodssumOk);
								checkGoodsPrice();
							}else{
								// The server's own result text is shown when present. Requests
								// that failed at the network level post no bundle and get the
								// fallback toast.
								String result = msg.getData().getString("result");
								rl_loading.setVisibility(View.GONE);
								if(!TextUtils.isEmpty(result))
									ToastUtils.showToast(OrderQueren_Activity.this, result, 0);
								else 
									ToastUtils.showToast(OrderQueren_Activity.this, "对不起，网络状态异常，请重试", 0);
								return;
							}
							break;
						case CHECKGOODSPRICE:
							boolean ischeckGoodsPriceOk = (Boolean) msg.obj;
							if(ischeckGoodsPriceOk==true){
								MyLog.i(TAG, "ischeckGoodsPriceOkhandler:"+ischeckGoodsPriceOk);
								checkPeisong();
							}else{
								String result = msg.getData().getString("result");
								rl_loading.setVisibility(View.GONE);
								if(!TextUtils.isEmpty(result))
									ToastUtils.showToast(OrderQueren_Activity.this, result, 0);
								else 
									ToastUtils.showToast(OrderQueren_Activity.this, "对不起，网络状态异常，请重试", 0);
								return;
							}
							break;
						case CHECKPEISONG:
							boolean ischeckPeisongOk = (Boolean) msg.obj;
							if(ischeckPeisongOk==true){
								MyLog.i(TAG, "ischeckPeisongOkhandler:"+ischeckPeisongOk);
								// The last stage: only after time, goods count, goods price and
								// delivery checks all report ok is the order actually submitted.
								ordersubmit();
							}else{
								String result = msg.getData().getString("result");
								rl_loading.setVisibility(View.GONE);
								if(!TextUtils.isEmpty(result))
									ToastUtils.showToast(OrderQueren_Activity.this, result, 0);
								else 
									ToastUtils.showToast(OrderQueren_Activity.this, "对不起，网络状态异常，请重试", 0);
								return;
							}
							break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					// An exception from a check method started here, such as an index error in
					// orderGoodsStr, ends the chain with this toast and leaves the spinner
					// visible.
					ToastUtils.showToast(OrderQueren_Activity.this.getApplicationContext(), "订单提交失败，请检查地址或配送时间是否填写正确", 1);
					e.printStackTrace();
				}
			}
			
		};
	}
	
	/**
	 * Builds and posts the final order. It takes the parent ship name from shopType and
	 * templateId, the pay name from the checkboxes, an optional coupon id, the COD flag and the
	 * ordergoods list. The reply status then picks login, an error toast or the success screen.
	 */
	protected void ordersubmit() {
		MyLog.i(TAG, "ordersubmit:ordersubmit");

		RequestParams params = new RequestParams();
		String parentShipName = "";
		String payName = "";

		// Fresh-food orders always go as zhengdian pickup and need both a pickup point and a
		// pickup time. Either missing returns before any request is sent.
		if(shopType==2){
			if(TextUtils.isEmpty(ziti_address)){
				ToastUtils.showToast(OrderQueren_Activity.this, "请填写完整自提点信息", 0);
				return;
			}
			if(TextUtils.isEmpty(shengxian_time)){
				ToastUtils.showToast(OrderQueren_Activity.this, "请填写您的自提时间", 0);
				return;
			}

			parentShipName = "整点";
		}else if(shopType==1){
			if(templateId==0){//快递
				parentShipName = "快递";
			}else if(templateId==1){//整点
				parentShipName = "整点";
			}else if(templateId==2){//预订
				parentShipName = "预定";
			}else if(templateId==3){//加急
				parentShipName = "加急";
			}
		}else if(shopType==3 || shopType==4){//农猫
			if(templateId==0){//快递
				parentShipName = "快递";
			}else if(templateId==5){
				if(TextUtils.isEmpty(ziti_address)){
					ToastUtils.showToast(OrderQueren_Activity.this, "请填写完整自提点信息", 0);
					return;
				}
				if(TextUtils.isEmpty(shengxian_time)){
					ToastUtils.showToast(OrderQueren_Activity.this, "请填写您的自提时间", 0);
					return;
				}

				parentShipName = "整点";
			}
		}
		// payName stays empty when no payment checkbox is checked. The server then receives an
		// empty payName.
		if(rb_order_queren_zaixian.isChecked()){//在线支付
			payName += "在线支付";
		}else if(rb_order_queren_huodao.isChecked()){//货到付款
			payName += "货到付款";
		}else if(rb_order_queren_hunhe.isChecked()){//混合付款
			payName += "货到付款+在线支付";
		}
		params.addBodyParameter("parentShipName", parentShipName);
		// A coupon id is sent for every ship name, 快递 included, as the shown total takes it off.
		// youhuiPosition is the same index shown in the coupon popup.
		try {
			// A missing coupon list sends no couponId. An index outside the list throws inside the
			// try and likewise sends none.
			if(youhuiList!=null)
			if(youhuiList.size()>=youhuiPosition){
				params.addBodyParameter("couponId",youhuiList.get(youhuiPosition).shopCouponId+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("payName", payName);

		// isCod is taken from the first cart group of the parsed order, which is the same group as
		// mygoodsCart.
		if(orderInfo.data.mygoodsCartList.get(0).isCod){
			params.addBodyParameter("isCod", "true");
		}else{
			params.addBodyParameter("isCod", "false");
		}

		List<CartItem> cartitemlist = mygoodsCart.cartitemlist;
		String ordergoods = "";
		for(int i=0;i<cartitemlist.size();i++){
			// Worked example for shopType 1 with templateId 1: shopId 7, shopgoodsId 18897, price
			// 12.5, count 2, zhengdianTemplate 4 and attrId 9 give
			// 7:18897:0:12.5:2:zhengdian:4:address:name:phone:9. Items are joined by commas with
			// none after the last.
			CartItem cartItem = cartitemlist.get(i);
			// 每件商品以逗号分隔，字段以冒号分隔
			if(shopType==2){//生鲜：zhengdian
				//ordergoods	shopId:goodsId:attrId:price:count:ParentShipName:ZiText:shouhuoren:shouhuodianhua:ZiFeiAttrId
				ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"zhengdian"+":"+0+":"+ziti_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+0;
				if(i!=cartitemlist.size()-1){
					ordergoods+=",";
				}
			}else if(shopType==3 || shopType==4){//农猫
				// For shopTypes 3 and 4, templates other than 0 and 5 add nothing, so ordergoods
				// can be posted empty.
				if(templateId==0){//快递
					ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"kuaidi"+":"+0+":"+shouhuo_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+0;
					if(i!=cartitemlist.size()-1){
						ordergoods+=",";
					}
				}else if(templateId==5){//上门自提
					//ordergoods	shopId:goodsId:attrId:price:count:ParentShipName:ZiText:shouhuoren:shouhuodianhua:ZiFeiAttrId
					ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"zhengdian"+":"+0+":"+ziti_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+0;
					if(i!=cartitemlist.size()-1){
						ordergoods+=",";
					}
				}

			}else if(shopType==1){
				// Express and pickup entries carry 0 in both the template and the last attr field.
				// Only zhengdian, yuding and jiaji use their template id and attrId.
				if(templateId==0){//快递
					ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"kuaidi"+":"+0+":"+shouhuo_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+0;

					if(i!=cartitemlist.size()-1){
						ordergoods+=",";
					}
				}else if(templateId==1){//整点
					ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"zhengdian"+":"+zhengdianTemplate+":"+shouhuo_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+attrId;
					if(i!=cartitemlist.size()-1){
						ordergoods+=",";
					}
				}else if(templateId==2){//预订
					ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"yuding"+":"+yudingTemplate+":"+shouhuo_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+attrId;
					if(i!=cartitemlist.size()-1){
						ordergoods+=",";
					}
				}else if(templateId==3){//加急
					ordergoods += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+"jiaji"+":"+jiajiTemplate+":"+shouhuo_address+":"+shouhuo_person+":"+shouhuo_cellphone+":"+attrId;
					if(i!=cartitemlist.size()-1){
						ordergoods+=",";
					}
				}
			}
		}

		MyLog.i(TAG, "ordergoods:"+ordergoods);

		params.addBodyParameter("ordergoods", ordergoods);

		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		httpUtils.send(HttpMethod.POST, url_ordersubmit, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						rl_loading.setVisibility(View.GONE);
						ToastUtils.showToast(OrderQueren_Activity.this.getApplicationContext(), "订单提交失败，请检查网络连接是否正常", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						rl_loading.setVisibility(View.GONE);
						MyLog.i(TAG, "ordergoods:"+responseInfo.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							int status = jsonObject.getInt("status");
						
							// Status 1 opens login and status -1 shows an unsupported-delivery
							// toast. Both keep this screen open. Any other status counts as
							// success and passes the whole reply to OrderSuccessActivity.
							if(status==1){
								ToastUtils.showToast(OrderQueren_Activity.this.getApplicationContext(), "您尚未登录", 0);
								startActivity(new Intent(OrderQueren_Activity.this,LoginActivity.class));
							}else if(status==-1){
								ToastUtils.showToast(OrderQueren_Activity.this.getApplicationContext(), "订单提交失败，本店此时不支持此配送方式，请稍后重试", 0);
							}else{
								Intent intent = new Intent(OrderQueren_Activity.this,OrderSuccessActivity.class);
								intent.putExtra("result", responseInfo.result);
								intent.putExtra("status", status);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {
							// A reply that cannot be read as JSON with an int status gets this
							// toast, because the order may have been created.
							ToastUtils.showToast(OrderQueren_Activity.this.getApplicationContext(), "订单提交结果未知，请到我的订单中查看", 0);
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * First stage for shopType 1. It creates the handler and resets the counter. For express
	 * (templateId 0) there is no time check, so goods count starts at once. Otherwise one time
	 * check per cart item is sent.
	 */
	private void checkOutTime() throws Exception {
		handlerMsg();
		checkOutTimeOkCount = 0;
		if(templateId==0){
			checkGoodsNum();
		}else{
			for(int i=0;i<mygoodsCart.cartitemlist.size();i++){
				// Each request gets its own Message, captured by the callback and filled in only
				// when the reply arrives. A reply that fails JSON parsing reports false, which ends
				// the chain.
				final Message message = Message.obtain();
				final int j = i;
				try {
					RequestParams params = new RequestParams();
					// Every request in this loop posts the same attrId. Only the index j, carried
					// in arg1, tells the replies apart.
					params.addBodyParameter("asptAttrId", attrId+"");

					httpUtils.send(HttpMethod.POST, url_checkOutTime, params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							message.what = CHECKOUTTIME;
							message.obj = false;
							message.arg1 = j;
							handler.sendMessage(message);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG, "ischeckOutTimeOk:" + responseInfo.result);
							boolean ischeckOutTimeOk = true;
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String result = jsonObject.getString("result");
								MyLog.i(TAG, "ischeckOutTimeOk result:" + result);
								// Any result other than ok is treated as a refusal, and the
								// server's text is put in the bundle for the handler's toast.
								if (!result.equals("ok")) {
									ischeckOutTimeOk = false;
									Bundle bundle = new Bundle();
									bundle.putString("result", result);

									message.setData(bundle);
								}
								message.what = CHECKOUTTIME;
								message.obj = ischeckOutTimeOk;
								message.arg1 = j;
								handler.sendMessage(message);
							} catch (JSONException e) {
								message.what = CHECKOUTTIME;
								message.obj = false;
								message.arg1 = j;
								Bundle bundle = new Bundle();
								bundle.putString("result", "对不起，网络状态异常，请重试");
								message.setData(bundle);
								handler.sendMessage(message);
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					message.what = CHECKOUTTIME;
					message.obj = false;
					message.arg1 = j;
					Bundle bundle = new Bundle();
					bundle.putString("result", "当前时间段不支持您选择的配送模板,请重新选择");
					message.setData(bundle);
					handler.sendMessage(message);
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Second stage: posts every item's raw shopgoodsId with attr 0 and its count, as two
	 * comma-joined strings in the same item order.
	 */
	private void checkGoodsNum() throws Exception {
//		goodsId_attrIds			359_0,360_0
//		nums		1,2

		RequestParams params = new RequestParams();

		String goodsId_attrIds = "";
		String num = "";

		try {
			List<CartItem> cartitemlist = mygoodsCart.cartitemlist;

			for(int j=0;j<cartitemlist.size();j++){
				goodsId_attrIds += cartitemlist.get(j).shopgoodsId+"_"+0;
				num += cartitemlist.get(j).count+"";
				if(j!=cartitemlist.size()-1){
					goodsId_attrIds += ",";
					num += ",";
				}
			}
		} catch (Exception e1) {
			// If building the strings throws, a false result is posted, and the request below
			// still goes out with whatever text was built so far.
			Message message = Message.obtain();
			message.what = CHECKGOODSNUM;
			Bundle bundle = new Bundle();
			bundle.putString("result", "对不起,您选择的商品数量存在问题,请重选");
			message.setData(bundle);
			message.obj = false;
			handler.sendMessage(message);
			e1.printStackTrace();
		}
		MyLog.i(TAG, "goodsId_attrIds:"+goodsId_attrIds);
		MyLog.i(TAG, "num:"+num);

		params.addBodyParameter("goodsId_attrIds", goodsId_attrIds);
		params.addBodyParameter("nums", num);

		httpUtils.send(HttpMethod.POST, url_checkGoodsNum,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Message message = Message.obtain();
				message.what = CHECKGOODSNUM;
				message.obj = false;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "ischeckGoodsNumOk:"+responseInfo.result);
				boolean ischeckGoodsNumOk = true;
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");

					Message message = Message.obtain();
					if(!result.equals("ok")){
						ischeckGoodsNumOk = false;
						Bundle bundle = new Bundle();
						bundle.putString("result", result);

						message.setData(bundle);
					}
					message.what = CHECKGOODSNUM;
					message.obj = ischeckGoodsNumOk;
					handler.sendMessage(message);

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is posted as false with no bundle, so the
					// handler shows its fallback toast.
					handler.sendMessage(handler.obtainMessage(CHECKGOODSNUM, false));
				}
			}
		});

	}

	/**
	 * Third stage: posts the !@#-joined goods string from orderGoodsStr for a price check. An ok
	 * reply moves the chain on to checkPeisong.
	 */
	private void checkGoodsPrice() throws Exception {
		//ordergoodsStr		shopId:goodsId:attrId:price:count:ParentShipName:asptAttrId
		RequestParams params = new RequestParams();
		String ordergoodsStr = orderGoodsStr();
		MyLog.i(TAG, "ordergoodsStr:"+ordergoodsStr);
		params.addBodyParameter("ordergoodsStr", ordergoodsStr);

		httpUtils.send(HttpMethod.POST, url_checkGoodsPrice,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Message message = Message.obtain();
				message.what = CHECKGOODSPRICE;
				message.obj = false;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "isCheckgoodspriceOk:" + responseInfo.result);
				boolean ischeckGoodsPriceOk = true;
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					MyLog.i(TAG, "isCheckgoodspriceOk result:" + result);
					Message message = Message.obtain();
					if (!result.equals("ok")) {
						ischeckGoodsPriceOk = false;
						Bundle bundle = new Bundle();
						bundle.putString("result", result);

						message.setData(bundle);
					}
					message.what = CHECKGOODSPRICE;
					message.obj = ischeckGoodsPriceOk;
					handler.sendMessage(message);

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(CHECKGOODSPRICE, false));
				}
			}
		});

	}
	
	/**
	 * Builds the goods string shared by the price and delivery checks. For templates 1 and 3 the
	 * fahuoId is the attrId of the chosen slot at attrPosition, for 2 it is yudingAttr's attrId,
	 * and for express it is 0. Any other template leaves the ship name empty and the id 0.
	 */
	private String orderGoodsStr(){
		String ordergoodsStr = "";
		List<CartItem> cartitemlist = mygoodsCart.cartitemlist;
		
		String fahuo = "";
		int fahuoId = 0;
		if(templateId==0){
			fahuo = "kuaidi";
			fahuoId = 0;
		}else if(templateId==1){
			fahuo = "zhengdian";
			fahuoId = peiSongData.zhengdianAttrList.get(attrPosition).attrId;
		}else if(templateId==2){
			fahuo = "yuding";
			fahuoId = peiSongData.yudingAttr.attrId;
		}else if(templateId==3){
			fahuo = "jiaji";
			fahuoId = peiSongData.jiajiAttrList.get(attrPosition).attrId;
		}
		
		for(int j=0;j<cartitemlist.size();j++){
			CartItem cartItem = cartitemlist.get(j);
			// Seven colon fields per item, joined by !@#. For example, two items give
			// 7:18897:0:12.5:2:zhengdian:31!@#7:18900:0:3.0:1:zhengdian:31.
			ordergoodsStr += cartItem.shopId+":"+cartItem.shopgoodsId+":"+0+":"+cartItem.price+":"+cartItem.count+":"+fahuo+":"+fahuoId;
			if(j!=cartitemlist.size()-1){
				ordergoodsStr+="!@#";
			}
		}
		MyLog.i(TAG, "ordergoodsStr:"+ordergoodsStr);
		return ordergoodsStr;
	}

	/**
	 * Last check before submit. It sends the same string as checkGoodsPrice, built again from the
	 * current fields. Unlike the other stages, its catch takes any exception, not just JSON
	 * errors.
	 */
	private void checkPeisong() throws Exception {

		RequestParams params = new RequestParams();
		String ordergoodsStr = orderGoodsStr();

		params.addBodyParameter("ordergoodsStr", ordergoodsStr);

		httpUtils.send(HttpMethod.POST, url_checkPeisong,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Message message = Message.obtain();
				message.what = CHECKPEISONG;
				message.obj = false;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean ischeckPeisongOk = true;
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					MyLog.i(TAG, "ischeckpeisongOk result:"+result);
					Message message = Message.obtain();
					if(!result.equals("ok")){
						ischeckPeisongOk = false;
						Bundle bundle = new Bundle();
						bundle.putString("result", result);

						message.setData(bundle);
					}
					message.what = CHECKPEISONG;
					message.obj = ischeckPeisongOk;
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(CHECKPEISONG, false));
				}
			}
		});

	}

	//刷新订单页面购物车数据
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only sends the refresh broadcast. The default back handling, which closes the screen,
		// still runs through super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setAction("refresh_cart_data");
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// Points orders never use coupons, so the selector is hidden again on every result,
			// whatever the code.
			if(shopType==4){
				tv_choose_youhui.setVisibility(View.GONE);
			}

			// Only resultCode is checked, not requestCode. A null data Intent for codes 200 or 300
			// throws into the catch and shows the add-address toast.
			switch (resultCode) {
                case 200://选择快递地址
                    templateId = data.getIntExtra("templateId", 0);
                    selecteId = data.getIntExtra("selecteId",-1);
                    // Result 200 is an express address. For shopTypes 3 and 4 it switches back to
                    // the delivery layout, and the address list is parsed only when an index was
                    // returned.
                    cb_youhui.setChecked(false);
                    String addrResult = data.getStringExtra("addrResult");
					if(shopType==3 || shopType==4){
						ll_order_shangchao.setVisibility(View.VISIBLE);
						ll_order_shengxian.setVisibility(View.GONE);
					}
					if(selecteId!=-1){
						loadAddrInfo(addrResult);
					}
                    MyLog.i(TAG, "addrResult:"+addrResult);
                    MyLog.i(TAG, "selecteId:"+selecteId);
                    break;
                case 300://选择配送地址
                    // Result 300 is a slot or pickup choice. shopType 1 reads the slot fields, 2
                    // reads the pickup fields, and 3 or 4 read pickup fields only for templateId
                    // 5.
                    templateId = data.getIntExtra("templateId", 0);

                    if(shopType == 2){
                        showShengxianAddrData(data);
                    }else if(shopType==1){
                        showShangchaoAddrData(data);
                        MyLog.i(TAG, "attrPosition:"+attrPosition);
                        MyLog.i(TAG, "resultCode == 300:"+attrId+"attrPosition:"+attrPosition+" distPosition: "+distPosition+ "   "+customerAddress+customerName+customerPhone);
                    }else if(shopType==3 || shopType==4){//农猫
                        if(templateId==5){//上门自提
                            showShengxianAddrData(data);

                            ll_order_shengxian.setVisibility(View.VISIBLE);
                            ll_order_shangchao.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 400:
                    ToastUtils.showToast(this, "获取地址失败，请重试", 0);
                    break;

            }
		} catch (Exception e) {
			ToastUtils.showToast(this, "添加地址失败，请重试", 0);
			
			e.printStackTrace();
		}

	}

	/**
	 * Copies the chosen slot, district indexes and receiver details from the picker, shows the
	 * coupon selector again for zhengdian and jiaji when coupons exist, and recomputes the total.
	 */
	private void showShangchaoAddrData(Intent data) throws Exception{
		attrId = data.getIntExtra("attrId", 0);
		attrPosition = data.getIntExtra("attrPosition", 0);
		distPosition = data.getIntExtra("distPosition", 0);
		xiaoqu_position = data.getIntExtra("xiaoqu_position", 0);
		customerAddress = data.getStringExtra("customerAddress");
		customerName = data.getStringExtra("customerName");
		customerPhone = data.getStringExtra("customerPhone");
		// The picker's target time is kept only on the preorder path. Only the yuding branch
		// displays it.
		if(!TextUtils.isEmpty(result_yu)){
			yu_targetTime = data.getStringExtra("targetTime");
		}

		if(templateId==1 || templateId==3){//整点//加急
			if(youhuiList!=null)
				if(youhuiList.size()!=0){
					tv_choose_youhui.setVisibility(View.VISIBLE);
					if(youhuiList.size()==1){
						tv_choose_youhui.setText("优惠券："+youhui_lsit.get(0));
					}
				}
		}

		processAddrData();
	}

	/**
	 * Reads the pickup time and fee from the picker and recomputes the total. For example, a fee
	 * text of 5 parses to 5.0 and is shown as 5.00. If parsing fails, both fee fields keep their
	 * previous values.
	 */
	private void showShengxianAddrData(Intent data) throws Exception{
		shengxian_time = data.getStringExtra("user_shengxian_time");

		try {
			//四舍五入
			DecimalFormat df = new DecimalFormat("#0.00");
			shengxian_yunfei = Double.parseDouble(data.getStringExtra("user_shengxian_yunfei"));
			shengxian_yunfei_str = df.format(shengxian_yunfei);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(shopType!=4){
			if(youhuiList!=null)
				if(youhuiList.size()!=0){
					tv_choose_youhui.setVisibility(View.VISIBLE);
					if(youhuiList.size()==1){
						tv_choose_youhui.setText("优惠券："+youhui_lsit.get(0));
					}
				}
		}

		processAddrData();
	}

	/**
	 * Fills the pickup point, name and phone from saved preferences. The receiver and pickup-point
	 * line is written only when a pickup point is saved, and the time only once one is known.
	 */
	private void processShengxianAddrData() {
		ziti_address = SpUtils.getString(this, "user_usual_shengxian_address", "");
		shouhuo_person = SpUtils.getString(this, "user_usual_name", "");
        shouhuo_cellphone = SpUtils.getString(this, "user_usual_telnum", "");

        if(!TextUtils.isEmpty(ziti_address)){
            tv_order_shengxian_shouhuoren.setText("收货人："+shouhuo_person+"\t\t"+shouhuo_cellphone);
            tv_order_zitidian.setText("自提点："+ziti_address);
        }
        if(!TextUtils.isEmpty(shengxian_time)){
            tv_order_ziti_time.setText("自提时间："+shengxian_time);
        }
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the new one. Extras read in
		// onCreate are not read again.
		setIntent(intent);
	}
	public List<String> locationList;
	/**
	 * Parses the picker's address JSON into the express address list and district list, then
	 * recomputes the total. A null result or null data changes nothing.
	 */
	private void loadAddrInfo(String addrResult) throws Exception {
		AddressListInfo listInfo = gson.fromJson(addrResult, AddressListInfo.class);
		if(listInfo!=null&&listInfo.data!=null ){
			kuaiAddrList = listInfo.data.linkedList;
			distLists = listInfo.data.distLists;

			processAddrData();
		}
	}

	//计算总价
	private void processAddrData() throws Exception {

		// Recomputes the total from scratch on every address or template result and, after one,
		// on every coupon choice. Fees and coupons are applied to the fresh item sum, so repeated
		// calls do not stack. If peiSongData is null, the total stays 0.
		addrSet = true;
		price_sum = 0;
		if(peiSongData!=null){
			
			GoodsInfo.Details afShopGoods = peiSongData.afShopGoods;

			// Cash-on-delivery is only made visible here, when the cart allows it. It is never
			// hidden again.
			if(mygoodsCart.isCod){
				rb_order_queren_huodao.setVisibility(View.VISIBLE);
			}

			for(int i=0;i<mygoodsCart.cartitemlist.size();i++){
				price_sum+=mygoodsCart.cartitemlist.get(i).totalGoodsPrice;
			}
			if(templateId==0){//快递
				show_kuaidi_addr(afShopGoods);

			}else if(templateId==1){ //整点
				MyLog.i(TAG, "zhengdianPostage:"+afShopGoods.zhengdianPostage);
				// The fee is waived only when a threshold exists and the sum reaches it. For
				// example, with threshold 50 a sum of 30 pays the slot fee and a sum of 60 pays
				// nothing. Zero means the fee always applies.
				if(afShopGoods.zhengdianPostage==0 ||price_sum<afShopGoods.zhengdianPostage){//整点不包邮
					// A coupon applies only when the item sum reaches its man; below that the slot
					// fee is added as without a coupon. For example, sum 25, man 20, di 5 and fee 3
					// gives 25 − 5 + 3 = 23.
					if(youhuiList!=null&&!youhuiList.isEmpty()&&youhuiList.get(youhuiPosition)!=null&&price_sum>=youhuiList.get(youhuiPosition).man){//有优惠券
						if(youhuiList.get(youhuiPosition).isdelivery){//能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								tv_order_fee.setText("配送费：￥"+peiSongData.zhengdianAttrList.get(attrPosition).fee);
								tv_cart_is_include_yunfei.setText("含运费");
								price_sum-=youhuiList.get(youhuiPosition).di;
								price_sum+=peiSongData.zhengdianAttrList.get(attrPosition).fee;

								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str);
							}
						}else{//不能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								// A pickup-only coupon takes the delivery fee to zero and deducts
								// the discount, so no slot fee is added on this path.
								tv_order_fee.setText("配送费：￥0");
								tv_cart_is_include_yunfei.setText("免运费,上门自提");
								price_sum-=youhuiList.get(youhuiPosition).di;
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str); 
							}
						}
					}else{
						tv_order_fee.setText("配送费：￥"+peiSongData.zhengdianAttrList.get(attrPosition).fee);
						tv_cart_is_include_yunfei.setText("含运费");
						price_sum+=peiSongData.zhengdianAttrList.get(attrPosition).fee;
					}
					
				}else{//整点满足条件，免费配送
					tv_order_fee.setText("配送费：￥0");
					tv_cart_is_include_yunfei.setText("免运费");
					try {
						// In the free-delivery branch, a null coupon list or an out-of-range index
						// throws inside the try, leaving the total undiscounted.
						if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
							price_sum-=youhuiList.get(youhuiPosition).di;
							//四舍五入
							DecimalFormat df = new DecimalFormat("#0.00");
							String price_sum_str = df.format(price_sum );
							price_sum = Double.parseDouble(price_sum_str); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The picker's receiver details are copied into the fields that opreateTijiao
				// validates and ordersubmit sends.
				shouhuo_person = customerName;
				shouhuo_cellphone = customerPhone;
				tv_order_shouhuoren.setText("收货人："+customerName);
				tv_order_telnum.setText(customerPhone);

				// The address combines a fixed prefix, the goods' location name, the area at
				// xiaoqu_position and the typed customer address.
				shouhuo_address = "湖北省武汉市"+peiSongData.afShopGoods.locationName+peiSongData.areaList.get(xiaoqu_position).address+customerAddress;

				tv_order_shouhuodizhi.setText("收货地址："+shouhuo_address);
				tv_order_peisongtype.setText("配送方式：整点");
				tv_order_peisongshijian.setVisibility(View.VISIBLE);
				tv_order_peisongshijian.setText("配送时间："+peiSongData.zhengdianAttrList.get(attrPosition).targetTime);
			}else if(templateId==2){
				MyLog.i(TAG, "yudingPostage:"+afShopGoods.yudingPostage);
				if(afShopGoods.yudingPostage==0 ||price_sum<afShopGoods.yudingPostage){//不免费
					if(youhuiList!=null&&!youhuiList.isEmpty()&&youhuiList.get(youhuiPosition)!=null&&price_sum>=youhuiList.get(youhuiPosition).man){//有优惠券
						// The yuding branch decides delivery from isIncludeYunfei, which is false
						// when any coupon in the list is pickup-only, not from the chosen coupon's
						// own isdelivery flag.
						if(!isIncludeYunfei){//不能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								tv_order_fee.setText("配送费：￥0");
								tv_cart_is_include_yunfei.setText("免运费,上门自提");
								price_sum-=youhuiList.get(youhuiPosition).di;
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str); 
							}
						}else{//能配送
							tv_order_fee.setText("配送费：￥"+peiSongData.yudingAttr.fee);
							tv_cart_is_include_yunfei.setText("含运费");
							// This path skips the in-branch rounding. The final rounding after the
							// template branches still reduces the total to two decimals.
							price_sum-=youhuiList.get(youhuiPosition).di;
							price_sum+=peiSongData.yudingAttr.fee;
						}
					}else{
						tv_order_fee.setText("配送费：￥"+peiSongData.yudingAttr.fee);
						tv_cart_is_include_yunfei.setText("含运费");
						price_sum+=peiSongData.yudingAttr.fee;
					}
					
					
				}else{//免费
					tv_order_fee.setText("配送费：￥0");
					tv_cart_is_include_yunfei.setText("免运费");
					try {
						if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
							price_sum-=youhuiList.get(youhuiPosition).di;
							//四舍五入
							DecimalFormat df = new DecimalFormat("#0.00");
							String price_sum_str = df.format(price_sum);
							price_sum = Double.parseDouble(price_sum_str); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				shouhuo_person = customerName;
				shouhuo_cellphone = customerPhone;
				tv_order_shouhuoren.setText("收货人："+customerName);
				tv_order_telnum.setText(customerPhone);

				shouhuo_address = "湖北省武汉市"+peiSongData.afShopGoods.locationName+peiSongData.areaList.get(xiaoqu_position).address+customerAddress;

				tv_order_shouhuodizhi.setText("收货地址："+shouhuo_address);
				tv_order_peisongtype.setText("配送方式：预定");
				// The preorder target time is shown only when the picker returned one. Otherwise
				// the time line is hidden.
				if(!TextUtils.isEmpty(yu_targetTime)){
					tv_order_peisongshijian.setVisibility(View.VISIBLE);
					tv_order_peisongshijian.setText("配送时间："+yu_targetTime);
				}else{
					tv_order_peisongshijian.setVisibility(View.GONE);
				}
			}else if(templateId==3){//加急
				MyLog.i(TAG, "jiajiPostage:"+afShopGoods.jiajiPostage);
				// Same structure as zhengdian, but the fee and target time come from jiajiAttrList
				// at attrPosition, and the threshold is jiajiPostage.
				if(afShopGoods.jiajiPostage==0 ||price_sum<afShopGoods.jiajiPostage){//不免费
					if(youhuiList!=null&&!youhuiList.isEmpty()&&youhuiList.get(youhuiPosition)!=null&&price_sum>=youhuiList.get(youhuiPosition).man){//有优惠券
						if(youhuiList.get(youhuiPosition).isdelivery){//能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								tv_order_fee.setText("配送费：￥"+peiSongData.jiajiAttrList.get(attrPosition).fee);
								tv_cart_is_include_yunfei.setText("含运费");
								price_sum-=youhuiList.get(youhuiPosition).di;
								price_sum+=peiSongData.jiajiAttrList.get(attrPosition).fee;
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str);
							}
						}else{//不能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								tv_order_fee.setText("配送费：￥0");
								tv_cart_is_include_yunfei.setText("免运费,上门自提");
								price_sum-=youhuiList.get(youhuiPosition).di;
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str); 
							}
						}
					}else{
						tv_order_fee.setText("配送费：￥"+peiSongData.jiajiAttrList.get(attrPosition).fee);
						tv_cart_is_include_yunfei.setText("含运费");
						price_sum+=peiSongData.jiajiAttrList.get(attrPosition).fee;
					}
					
				}else{//免费
					tv_order_fee.setText("配送费：￥0");
					tv_cart_is_include_yunfei.setText("免运费");
					try {
						if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
							price_sum-=youhuiList.get(youhuiPosition).di;
							//四舍五入
							DecimalFormat df = new DecimalFormat("#0.00");
							String price_sum_str = df.format(price_sum);
							price_sum = Double.parseDouble(price_sum_str); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				shouhuo_person = customerName;
				shouhuo_cellphone = customerPhone;
				tv_order_shouhuoren.setText("收货人："+customerName);
				tv_order_telnum.setText(customerPhone);

				shouhuo_address = "湖北省武汉市"+peiSongData.afShopGoods.locationName+peiSongData.areaList.get(xiaoqu_position).address+customerAddress;

				tv_order_shouhuodizhi.setText("收货地址："+shouhuo_address);
				tv_order_peisongtype.setText("配送方式：加急");
				tv_order_peisongshijian.setVisibility(View.VISIBLE);
				tv_order_peisongshijian.setText("配送时间："+peiSongData.jiajiAttrList.get(attrPosition).targetTime);
			}else if(templateId==5){
				MyLog.i(TAG, "zhengdianPostage:"+afShopGoods.zhengdianPostage);
				// Pickup template. Without a coupon list or below the coupon's man, the fee is
				// shengxian_yunfei returned from the pickup selection, not the attr list fee.
				// shopType 4 never has a coupon deducted and never pays this fee.
				if(afShopGoods.zhengdianPostage==0 ||price_sum<afShopGoods.zhengdianPostage){//不免费
					if(youhuiList!=null&&!youhuiList.isEmpty()&&youhuiList.get(youhuiPosition)!=null&&price_sum>=youhuiList.get(youhuiPosition).man){//有优惠券
						if(youhuiList.get(youhuiPosition).isdelivery){//能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								tv_order_ziti_fee.setText("配送费：￥"+peiSongData.zhengdianAttrList.get(attrPosition).fee);
								tv_cart_is_include_yunfei.setText("含运费");
								if(shopType!=4){
									price_sum-=youhuiList.get(youhuiPosition).di;
									price_sum+=peiSongData.zhengdianAttrList.get(attrPosition).fee;
								}
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str);
							}
						}else{//不能配送
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								tv_order_ziti_fee.setText("配送费：￥0");
								tv_cart_is_include_yunfei.setText("免运费,上门自提");
								if(shopType!=4){
									price_sum-=youhuiList.get(youhuiPosition).di;
								}
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str); 
							}
						}
					}else{
						if(shopType!=4){
							tv_order_ziti_fee.setText("配送费：￥"+shengxian_yunfei_str);
							tv_cart_is_include_yunfei.setText("含运费");
							price_sum+=shengxian_yunfei;
						}else{
							tv_order_ziti_fee.setText("配送费：￥ 0.00");
							tv_cart_is_include_yunfei.setText("免运费");
						}
					}
					
				}else{//免费
					tv_order_ziti_fee.setText("配送费：￥0");
					tv_cart_is_include_yunfei.setText("免运费");
					try {
						if(shopType!=4){
							if(price_sum>=youhuiList.get(youhuiPosition).man){//满足条件
								price_sum-=youhuiList.get(youhuiPosition).di;
								//四舍五入
								DecimalFormat df = new DecimalFormat("#0.00");
								String price_sum_str = df.format(price_sum);
								price_sum = Double.parseDouble(price_sum_str); 
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The pickup contact is always reloaded from saved preferences here, replacing any
				// receiver fields set by an earlier template.
				ziti_address = SpUtils.getString(this,"user_usual_shengxian_address", "");
				shouhuo_person = SpUtils.getString(this, "user_usual_name", "");
				shouhuo_cellphone = SpUtils.getString(this, "user_usual_telnum", "");

				if(!TextUtils.isEmpty(ziti_address)){
					tv_order_shengxian_shouhuoren.setText("收货人："+shouhuo_person+"\t\t"+shouhuo_cellphone);
					tv_order_zitidian.setText("自提点："+ziti_address);
				}
				if(!TextUtils.isEmpty(shengxian_time)){
					tv_order_ziti_time.setText("自提时间："+shengxian_time);
				}
			}
		}
		// Final two-decimal rounding, applied to every template path, including those that already
		// rounded inside their branch.
		try {
			//四舍五入
			DecimalFormat df = new DecimalFormat("#0.00");
			String price_sum_str = df.format(price_sum);
			price_sum = Double.parseDouble(price_sum_str); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(shopType==4){
			tv_order_real_money.setText("所需积分:"+price_sum);
		}else{

			tv_order_real_money.setText("实付款:￥"+price_sum);
		}
	}

	/**
	 * Express pricing: a flat fee of 6 unless the kuaidi threshold is reached. Then it fills the
	 * receiver fields from the address at selecteId. For shopType 4 the fee is shown but neither
	 * added nor combined with a coupon.
	 */
	private void show_kuaidi_addr(GoodsInfo.Details afShopGoods) {

		MyLog.i(TAG, "kuaidiPostage:"+afShopGoods.kuaidiPostage);
		if(afShopGoods.kuaidiPostage==0 ||price_sum<afShopGoods.kuaidiPostage){//不免费
			tv_order_fee.setText("配送费：￥6");
			if(shopType!=4){
				price_sum+=6;
				tv_cart_is_include_yunfei.setText("含运费");
			}else{
				tv_cart_is_include_yunfei.setText("需运费:￥6");
			}
			//有优惠券，并且能配送
			try {
				if(shopType!=4){
					// The coupon is checked after the fee is added. For example, a sum of 45 plus
					// fee 6 gives 51, which meets man 50, so di 5 brings the total to 46. A null
					// list throws into the catch and applies no coupon.
					if(youhuiList.get(youhuiPosition).isdelivery && price_sum>= youhuiList.get(youhuiPosition).man){//如果允许配送，并且总价>满减前提
						price_sum-=youhuiList.get(youhuiPosition).di;
						//四舍五入
						DecimalFormat df = new DecimalFormat("#0.00");
						String price_sum_str = df.format(price_sum);
						price_sum = Double.parseDouble(price_sum_str);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{//免费
			tv_order_fee.setText("配送费：￥0");
			tv_cart_is_include_yunfei.setText("免运费");
			//有优惠券，并且能配送
			try {
				if(shopType!=4){
					if(youhuiList.get(youhuiPosition).isdelivery && price_sum>= youhuiList.get(youhuiPosition).man){//如果允许配送，并且总价>满减前提
						price_sum-=youhuiList.get(youhuiPosition).di;
						//四舍五入
						DecimalFormat df = new DecimalFormat("#0.00");
						String price_sum_str = df.format(price_sum);
						price_sum = Double.parseDouble(price_sum_str);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		String dist_name = null;
		// Without a parsed address list, the receiver fields and address text keep their previous
		// values, so the submit checks may still fail.
		if(kuaiAddrList!=null){
			LJGMInfoMore.UserAddr userAddr = kuaiAddrList.get(selecteId);
			kuaidi_addr_id = userAddr.userAddressId;

			shouhuo_person = userAddr.addresseeName;
			shouhuo_cellphone = userAddr.cellphone;

			tv_order_shouhuoren.setText("收货人："+shouhuo_person);
			tv_order_telnum.setText(shouhuo_cellphone);
			// The district name comes from the district whose locationId matches the address. If
			// several match, the last one wins.
			for(int i=0;i<distLists.size();i++){
				if(userAddr.locationId==distLists.get(i).locationId){
					dist_name = distLists.get(i).locationName;
				}
			}

			shouhuo_address = "湖北省武汉市"+dist_name+userAddr.address;

			tv_order_shouhuodizhi.setText("收货地址："+shouhuo_address);
			tv_order_peisongtype.setText("配送方式：快递");
			tv_order_peisongshijian.setVisibility(View.GONE);
		}
	}

	
}
