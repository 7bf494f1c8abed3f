/*
 * Shows a shop's detail page from a JSON string that the launching Intent passes as the "result"
 * extra, which Gson parses into ShopHome. onCreate sets up the shared ImageLoader and read both
 * extras, then initView binds every view and calls processData. processData fills the name,
 * announcement, address, free-postage rows, qualification info, delivery-time grid and service
 * badges, and starts getArea. getArea's asynchronous request fills the delivery-area grid and, on
 * success, failure or a parse error, ends in processScroll, which scrolls to the section named by
 * the "view_tag" extra. Clicks on the back row finish the page, and clicks on the licence image
 * open BigImageActivity.
 */
package com.galsavan.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.AfShopPeisongArea;
import com.galsavan.cc.domain.MyListShops;
import com.galsavan.cc.domain.PeiSongType;
import com.galsavan.cc.domain.ShopHome;
import com.galsavan.utils.MyLog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "ShopDetailActivity";
	/**
	 * Created when the activity is constructed, so the delayed scroll it posts runs on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Section to scroll to once the area request ends; processScroll acts on "time" and "zhizhao",
	 * and "area" or an empty tag gives no scroll.
	 */
	private String view_tag;
	/**
	 * Raw shop JSON from the Intent; processData parses it once into ShopHome.
	 */
	private String result;
	private TextView tv_shop_name;
	private LinearLayout ll_shop_youhui;
	/**
	 * Scroll target written by processScroll and read later by the delayed runnable; it stays 0
	 * unless a matched tag sets it.
	 */
	private int measureViewY;
	private TextView tv_shop_address;
	private ScrollView scrollview;
	private GridView gv_shop_time;
	private TextView tv_shop_gonggao;
	private ImageView iv_shop_regist;
	private TextView tv_shop_real_name;
	private TextView tv_shop_type;
	private TextView tv_shop_type_size;
	private LinearLayout ll_kuaidi;
	private LinearLayout ll_zhengdian;
	private LinearLayout ll_yuding;
	private TextView tv_kuaidi;
	private TextView tv_zhengdian;
	private TextView tv_yuding;
	private TextView tv_jiaji;
	private LinearLayout ll_jiaji;
	private LinearLayout ll;
	private LinearLayout ll_shop_peisong_area;
	private GridView gv_shop_peisong_area;
	private ImageView iv_shop_icon;
	private Gson gson;
	private LinearLayout ll_shop_time;
	private LinearLayout ll_shop_zhizhao;
	private ProgressBar pb;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView tv_shop_regist_no;
	/**
	 * Set only when the response carries qualification data; onClick checks it for null before
	 * opening the licence image.
	 */
	private ShopHome.AfShopPrivate afShopPrivate;
	private ImageView isquan;
	private ImageView iszheng;
	private ImageView isyu;
	private ImageView isji;
	private ImageView iskuai;
	private ImageView isfu;
	private ImageView ispiao;
	private ImageView isyi;
	private ImageView ispei;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetail);
		
		gson = new Gson();
		imageLoader = ImageLoader.getInstance();
		// Used only for the licence image; an empty URI shows the launcher icon, and images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)  //默认图片																
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		// Up to three loader threads, a weak-reference memory cache and a 50 MB disk cache,
		// applied to the shared singleton below.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(
				this).threadPoolSize(3).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024).build();
		imageLoader.init(ilc);
		result = getIntent().getStringExtra("result");
		view_tag = getIntent().getStringExtra("view_tag");
		initView();
	}

	private void initView() {
		RelativeLayout rl_shop_back = (RelativeLayout) findViewById(R.id.rl_shop_back);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		iv_shop_icon = (ImageView) findViewById(R.id.iv_shop_icon);
		iv_shop_regist = (ImageView) findViewById(R.id.iv_shop_regist);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_gonggao = (TextView) findViewById(R.id.tv_shop_gonggao);
		tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);
		tv_shop_type = (TextView) findViewById(R.id.tv_shop_type);
		tv_shop_type_size = (TextView) findViewById(R.id.tv_shop_type_size);
		tv_shop_real_name = (TextView) findViewById(R.id.tv_shop_real_name);
		tv_shop_regist_no = (TextView) findViewById(R.id.tv_shop_regist_no);
		ll_shop_youhui = (LinearLayout) findViewById(R.id.ll_shop_youhui);
		ll_kuaidi = (LinearLayout) findViewById(R.id.ll_kuaidi);
		ll_zhengdian = (LinearLayout) findViewById(R.id.ll_zhengdian);
		ll_yuding = (LinearLayout) findViewById(R.id.ll_yuding);
		ll_jiaji = (LinearLayout) findViewById(R.id.ll_jiaji);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll_shop_peisong_area = (LinearLayout) findViewById(R.id.ll_shop_peisong_area);
		ll_shop_time = (LinearLayout) findViewById(R.id.ll_shop_time);
		ll_shop_zhizhao = (LinearLayout) findViewById(R.id.ll_shop_zhizhao);
		tv_kuaidi = (TextView) findViewById(R.id.tv_kuaidi);
		tv_zhengdian = (TextView) findViewById(R.id.tv_zhengdian);
		tv_yuding = (TextView) findViewById(R.id.tv_yuding);
		tv_jiaji = (TextView) findViewById(R.id.tv_jiaji);
		gv_shop_time = (GridView) findViewById(R.id.gv_shop_time);
		gv_shop_peisong_area = (GridView) findViewById(R.id.gv_shop_peisong_area);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		isquan = (ImageView) findViewById(R.id.iv_isquan);
		iszheng = (ImageView) findViewById(R.id.iv_iszheng);
		isyu = (ImageView) findViewById(R.id.iv_isyu);
		isji = (ImageView) findViewById(R.id.iv_isji);
		iskuai = (ImageView) findViewById(R.id.iv_iskuai);
		isfu = (ImageView) findViewById(R.id.iv_isfu);
		ispiao = (ImageView) findViewById(R.id.iv_ispiao);
		isyi = (ImageView) findViewById(R.id.iv_isyi);
		ispei = (ImageView) findViewById(R.id.iv_ispei);
		// Must run after every findViewById above, because it fills these views and starts the
		// request whose callbacks touch them.
		processData();//设置部分数据
		rl_shop_back.setOnClickListener(this);
	}
	/**
	 * Runs only from the area request's outcomes, so when the response has no shop object getArea
	 * is never called and no scroll happens.
	 */
	private void processScroll() {
		/****处理跳转****/
		if(!TextUtils.isEmpty(view_tag)){
			MyLog.i(TAG, "viewtag:"+view_tag);
			if("time".equals(view_tag)){
				// Scroll target is the section's on-screen Y minus the content's on-screen Y. For
				// example, the section at y 900 with the content top at y 200 scrolls to 700.
				measureViewY = MeasureViewY(ll_shop_time)-MeasureViewY(ll);
			}else if("area".equals(view_tag)){
				return;
			}else if("zhizhao".equals(view_tag)){
				
				// Scrolls to the bottom: content height minus viewport height, e.g. 3000 - 1200 =
				// 1800.
				measureViewY = ll.getMeasuredHeight() - scrollview.getHeight();
			}
			// A tag other than the three handled ones leaves measureViewY at its last value, 0 at
			// first, so the page scrolls to the top.
			MyLog.i(TAG, "measureViewY:"+measureViewY);
			// The runnable reads measureViewY when it fires 200 ms later, not when it is posted.
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					scrollview.smoothScrollTo(0, measureViewY);
				}}, 200);
			
		}
		
	}
	/**
	 * Returns the view's top edge in screen coordinates; because both views in the "time" case are
	 * measured the same way, their difference is an offset inside the scroll content.
	 */
	private int MeasureViewY(LinearLayout view) {
		int[] location = new int[2]; 
		view.getLocationOnScreen(location);
		int y = location[1] ;	
		return y;
	}

