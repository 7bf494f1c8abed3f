/*
 * Step one of a recharge: posts to the recharge endpoint, parses the reply into fixed amounts
 * (each with a gift-money option and an optional goods list) and the user's addresses, and fills
 * the price grid, the gift grid and the address list from them. The user's picks are held in
 * public fields that the three item listeners and processData keep in step. Gift-grid position 0
 * means "gift money", and position n greater than 0 means goods entry n-1. The address list is
 * shown only when a goods gift is picked. Returning from the add-address screen with result 400
 * reloads everything while keeping the current selections.
 */
package com.galsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.CashRecharge;
import com.galsavan.cc.domain.GoodsInfo;
import com.galsavan.cc.domain.LJGMInfo;
import com.galsavan.home.MyGridView;
import com.galsavan.me.AddAddressActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.List;

/**
 * 账户充值
 * 
 */
public class ChongzhiFragment_step1 extends BaseFragment implements View.OnClickListener {

	private final String TAG = "ChongzhiActivity";

	@ViewInject(R.id.ll_guding) private LinearLayout ll_guding;
	@ViewInject(R.id.et_chongzhi_money) public EditText et_chongzhi_money;
	@ViewInject(R.id.mgv_guding_price) private MyGridView mgv_guding_price;
	@ViewInject(R.id.mgv_guding_zengping) private MyGridView mgv_guding_zengping;
	@ViewInject(R.id.lv_address_list) private CartListView lv_address_list;
	@ViewInject(R.id.tv_add_address) private TextView tv_add_address;
	
	/**
	 * These two TextViews act as a pair of toggles through their selected state, which onClick
	 * switches.
	 */
	@ViewInject(R.id.cb_guding) private TextView cb_guding;
	@ViewInject(R.id.cb_zidingyi) private TextView cb_zidingyi;

	private HttpUtils httpUtils;
	private Gson gson;
	private BitmapUtils bitmapUtils;

	// 充值信息
	public List<CashRecharge.GiftInfo> giftList;		// 固定金额列表
	private List<GoodsInfo.Details> afShopGoodSet;		// 商品列表
	
	public List<LJGMInfo.UserAddr> addressList;			// 收货地址列表
	
	
	private MyGridAdapter adapter_money;
	private MyGiftAdapter adpter_gift;
	private MyListAdapter adapter_addr;

