/*
 * Shows a paged list of shops that match a search keyword from the starting intent, with four
 * drop-down filters for category, area, time slot and delivery option. Every load goes through
 * loadData, which posts the page number, the keyword and whichever filters are set, then appends
 * the returned shops to listShops, the list the inner adapter reads. A separate conditions request
 * fills the category and area choices, and only then attaches click handlers to the four filter
 * tabs. Choosing a filter resets paging to page 1, empties listShops and reloads. An upward swipe
 * that ends idle on the last row fetches the next page.
 */
package com.galsavan.home;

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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.GoodsInfoConditions;
import com.galsavan.cc.domain.MyListShops;
import com.galsavan.classify.ShopInfoActivity;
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
 * Listens to scroll state for paging, to clicks for the back, cart and filter tabs, and to raw
 * touches on the shop list to tell swipe direction.
 */
public class ListShops extends Activity implements OnScrollListener,OnClickListener,OnTouchListener{

	protected static final String TAG ="ListShops";
	
	/**
	 * Loading overlay. It is shown when a filter is picked and hidden when any loadData response
	 * arrives.
	 */
	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;
	private ListView listview_select;
	private ArrayList<String> timeArrayList;
	private ArrayList<String> conditionArrayList;
	
	@ViewInject(R.id.rl_nearby_classify)
	private View rl_nearby_classify;
	@ViewInject(R.id.layout_classify_2)
	private View layout_classify_2;
	@ViewInject(R.id.layout_classify_3)
	private View layout_classify_3;
	@ViewInject(R.id.layout_classify_4)
	private View layout_classify_4;
	@ViewInject(R.id.iv_back)
	private View iv_back;
	@ViewInject(R.id.iv_cart)
	private View iv_cart;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	private View view_line;
	/**
	 * One marker per filter tab. Only the marker of the open popup is visible, and all four are
	 * hidden again whenever a popup closes or a choice is made.
	 */
	private View imageView_redup1,imageView_redup2,imageView_redup3,imageView_redup4;
	@ViewInject(R.id.lv_list_shops)
	private MyListView lv_list_shops;
	
	/**
	 * Last parsed shop-list response. onScrollStateChanged only asks for another page when its
	 * status is 0, so a -1 or 1 status stops paging until a filter change reloads page 1.
	 */
	private MyListShops supeiIndexShops; 
	
	private  Intent intent;
	