/****获取店铺配送小区****/
private void getArea(int shopId) {
	HttpUtils httpUtils = new HttpUtils();
	// The shop id is appended as the only query parameter.
	String url = "https://app.shop.example/supei/list/shoppeisongarea?shop_id="+shopId;
	httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// A network failure hides the area section but still runs the pending scroll.
			ll_shop_peisong_area.setVisibility(View.GONE);
			MyLog.i(TAG, "获取店铺支持小区失败");
			processScroll();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			MyLog.i(TAG, "shopId:"+shopId+":"+responseInfo.result);
			try {
				// Any exception while parsing or filling the grid, such as malformed JSON or a
				// short row, lands in the catch below.
				processAreaData(responseInfo.result);
			} catch (Exception e) {
				ll_shop_peisong_area.setVisibility(View.GONE);
				processScroll();
				e.printStackTrace();
			}
		}
	});
}
/****数据转换****/
protected void processAreaData(String result) throws Exception {
		// Each entry of data.AfShopPeisongArea is a list of strings, and the area name is read at
		// index 5, so every row needs at least six items or the exception reaches getArea's catch.
		AfShopPeisongArea shopPeisongArea = gson.fromJson(result,AfShopPeisongArea.class) ;
		List<String> list = new ArrayList<String>();
		if(shopPeisongArea.data != null){
			AfShopPeisongArea.PeisongArea data = shopPeisongArea.data ;
			List<List<String>> afShopPeisongArea = data.AfShopPeisongArea;
			for (int i = 0; i < afShopPeisongArea.size(); i++) {
				String area = afShopPeisongArea.get(i).get(5);
				// Since i always equals the list's current size, this inserts at the end.
				list.add(i, area);
				MyLog.i(TAG, "area:"+area);
			}
			// Each area name is shown in the tv_xiaoqu_item text view of the gv_xiaoqu_item
			// layout.
			gv_shop_peisong_area.setAdapter(new ArrayAdapter(this, R.layout.gv_xiaoqu_item, R.id.tv_xiaoqu_item, list));
		}
		// Reached also when data is null; the grid then keeps no adapter, but the scroll still
		// runs.
		processScroll();
	}

	private void processData() {
		//GSON
		ShopHome om = gson.fromJson(result, ShopHome.class);
		// Without data or shop nothing is filled, and the area request is never started.
		if(om.data != null){
			if(om.data.shop != null){
				MyListShops.Shop shop = om.data.shop;
				// Fired before the other fields are set; its result arrives asynchronously and
				// fills only the area grid.
				getArea(shop.shopId);
				iv_shop_icon.setScaleType(ImageView.ScaleType.FIT_XY);
				// The icon path from the response is appended to a fixed host prefix.
				imageLoader.displayImage("http://www.shop.example"+shop.shopIcon, iv_shop_icon);
				tv_shop_name.setText(shop.shopName);
				if(!TextUtils.isEmpty(shop.announcement)){
					tv_shop_gonggao.setText("店铺公告："+shop.announcement);
				}else{
					tv_shop_gonggao.setText("");
				}
				tv_shop_address.setText(shop.shopAddr);
				// All four thresholds at 0 hides the whole section; otherwise each zero row is
				// hidden alone, e.g. kuaidi 20 with the rest 0 shows only "满 20 元包邮" under express
				// delivery.
				if(shop.kuaidiPostage==0&&shop.zhengdianPostage==0&&shop.yudingPostage==0&&shop.jiajiPostage==0 ){
					ll_shop_youhui.setVisibility(View.GONE);
				}else{
					if(shop.kuaidiPostage==0)ll_kuaidi.setVisibility(View.GONE);
					else tv_kuaidi.setText("选择快递送时，满 "+shop.kuaidiPostage +" 元包邮");
					if(shop.zhengdianPostage==0)ll_zhengdian.setVisibility(View.GONE);
					else tv_zhengdian.setText("选择整点送时，满 "+shop.zhengdianPostage+" 元包邮");
					if(shop.yudingPostage==0)ll_yuding.setVisibility(View.GONE);
					else	tv_yuding.setText("选择预定送时，满 "+shop.yudingPostage+" 元包邮");
					if(shop.jiajiPostage==0)ll_jiaji.setVisibility(View.GONE);
					else tv_jiaji.setText("选择加急送时，满 "+shop.jiajiPostage+" 元包邮");
				}
				//资质信息
				if(om.data.afShopPrivate != null){
					afShopPrivate = om.data.afShopPrivate;
					tv_shop_type.setText("店铺类型："+afShopPrivate.categoryName);
					// is_Chain picks one of two fixed labels, so a shop is either a chain or a
					// small business here.
					if(afShopPrivate.is_Chain){
						tv_shop_type_size.setText("主体类型：连锁企业");
					}else{
						tv_shop_type_size.setText("主体类型：小型企业");
					}
					tv_shop_real_name.setText("企业名称："+afShopPrivate.companyName);
					tv_shop_regist_no.setText("营业执照注册号："+afShopPrivate.companyIdNo);
					// The progress bar stays visible from the start until loading fails, completes
					// or is cancelled, and each of those three callbacks hides it.
					imageLoader.displayImage("http://www.shop.example"+afShopPrivate.companyIdScan, iv_shop_regist,options,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								pb.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								pb.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								pb.setVisibility(View.GONE);
							}
						});
				}
				// Attached even without qualification data; onClick decides whether there is
				// anything to open.
				iv_shop_regist.setOnClickListener(this);
				if(om.data.attrsLinkedList!= null){
					// Without attrsLinkedList the time grid keeps no adapter.
					gv_shop_time.setAdapter(new myGridViewAdapter(om.data.attrsLinkedList));
				}
				// The badges below are only made visible, never hidden, so their initial state
				// comes from the layout.
				if(shop.isQuanchengsong){
					isquan.setVisibility(View.VISIBLE);
				}
				
				if(shop.isZhengdiansong){
					iszheng.setVisibility(View.VISIBLE);
				}
				
				if(shop.isYudingsong){
					isyu.setVisibility(View.VISIBLE);
				}
				
				if(shop.isJiajisong){
					isji.setVisibility(View.VISIBLE);
				}
				if(shop.isKuaidi){
					iskuai.setVisibility(View.VISIBLE);
				}
				
				if(shop.isHuodaofukuan){
					isfu.setVisibility(View.VISIBLE);
				}
				
				if(shop.isTigongfapiao){
					ispiao.setVisibility(View.VISIBLE);
				}
				
				if(shop.isYixiaoshisongda){
					isyi.setVisibility(View.VISIBLE);
				}
				if(shop.isChaoshipeifu){
					ispei.setVisibility(View.VISIBLE);
				}
				
			
			}
			
		}
		
		
	}
