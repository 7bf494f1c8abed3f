/*
 * Shows a paged list of goods for the keyword and shop id passed in the launching Intent, with
 * four drop-down filters above it: category, address, time slot, and sort or delivery option.
 * onCreate starts two requests at once. getConditions loads the category and address trees that
 * the first two filters need, and getdata posts the current filter fields and page number for one
 * page of goods. Each filter choice writes one filter field, goes back to page 1, empties the
 * loaded list and calls getdata again; an upward swipe that ends on the last row asks for the next
 * page instead. setdata parses each response into listGoodsTotal, MyListViewAdapter draws it row
 * by row, and a row tap opens GoodsInfoActivity with that good's shopGoodId.
 */
package com.galsavan.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.GoodsInfoConditions;
import com.galsavan.cc.domain.MyListGoods;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four filter bars and the back and cart buttons. It is also
 * the touch listener of the goods list, where it only records where a finger went down and up so
 * the scroll listener can tell an upward swipe.
 */
public class ListGoods extends Activity implements OnClickListener,OnTouchListener{
	
	/**
	 * Shared by every getView call, and each call overwrites it with the holder of the row being
	 * bound, so it only means something during that call.
	 */
	public ViewHolder holder;
	protected static String TAG = "listgoods";
	private RelativeLayout rl_loading;
	private View layout_classify_1;
	private View layout_classify_2;
	private View layout_classify_3;
	private View layout_classify_4;
	private ListView listview_c;//用于显示第三级分类
	private ListView listview_address0;
	private ListView listview_address1;
	private PopupWindow popupWindow_1;
	private PopupWindow popupWindow_2;
	private PopupWindow popupWindow_3;
	private PopupWindow popupWindow_4;
	View popwindowView_1;
	View popwindowView_2;
	private ListView listview_time;
	private ListView listview_select;
	private View view_line;
	private View iv_back;
	private View iv_cart;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ListView listview_classify;
	private View imageView_redup1;
	private View imageView_redup2;
	private View imageView_redup3;
	private View imageView_redup4;
	private List<MyListGoods.Good> listGoods;
	private String keyword;
	/**
	 * A value of -1 means no time filter, and getdata then leaves the parameter out. Otherwise it
	 * is the tapped row index in timeArrayList, so picking "午间(10:00-13:59)" sends time=2.
	 */
	private int time = -1;
	/**
	 * Follows the same -1 rule as time but indexes conditionArrayList. Rows 4 and 5 are never
	 * stored here, because the sort popup answers them with a toast.
	 */
	private int personal = -1;
	public MyListGoods.Good good;
	private Gson gson;
	/**
	 * One-based page number sent with every goods request. Filter changes reset it to 1 and the
	 * scroll listener raises it by one. Failed or empty later pages lower it again, so the next
	 * swipe asks for the same page.
	 */
	private int currentPage;
	/**
	 * Second-level address name picked in the address popup; getdata sends it only when it is not
	 * empty.
	 */
	String address;
	/**
	 * Only a third-level category choice sets this. Choosing "不限" in the first or third column
	 * clears it to null, so the parameter is dropped.
	 */
	private String shopGoodsCatName;
	/**
	 * Becomes 0 when the launching Intent has no shopId extra, and is sent on every request either
	 * way.
	 */
	private int shopId;
	private ListView listview_a;
	private ListView listview_b;
	private TextView tv_empty_view;
	private LinearLayout ll_empty_view;
	private String conditions_url;
	private String list_goods_url;
	ArrayList<String> timeArrayList;
	ArrayList<String> conditionArrayList;
	private String conditionsResult;
	private String result;