	private ArrayList<String> class0;
	private ArrayList<String> class1;
	private ArrayList<String> class2;
	/**
	 * Level-1 category name kept from the first list's tap, because the second list's handler
	 * needs it as the key into shopGoodsCategoryMap2.
	 */
	private String class0String;
	/**
	 * Null means loadData leaves this filter out of the request. The same holds for address below.
	 */
	private String shopGoodsCatName;
	private String address;
	private GoodsInfoConditions goodsInfoConditions;
	private ArrayList<String> address0;
	private ArrayList<String> address1;
	private List<String> list0; 
	private ListView listview_a,listview_b,listview_c;
	private ListView listview_address0,listview_address1;
	private View popwindowView_1,popwindowView_2;
	private PopupWindow popupWindow_1;
	private PopupWindow popupWindow_2;
	private PopupWindow popupWindow_3;
	private PopupWindow popupWindow_4;
	private ListView listview_time;
	/**
	 * Starts at 1 and grows by one per extra page. Any filter change sets it back to 1 and clears
	 * listShops before reloading.
	 */
	private int currentPage;
	private Gson gson;
	/**
	 * Both maps come from the conditions response. Map1 is keyed by level-1 name and holds arrays
	 * of level-2 names. Map2 is keyed by level-1 name and holds objects keyed by level-2 name,
	 * whose values are arrays of level-3 names.
	 */
	private JSONObject shopGoodsCategoryMap1;
	private JSONObject shopGoodsCategoryMap2;
	public MyListShops.Shop shop;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<MyListShops.Shop> listShops;
	private String url;
	/**
	 * -1 means not sent. time holds the index of the picked time slot in timeArrayList, and
	 * personal holds the code chosen in the delivery popup.
	 */
	private int time;
	private int personal;
	private String keywordString;
	/**
	 * Whole conditions response. The area tab reads distList and addressMap from it again each
	 * time it opens.
	 */
	private JSONObject jsonObject;
	/**
	 * Created on the first successful load and reused afterwards.
	 */
	private MyListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_shops);
		ViewUtils.inject(this);

		imageLoader = ImageLoader.getInstance(); 
		ImageLoaderConfiguration ilc = ImageLoaderConfiguration.createDefault(this);
		// Rows with an empty icon URI show the launcher icon. Images are cached in memory and on
		// disk so that recycled rows reload quickly.
		options = new DisplayImageOptions.Builder()
		                    .showImageForEmptyUri(R.drawable.ic_launcher)  //空图       
		                    .cacheInMemory(true)
		                    .cacheOnDisk(true)
		                    .resetViewBeforeLoading(false)  //重置view
				            .build();
		imageLoader.init(ilc);
		
		intent = getIntent();
		keywordString = intent.getStringExtra("keyword");
		
		currentPage = 1;
		tv_title.setText(keywordString);
		gson = new Gson();
		initView();
		// Starting both at -1 keeps them out of the first request, so the first page is filtered
		// by keyword only.
		time = -1;
		personal = -1;
		
		listShops = new ArrayList<MyListShops.Shop>();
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
		conditionArrayList.add("整点送");
		conditionArrayList.add("预定送");
		conditionArrayList.add("加急送");
		conditionArrayList.add("快递");
		// Runs alongside the first loadData. The four filter tabs have no click handler until this
		// request succeeds.
		getConditions();

		url = "https://app.storefront.example/supei/list/shops";
		loadData();

		lv_list_shops.setOnScrollListener(this);
		iv_back.setOnClickListener(this);
		iv_cart.setOnClickListener(this);
		// Records down and up positions so onScrollStateChanged can tell an upward swipe from a
		// downward one.
		lv_list_shops.setOnTouchListener(this);
	}

	/**
	 * Inflates the category and area popup layouts once. Every later opening of those two popups
	 * reuses these views and list views, while the time and delivery popups inflate a fresh layout
	 * each time.
	 */
	private void initView() {
		view_line = findViewById(R.id.view_line);
		imageView_redup1 = findViewById(R.id.imageView_redup1);
		imageView_redup2 = findViewById(R.id.imageView_redup2);
		imageView_redup3 = findViewById(R.id.imageView_redup3);
		imageView_redup4 = findViewById(R.id.imageView_redup4);
		popwindowView_1 = getLayoutInflater().inflate(R.layout.classify_menu_class, null, false);
		popwindowView_2 = getLayoutInflater().inflate(R.layout.classify_menu_address, null, false);
		listview_c = (ListView) popwindowView_1.findViewById(R.id.listview_c);
		listview_a = (ListView) popwindowView_1.findViewById(R.id.listview_a);
		listview_b = (ListView) popwindowView_1.findViewById(R.id.listview_b);
		listview_address0 = (ListView) popwindowView_2.findViewById(R.id.listview_address0);
		listview_address1 = (ListView) popwindowView_2.findViewById(R.id.listview_address1);
	}

	/**
	 * Posts one page request built from currentPage and the current filter fields. The result is
	 * appended to listShops, never substituted for it, so callers that change a filter must set
	 * currentPage to 1 and clear listShops first or the old shops stay on top. Callers disable
	 * lv_list_shops before calling, and both callbacks enable it again.
	 */
	private void loadData() {
		System.gc();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", currentPage+"");
		params.addBodyParameter("keyword", keywordString);
		if (shopGoodsCatName != null) {
			params.addBodyParameter("shopGoodsCatName", shopGoodsCatName);
		}
		if (address != null) {
			params.addBodyParameter("address", address);
		}
		// The -1 sentinel decides whether a filter is sent. For example, time 0 sends "0", while
		// time -1 sends nothing.
		if (time != -1) {
			params.addBodyParameter("time", time+"");
		}
		if (personal != -1) {
			params.addBodyParameter("personal", personal+"");
		}

		HttpUtils http = new HttpUtils(); 
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				lv_list_shops.setEnabled(true);
				rl_loading.setVisibility(View.GONE);
				// The failure text appears only for page 1.
				if (currentPage == 1) {
					ll_empty_view.setVisibility(View.VISIBLE);
					tv_empty_view.setText("没有找到符合条件的店铺");
				} else {
					currentPage -= 1;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				rl_loading.setVisibility(View.GONE);
				try { 
					String result = arg0.result; 
					supeiIndexShops = gson.fromJson(result, MyListShops.class);
					lv_list_shops.setVisibility(View.VISIBLE);
					// Status 0 appends the page. Status -1 or 1 shows the "no matching shops" text
					// only when nothing is listed yet, so a failed later page keeps the shops
					// already shown. A status-0 page that leaves listShops empty does not change
					// the empty view.
					if (supeiIndexShops.status == 0) {
						listShops.addAll(supeiIndexShops.data.shopsList); 
						if (listShops.size() != 0) {
							ll_empty_view.setVisibility(View.GONE);
						}
					} else if (supeiIndexShops.status == -1) {
						if (listShops.size() == 0) {
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("没有找到符合条件的店铺");
						}
					} else if (supeiIndexShops.status == 1) {
						if (listShops.size() == 0) {
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("没有找到符合条件的店铺");
						}
					}
					
					// The adapter reads listShops directly, so after the first creation a notify
					// is enough to show appended rows.
					if (adapter == null) {
						adapter = new MyListViewAdapter();
						lv_list_shops.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					
					// Set again on every success. The position indexes listShops directly because
					// the adapter has no header rows.
					lv_list_shops.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								MyListShops.Shop shop = listShops.get(position);
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), ShopInfoActivity.class);
								intent.putExtra("shopId", shop.shopId);
								startActivity(intent);
						}
					});
					lv_list_shops.setEnabled(true); 
				} catch (Exception e) {
					lv_list_shops.setEnabled(true);
					if (listShops.size() == 0) {
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("没有找到符合条件的店铺");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clears the background of every row view currently attached to the list, then marks the
	 * tapped row white as the current choice in that level.
	 */
	public void setback(AdapterView<?> parent, View view, int position){
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setBackgroundColor(0);
		}
		view.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Fetches the filter choices with a GET. Gson gives the level-1 category list, while the
	 * nested category maps are read with org.json as JSONObjects keyed by name. Both are needed
	 * before the category popup can cascade.
	 */
	public void getConditions(){
		String conditionsUrl = "https://app.storefront.example/supei/list/conditions";
		HttpUtils httpUtils =new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, 
				conditionsUrl, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "获取conditions失败");	
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result =arg0.result;
						goodsInfoConditions = gson.fromJson(result, GoodsInfoConditions.class);
						// Handlers are attached even when status is not 0. In that case list0
						// stays null, so the category popup offers only "不限".
						rl_nearby_classify.setOnClickListener(ListShops.this);
						layout_classify_2.setOnClickListener(ListShops.this);
						layout_classify_3.setOnClickListener(ListShops.this);
						layout_classify_4.setOnClickListener(ListShops.this);
						if (goodsInfoConditions.status == 0) {
							 list0 = goodsInfoConditions.data.shopGoodsCategoryList0; //一级列表
							try {
								jsonObject = new JSONObject(result);
								/*二级列表*/
								shopGoodsCategoryMap1 = (JSONObject) ((JSONObject)jsonObject.get("data")).get("shopGoodsCategoryMap1"); 
								/*三级列表*/
								shopGoodsCategoryMap2 = (JSONObject) ((JSONObject)jsonObject.get("data")).get("shopGoodsCategoryMap2");
							} catch (JSONException e) {
								e.printStackTrace(); 
							}
						}
					}
				});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				break;  //拖拽listview滑动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
				break;  //惯性滑动，出发的是恢复动画状态(不能判断)
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && supeiIndexShops != null && supeiIndexShops.status == 0) {
					MyLog.i(TAG, "tempY_1 - tempY_2:" + (tempY_1 - tempY_2));
						if (tempY_1 - tempY_2 > 0){
							currentPage += 1;
							lv_list_shops.setEnabled(false);
							loadData();
						}
					}
				break;
			}
		}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_cart:
			// Opens the main screen with extras naming this screen as the source, then closes this
			// one.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("from_ListShops", true);
			intent.putExtra("activity", "ListShops");
			startActivity(intent);
			finish();
			break;
		case R.id.rl_nearby_classify:
			view_line.setBackgroundColor(0xFFBD2013);
			imageView_redup1.setVisibility(View.VISIBLE);
			imageView_redup2.setVisibility(View.INVISIBLE);
			imageView_redup3.setVisibility(View.INVISIBLE);
			imageView_redup4.setVisibility(View.INVISIBLE);
			// A new focusable PopupWindow is created on each click around the reused
			// popwindowView_1.
			popupWindow_1 = new PopupWindow(popwindowView_1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow_1.showAsDropDown(v);
			// "不限" sits at index 0, so every category is shifted by one. For example, with list0
			// [A, B], class0 is [不限, A, B], and tapping position 2 looks up list0.get(1), which is
			// B.
			class0 = new ArrayList<String>();
			class0.add(0, "不限");
			for (int i = 1; list0 != null && i < list0.size() + 1; i++) {
				class0.add(i, list0.get(i - 1));
			}
			listview_a.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_1, class0)); 
			listview_a.setOnItemClickListener(new OnItemClickListener() {
				@Override  
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
					setback(parent, view,position);
					listview_c.setVisibility(View.INVISIBLE);
					class1 = new ArrayList<String>(); 
					// "不限" at level 1 drops the category filter and reloads page 1 without opening
					// the deeper levels.
					if (class0.get(position).equals("不限")) {
						shopGoodsCatName = null;
						listShops.removeAll(listShops);
						currentPage = 1;
						lv_list_shops.setEnabled(false);
						loadData();
						popupWindow_1.dismiss();
						view_line.setBackgroundColor(0xFFAAAAAA);
						imageView_redup1.setVisibility(View.INVISIBLE);
						imageView_redup2.setVisibility(View.INVISIBLE);
						imageView_redup3.setVisibility(View.INVISIBLE);
						imageView_redup4.setVisibility(View.INVISIBLE);
					} else {
						if (position != 0) {
							try {
								// class0String is stored here so the level-2 handler can key into
								// shopGoodsCategoryMap2. A missing key is caught, which leaves
								// level 2 empty.
								class0String = list0.get(position - 1);
								JSONArray gerenlist = (JSONArray) shopGoodsCategoryMap1.get(list0.get(position - 1));
								for (int i = 0; i < gerenlist.length(); i++) {
									String str = (String) gerenlist.get(i);
									class1.add(str);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listview_b.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.listview_1, class1));
						listview_b.setVisibility(View.VISIBLE);
						listview_b.setOnItemClickListener(new OnItemClickListener() {
							@Override  
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								setback(parent, view,position);
								class2 = new ArrayList<String>();
								// A "不限" level-2 entry offers a single "不限" at level 3, which
								// clears the category filter when tapped.
								if (class1.get(position).equals("不限")) {
									class2.add("不限");
								}
								if (!class1.get(position).equals("不限")) {
									try {
										MyLog.i(TAG, ">>>>");
										// Looks up level 3 under the level-1 name and then the
										// level-2 name. Any failure is swallowed, leaving level 3
										// empty.
										JSONObject jsonObject_1 = (JSONObject) shopGoodsCategoryMap2.get(class0String);
										JSONArray gerenlist = (JSONArray) jsonObject_1.get(class1.get(position));
										for (int i = 0; i < gerenlist.length(); i++) {
											String str = (String) gerenlist.get(i);
											class2.add(str);
										}
									} catch (Exception e) {}
								}
								listview_c.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.listview_1, class2));
								listview_c.setVisibility(View.VISIBLE);
								listview_c.setOnItemClickListener(new OnItemClickListener() {
									@Override  
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										setback(parent, view,position);
										rl_loading.setVisibility(View.VISIBLE);
										// Only the level-3 name is sent as shopGoodsCatName. Both
										// branches reset to page 1 and clear the list before
										// reloading.
										if (!class2.get(position).equals("不限")) {
											shopGoodsCatName = class2.get(position);
											listShops.removeAll(listShops);
											currentPage = 1;
											lv_list_shops.setEnabled(false);
											loadData();
										} else if (class2.get(position).equals("不限")) {
											shopGoodsCatName = null;
											listShops.removeAll(listShops);
											currentPage = 1;
											lv_list_shops.setEnabled(false);
											loadData();
										}
										// Hides levels 2 and 3 so the reused popup view opens next
										// time showing only the first list.
										listview_b.setVisibility(View.INVISIBLE);
										listview_c.setVisibility(View.INVISIBLE);
										popupWindow_1.dismiss();
										view_line.setBackgroundColor(0xFFAAAAAA);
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
			// Touches that reach the popup's root view close it and reset the tab markers. The
			// field is nulled so a second touch does nothing. Returning false leaves the event to
			// the view.
			popwindowView_1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow_1 != null && popupWindow_1.isShowing()) {
						popupWindow_1.dismiss();
						popupWindow_1 = null;
						view_line.setBackgroundColor(0xFFAAAAAA);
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
			view_line.setBackgroundColor(0xFFBD2013);
			imageView_redup1.setVisibility(View.INVISIBLE);
			imageView_redup2.setVisibility(View.VISIBLE);
			imageView_redup3.setVisibility(View.INVISIBLE);
			imageView_redup4.setVisibility(View.INVISIBLE);
			popupWindow_2 = new PopupWindow(popwindowView_2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow_2.showAsDropDown(v);
			address0 = new ArrayList<String>();
			try {
				// Districts come from data.distList of the stored conditions response. A failure
				// is printed and leaves the first list empty.
				JSONArray addArray = (JSONArray) ((JSONObject)jsonObject.get("data")).get("distList");
				for (int i = 0; i < addArray.length(); i++) {
					address0.add((String)addArray.get(i));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			listview_address0.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_1, address0));
			listview_address0.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					setback(parent, view,position);
					address1 = new ArrayList<String>();
					try {
						// The sub-areas of the tapped district come from data.addressMap, keyed by
						// district name. Only a sub-area pick sets address and reloads, so a
						// district on its own is never sent.
						JSONObject addressMap = (JSONObject) ((JSONObject)jsonObject.get("data")).get("addressMap");
						JSONArray jsonArray = (JSONArray) addressMap.get(address0.get(position));
						for (int i = 0; i < jsonArray.length(); i++) {
							address1.add((String) jsonArray.get(i));
						}
						listview_address1.setVisibility(View.VISIBLE);
						listview_address1.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.listview_1, address1));
						listview_address1.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								setback(parent, view,position);
								rl_loading.setVisibility(View.VISIBLE);
								address = address1.get(position);
								popupWindow_2.dismiss();
								listview_address1.setVisibility(View.INVISIBLE);
								view_line.setBackgroundColor(0xFFAAAAAA);
								imageView_redup1.setVisibility(View.INVISIBLE);
								imageView_redup2.setVisibility(View.INVISIBLE);
								imageView_redup3.setVisibility(View.INVISIBLE);
								imageView_redup4.setVisibility(View.INVISIBLE);
								listShops.removeAll(listShops);
								lv_list_shops.setEnabled(false);
								currentPage = 1;
								loadData();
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
						view_line.setBackgroundColor(0xFFAAAAAA);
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
			view_line.setBackgroundColor(0xFFBD2013);
			imageView_redup1.setVisibility(View.INVISIBLE);
			imageView_redup2.setVisibility(View.INVISIBLE);
			imageView_redup3.setVisibility(View.VISIBLE);
			imageView_redup4.setVisibility(View.INVISIBLE);
			// A fresh layout is inflated on every open, unlike the category and area popups.
			final View popwindowView_3 = getLayoutInflater().inflate(R.layout.classify_menu_time,null, false);
			popupWindow_3 = new PopupWindow(popwindowView_3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow_3.showAsDropDown(v);
			listview_time = (ListView) popwindowView_3.findViewById(R.id.listview_time);
			listview_time.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_1, timeArrayList));
			listview_time.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					rl_loading.setVisibility(View.VISIBLE);
					// The index is sent as is. For example, the first entry, "24小时", sends time
					// "0", and the last entry sends "6".
					time = position;
					popupWindow_3.dismiss();
					popupWindow_3 = null;
					view_line.setBackgroundColor(0xFFAAAAAA);
					imageView_redup1.setVisibility(View.INVISIBLE);
					imageView_redup2.setVisibility(View.INVISIBLE);
					imageView_redup3.setVisibility(View.INVISIBLE);
					imageView_redup4.setVisibility(View.INVISIBLE);
					listShops.removeAll(listShops);
					lv_list_shops.setEnabled(false);
					currentPage = 1;
					loadData();
				}
			});
			popwindowView_3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow_3 != null && popupWindow_3.isShowing()) {
						popupWindow_3.dismiss();
						popupWindow_3 = null;
						view_line.setBackgroundColor(0xFFAAAAAA);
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
			view_line.setBackgroundColor(0xFFBD2013);
			imageView_redup1.setVisibility(View.INVISIBLE);
			imageView_redup2.setVisibility(View.INVISIBLE);
			imageView_redup3.setVisibility(View.INVISIBLE);
			imageView_redup4.setVisibility(View.VISIBLE);
			final View popwindowView_4 = getLayoutInflater().inflate(R.layout.classify_menu_select, null, false);
			popupWindow_4 = new PopupWindow(popwindowView_4, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow_4.showAsDropDown(v);
			listview_select = (ListView) popwindowView_4.findViewById(R.id.listview_select);
			listview_select.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_1, conditionArrayList));
			listview_select.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					popupWindow_4.dismiss();
					popupWindow_4 = null;
					view_line.setBackgroundColor(0xFFAAAAAA);
					imageView_redup1.setVisibility(View.INVISIBLE);
					imageView_redup2.setVisibility(View.INVISIBLE);
					imageView_redup3.setVisibility(View.INVISIBLE);
					imageView_redup4.setVisibility(View.INVISIBLE);
					// Positions 2 and 3 only show a toast. The popup closes without a reload, and
					// personal keeps its earlier value.
					if (position == 2 || position == 3) {
						ToastUtils.showToast(ListShops.this,"您附近暂无商品支持此配送方式",Toast.LENGTH_SHORT);
					} else {
						rl_loading.setVisibility(View.VISIBLE);
						// The position is mapped to the code that is sent: 0 stays 0, 1 becomes 3,
						// and 4 becomes 6.
						personal = position;
						if (position == 1) {
							personal = 3;
						} else if (position == 2) {
							personal = 4;
						} else if (position == 3) {
							personal = 5;
						} else if (position == 4) {
							personal = 6; 
						}
						listShops.removeAll(listShops);
						lv_list_shops.setEnabled(false);
						currentPage = 1;
						loadData();
					}
				}
			});
			popwindowView_4.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow_4 != null && popupWindow_4.isShowing()) {
						popupWindow_4.dismiss();
						popupWindow_4 = null;
						view_line.setBackgroundColor(0xFFAAAAAA);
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
	
	/**
	 * Coordinates of the last down and up events on the shop list. tempY_1 minus tempY_2 above 0
	 * means the finger moved up.
	 */
	private float tempY_1,tempY_2,tempX_1,tempX_2;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tempX_1 = x;
			tempY_1 = y;
			break;
		case MotionEvent.ACTION_UP:
			tempX_2 = x;
			tempY_2 = y;
			break;
		}
		return false;
	}
	
	/**
	 * Reads listShops live, so any change to that list must be followed by notifyDataSetChanged
	 * before the list is drawn.
	 */
	public class MyListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listShops.size();
		}

		@Override
		public Object getItem(int position) {
			return listShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The shared holder field is reset and then filled either from the recycled view's tag
			// or from a newly inflated row.
			holder = null;
			View view ;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(), R.layout.listshops_search_item, null);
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
			try {
				shop = listShops.get(position);
				// Every text field is set in both branches so a recycled row never keeps text from
				// the shop it showed before.
				if (!TextUtils.isEmpty(shop.locationName)) {
					holder.location.setText("["+shop.locationName+"]");
				} else {
					holder.location.setText("");
				}
				holder.shopname.setText("店铺名："+shop.shopName);
				if (!TextUtils.isEmpty(shop.shopAddr)) {
					holder.shopaddr.setText("地址："+shop.shopAddr);
				} else {
					holder.shopaddr.setText("");
				}
				if (!TextUtils.isEmpty(shop.shopBrief)) {
					holder.shopbrief.setText("简介："+shop.shopBrief); 
				} else {
					holder.shopbrief.setText("");
				}
				holder.icon.setScaleType(ScaleType.FIT_XY);
				// The icon URL is a fixed host prefix followed by the shop's relative icon path.
				imageLoader.displayImage("http://www.storefront.example"+shop.shopIcon, holder.icon, options);
				// Each delivery and service badge is set to VISIBLE or GONE for every row, because
				// a recycled row would otherwise keep the badges of its previous shop.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Written by each getView call, so it refers to the most recently bound row.
	 */
	public ViewHolder holder;
	/**
	 * Caches a row's child views as that row's tag, so recycled rows skip findViewById.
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
}