/*****

 配送时间
 *****/
public class myGridViewAdapter extends BaseAdapter{

	/**
	 * When non-null, this list takes precedence over info in both getCount and getView.
	 */
	private List<PeiSongType.ItemInfo> list;
	private PeiSongType.ItemInfo info ;
	
	public myGridViewAdapter(List<PeiSongType.ItemInfo> list){
		this.list = list;
	}
	/**
	 * Single-item mode: getCount reports 1 and getView shows this item at every position.
	 */
	public myGridViewAdapter(PeiSongType.ItemInfo info){
		this.info = info;
	}

	@Override
	public int getCount() {
		// The list takes precedence; with only info there is one cell, and with neither there are
		// none.
		if (list == null && info != null) {
			return 1;
		} else if(list == null && info == null){
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns 0 for every position rather than the item; this class does not read it.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated for each call, and convertView is not reused.
		View view = View.inflate(getApplicationContext(), R.layout.pslx_gridview_item,null); 
		if(list == null){
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(info.targetTime);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			// The fee is shown after a yuan sign, e.g. fee 5 shows "￥5".
			tv_price.setText("￥"+info.fee);	
		}else{
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(list.get(position).targetTime);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_price.setText("￥"+list.get(position).fee);
		}
		return view;
	}
	
}
@Override
public void onClick(View v) {
	Intent intent;
	switch (v.getId()) {
	case R.id.rl_shop_back:
		finish();
		break;
	case R.id.iv_shop_regist:
		// Opens the viewer only when a licence scan path exists; the extra carries the relative
		// path, without the host prefix used when loading.
		if(afShopPrivate != null && (!TextUtils.isEmpty(afShopPrivate.companyIdScan))){
			 intent = new Intent(this,BigImageActivity.class);
			 intent.putExtra("img_adr", afShopPrivate.companyIdScan);
			 // Tags the launch so BigImageActivity can tell which page opened it.
			 intent.putExtra("where_from", "shop_detail");
			 startActivity(intent);
		}
		break;
	default:
		break;
	}
	
}



}