	/**
	 * Stays null until the conditions request succeeds and parses. While it is null, onClick opens
	 * none of the four filter popups.
	 */
	GoodsInfoConditions goodsInfoConditions;
	/**
	 * First-level category names. The category popup puts "不限" in front of them, so popup row n
	 * maps to list0 index n-1.
	 */
	List<String> list0;
	List<List<String>> list1;
	//二级分类的数据以json格式存起来
	JSONObject	jsonObject;
	/**
	 * Maps a first-level name to a JSON array of second-level names.
	 */
	JSONObject shopGoodsCategoryMap1;
	/**
	 * Maps a first-level name to an object, which maps each second-level name to an array of
	 * third-level names.
	 */
	JSONObject shopGoodsCategoryMap2;
	JsonObject distList;
	private MyListViewAdapter classifyAdapter;
	/**
	 * Holds all goods loaded so far across pages and is the single backing list of both the
	 * adapter and the row click lookup. Pages are appended, and only a filter change clears it.
	 */
	private List<MyListGoods.Good> listGoodsTotal;
	/**
	 * Reused for every goods request, while getConditions builds its own client on each call.
	 */
	private HttpUtils http1;
	//用于储存成分a b c  可变数组便于动态添加
	ArrayList<String> class0;
	ArrayList<String> class1;
	ArrayList<String> class2;
	ArrayList<String> address0;
	ArrayList<String> address1;
	private MyListGoods myListGoods;
	private String[] fenleiStrings_b;
	private String[] fenleiStrings_c;
	private String[] addressStrings;
	private String[] timeStrings;
	private String[] selectStrings;
	String class1String;
	String class0String;
	String class2String; 
	/**
	 * Y of the last press and release on the goods list, written in onTouch. Their difference
	 * decides in onScrollStateChanged whether reaching the end loads another page.
	 */
	private float tempY_1;
	private float tempY_2;
	private float tempX_1;
	private float tempX_2;
	/**
	 * Binds the views, sets up the image loader and the fixed time and sort lists, then starts
	 * both network requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects a window feature requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.list_goods);
		 // Initialised before any row is bound, since getView calls displayImage on this loader.
		 imageLoader = ImageLoader.getInstance(); // Get singleton instance
		 ImageLoaderConfiguration ilc= ImageLoaderConfiguration.createDefault(this);
		 options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
											.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
											.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
											.resetViewBeforeLoading(false)  // 是否在载入之前重置view
											.build();
		 imageLoader.init(ilc);
		listview_classify = (ListView) findViewById(R.id.lv_list_goods);
		ll_empty_view = (LinearLayout) findViewById(R.id.ll_empty_view);
		tv_empty_view = (TextView) findViewById(R.id.tv_empty_view);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading) ;
		layout_classify_1 = findViewById(R.id.rl_nearby_classify);
		layout_classify_2 = findViewById(R.id.layout_classify_2);
		layout_classify_3 = findViewById(R.id.layout_classify_3);
		layout_classify_4 = findViewById(R.id.layout_classify_4);
		iv_back = findViewById(R.id.iv_back);
		iv_cart = findViewById(R.id.iv_cart);
		view_line = findViewById(R.id.view_line);
		imageView_redup1 = findViewById(R.id.imageView_redup1);
		imageView_redup2 = findViewById(R.id.imageView_redup2);
		imageView_redup3 = findViewById(R.id.imageView_redup3);
		imageView_redup4 = findViewById(R.id.imageView_redup4);
		//popupwindow_1即为点击分类时出现的popuwindow
		popwindowView_1 = getLayoutInflater().inflate(R.layout.classify_menu_class,null, false);
		// The category and address popup views are inflated once and reused on every opening, so
		// their list views keep their last adapters between openings. The time and sort popups
		// inflate a fresh view on each click instead.
		popwindowView_2 = getLayoutInflater().inflate(R.layout.classify_menu_address, null, false);
		
		
		listview_c = (ListView) popwindowView_1.findViewById(R.id.listview_c);
		listview_a = (ListView) popwindowView_1.findViewById(R.id.listview_a);
		listview_b = (ListView) popwindowView_1.findViewById(R.id.listview_b);
		listview_address0 = (ListView) popwindowView_2.findViewById(R.id.listview_address0);
		listview_address1 = (ListView) popwindowView_2.findViewById(R.id.listview_address1);
		layout_classify_1.setOnClickListener(this);
		layout_classify_2.setOnClickListener(this);
		layout_classify_3.setOnClickListener(this);
		layout_classify_4.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_cart.setOnClickListener(this);
		fenleiStrings_b = new String[6];
		fenleiStrings_c = new String[6];
		addressStrings = new String[6];
		timeStrings = new String[6];
		selectStrings = new String[6];
		//获取跳转过来的关键字keyword
		keyword = getIntent().getStringExtra("keyword");
		currentPage = 1;
		// The row order of these two lists is what gets sent, because the tapped index becomes
		// time or personal. Reordering entries changes what the values mean to the server.
		timeArrayList = new ArrayList<String>();
		timeArrayList.add("24小时");
		timeArrayList.add("早市(06:00-09:59)");
		timeArrayList.add("午间(10:00-13:59)");
		timeArrayList.add("午市(14:00-17:59)");
		timeArrayList.add("晚市(18:00-21:59)");
		timeArrayList.add("宵夜(22:00-01:59)");
		timeArrayList.add("凌晨(02:00-05:59)");
		conditionArrayList = new ArrayList<String>();
		conditionArrayList.add("人气最高");
		conditionArrayList.add("配送最多");
		conditionArrayList.add("价格最低");
		conditionArrayList.add("整点送");
		conditionArrayList.add("预定送");
		conditionArrayList.add("加急送");
		conditionArrayList.add("快递");
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(keyword);//标题栏显示关键字
		
		 shopId = getIntent().getIntExtra("shopId", 0);
		 gson = new Gson();
		 http1 = new HttpUtils();
		 conditions_url = "https://app.mallhost.example/supei/list/conditions";
		 list_goods_url = "https://app.mallhost.example/supei/list/goods";
		 listGoodsTotal = new ArrayList<MyListGoods.Good>();
		//列表注册滚动事件的监听
		 listview_classify.setOnScrollListener(new myOnScrollListener());
		 // onTouch returns false, so the list still scrolls and handles item taps normally.
		 listview_classify.setOnTouchListener(this);
		 // The two requests are independent. The goods list can appear before the filter data
		 // arrives, and the filter bars do nothing until it does.
		 getConditions();
		 getdata();
	}

	/**
	 * 向服务器请求数据 
	 */	
	public void getdata() {
		System.gc();
		// Only filters that are set are posted: empty or null strings and the -1 sentinels are
		// left out, while currentPage and shopId always go. For example, a keyword with no other
		// filter on page 1 posts keyword, currentPage=1 and shopId.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(keyword)) {
			params.addBodyParameter("keyword", keyword);
			
		}
		if (!TextUtils.isEmpty(shopGoodsCatName)) {
			params.addBodyParameter("shopGoodsCatName", shopGoodsCatName);
		}
		if (!TextUtils.isEmpty(address)) {
			params.addBodyParameter("address", address);
		}
		if (time != -1) {
			params.addBodyParameter("time", time + "");
		}
		if (personal != -1) {
			params.addBodyParameter("personal", personal + "");
		}
		params.addBodyParameter("currentPage", currentPage + "");// 当前第几页
		params.addBodyParameter("shopId", shopId + "");// 商家id
		http1.send(HttpMethod.POST, list_goods_url,params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Re-enables the list that the caller disabled before the request, so a
						// later filter change or page load can proceed.
						listview_classify.setEnabled(true);
						rl_loading.setVisibility(View.GONE);
						// On page 1 there is nothing to keep, so the empty view shows. On a later
						// page the scroll listener's increment is undone: a failed page 3 leaves
						// currentPage at 2, so the next swipe asks for 3 again.
						if (currentPage == 1) {
							// 请求网络失败，并且是第一页的时候，显示空白页
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("没有找到符合条件的商品");
						} else {
							currentPage--;
						}
						// The adapter exists only after a first successful setdata, hence the null
						// check.
						if (classifyAdapter!=null) {
							classifyAdapter.notifyDataSetChanged();	
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						rl_loading.setVisibility(View.GONE);
						// setdata reads this field rather than its parameter, so the field must be
						// stored before the call.
						result = responseInfo.result;	
						MyLog.i(TAG, "result>>>>>>>>>"+result.toString());
						try {
							setdata(result);	
						} catch (Exception e) {
							// Any exception from setdata is handled like a network failure. That
							// includes a body Gson cannot parse, or a status 0 reply whose data or
							// goodsList is null.
							listview_classify.setEnabled(true);
							if (currentPage == 1) {
								ll_empty_view.setVisibility(View.VISIBLE);
								tv_empty_view.setText("没有找到符合条件的商品");
							} else {
								currentPage--;
							}
							if (classifyAdapter!=null) {
								classifyAdapter.notifyDataSetChanged();	
							}
							e.printStackTrace();
						}
					}

				});
	}
	/**
	 * Fetches the filter trees with a GET and parses the same body twice. Gson yields the status
	 * and the first-level list, and org.json yields the two category maps, whose keys are later
	 * looked up by name strings. The whole JSONObject is kept because the address popup reads
	 * distList and addressMap from its data object. With a nonzero status, goodsInfoConditions is
	 * set but list0 and the maps stay unset.
	 */
	public void getConditions(){
		HttpUtils http2 = new HttpUtils();
		http2.send(HttpMethod.GET, conditions_url,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, "获取conditions失败");
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						goodsInfoConditions  = gson.fromJson(result, GoodsInfoConditions.class);
						if (goodsInfoConditions.status == 0) {
							list0 = goodsInfoConditions.data.shopGoodsCategoryList0;
							try {
								// A JSONException here is only logged, which can leave jsonObject
								// set while one or both maps stay null.
								jsonObject = new JSONObject(result);
								shopGoodsCategoryMap1 = (JSONObject) ((JSONObject)jsonObject.get("data")).get("shopGoodsCategoryMap1");
								shopGoodsCategoryMap2 = (JSONObject) ((JSONObject)jsonObject.get("data")).get("shopGoodsCategoryMap2");
								MyLog.i(TAG, "shopGoodsCategoryMap2>>>>>>>"+shopGoodsCategoryMap2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	
		
	}

	/**
	 * The four filter cases run only once goodsInfoConditions exists. The category and address
	 * cases also need list0 and jsonObject, so with a nonzero conditions status only the time and
	 * sort popups open. Back and cart are checked outside that block and always work.
	 */
	@Override
	public void onClick(View v) {
		if (goodsInfoConditions != null) {
			switch (v.getId()) {
			//分类的弹出
			case R.id.rl_nearby_classify:
								
					if (list0 == null) {
						break;
					}
					// Opening a popup marks its own bar: the separator line takes the active
					// colour and only the matching arrow shows. Every path that closes a popup
					// restores the line colour and hides all four arrows.
					view_line.setBackgroundColor(0xffbd2013);
					imageView_redup1.setVisibility(View.VISIBLE);
					imageView_redup2.setVisibility(View.INVISIBLE);
					imageView_redup3.setVisibility(View.INVISIBLE);
					imageView_redup4.setVisibility(View.INVISIBLE);
				
					 // Creates a focusable popup, so taps and the back key go to it while it
					 // shows. A new PopupWindow wraps the same reused view on each click.
					 popupWindow_1 = new PopupWindow(popwindowView_1,
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow_1.showAsDropDown(v);
				
					// Example: list0 = ["A", "B"] gives class0 = ["不限", "A", "B"], and a tap on
					// row 2 reads list0.get(1) = "B".
					class0 = new ArrayList<String>();
					class0.add(0, "不限");
					for (int i = 1; i < list0.size()+1; i++) {
						class0.add(i, list0.get(i-1));
					}
					listview_a.setAdapter(new ArrayAdapter(ListGoods.this, R.layout.listview_1, class0));				
					listview_a.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							setback(parent, view, position);
							listview_c.setVisibility(View.INVISIBLE);
							class1 = new ArrayList<String>();
							// Choosing "不限" in the first column clears the category filter and
							// reloads at once, without opening the lower columns.
							if (class0.get(position).equals("不限")) {
								shopGoodsCatName = null;
								// Every filter change runs in this order: set the filter, reset
								// currentPage to 1, clear listGoodsTotal, disable the list, then
								// call getdata. This keeps results of the new filter from being
								// appended to the old ones, and stops a page load from starting
								// while the request is running.
								currentPage = 1;
								listGoodsTotal.clear();
								listview_classify.setEnabled(false);
								getdata();
								popupWindow_1.dismiss();
								view_line.setBackgroundColor(0xffaaaaaa);
								imageView_redup1.setVisibility(View.INVISIBLE);
								imageView_redup2.setVisibility(View.INVISIBLE);
								imageView_redup3.setVisibility(View.INVISIBLE);
								imageView_redup4.setVisibility(View.INVISIBLE);									
							}
							else	{
							// class1 receives whatever array the map holds for that name. If the
							// name is absent, the JSONException leaves class1 empty and the second
							// column shows no rows.
							if (position != 0) {
								try {
									class0String = list0.get(position-1);
									JSONArray gerenlist = (JSONArray) shopGoodsCategoryMap1.get(list0.get(position-1));
									for (int i = 0; i < gerenlist.length(); i++) {
										String str = (String) gerenlist.get(i);
										class1.add(str);
									}							
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}								
							// The lower columns get new adapters and listeners on every tap. The
							// nested listeners read class0String, class1 and class2 from the
							// fields at tap time, so they follow the latest higher-level choice.
							listview_b.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.listview_1, class1));
							listview_b.setVisibility(View.VISIBLE);
							listview_b.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {
									setback(parent, view, position);
									class2 = new ArrayList<String>();
									// A "不限" second-level row, if the server list has one, gives a
									// third column holding only "不限". Any other row looks up
									// shopGoodsCategoryMap2[class0String][row name].
									if (class1.get(position).equals("不限")) {
										class2.add("不限");
									}
									if (!class1.get(position).equals("不限")) {
										try {
											MyLog.i(TAG, ">>>>");
											// A missing key or an unexpected type is swallowed and
											// leaves class2 empty, so the third column offers
											// nothing to pick.
											JSONObject jsonObject_1 = (JSONObject) shopGoodsCategoryMap2.get(class0String);
											JSONArray gerenlist = (JSONArray) jsonObject_1.get(class1.get(position));
											for (int i = 0; i < gerenlist.length(); i++) {
												String str = (String) gerenlist.get(i);
												class2.add(str);
											}							
										} catch (Exception e) {
											// 没有对应的第三级分类时不添加
										}
									}					
									listview_c.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.listview_1, class2));
									listview_c.setVisibility(View.VISIBLE);
									listview_c.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											// Only a third-level tap changes the filter: a named
											// row becomes shopGoodsCatName and "不限" clears it.
											// Either way the usual reset and getdata follow before
											// the popup closes.
											setback(parent, view, position);
											rl_loading.setVisibility(View.VISIBLE);
											if (!class2.get(position).equals("不限")) {
												shopGoodsCatName = class2.get(position);
												currentPage = 1;
												listGoodsTotal.clear();	
												listview_classify.setEnabled(false);
												getdata();
											}	
											
											if (class2.get(position).equals("不限")) {
												shopGoodsCatName = null;
												currentPage = 1;
												listGoodsTotal.clear();
												listview_classify.setEnabled(false);
												getdata();
											}
											listview_b.setVisibility(View.INVISIBLE);
											listview_c.setVisibility(View.INVISIBLE);										
											popupWindow_1.dismiss();
											view_line.setBackgroundColor(0xffaaaaaa);
											imageView_redup1.setVisibility(View.INVISIBLE);
											imageView_redup2.setVisibility(View.INVISIBLE);
											imageView_redup3.setVisibility(View.INVISIBLE);
											imageView_redup4.setVisibility(View.INVISIBLE);
										}
									});
								}
							});
						
							}
						}
					});
								
					// A touch that no list in the popup consumes reaches this root view, closes
					// the popup and resets the bar marks. Returning false leaves the event
					// unconsumed.
					popwindowView_1.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupWindow_1 != null && popupWindow_1.isShowing()) {
								popupWindow_1.dismiss();
								popupWindow_1 = null;
								view_line.setBackgroundColor(0xffaaaaaa);
								imageView_redup1.setVisibility(View.INVISIBLE);
								imageView_redup2.setVisibility(View.INVISIBLE);
								imageView_redup3.setVisibility(View.INVISIBLE);
								imageView_redup4.setVisibility(View.INVISIBLE);									
								
							}
							return false;
						}
					});
				break;
			case R.id.layout_classify_2:						
					// The address popup is built from the raw conditions JSON, so without it the
					// click does nothing.
					if (jsonObject == null) {
						break;
					}
					view_line.setBackgroundColor(0xffbd2013);
					imageView_redup1.setVisibility(View.INVISIBLE);
					imageView_redup2.setVisibility(View.VISIBLE);
					imageView_redup3.setVisibility(View.INVISIBLE);
					imageView_redup4.setVisibility(View.INVISIBLE);
				
					popupWindow_2 = new PopupWindow(popwindowView_2,
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow_2.showAsDropDown(v);
				
					// The first column lists data.distList, and tapping a row fills the second
					// column from data.addressMap under that row's name.
					address0 = new ArrayList<String>();
					try {
						JSONArray addArray = (JSONArray) ((JSONObject)jsonObject.get("data")).get("distList");
						for (int i = 0; i < addArray.length(); i++) {
							address0.add((String) addArray.get(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listview_address0.setAdapter(new ArrayAdapter(ListGoods.this, R.layout.listview_1, address0));				
					listview_address0.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							setback(parent, view, position);
							address1 = new ArrayList<String>();
							// The second column's visibility, adapter and listener are all set
							// inside the try. If addressMap has no entry for the name, the second
							// column keeps what it showed before.
							try {
								JSONObject addressMap = (JSONObject) ((JSONObject)jsonObject.get("data")).get("addressMap");
								JSONArray jsonArray = (JSONArray) addressMap.get(address0.get(position));
								for (int i = 0; i < jsonArray.length(); i++) {
									address1.add((String) jsonArray.get(i));
								}					
							listview_address1.setVisibility(View.VISIBLE);
							listview_address1.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.listview_1, address1));
							listview_address1.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									setback(parent, view, position);
									// Only a second-level address is sent; picking a first-level
									// row alone does not reload.
									address = address1.get(position);
									rl_loading.setVisibility(View.VISIBLE);
									popupWindow_2.dismiss();
									listview_address1.setVisibility(View.INVISIBLE);
									view_line.setBackgroundColor(0xffaaaaaa);
									imageView_redup1.setVisibility(View.INVISIBLE);
									imageView_redup2.setVisibility(View.INVISIBLE);
									imageView_redup3.setVisibility(View.INVISIBLE);
									imageView_redup4.setVisibility(View.INVISIBLE);									
									currentPage = 1;
									listGoodsTotal.clear();
									listview_classify.setEnabled(false);
									getdata();
								}
							});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					popwindowView_2.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupWindow_2 != null && popupWindow_2.isShowing()) {
								popupWindow_2.dismiss();
								popupWindow_2 = null;
								view_line.setBackgroundColor(0xffaaaaaa);
								imageView_redup1.setVisibility(View.INVISIBLE);
								imageView_redup2.setVisibility(View.INVISIBLE);
								imageView_redup3.setVisibility(View.INVISIBLE);
								imageView_redup4.setVisibility(View.INVISIBLE);									
							}
							return false;
						}
					});
				break;
			case R.id.layout_classify_3:						
					view_line.setBackgroundColor(0xffbd2013);
					imageView_redup1.setVisibility(View.INVISIBLE);
					imageView_redup2.setVisibility(View.INVISIBLE);
					imageView_redup3.setVisibility(View.VISIBLE);
					imageView_redup4.setVisibility(View.INVISIBLE);
				
					// Inflated anew on each click, so listview_time points at a fresh view every
					// time.
					View popwindowView_3 = getLayoutInflater().inflate(R.layout.classify_menu_time, null, false);
					
					popupWindow_3 = new PopupWindow(popwindowView_3,
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow_3.showAsDropDown(v);
				
					listview_time = (ListView) popwindowView_3.findViewById(R.id.listview_time);
					listview_time.setAdapter(new ArrayAdapter(ListGoods.this, R.layout.listview_1, timeArrayList));				
					listview_time.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Stores the row index directly, so row 0 "24小时" sends time=0. Nothing
							// here sets time back to -1, so once a time is chosen it is always
							// sent.
							time = position;
							rl_loading.setVisibility(View.VISIBLE);
							popupWindow_3.dismiss();
							popupWindow_3 = null;
							view_line.setBackgroundColor(0xffaaaaaa);
							imageView_redup1.setVisibility(View.INVISIBLE);
							imageView_redup2.setVisibility(View.INVISIBLE);
							imageView_redup3.setVisibility(View.INVISIBLE);
							imageView_redup4.setVisibility(View.INVISIBLE);									
							currentPage = 1;
							listGoodsTotal.clear();
							listview_classify.setEnabled(false);
							getdata();
						}
					});
					popwindowView_3.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupWindow_3 != null && popupWindow_3.isShowing()) {
								popupWindow_3.dismiss();
								popupWindow_3 = null;
								view_line.setBackgroundColor(0xffaaaaaa);
								imageView_redup1.setVisibility(View.INVISIBLE);
								imageView_redup2.setVisibility(View.INVISIBLE);
								imageView_redup3.setVisibility(View.INVISIBLE);
								imageView_redup4.setVisibility(View.INVISIBLE);									
							}
							return false;
						}
					});
				break;
			case R.id.layout_classify_4:						
					view_line.setBackgroundColor(0xffbd2013);
					imageView_redup1.setVisibility(View.INVISIBLE);
					imageView_redup2.setVisibility(View.INVISIBLE);
					imageView_redup3.setVisibility(View.INVISIBLE);
					imageView_redup4.setVisibility(View.VISIBLE);
	
					View popwindowView_4 = getLayoutInflater().inflate(R.layout.classify_menu_select, null, false);
					
					popupWindow_4 = new PopupWindow(popwindowView_4,
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow_4.showAsDropDown(v);
					
					listview_select = (ListView) popwindowView_4.findViewById(R.id.listview_select);
					listview_select.setAdapter(new ArrayAdapter(ListGoods.this, R.layout.listview_1, conditionArrayList));				
					listview_select.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {							
							popupWindow_4.dismiss();
							popupWindow_4 = null;
							view_line.setBackgroundColor(0xffaaaaaa);
							imageView_redup1.setVisibility(View.INVISIBLE);
							imageView_redup2.setVisibility(View.INVISIBLE);
							imageView_redup3.setVisibility(View.INVISIBLE);
							imageView_redup4.setVisibility(View.INVISIBLE);						
							// Rows 4 and 5 ("预定送" and "加急送") only show a toast and leave personal
							// and the list unchanged. Any other row becomes personal and reloads
							// from page 1.
							if (position != 4&&position != 5) {
								rl_loading.setVisibility(View.VISIBLE);
								personal = position;
								currentPage = 1;
								listGoodsTotal.clear();
								listview_classify.setEnabled(false);
								getdata();
							}
							else {
								ToastUtils.showToast(ListGoods.this, "您附近暂无商品支持此配送方式", Toast.LENGTH_SHORT);
							}
						}
					});
					popwindowView_4.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							if (popupWindow_4 != null && popupWindow_4.isShowing()) {
								popupWindow_4.dismiss();
								popupWindow_4 = null;
								view_line.setBackgroundColor(0xffaaaaaa);
								imageView_redup1.setVisibility(View.INVISIBLE);
								imageView_redup2.setVisibility(View.INVISIBLE);
								imageView_redup3.setVisibility(View.INVISIBLE);
								imageView_redup4.setVisibility(View.INVISIBLE);	
	
							}
							return false;
						}
					});
				break;
			}
		}
		// Back and cart are handled whether or not the conditions have arrived.
		if (v.getId()==R.id.iv_back) {
			finish();
		}
		if (v.getId()==R.id.iv_cart) {
			// Opens MainActivity with two extras naming this screen as the origin, then finishes
			// this activity.
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("from_ListGoods", true);
			intent.putExtra("activity", "ListGoods");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Highlights one row of an AdapterView: it clears the background of each child currently
	 * attached to the parent, then paints the tapped one. Rows scrolled out of view are not among
	 * the attached children and are left as they are.
	 */
	public void setback(AdapterView<?> parent, View view, int position){
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setBackgroundColor(0x00000000);
		}
		view.setBackgroundColor(0xffffffff);
		
	}

	/**
	 * Records the press and release coordinates on the goods list. It returns false so the list's
	 * own scrolling and item clicks still receive the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x=event.getX(),y=event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			tempX_1 = x;
			tempY_1 = y;

			break;
		case MotionEvent.ACTION_UP:

			tempX_2 = x;
			tempY_2 = y;

			break;

		case MotionEvent.ACTION_MOVE:

			break;
		}
		
		return false;
	}
	/**
	 * Parses the response and updates the list by status. Status 0 appends this page's goodsList
	 * and hides the empty view. Status 1 rolls currentPage back if goods are already shown, or
	 * shows the empty view if none are. Status -1 shows the empty view. Any other status leaves
	 * the list alone but still reaches the refresh and re-enable below.
	 */
	public void setdata(String resultString) throws Exception{
		myListGoods = gson.fromJson(result, MyListGoods.class);	
		if (myListGoods.status == 1) {// 当status==1且列表为空时，显示空白页
			// Example: the scroll listener raised currentPage from 2 to 3 and the server answers
			// status 1. Because goods are already loaded, currentPage returns to 2.
			if (listGoodsTotal.size() > 0) {
				currentPage--;
			}
			if (listGoodsTotal.size() == 0) {
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("没有找到符合条件的商品");				
			} 
		} 
		else if (myListGoods.status == -1) {
			ll_empty_view.setVisibility(View.VISIBLE);
			tv_empty_view.setText("没有找到符合条件的商品");	

		} 
		else if (myListGoods.status == 0) {
			listview_classify.setVisibility(View.VISIBLE);
			ll_empty_view.setVisibility(View.GONE);	
			listGoods  = myListGoods.data.goodsList;
			listGoodsTotal.addAll(listGoods);
		}
		
		// The adapter is created on the first response and only notified afterwards. It reads
		// listGoodsTotal directly, and that list object is cleared, never replaced.
		if (classifyAdapter == null) {
			classifyAdapter = new MyListViewAdapter();
			listview_classify.setAdapter(classifyAdapter);
		} else {
			classifyAdapter.notifyDataSetChanged();
		}
		// Set again on each response; position indexes listGoodsTotal, the same list the adapter
		// shows.
		listview_classify.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), GoodsInfoActivity.class);
				intent.putExtra("goodsid", listGoodsTotal.get(position).shopGoodId);
				startActivity(intent);	
			}
		});
		// Re-enables the list that the caller disabled before getdata.
		listview_classify.setEnabled(true);

	}
	/**
	 * Binds listGoodsTotal to rows of classify_one, reusing recycled rows through the ViewHolder
	 * kept in each row's tag.
	 */
	public class MyListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listGoodsTotal.size();
		}

		@Override
		public Object getItem(int position) {
			return listGoodsTotal.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not consulted; row clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			// A recycled row already carries its holder in its tag. A new row is inflated, its
			// views are looked up once, and it is then tagged.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();	
			} else {
				convertView = View.inflate(getApplicationContext(),
					    R.layout.classify_one, 
							    null);
				
				holder = new ViewHolder();

				holder.location=(TextView)convertView.findViewById(R.id.tv_location);
				holder.goodsname=(TextView)convertView.findViewById(R.id.tv_goodsname);
				holder.supeitime=(TextView)convertView.findViewById(R.id.tv_supeitime);
				holder.realprice=(TextView)convertView.findViewById(R.id.tv_realprice);
				holder.originalprice=(TextView)convertView.findViewById(R.id.tv_originalprice);
				holder.pic=(ImageView)convertView.findViewById(R.id.iv_pic);
				holder.naozhong=(ImageView)convertView.findViewById(R.id.iv_naozhong);
				holder.isquan=(ImageView)convertView.findViewById(R.id.iv_isquan);
				holder.iszheng=(ImageView)convertView.findViewById(R.id.iv_iszheng);
				holder.isyu=(ImageView)convertView.findViewById(R.id.iv_isyu);
				holder.isji=(ImageView)convertView.findViewById(R.id.iv_isji);
				holder.iskuai=(ImageView)convertView.findViewById(R.id.iv_iskuai);
				holder.isfu=(ImageView)convertView.findViewById(R.id.iv_isfu);
				holder.ispiao=(ImageView)convertView.findViewById(R.id.iv_ispiao);
				holder.isyi=(ImageView)convertView.findViewById(R.id.iv_isyi);
				holder.ispei=(ImageView)convertView.findViewById(R.id.iv_ispei);	
				convertView.setTag(holder);			
			}
			try {
				if (listGoodsTotal.size()>0) {	
					good = listGoodsTotal.get(position);
					// Each badge below is set to VISIBLE or GONE on every bind, because a recycled
					// row would otherwise keep the badges of the good it showed before.
					holder.pic.setScaleType(ScaleType.FIT_XY);
					holder.supeitime.setText(good.supeiTime);
					holder.goodsname.setText(good.shopGoodsName);
					holder.location.setText("[" + good.locationName + "]");
					holder.realprice.setText("￥" + good.realPrice);
					holder.originalprice.setText("￥" + good.originalPrice);
					// Picture paths are prefixed with a fixed host. An empty URI shows the
					// fallback image set in options.
					imageLoader.displayImage("http://www.mallhost.example"+good.picPath,holder.pic,options);
					// When isYudingsong is true, the iszheng, isji and iskuai badges are hidden
					// whatever their own flags say.
					if (good.isYudingsong) {
						holder.isyu.setVisibility(View.VISIBLE);
						holder.iszheng.setVisibility(View.GONE);
						holder.isji.setVisibility(View.GONE);
						holder.iskuai.setVisibility(View.GONE);
					} 
					else {
						holder.isyu.setVisibility(View.GONE);
						if (good.isZhengdiansong) {
							holder.iszheng.setVisibility(View.VISIBLE);
						} else {
							holder.iszheng.setVisibility(View.GONE);
						}
						
						if (good.isJiajisong) {
							holder.isji.setVisibility(View.VISIBLE);
						} else {
							holder.isji.setVisibility(View.GONE);
						}
						
						if (good.isKuaidi) {
							holder.iskuai.setVisibility(View.VISIBLE);
						} else {
							holder.iskuai.setVisibility(View.GONE);
						}
					}
									
					if (good.isQuanchengsong) {
						holder.isquan.setVisibility(View.VISIBLE);
					} else {
						holder.isquan.setVisibility(View.GONE);
					}
					
				
					if (good.isHuodaofukuan) {
						holder.isfu.setVisibility(View.VISIBLE);
					} else {
						holder.isfu.setVisibility(View.GONE);
					}
					
					if (good.isTigongfapiao) {
						holder.ispiao.setVisibility(View.VISIBLE);
					} else {
						holder.ispiao.setVisibility(View.GONE);
					}

					if (good.isYixiaoshisongda) {
						holder.isyi.setVisibility(View.VISIBLE);
					} else {
						holder.isyi.setVisibility(View.GONE);
					}

					if (good.isChaoshipeifu) {
						holder.ispei.setVisibility(View.VISIBLE);
					} else {
						holder.ispei.setVisibility(View.GONE);
					}
				}
				
				
			} catch (Exception e) {
				// A binding exception is only logged, and the row is returned however far it was
				// filled.
				e.printStackTrace();
			}
			return convertView;
		}
		
	}

	/**
	 * Looked up once per inflated row and kept in the row's tag, so rebinding skips findViewById.
	 */
	static class ViewHolder {
		ImageView pic;// 图片
		ImageView naozhong;// 闹钟
		ImageView isquan;//全城送
		ImageView iszheng;//整点送
		ImageView isyu;//预定送
		ImageView isji;//加急送
		ImageView iskuai;//快递
		ImageView isfu;//货到付款
		ImageView ispiao;//提供发票
		ImageView isyi;//1小时送达
		ImageView ispei;//超时赔付
		TextView goodsname;// 商品名字
		TextView supeitime;// 配送时间
		TextView location;//地点
		TextView realprice;// 实际价格
		TextView originalprice;// 市场价
	}
	//用于滚动时加载数据
	public class myOnScrollListener implements OnScrollListener{

		/**
		 * Loads the next page when scrolling stops with the last row visible and the last press
		 * lower on screen than the release, that is, an upward swipe. Example: down at y=800 and
		 * up at y=300 gives 500 > 0, so currentPage goes from 1 to 2 and getdata runs. A downward
		 * swipe at the end gives a negative value and loads nothing.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==(view.getCount()-1)){
				MyLog.i(TAG, "tempY_1 - tempY_2:"+(tempY_1 - tempY_2));
				if (tempY_1 - tempY_2 > 0) {
					currentPage = currentPage + 1;
					// The list stays disabled until setdata or a failure path re-enables it.
					listview_classify.setEnabled(false);
					getdata();
				}	
			}
		}

		/**
		 * Paging reacts only to scroll state changes, so this stays empty.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
	}



}
