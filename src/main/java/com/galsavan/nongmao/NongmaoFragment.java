/*
 * Shows a produce-market screen with a category list, a paged goods grid, an auto-rotating banner
 * pager and a countdown to the next 05:00. onCreateView reads the saved pickup point, then
 * initView wires the views and loadData posts the category request. When that request succeeds,
 * catLinkedList is filled and two loads start for the first category: its goods and its banner
 * images (by that category's shopId). Goods replies chain further page requests before the grid
 * refreshes, and goodsRequestId lets a reset drop replies from older chains. mHandler is shared by
 * the banner SwitchTask, the countdown messages and the lifecycle methods that start and stop
 * both.
 */
package com.galsavan.nongmao;

import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.galsavan.cc.domain.GoodsInfo;
import com.galsavan.cc.domain.NongmaoCat;
import com.galsavan.cc.domain.NongmaoGoodsList;
import com.galsavan.cc.domain.NongmaoLunboList;
import com.galsavan.cc.domain.ShopHome;
import com.galsavan.classify.RoutePlanActivity;
import com.galsavan.classify.ShengxianListActivity;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.home.MyGridView;
import com.galsavan.utils.Contants;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NongmaoFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "NongmaoFragment";
	/** 农贸 分类和商品信息获取 */
	private static final int LOOD_GOODS_SUCCESS = 3; //商品获取成功
	/**
	 * Message code whose obj carries a remaining millisecond count as text; the handler formats it
	 * into mTimer.
	 */
	private static final int UI_KAI_JIANG_DAO_JI_SHI_MSG = 1; //计时开关
	private static final int UI_KAI_JIANG_ZHONG_MSG = 2; //计时进行中。。。。。。
	
	private HttpUtils httpUtils;
	private Gson gson;
	private View view;
	private MyGridView gv_nongmao_goods;
	private ListView lv_nongmao_classify;
	private ScrollView scrollView;
	private TextView tv_empty_view,tv_location;
	private ImageView iv_location;
	private RelativeLayout rl_loading,rl_lunbotu;
	private LinearLayout ll_empty_view;
	private LinearLayout ll_sc;
	private List<ShopHome.Cat> catLinkedList;
	private List<GoodsInfo.Details> goodslinkedList;
	private ClassifyAdapter classifyAdapter;
	private GoodsAdapter goodsAdapter;
	private int classify_select_position;
	private NongmaoGoodsList nongmaoGoodsList;
	private BitmapUtils bitmapUtils;
	private TextView mTimer;  //计时器
	private String my_zitidian_id,my_zitidian_name,my_zitidian_latlon;
	private double lat,lon;
	
	/**
	 * Only an initial value: processTime overwrites it with the milliseconds left until the next
	 * 05:00 before the timer is built.
	 */
	private long mSetTotalTime = 120000;  // 设定总计时时间 2 分钟
	private long mSetDownValue = 1000; //计时间隔单位 ， 以毫秒为单位
	private NMCountDownTimer kJCountDownTimer ; //倒计时计时器
	private String showTimer ; //显示的时间
	private int currentpage = 1;
	/**
	 * Receives countdown messages from NMCountDownTimer, and also runs SwitchTask, which posts
	 * itself here; removeCallbacksAndMessages(null) on this handler therefore clears both.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_KAI_JIANG_DAO_JI_SHI_MSG:
				// 开奖倒计时
				showTimer = changeTimerFormat(Long.parseLong(msg.obj.toString()));
				mTimer.setText(showTimer);
				break;
			case UI_KAI_JIANG_ZHONG_MSG:
				// 开奖中
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.nongmao_fragment, container,false);
		httpUtils = new HttpUtils();
		gson = new Gson();
		bitmapUtils = new BitmapUtils(getActivity());
		
		// The pickup-point values are read before initView, because initView shows the name and
		// loadData sends the id.
		my_zitidian_id = SpUtils.getString(getActivity(), "zitidian_id", "");
		my_zitidian_name = SpUtils.getString(getActivity(), "zitidian_name", "");
		my_zitidian_latlon = SpUtils.getString(getActivity(), "zitidian_latlon", "");
		// An empty string means no saved coordinates, so lat and lon keep their default 0 until
		// splitLatLon succeeds.
		if(!TextUtils.isEmpty(my_zitidian_latlon)){
			splitLatLon();
		}
		
		initView();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Starts the banner rotation; if the pager has no adapter yet, SwitchTask only reposts
		// itself every 3000 ms.
		this.startSwitch();
		
		// A fresh countdown is built on each resume, so the remaining time is recalculated from
		// the clock rather than continued.
		processTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		//停止计时器
		kJCountDownTimer.cancel();
		
		// stopSwitch clears every pending callback and message on mHandler, so queued countdown
		// updates are dropped along with SwitchTask.
		this.stopSwitch();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any SwitchTask or timer message still queued, so none runs against a destroyed
		// view.
		mHandler.removeCallbacksAndMessages(null);
	}

	/*
	 *  计算时间戳并开始倒计时
	 */
	private void processTime(){
		try {
			// The fixed-width pattern makes the time part "HH:mm:ss" comparable as plain text.
			SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDates = new Date(System.currentTimeMillis());
			String curTime = df.format(curDates);  			// 当前时间
			
			Calendar c = Calendar.getInstance();
			
			String curTime0 = curTime.split(" ")[0]; 		// 年月日
			String curTime1 = curTime.split(" ")[1]; 		// 时分秒

			MyLog.i(TAG, "curTime0: "+curTime0+" ,curTime1: "+curTime1);
			
			// 如果当前时间大于 "05:00:00"，对年月日进行增加1天操作
			if(curTime1.compareTo("05:00:00")>0){
				// Adds 86,400,000 ms (24 hours) to take tomorrow's date; for example at 22:30:00
				// the target becomes tomorrow 05:00:00, giving mSetTotalTime of about 23,400,000
				// ms (6.5 hours), while at 04:00:00 the target stays today and the total is about
				// 3,600,000 ms.
				Date curDates1 = new Date(System.currentTimeMillis()+86400000); // 在当前日期加1天
				curTime0 = df.format(curDates1).split(" ")[0];
				MyLog.i(TAG, "05:00:00 以后 , curTime0: "+curTime0);
			}
			String tagTime = curTime0+" 05:00:00";
			MyLog.i(TAG, "tagTime: "+tagTime);
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tagTime));
			// Milliseconds from now until the target; any exception in parsing or timer creation
			// is only logged, and kJCountDownTimer is then not replaced.
			mSetTotalTime = c.getTimeInMillis() - System.currentTimeMillis();
			
			kJCountDownTimer = new NMCountDownTimer(mSetTotalTime, mSetDownValue, mHandler);
			kJCountDownTimer.start();
		} catch (Exception e) {
			MyLog.i(TAG, "shibaile......");
			e.printStackTrace();
		}
	}
	
	/**
	 * 毫秒转换时分秒 格式转化方法
	 * @param millis 毫秒
	 * @return
	 */
	public static String changeTimerFormat(long millis) {
		String result = "";
		try {
			// Days are computed only to decide hour padding and do not appear in the output;
			// 90,000,000 ms gives day 1, hour 1 and the text "1:00:00".
			long day2 = millis / (24 * 3600 * 1000);
			long hour2 = (millis % (24 * 3600 * 1000)) / (3600 * 1000);
			long minute2 = (millis % (3600 * 1000)) / (60 * 1000);
			String hour22 = String.valueOf(hour2);
			// Hours are zero-padded only when there are no whole days and the hour is 1 to 9; for
			// example 3,725,000 ms gives hour 1, minute 2, second 5 and the text "01:02:05", while
			// hour 0 stays "0".
			if (day2 == 0 && hour2 > 0 && hour2 < 10) {
				hour22 = "0" + hour22;
			}
	
			long second2 = (millis % (60 * 1000)) / (1000);
			String minute22 = String.valueOf(minute2);
			String second22 = String.valueOf(second2);
			if (minute2 < 10) {
				minute22 = "0" + minute2;
			}
			if (second2 < 10) {
				second22 = "0" + second2;
			}
			
			result = hour22 + ":" + minute22 + ":" + second22;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void startSwitch() {
		// The flag stops a second SwitchTask from being posted while one is already repeating;
		// this matters because both onResume and processLunbotu call this.
		if (!isSwtich) {
			mHandler.postDelayed(new SwitchTask(), 3000);
			isSwtich = true;
		}
	}

	/**
	 * 停止轮播图切换
	 */
	public void stopSwitch() {
		if (isSwtich) {
			// SwitchTask reposts itself, so removing everything from mHandler is what ends the
			// rotation.
			mHandler.removeCallbacksAndMessages(null);
			isSwtich = false;
		}
	}
	
	private void initView() {
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		iv_location = (ImageView) view.findViewById(R.id.iv_location);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_home);
		rl_lunbotu = (RelativeLayout) view.findViewById(R.id.rl_lunbotu);
		ll_empty_view = (LinearLayout) view.findViewById(R.id.ll_empty_view);
		ll_sc = (LinearLayout) view.findViewById(R.id.ll_sc);
		tv_empty_view = (TextView) view.findViewById(R.id.tv_empty_view);
		mTimer = (TextView) view.findViewById(R.id.timer);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		lv_nongmao_classify = (ListView) view.findViewById(R.id.lv_nongmao_classify);
		gv_nongmao_goods = (MyGridView) view.findViewById(R.id.gv_nongmao_goods);
		points_group = (ViewGroup) view.findViewById(R.id.viewGroup);
		nm_viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		//下面处理为空时候的文字
		tv_empty_view.setText("此类目暂无商品，我们正在努力添加中");
		
		if(!TextUtils.isEmpty(my_zitidian_name)){
			tv_location.setText("自提点："+my_zitidian_name);
		}
		
		catLinkedList = new ArrayList<ShopHome.Cat>();
		goodslinkedList = new ArrayList<GoodsInfo.Details>();
		
		nongmaoLunboTus = new ArrayList<String>();
		classify_select_position = 0;

		//设置小圆点的宽度
		pointWidth = SystemUtils.setPointWidth(getActivity(),15);
		pointMargin = SystemUtils.setPointWidth(getActivity(), 5);
		
		// Must run after the lists above are created, because the response handlers add to
		// catLinkedList and nongmaoLunboTus.
		loadData();
		
		scrollView.setOnTouchListener( this);
		lv_nongmao_classify.setOnItemClickListener(this);
		gv_nongmao_goods.setOnItemClickListener(this);
		tv_location.setOnClickListener(this);
		iv_location.setOnClickListener(this);
	}

	//加载轮播图和农贸分类信息
	private void loadData(){
		// The loading overlay stays visible until a category or goods callback hides it.
		rl_loading.setVisibility(View.VISIBLE);
		ll_empty_view.setVisibility(View.GONE);
		loadClassifyData();
	}
	
	private void loadLunbotu(int shopId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("shopId", shopId+"");
		MyLog.i(TAG, "LUNBO_SHOPID:" + shopId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/nongmao/indextu", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String s) {
				MyLog.i(TAG, "访问轮播图失败");
				// On failure only the banner area is hidden; categories and goods are unaffected.
				rl_lunbotu.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "访问轮播图成功:" + responseInfo.result);
				processLunbotu(responseInfo.result);
			}
		});
	}
	
	private int pointWidth;
	private int pointMargin;	
	private List<String> nongmaoLunboTus;

	private ImageView[] mImageViews;
	private ImageView[] tips;
	private ViewGroup points_group;
	private ViewPager nm_viewPager;
	
	protected void processLunbotu(String result) {
		// Each of the three failure cases (empty text, no data or list, an empty list) hides the
		// banner block.
		if(!TextUtils.isEmpty(result)){
			NongmaoLunboList nongmaoLunboList =gson.fromJson(result, NongmaoLunboList.class);
			if(nongmaoLunboList.data != null && nongmaoLunboList.data.nongmaoLunboTus != null){
				for(int i=0;i<nongmaoLunboList.data.nongmaoLunboTus.size();i++){
					// Appends the largePic paths in order; the list is cleared only in
					// onActivityResult, so a later banner load adds to what is already there.
					nongmaoLunboTus.add(i, nongmaoLunboList.data.nongmaoLunboTus.get(i).largePic);
				}
				
				if(nongmaoLunboTus.size()>0){
					rl_lunbotu.setVisibility(View.VISIBLE);
					initViewPager();
					// The rotation may already be running from onResume, in which case isSwtich
					// makes this call do nothing.
					this.startSwitch();
				}else{
					rl_lunbotu.setVisibility(View.GONE);
				}
			}else{
				rl_lunbotu.setVisibility(View.GONE);
			}
		}else{
			rl_lunbotu.setVisibility(View.GONE);
		}
	}

	//加载农贸分类
	private void loadClassifyData(){
		RequestParams params = new RequestParams();
		// The pickup-point id read from preferences decides which categories the server returns.
		params.addBodyParameter("ztdId", my_zitidian_id );
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/nongmao", params,	new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String s) {
				MyLog.i(TAG, "访问1失败");
				rl_loading.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "访问1成功:" + responseInfo.result);
				procesClassifysData( responseInfo.result);
			}
		});
	}

	/**
	 * Index of the category whose name matches the first literal in procesClassifysData; -1 when
	 * no category matches.
	 */
	private int yiyuan_position = -1;
	private int xinyonghu_position = -1;
	/**
	 * Generation counter: each goods callback compares its captured copy with the current value
	 * and ignores the reply if the counter has moved on.
	 */
	private int goodsRequestId = 0;
	
	private void loadGoodsData(final int position){
		rl_loading.setVisibility(View.VISIBLE);
		// The category list is disabled while a page loads, so a tap cannot start a second chain;
		// showGoodsData and the failure paths enable it again.
		lv_nongmao_classify.setEnabled(false);
		
		try {
			RequestParams params = new RequestParams();
			// get(position) throws IndexOutOfBoundsException for a position outside catLinkedList,
			// which the catch below turns into hiding the overlay.
			params.addBodyParameter("shopId", catLinkedList.get(position).shopId+"" );
			params.addBodyParameter("catIds", catLinkedList.get(position).categoryIds);
			params.addBodyParameter("currentpage", currentpage+"");
			// Captured per request so that replies from requests issued before a reset can be
			// recognized.
			final int requestId = goodsRequestId;
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/nongmao/product", params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String s) {
							if(requestId != goodsRequestId){
								return;
							}
							MyLog.i(TAG, "访问商品列表失败");
							rl_loading.setVisibility(View.GONE);
							lv_nongmao_classify.setEnabled(true);
							
							// After a failed page, items from earlier pages stay shown; the empty
							// view appears only if nothing had loaded.
							if(goodslinkedList.size() == 0){
								ll_empty_view.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(requestId != goodsRequestId){
								return;
							}
							procesGoodsData( responseInfo.result, position);
						}
					});
		} catch (Exception e) {
			rl_loading.setVisibility(View.GONE);
			lv_nongmao_classify.setEnabled(true);
			e.printStackTrace();
		}
	}

	private void procesGoodsData(String result,int position){
		if(!TextUtils.isEmpty(result)){
			nongmaoGoodsList = gson.fromJson(result, NongmaoGoodsList.class);
			if(nongmaoGoodsList.data != null && nongmaoGoodsList.data.shopGoodslinkedList != null){
				// Pages are appended rather than replacing the list, so the grid ends up with
				// every page fetched in this chain.
				goodslinkedList.addAll(nongmaoGoodsList.data.shopGoodslinkedList);  //多次加载
			}
			// Status 0 asks for the next page. Starting at page 1, page 9's reply raises
			// currentpage to 10 and stops the chain, so at most nine pages are requested before
			// showGoodsData.
			if( nongmaoGoodsList.status == 0){ //代表还有货物
				currentpage++;
				MyLog.i(TAG, "currentpage:" + currentpage);
				if( currentpage < 10){
					// The same category position is passed on, so all pages of the chain belong to
					// one category.
					loadGoodsData(position);
				}else{
					showGoodsData();
				}
			}else{
				showGoodsData();
			}
		}else{
			showGoodsData();
		}
	}
	
	private void showGoodsData(){
		rl_loading.setVisibility(View.GONE);
		lv_nongmao_classify.setEnabled(true);
		
		if(goodslinkedList.size()>0){
			ll_empty_view.setVisibility(View.GONE);
			// The adapter is created on the first successful load and only notified afterwards.
			if(goodsAdapter == null){
				goodsAdapter = new GoodsAdapter();
				gv_nongmao_goods.setAdapter(goodsAdapter);
			}else{
				goodsAdapter.notifyDataSetChanged();
			}
		}else{
			ll_empty_view.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViewPager() {
		// Both arrays are sized to the number of banner paths; the pager count is tips.length, so
		// the two must stay equal.
		mImageViews = new ImageView[nongmaoLunboTus.size()];
		tips = new ImageView[mImageViews.length];

		initPoint(tips, points_group);
		
		MyLunboAdsAdapter lunboAdsAdapter = new MyLunboAdsAdapter();
		nm_viewPager.setAdapter(lunboAdsAdapter);
		
		xViewPagerSetOnPageChangeListener(nm_viewPager, tips);
	}
	
	private void initPoint(ImageView[] tips, ViewGroup group) {
		// Clears earlier dots so that a second banner load does not add to the old ones.
		group.removeAllViews();
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(pointWidth, pointWidth));
			tips[i] = imageView;

			// Dot 0 starts highlighted to match the pager's first page.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.orange0);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray0);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(pointWidth, pointWidth));
			layoutParams.leftMargin = pointMargin;
			layoutParams.rightMargin = pointMargin;

			group.addView(imageView, layoutParams);
		}
	}
	
	/**
	 * 设置ViewPager的切换监听，切换图片对应滑动点跟着改变Background
	 * 
	 * @param viewPager
	 * @param tipImages
	 */
	public void xViewPagerSetOnPageChangeListener(ViewPager viewPager,
			final ImageView[] tipImages) {
		// Keeps the indicator dots in step with the page shown, both for swipes and for
		// SwitchTask's setCurrentItem calls.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setImageBackground(arg0, tipImages);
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
	 * 设置选中的点背景
	 * 
	 * @param selectItems
	 *            点
	 * @param points
	 *            点的集合
	 */
	private void setImageBackground(int selectItems, ImageView[] points) {
		// Exactly one dot is orange, the one at selectItems; an index outside the array leaves
		// every dot gray.
		for (int i = 0; i < points.length; i++) {
			if (i == selectItems) {
				points[i].setBackgroundResource(R.drawable.orange0);
			} else {
				points[i].setBackgroundResource(R.drawable.gray0);
			}
		}
	}
	
	
	private void procesClassifysData(String result){
		if(!TextUtils.isEmpty(result)){
			NongmaoCat nongmaoCat = gson.fromJson(result, NongmaoCat.class);
			if(nongmaoCat.data != null && nongmaoCat.data.catlinkedList != null){
				MyLog.i(TAG, "nongmaoCat.data.catLinkedList != null");
				for(int i=0;i<nongmaoCat.data.catlinkedList.size();i++){
					// Inserting at index i assumes catLinkedList starts empty, which
					// onActivityResult ensures by clearing it before a reload.
					catLinkedList.add(i, nongmaoCat.data.catlinkedList.get(i));
					// The matched indexes later decide whether GoodsAdapter strikes through prices
					// and shows the extra icon; if the same name appears twice, the last match
					// wins.
					if("一元蔬菜".equals(nongmaoCat.data.catlinkedList.get(i).categoryName)){
						yiyuan_position = i;
					}else if("新用户专享".equals(nongmaoCat.data.catlinkedList.get(i).categoryName)){
						xinyonghu_position = i;
					}
				}
				
				if(catLinkedList.size()>0){
					// The first category is selected by default (classify_select_position is 0),
					// so its goods and its shop's banners load together.
					loadGoodsData(0);
					loadLunbotu(catLinkedList.get(0).shopId);
					if(classifyAdapter  == null){
						classifyAdapter = new ClassifyAdapter();
						lv_nongmao_classify.setAdapter(classifyAdapter);
					}else{
						classifyAdapter .notifyDataSetChanged();
					}
				}else{
					rl_loading.setVisibility(View.GONE);
					ll_empty_view.setVisibility(View.VISIBLE);
				}
			}else{
				rl_loading.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
			}
		}else{
			rl_loading.setVisibility(View.GONE);
			ll_empty_view.setVisibility(View.VISIBLE);
		}
	}
	
	private class ClassifyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return catLinkedList.size();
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
			// A new row is inflated on every call and convertView is ignored, so each row is built
			// fresh.
			View view = View.inflate(getActivity(), R.layout.nongmao_classify_item, null);
			TextView tv_classify_name = (TextView) view.findViewById(R.id.tv_classify_name);
			ImageView iv_classify_arrow = (ImageView) view.findViewById(R.id.iv_classify_arrow);
			
			tv_classify_name.setText(catLinkedList.get(position).categoryName);
			
			// Only the selected row shows its arrow; notifyDataSetChanged after a selection change
			// moves it.
			if(classify_select_position == position){
				iv_classify_arrow.setVisibility(View.VISIBLE);
			}else{
				iv_classify_arrow.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	
	private class GoodsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goodslinkedList.size();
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
			ViewHolder holder;
			// Reused rows keep their ViewHolder in the tag, so the findViewById lookups happen
			// only when a row is inflated.
			if(convertView != null){
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}else{
				view = View.inflate(getActivity(), R.layout.nongmao_goods_item, null);
				holder = new ViewHolder();
				
				holder.tv_nm_good_name = (TextView) view.findViewById(R.id.tv_nm_good_name);
				holder.tv_nm_good_price = (TextView) view.findViewById(R.id.tv_nm_good_price);
				holder.iv_nm_good_icon = (ImageView) view.findViewById(R.id.iv_nm_good_icon);
				holder.iv_nm_good_shouqing = (ImageView) view.findViewById(R.id.iv_nm_good_shouqing);
				holder.iv_yiyuan_icon = (ImageView) view.findViewById(R.id.iv_yiyuan_icon);
				
				view.setTag(holder);
			}
			
			GoodsInfo.Details good = goodslinkedList.get(position);
			holder.tv_nm_good_name.setText(good.shopGoodsName);
			holder.tv_nm_good_price.setText(good.originalPrice+"/斤");
			bitmapUtils.display(holder.iv_nm_good_icon, "http://www.shop.example"+good.picPath);
			// The sold-out image shows only when totalstore is exactly 0.
			holder.iv_nm_good_shouqing.setVisibility( good.totalstore == 0 ? View.VISIBLE : View.GONE );
			
			// Every branch sets both the icon and the paint flags, because recycled rows would
			// otherwise keep the previous category's styling.
			if(classify_select_position == yiyuan_position){
				holder.iv_yiyuan_icon.setVisibility(View.VISIBLE);
				holder.tv_nm_good_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //加横线
			}else if(classify_select_position == xinyonghu_position){
				holder.iv_yiyuan_icon.setVisibility(View.GONE);
				holder.tv_nm_good_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //加横线
			}
			else{
				holder.iv_yiyuan_icon.setVisibility(View.GONE);
				// Clearing all flags also drops the ANTI_ALIAS_FLAG that the other two branches
				// set.
				holder.tv_nm_good_price.getPaint().setFlags(0); //取消设置的的划线
			}
			
			return view;
		}
	}

	static class ViewHolder {
		TextView tv_nm_good_name ;
		TextView tv_nm_good_price;
		ImageView iv_nm_good_icon;
		ImageView iv_yiyuan_icon;
		ImageView iv_nm_good_shouqing;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position,
			long id) {
		try {
			// One listener serves both the category list and the goods grid, so the two are told
			// apart by the parent view's id.
			switch (parentView.getId()) {
			case R.id.lv_nongmao_classify:
				//点击分类
				if(classify_select_position != position){
					classify_select_position = position;
					//本地重新适配
					classifyAdapter.notifyDataSetChanged();
					// The goods list is cleared and the grid notified at once, so old items
					// disappear before the new category's pages arrive.
					goodslinkedList.clear();
					if( goodsAdapter != null){
						goodsAdapter.notifyDataSetChanged();
					}

					ll_empty_view.setVisibility(View.GONE);
					
					//重新初始化
					 currentpage = 1;
					
					//重新加载
					loadGoodsData(position);
					// Returns the goods area to the top, so the new category is seen from its
					// first item.
					scrollView.scrollTo(0, 0);
				}
				break;
			case R.id.gv_nongmao_goods:
				//点击商品
				Intent intent = new Intent(getActivity(),GoodsInfoActivity.class);
				// The position indexes goodslinkedList directly, which matches the grid because
				// GoodsAdapter draws from the same list.
				intent.putExtra("goodsid", goodslinkedList.get(position).shopGoodId);
				intent.putExtra("isnongmao", true);
				startActivity(intent);
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; the request code 1 from onClick is not compared.
		if(resultCode == Contants.RESULTCODE_NONGMAO){
			my_zitidian_id = SpUtils.getString(getActivity(), "zitidian_id", "");
			my_zitidian_name = SpUtils.getString(getActivity(), "zitidian_name", "");
			my_zitidian_latlon = SpUtils.getString(getActivity(), "zitidian_latlon", "");
			// Called without the empty check used in onCreateView; a parse failure is caught
			// inside and leaves lat and lon unchanged.
			splitLatLon();
			MyLog.i(TAG, "my_zitidian_id:"+my_zitidian_id+",my_zitidian_latlon:"+my_zitidian_latlon);
			tv_location.setText("自提点："+my_zitidian_name);
			
			catLinkedList.clear();
			goodslinkedList.clear();
			nongmaoLunboTus.clear();
			yiyuan_position = -1;
			xinyonghu_position = -1;
			// Bumping the counter makes replies from goods requests still in flight for the old
			// pickup point return early.
			goodsRequestId++;
			
			currentpage = 1;
			classify_select_position = 0;
			if( classifyAdapter != null){
				classifyAdapter.notifyDataSetChanged();
			}
			if( goodsAdapter != null){
				goodsAdapter.notifyDataSetChanged();
			}
			// Starts the whole chain again (categories, then goods and banners) for the newly
			// chosen pickup point.
			loadData();
		}
	}
	
	private void splitLatLon(){
		try {
			// Expects "lat,lon" text; for example "30.5,114.3" gives lat 30.5 and lon 114.3, and a
			// missing part or bad number is only logged.
			lat = Double.parseDouble(my_zitidian_latlon.split(",")[0]);
			lon = Double.parseDouble(my_zitidian_latlon.split(",")[1]);
			MyLog.i(TAG, "lat:"+lat +", lon"+lon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_location://切换小区
			Intent intent_x = new Intent(getActivity(), ShengxianListActivity.class);
			// Opens the pickup-point list; the new choice returns through onActivityResult.
			startActivityForResult(intent_x, 1);
			break;
		case R.id.iv_location://自提点位置
			// The route screen is opened only when saved coordinates exist; otherwise a toast is
			// shown instead.
			if(!TextUtils.isEmpty(my_zitidian_latlon)){
				Intent i = new Intent(getActivity(),RoutePlanActivity.class);
				i.putExtra("latitude", lat);
				i.putExtra("longitude", lon);
				i.putExtra("adress", my_zitidian_name);
				i.putExtra("shopIcon", SpUtils.getString(getActivity(), "zitidian_icon", ""));
				i.putExtra("shopAddr", SpUtils.getString(getActivity(), "zitidian_addr", ""));
				startActivity(i);
			}else{
				ToastUtils.showToast(getActivity(), "对不起，获取小区位置信息失败", 0);
			}
			break;
		default:
			break;
		}
	}
	
	private class SwitchTask implements Runnable {
		private int currentItem;

		@Override
		public void run() {
			// Before any banner adapter is set, the task only reschedules itself.
			if (nm_viewPager.getAdapter() != null) {
				currentItem = nm_viewPager.getCurrentItem();
				// After the last page it wraps to page 0; for example with 3 banners the order is
				// 0, 1, 2, 0.
				if (currentItem == (nm_viewPager.getAdapter().getCount() - 1)) {
					currentItem = 0;
				} else {
					currentItem = currentItem + 1;
				}
				nm_viewPager.setCurrentItem(currentItem);
			}
			// Reposting itself is what makes the rotation repeat every 3000 ms until stopSwitch or
			// onDestroy clears mHandler.
			mHandler.postDelayed(this, 3000);
		}
	}
	boolean isSwtich = false;
	
	public class MyLunboAdsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return tips.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the same ImageView that instantiateItem stored at this position.
			nm_viewPager.removeView(mImageViews[position]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			final ImageView view = new ImageView(getActivity());
			try {
				if(nongmaoLunboTus!= null){
					// The view is stored by position so destroyItem can find it later.
					mImageViews[position] = view;
					view.setScaleType(ImageView.ScaleType.FIT_XY);

					bitmapUtils.display(view, "http://www.shop.example"+nongmaoLunboTus.get(position));
				}
				
				nm_viewPager.addView(view);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			
			break;
		case MotionEvent.ACTION_MOVE:
			// changeY is this move's y minus the previous move's y; after touchY2 is reset to 0 on
			// ACTION_UP, the first move's changeY equals its raw y.
			touchY1 = event.getY();
			
			//求出变化的高度
			changeY = touchY1 - touchY2;
		
			touchY2 = event.getY();
			
			// startLastY holds the scroll offset at the last move, so ACTION_UP can tell whether
			// the release moved the content further.
			startLastY = scrollView.getScrollY();
			break;
		case MotionEvent.ACTION_UP:
			endLastY = scrollView.getScrollY();
			touchY1 = 0;
			touchY2 =0;
			//测试滑到底部
			if(mLastY == scrollView.getScrollY() || scrollView.getScrollY() == (ll_sc.getHeight() - scrollView.getHeight())){
				// nongmaoGoodsList is set only after a goods reply is parsed, so switching waits
				// for the first load.
				if(nongmaoGoodsList != null ){
					try {
						// At the bottom, a last move upward (for example y going from 500 to 480
						// gives changeY of -20) with the offset not falling moves to the next
						// category, unless the last one is already selected.
						if( endLastY - startLastY >=0  && changeY < 0){ //下滑
							if( classify_select_position < catLinkedList.size()-1){
								classify_select_position++;
								reloadClassifyGoods();
								
								// When the new selection is the last visible row, the category
								// list is scrolled so the selected row stays in view.
								if( classify_select_position == lv_nongmao_classify.getLastVisiblePosition() ){//最后一个可见数量
									refreshClassifySelection();
								}
							}
						}else if( endLastY - startLastY == 0  && changeY > 0 ){ //上滑到底部
							if( classify_select_position > 0){
								classify_select_position--;
								reloadClassifyGoods();
								
								if( classify_select_position == lv_nongmao_classify.getFirstVisiblePosition()){ //看到第一个可见
									refreshClassifySelection();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}else{
				mLastY = scrollView.getScrollY();
			}
			
			break;

		default:
			break;
		}
		// Returning false leaves the event to the ScrollView, so normal scrolling still works.
		return false;
	}
	
	/**
	 * 滑动后移动到对应分类
	 * @throws Exception
	 */
	private void refreshClassifySelection() throws Exception {
		// Posted to the list's queue so setSelection runs after the adapter change from
		// reloadClassifyGoods has been handled.
		lv_nongmao_classify.post(new Runnable() {
			@Override
			public void run() {
				lv_nongmao_classify.setSelection(classify_select_position);
			}
		});
	}

	/**
	 * 滑动后加载对应分类
	 */
	private void reloadClassifyGoods() {
		// Same reset as a category tap, plus a counter bump, so a chain still loading for the
		// previous category cannot append to the new list.
		goodsRequestId++;
		currentpage = 1;
		
		goodslinkedList.clear();
		if( classifyAdapter != null){
			// Notifying the category adapter moves the arrow to the new classify_select_position.
			classifyAdapter.notifyDataSetChanged();
		}
		
		if( goodsAdapter != null){
			goodsAdapter.notifyDataSetChanged();
		}
		loadGoodsData(classify_select_position);
	}

	/**
	 * Touch-tracking state shared between ACTION_MOVE and ACTION_UP in onTouch; mLastY keeps the
	 * scroll offset from the last release that did not switch categories.
	 */
	private float changeY;
	private int mLastY = 0;
	private float touchY1,touchY2;
	private int endLastY,startLastY;

	
}
