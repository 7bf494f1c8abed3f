/*
 * Shows the signed-in user's favorite shops and favorite goods as two lists, with one list visible
 * at a time. The intent extra "store_type" picks the first list, and the two tab buttons switch
 * between them. Each list is loaded by a POST that sends the cookies held in MyCookieStore, and
 * Gson parses the JSON reply into StoreShops. Each row has a menu icon that opens a full-screen
 * popup, held in the shared field popupWindow_1. From that popup the user can remove the favorite,
 * which reloads the list, or open the shop or goods detail screen.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.StoreShops;
import com.galsavan.cc.domain.StoreShops.ShopDetail;
import com.galsavan.classify.ShopInfoActivity;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：收藏
 */
public class StoreActivity extends Activity {
	@ViewInject(R.id.me_store_back)
	private View me_store_back;
	@ViewInject(R.id.button_me_store_shops)
	private Button button_me_store_shops;
	@ViewInject(R.id.button_me_store_goods)
	private Button button_me_store_goods;
	@ViewInject(R.id.listview_me_store_shops)
	private ListView listview_me_store_shops;
	@ViewInject(R.id.listview_me_store_goods)
	private ListView listview_me_store_goods;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view) 
	private TextView tv_empty_view;
	private final String TAG = "store";
	private HttpUtils httpUtils;
	private Gson gson;
	/**
	 * Last parsed shop-list reply; its status and data decide how the shops list is refreshed.
	 */
	private StoreShops storeShops;
	/**
	 * Last parsed goods reply, which uses the same StoreShops type as the shops reply.
	 */
	private StoreShops storeGoods;
	/**
	 * Rows shown by the goods adapter; each successful goods load points this field at a new list.
	 */
	private List<ShopDetail> list;
	/**
	 * Rows shown by the shops adapter; the same list object is kept and is cleared and refilled on
	 * each load.
	 */
	private List<ShopDetail> shoplist;
	private myGoodsBaseAdapter adapter2;
	private myBaseAdapter adapter;
	BitmapUtils bitmapUtils ;
	/**
	 * One popup slot shared by both adapters; each handler sets it to null after dismissing it.
	 */
	PopupWindow popupWindow_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_store);
		ViewUtils.inject(this);
		shoplist = new ArrayList<ShopDetail>();
		gson = new Gson();
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		Intent intent = getIntent();
		// Only the values "shops" and "goods" start a load; any other value leaves both lists
		// empty.
		String store_type = intent.getStringExtra("store_type");
		if(store_type.equals("shops")){
			getShopsList();
		}
		if(store_type.equals("goods")){
			getGoodsList();			
		}
	}
	@OnClick({R.id.me_store_back,R.id.button_me_store_shops,R.id.button_me_store_goods})
	public void meStoreOnClick(View v){
		switch(v.getId()){
		case R.id.me_store_back:
			// Result code 101 is passed back to the calling activity.
			setResult(101);
			finish();
			break;
		case R.id.button_me_store_shops:
			ll_empty_view.setVisibility(View.GONE);
			button_me_store_shops.setBackgroundResource(R.drawable.me_select_left_pressed);
			button_me_store_shops.setTextColor(0xffbd2013);
			button_me_store_goods.setBackgroundResource(R.drawable.me_select_right_unpressed);
			button_me_store_goods.setTextColor(0xffffffff);
			listview_me_store_shops.setVisibility(View.VISIBLE);
			listview_me_store_goods.setVisibility(View.GONE);
			getShopsList();
			break;
		case R.id.button_me_store_goods:
			ll_empty_view.setVisibility(View.GONE);
			button_me_store_shops.setBackgroundResource(R.drawable.me_select_left_unpressed);
			button_me_store_shops.setTextColor(0xffffffff);
			button_me_store_goods.setBackgroundResource(R.drawable.me_select_right_pressed);	
			button_me_store_goods.setTextColor(0xffbd2013);	
			listview_me_store_shops.setVisibility(View.GONE);
			listview_me_store_goods.setVisibility(View.VISIBLE);
			getGoodsList();
			break;
		default:
			break;
		}
	}	
	//shop获得数据   
	public void getShopsList() {
		// 左 列表显示收藏的店铺
			listview_me_store_shops.setVisibility(View.VISIBLE);
			// Styles the tabs for the shops side, then asks the server for page 1 of the favorite
			// shops; the list is filled in the async callback.
			listview_me_store_goods.setVisibility(View.GONE);
			button_me_store_shops.setBackgroundResource(R.drawable.me_select_left_pressed);
			button_me_store_shops.setTextColor(0xffbd2013);
			button_me_store_goods.setBackgroundResource(R.drawable.me_select_right_unpressed);
			button_me_store_goods.setTextColor(0xffffffff);
			// The shared cookie store is attached so that the request carries the user's session.
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("currentPage", "1");
			String url = "https://app.store.example/user/favshop/list";
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					MyLog.i(TAG, "storeshop>>>>" + arg0.result);
					// If the reply does not parse, storeShops is null and the checks below are not
					// reached.
					storeShops = gson.fromJson(arg0.result, StoreShops.class);
					// A missing or empty data block shows the no-more-data message, but it does
					// not hide the list.
					if (storeShops.data == null || storeShops.data.linkedList.size() == 0) {
						ll_empty_view.setVisibility(View.VISIBLE);
						tv_empty_view.setText("暂无更多数据");
					}
					// Status 0 means success: the shared shoplist is refilled, so an adapter that
					// already exists only needs a change notification.
					if (storeShops.status == 0) {
						// The list is cleared first so that a reload, for example after a removal,
						// does not add duplicate rows.
						shoplist.clear();
						List<ShopDetail> list = storeShops.data.linkedList;
						if (list.size() == 0) {
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("暂无更多数据");
							
						}
						shoplist.addAll(list);
						MyLog.i(TAG, "shopnmae>>>>>>>>>>>" + list.size());
						// The adapter is created once, on the first successful load, and it reads
						// shoplist directly.
						if (adapter == null) {
							adapter = new myBaseAdapter();
							listview_me_store_shops.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// The click listener is set again on every load; it reads shoplist when
						// tapped, so it always sees the current rows.
						listview_me_store_shops.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
							Intent intent_shop = new Intent(getApplicationContext(), ShopInfoActivity.class);
							intent_shop.putExtra("shopId", shoplist.get(position).shopId);
								startActivity(intent_shop);
							}
						});
					}
					// Status 2 empties the list; if no adapter has been created yet, the exception
					// is caught and printed.
					if(storeShops.status == 2){
						try {
							//判断出没有数据，则清除adapter数据
							shoplist.clear();
							adapter.notifyDataSetChanged();							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					MyLog.i(TAG, "失败");
				}
			});
	}
		//goods获得数据
	public void getGoodsList(){
		// 右 列表显示收藏的商品
				listview_me_store_shops.setVisibility(View.GONE);
				// Mirror of getShopsList for goods: it styles the right tab, posts for page 1 and
				// fills the goods list in the callback.
				listview_me_store_goods.setVisibility(View.VISIBLE);
				button_me_store_shops.setBackgroundResource(R.drawable.me_select_left_unpressed);
				button_me_store_shops.setTextColor(0xffffffff);
				button_me_store_goods.setBackgroundResource(R.drawable.me_select_right_pressed);
				button_me_store_goods.setTextColor(0xffbd2013);
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("currentPage", "1");
				String url = "https://app.store.example/user/favgoods/list";
				httpUtils.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								MyLog.i(TAG, "storegoods>>>>我要的："+arg0.result);							
								storeGoods = gson.fromJson(arg0.result, StoreShops.class);
								if (storeGoods.data == null || storeGoods.data.linkedList.size() == 0) {
									ll_empty_view.setVisibility(View.VISIBLE);
									tv_empty_view.setText("暂无更多数据");
								}	
									if (storeGoods.status == 0) {
									// The field now points at the new reply list instead of being
									// refilled, and adapter2 reads it through this field.
									list = storeGoods.data.linkedList;
									// On later loads, notifying the existing adapter is enough,
									// because it reads the list field and not a saved copy.
									if (adapter2 == null) {
										adapter2 = new myGoodsBaseAdapter();
										listview_me_store_goods.setAdapter(adapter2);
									} else {
										adapter2.notifyDataSetChanged();
									}
									listview_me_store_goods.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											Intent intent = new Intent(getApplicationContext(),GoodsInfoActivity.class);
											// The goods screen is opened with this row's
											// shopGoodId as "goodsid".
											intent.putExtra("goodsid", list.get(position).shopGoodId);
											startActivity(intent);
										}
									});
								}
									// Status 2 clears the current goods list; any exception, such
									// as when no list or adapter exists yet, is caught and
									// printed.
									if(storeGoods.status == 2){
										try {
											list.clear();
											adapter2.notifyDataSetChanged();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								@Override
								public void onFailure(HttpException arg0,String arg1) {
									MyLog.i(TAG, "失败");
								}
							});
	}	
	//Shops适配器
	public class myBaseAdapter extends BaseAdapter{
		/**
		 * Row count follows shoplist, so clearing it and notifying the adapter empties the list.
		 */
		@Override
		public int getCount() {
			return shoplist.size();
		}
		@Override
		public Object getItem(int position) {
			return shoplist.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, and each row carries its own menu listener bound to
			// its position.
			View view = View.inflate(getApplicationContext(),R.layout.me_store_shops_item, null);
			TextView tv_shop_name = (TextView)view.findViewById(R.id.tv_shop_name);
			ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu) ;
			tv_shop_name.setText(shoplist.get(position).shopName);
			
			iv_menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					View popwindowView_1 = getLayoutInflater().inflate(R.layout.me_store_item_pop, null, false);
					// The popup fills the screen and is focusable; it is stored in the shared
					// field so that its buttons and touch handler can dismiss it.
					popupWindow_1 = new PopupWindow(popwindowView_1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow_1.showAsDropDown(v);
					View overview = popwindowView_1.findViewById(R.id.bt_cancelstore);
					
					overview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The popup is dismissed and cleared before the request, so a later
							// touch does not dismiss it a second time.
							popupWindow_1.dismiss();
							popupWindow_1 = null;
							RequestParams params = new RequestParams();
							// The server removes the favorite by its favId, not by its shopId.
							params.addQueryStringParameter("favId", ""+shoplist.get(position).favId);
							httpUtils.configCookieStore(MyCookieStore.cookieStore);
							httpUtils.send(HttpMethod.POST,"https://app.store.example/delfavshop", params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									MyLog.i(TAG, "返回为>>>>>"+arg0.result);
									ToastUtils.showToast(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT);
									// After a successful removal, the list is reloaded from the
									// server instead of having the row removed locally.
									getShopsList();
								}
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
										MyLog.i(TAG, "操作失败");
								}
							});
						}
					});
					View enter = popwindowView_1.findViewById(R.id.bt_enter);
					enter.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent_shop = new Intent(getApplicationContext(), ShopInfoActivity.class);
							intent_shop.putExtra("shopId",shoplist.get(position).shopId);
							startActivity(intent_shop);
							popupWindow_1.dismiss();
							popupWindow_1 = null;
						}
					});
					// Any touch on the popup's root view closes it; the null and showing check
					// keeps it from being dismissed twice.
					popwindowView_1.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(popupWindow_1 != null && popupWindow_1.isShowing()){
							popupWindow_1.dismiss();
							popupWindow_1 = null;
							}
							// Returning false leaves the touch unconsumed, so it still reaches the
							// popup's buttons.
							return false;
						}
					});
				}
			});
			return view;
		}
	}
	//goods适配器
	public class myGoodsBaseAdapter extends BaseAdapter{
		/**
		 * Reads the list field when called, so it follows whichever reply list was loaded last.
		 */
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(),R.layout.me_store_goods_item, null);
			ImageView imageView_store_goods_item = (ImageView) view.findViewById(R.id.imageView_store_goods_item);
			TextView textView_store_goods_item_1 = (TextView) view.findViewById(R.id.textView_store_goods_item_1);
			TextView textView_store_goods_item_2 = (TextView) view.findViewById(R.id.textView_store_goods_item_2);
			TextView textView_store_goods_item_3 = (TextView) view.findViewById(R.id.textView_store_goods_item_3);
			TextView textView_store_goods_item_4 = (TextView) view.findViewById(R.id.textView_store_goods_item_4);
			// Shows the goods name, the shop name in parentheses, the shop address and the real
			// price followed by the price unit.
			textView_store_goods_item_1.setText(list.get(position).shopGoodsName);
			textView_store_goods_item_2.setText("("+list.get(position).shopName+")");
			textView_store_goods_item_3.setText(list.get(position).shopAddr);
			textView_store_goods_item_4.setText(list.get(position).realPrice+"元");
			ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
			imageView_store_goods_item.setScaleType(ScaleType.FIT_XY);
			// The image path from the reply is added to a fixed host prefix, and BitmapUtils loads
			// it into the row asynchronously.
			bitmapUtils.display(imageView_store_goods_item,"http://www.store.example"+list.get(position).picPath);
			iv_menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View popwindowView_1 = getLayoutInflater().inflate(R.layout.me_store_item_pop_goods, null, false);
					popupWindow_1 = new PopupWindow(popwindowView_1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow_1.showAsDropDown(v);
					View overview = popwindowView_1.findViewById(R.id.bt_cancelstore);
					overview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow_1.dismiss();
							popupWindow_1 = null;	
							// This request uses a new HttpUtils, and it is given the shared cookie
							// store on the next lines.
							HttpUtils httpUtils = new HttpUtils();
							RequestParams params = new RequestParams();
							// The id is sent as shopGoodId*3+18888; for example, shopGoodId 5 is
							// sent as 15+18888 = 18903.
							params.addQueryStringParameter("shopGoodId", ""+((list.get(position).shopGoodId)*3+18888));
							httpUtils.configCookieStore(MyCookieStore.cookieStore);
							httpUtils.send(HttpMethod.POST, "https://app.store.example/delfavgoods", params,new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> arg0) {
											MyLog.i(TAG, "返回为>>>>>" + arg0.result);
											ToastUtils.showToast(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT);
											// After a successful removal, the goods list is
											// fetched again and adapter2 is notified.
											getGoodsList();
										}
										@Override
										public void onFailure(HttpException arg0,String arg1) {
											
											MyLog.i(TAG, "操作失败");
										}
									});
						}
					});
					View buynow = popwindowView_1.findViewById(R.id.bt_buynow);
					buynow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StoreActivity.this,GoodsInfoActivity.class);
							// Both the buy button and a row tap open the goods screen with the
							// same "goodsid" extra.
							intent.putExtra("goodsid", list.get(position).shopGoodId);
							startActivity(intent);
							popupWindow_1.dismiss();
							popupWindow_1 = null;
						}
					});
					View entershop = popwindowView_1.findViewById(R.id.bt_entershop);
					entershop.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_shop = new Intent(getApplicationContext(), ShopInfoActivity.class);
							intent_shop.putExtra("shopId",list.get(position).shopId);
							startActivity(intent_shop);
							popupWindow_1.dismiss();
							popupWindow_1 = null;					}
					});
					// Same close-on-touch rule as the shop popup, and it also lets the touch pass
					// on to the buttons.
					popwindowView_1.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(popupWindow_1 != null && popupWindow_1.isShowing()){
							popupWindow_1.dismiss();
							popupWindow_1 = null;
							}
							return false;
						}
					});
				}
			});
			return view;
		}
	}
}