	/**
	 * -1 means no address picked; otherwise a position in addressList.
	 */
	public int select_addr;					// 选择的收货地址
	public int select_money;				// 选择的充值金额
	/**
	 * -1 means no gift, 0 means gift money, and n greater than 0 means afShopGoodSet entry n-1;
	 * picPath mirrors this as "-1", "0" or the goods picture path.
	 */
	public int select_gift;					// 选择的礼品图片
	public double rechargePrice; 			// 所选择充值金额的实际价格
	public String picPath;					// 所选择充值商品的图片路径
	public String shopGoodsName;			// 所选择充值商品的名字
	/**
	 * 0 means a fixed amount from the grid and 1 means a custom amount typed into
	 * et_chongzhi_money.
	 */
	public int chongzhi_way;				// 充值方式
	/**
	 * Raw JSON of the last successful recharge-list response.
	 */
	public String result;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chongzhi1, null);
		// Injection fills the @ViewInject fields from v, so it must run before initView touches
		// any of them.
		ViewUtils.inject(this, v);
		httpUtils = new HttpUtils();
		// The shared cookie store lets the request carry the same session as the app's other
		// requests.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		gson = new Gson();
		bitmapUtils = new BitmapUtils(ctx);
		// The defaults preselect the first amount and the fixed way, with no gift and no address.
		select_addr = -1;
		select_gift = -1;
		select_money = 0;
		chongzhi_way = 0;
		initView();
		return v;
	}
	
	private void initView() {
		cb_guding.setSelected(true);
		cb_guding.setOnClickListener(this);
		cb_zidingyi.setOnClickListener(this);
		tv_add_address.setOnClickListener(this);
		
		// The request is asynchronous, so the adapters the listeners below notify exist only once
		// processData has run.
		getChongzhiData();
		
		itemOncCick();
		
	}
	
	private void itemOncCick() {
		/**
		 * 选择固定价
		 */
		mgv_guding_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				select_money = position ;
				rechargePrice = giftList.get(select_money).rechargePrice;
				// A gift choice belongs to one amount, so changing the amount clears the gift back
				// to "none" before the gift grid is rebuilt.
				select_gift = -1;
				picPath = "-1";
				shopGoodsName = "";
				adapter_money.notifyDataSetChanged();
				// A null goods set removes the gift grid's adapter entirely instead of leaving the
				// previous amount's gifts on screen.
				afShopGoodSet = giftList.get(select_money).afShopGoodSet;
				if (afShopGoodSet!=null) {
					adpter_gift = new MyGiftAdapter(afShopGoodSet);
					mgv_guding_zengping.setAdapter(adpter_gift);
				} else {
					mgv_guding_zengping.setAdapter(null);
				}
			}
		});
		
		/**
		 * 选择赠送金额,和赠品
		 */
		mgv_guding_zengping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				select_gift = position;
				// Example: position 2 reads afShopGoodSet.get(1), because cell 0 is the gift-money
				// entry.
				if (select_gift == 0) {
					picPath = "0";
					shopGoodsName = "赠送金额"+giftList.get(select_money).giftsPrice;
				}else{
					picPath = giftList.get(select_money).afShopGoodSet.get(select_gift-1).picPath;
					shopGoodsName = giftList.get(select_money).afShopGoodSet.get(select_gift-1).shopGoodsName;
				}
				adpter_gift.notifyDataSetChanged();
				// A delivery address matters only for a goods gift, so gift money hides the
				// address views.
				if (select_gift == 0) {
					lv_address_list.setVisibility(View.GONE);
					tv_add_address.setVisibility(View.GONE);
				}else{
					lv_address_list.setVisibility(View.VISIBLE);
					tv_add_address.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/**
		 * 选择地址
		 */
		lv_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				select_addr = position;
				adapter_addr.notifyDataSetChanged();
			}
		});
		
		
	}
	
	/**
	 * 充值列表
	 */
	public void getChongzhiData() {
		// The POST carries no parameters; the result arrives on the callback and is handed to
		// processData.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.rechargeshop.example/user/cash/recharge", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyLog.i(TAG, "充值列表获取失败" + arg0);
				ToastUtils.showToast(ctx,"获取数据失败",0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyLog.i(TAG, "充值列表返回" + arg0.result);
				result = arg0.result;
				processData(result);
			}
		});
	}

	protected void processData(String result) {
		// Status 0 means success; any other status shows the failure toast, while a null data
		// block is ignored without a message.
		CashRecharge cashRecharge = gson.fromJson(result, CashRecharge.class);
		if (cashRecharge.status == 0) {
			if (cashRecharge.data != null) {
				giftList = cashRecharge.data.giftList;
				addressList = cashRecharge.data.addressList;
				// This uses the current select_money, so a reload after adding an address keeps
				// the amount the user had picked; it relies on giftList holding an entry at that
				// index.
				afShopGoodSet = giftList.get(select_money).afShopGoodSet;
				
				adapter_money = new MyGridAdapter();
				mgv_guding_price.setAdapter(adapter_money);
				
				
				if (afShopGoodSet!=null) {
					adpter_gift = new MyGiftAdapter(afShopGoodSet);
					mgv_guding_zengping.setAdapter(adpter_gift);
				}
				// An address adapter is attached only when at least one address exists.
				if (addressList!=null&&addressList.size()!=0) {
					adapter_addr = new MyListAdapter();
					lv_address_list.setAdapter(adapter_addr);
				}
				
				lv_address_list.setDividerHeight(0);
				
				// Visibility is recomputed from the preserved select_gift, so a reload keeps the
				// address views consistent with the gift picked before it.
				if (select_gift<=0) {
					lv_address_list.setVisibility(View.GONE);
					tv_add_address.setVisibility(View.GONE);
				}else{
					lv_address_list.setVisibility(View.VISIBLE);
					tv_add_address.setVisibility(View.VISIBLE);
				}
				
				// The derived price, picture path and name are rebuilt from the preserved
				// selections, using the same sentinel scheme as the gift listener.
				rechargePrice = giftList.get(select_money).rechargePrice;
				if (select_gift == 0) {
					picPath = "0";
					shopGoodsName = "赠送金额"+giftList.get(select_money).giftsPrice;
				} else if (select_gift > 0) {
					picPath = giftList.get(select_money).afShopGoodSet.get(select_gift - 1).picPath;
					shopGoodsName = giftList.get(select_money).afShopGoodSet.get(select_gift - 1).shopGoodsName;
				}else if (select_gift == -1) {
					picPath = "-1";
					shopGoodsName = "";
				}

			}
		}else{
			ToastUtils.showToast(ctx,"获取数据失败",0);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The fixed way shows the grid area and hides the amount field; the custom way below does
		// the reverse.
		case R.id.cb_guding:
			chongzhi_way = 0;
			cb_guding.setSelected(true);
			cb_zidingyi.setSelected(false);
			ll_guding.setVisibility(View.VISIBLE);
			et_chongzhi_money.setVisibility(View.GONE);
			break;
		case R.id.cb_zidingyi:
			chongzhi_way = 1;
			cb_guding.setSelected(false);
			cb_zidingyi.setSelected(true);
			ll_guding.setVisibility(View.GONE);
			et_chongzhi_money.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_add_address:
			Intent intent = new Intent(getActivity(), AddAddressActivity.class);
			intent.putExtra("from_chongzhi", true);
			// onActivityResult checks only the result code 400, not this request code, before
			// reloading.
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 从添加地址回来
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 400) {
			// A reload refreshes addressList so the new address appears, and the current
			// selections survive it.
			getChongzhiData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * 固定充值金额
	 */
	private class MyGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One cell per fixed amount; getItem and getItemId are placeholders because the
			// listeners work only with positions.
			return giftList.size();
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
			// A fresh row is inflated on every call, and convertView is ignored.
			View view = View.inflate(ctx, R.layout.cash_chongzhi_item, null);
			TextView tv_item = (TextView)view.findViewById(R.id.tv_item);
			
			// Appending the double keeps its decimal form, so a rechargePrice of 100 shows as
			// "100.0元".
			tv_item.setText(new StringBuilder().append(giftList.get(position).rechargePrice).append("元").toString());
			
			// The cell matching select_money gets the selected background; after
			// notifyDataSetChanged this moves the highlight.
			if (position == select_money) {
				tv_item.setBackgroundResource(R.drawable.rectangle_button_un);// 选中
			}else{
				tv_item.setBackgroundResource(R.drawable.rectangle_button_unpressed);// 未选中
			}
			
			return view;
		}
		
	}
	
	
	
	
	/**
	 * 赠送金额
	 * 
	 */
	private class MyGiftAdapter extends BaseAdapter{

		private List<GoodsInfo.Details> afShopGoodSet;

		public MyGiftAdapter(List<GoodsInfo.Details> afShopGoodSet) {
			this.afShopGoodSet = afShopGoodSet;
		}

		@Override
		public int getCount() {
			// The extra cell is the leading gift-money entry, so three goods give four cells.
			return afShopGoodSet.size()+1;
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
			View view = View.inflate(ctx, R.layout.cash_chongzhi_gift_item, null);
			TextView tv_item = (TextView)view.findViewById(R.id.tv_item);
			ImageView iv_item = (ImageView)view.findViewById(R.id.iv_item);
			ImageView iv_item_biankuang = (ImageView)view.findViewById(R.id.iv_item_biankuang);
			// 对号
			ImageView iv_icon_select = (ImageView)view.findViewById(R.id.iv_icon_select);
			
			// This compares against select_gift, which uses the same position scheme, so cell 0
			// can be highlighted for gift money.
			if (position==select_gift) {
				iv_item_biankuang.setVisibility(View.VISIBLE);
				iv_icon_select.setVisibility(View.VISIBLE);
			}else{
				iv_item_biankuang.setVisibility(View.INVISIBLE);
				iv_icon_select.setVisibility(View.INVISIBLE);
			}
			
			if (position == 0) {
				// The gift-money label is read from the currently selected amount, not from this
				// adapter's list.
				tv_item.setText("赠送金额"+giftList.get(select_money).giftsPrice);
				iv_item.setBackgroundResource(R.drawable.giftsprice);
			} else {
				GoodsInfo.Details goods = afShopGoodSet.get(position-1);
				tv_item.setText(goods.shopGoodsName);
				// Goods picture paths are relative and are prefixed with the server host before
				// loading.
				bitmapUtils.display(iv_item, "http://www.rechargeshop.example" + goods.picPath);
			}
			
			return view;
		}
	}
	
	
	/**
	 * 
	 * 选择地址
	 * 
	 */
	private class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return addressList.size();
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
			// The address row layout is reused here only for choosing an address, so its edit,
			// delete and set-default controls are hidden.
			View view = View.inflate(getActivity(), R.layout.address_white, null);
			
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			TextView tv_cellphone = (TextView)view.findViewById(R.id.tv_cellphone);
			TextView tv_addr = (TextView)view.findViewById(R.id.tv_addr);
			TextView tv_mail = (TextView)view.findViewById(R.id.tv_mail);
			TextView tv_email = (TextView)view.findViewById(R.id.tv_email);
			
			
			
			View view_bcg = view.findViewById(R.id.view_bcg);
			view.findViewById(R.id.iv_revise).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.tv_setdef).setVisibility(View.INVISIBLE);
			
			// The pink background marks the row matching select_addr.
			if(select_addr==position){
				view_bcg.setBackgroundResource(R.drawable.me_address_pink);
			} else{
				view_bcg.setBackgroundResource(R.drawable.me_address_white);
			}
			
			LJGMInfo.UserAddr userAddr = addressList.get(position);
			
			tv_name.setText(userAddr.addresseeName);
			tv_cellphone.setText(userAddr.cellphone);
			tv_addr.setText(userAddr.address);
			// Postcode and email are set only when non-empty, so otherwise the layout's default
			// text remains.
			if(!TextUtils.isEmpty(userAddr.postcode))tv_mail.setText(userAddr.postcode);
			if(!TextUtils.isEmpty(userAddr.mailbox))tv_email.setText(userAddr.mailbox);
			
			return view;
		}
	}
	
	
	
	
	

}
