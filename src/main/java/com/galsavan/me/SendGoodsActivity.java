/*
 * Shows the return-shipping form for one refund and submits it. On create it reads a refund id
 * from the Intent and POSTs it with the shared cookie store. The JSON reply is parsed into
 * SendGoosInfo, and the express company names, location names, pictures and goods lines are kept
 * in fields. Those fields feed the two popup pickers and the picture and goods adapters, so they
 * only have content after the load has succeeded; a failed load shows a toast and closes the
 * screen. The confirm button checks the inputs in a fixed order, maps the chosen company name to a
 * numeric id and POSTs the shipment; on success it sets result 102 and finishes.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galsavan.cc.R;
import com.galsavan.cc.domain.PeifuInfo;
import com.galsavan.cc.domain.SendGoosInfo;
import com.galsavan.home.MyGridView;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.ArrayList;

public class SendGoodsActivity extends Activity {
	/**
	 * Log tag passed to MyLog in the request callbacks and in the company picker.
	 */
	protected static final String TAG = "SendGoodsActivity";
	@ViewInject(R.id.rl_wuliu)
	private LinearLayout rl_wuliu;
	@ViewInject(R.id.tv_orderNum)
	private TextView tv_orderNum;
	@ViewInject(R.id.tv_applyTime)
	private TextView tv_applyTime;
	@ViewInject(R.id.tv_refundReason)
	private TextView tv_refundReason;
	@ViewInject(R.id.tv_refundDesc)
	private TextView tv_refundDesc;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.gv_pictures)
	private MyGridView gv_pictures;
	@ViewInject(R.id.lv_goodsDetail)
	private CartListView lv_goodsDetail;
	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice;
	@ViewInject(R.id.tv_expressprice)
	private TextView tv_expressprice;
	@ViewInject(R.id.tv_wuliu)
	private TextView tv_wuliu;
	@ViewInject(R.id.et_expressCode)
	private EditText et_expressCode;
	@ViewInject(R.id.rl_qu)
	private RelativeLayout rl_qu;
	@ViewInject(R.id.tv_qu)
	private TextView tv_qu;
	@ViewInject(R.id.et_shoujianren)
	private EditText et_shoujianren;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.et_cellPhoneNum)
	private EditText et_cellPhoneNum;
	@ViewInject(R.id.et_telePhoneNum)
	private EditText et_telePhoneNum;
	@ViewInject(R.id.et_postNum)
	private EditText et_postNum;

	private HttpUtils httpUtils;
	/**
	 * Comes from the Intent extra and is 0 when the extra is absent; only the first load sends it,
	 * while send uses the refund id from the loaded data.
	 */
	private int refundId;
	private Gson gson;
	/**
	 * Company names in the order the server returned them; this is the list the company popup
	 * shows.
	 */
	private ArrayList<String> expresscompany;
	/**
	 * Location names shown by the district popup; the chosen one is written into tv_qu and becomes
	 * part of the submitted address.
	 */
	private ArrayList<String> location;
	private BitmapUtils bitmapUtils;
	private ArrayList<String> picSet;
	private ArrayList<PeifuInfo.MmgSaleorderdetailses> goodsDetailses;
	/**
	 * Replaced by a new ListView each time either popup opens, so it only ever holds the most
	 * recently opened list.
	 */
	private ListView contentView;
	/**
	 * Stays null until processData runs; send and GoodsAdapter both read the refund data through
	 * it.
	 */
	private SendGoosInfo.ReturnGoodInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sendgoods);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// A missing extra gives 0, which is then sent to the server as the string "0".
		refundId = intent.getIntExtra("refundId", 0);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		httpUtils = new HttpUtils();
		gson = new Gson();
		bitmapUtils = new BitmapUtils(this);
		// Runs last because the request callback needs gson, and the adapters it installs need
		// bitmapUtils.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Attaches the shared cookie store so the request carries the existing session.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.store.example/user/refund/logistics";
		RequestParams params = new RequestParams();
		params.addBodyParameter("refundId", refundId + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "获取数据失败");
						ToastUtils.showToast(getApplicationContext(),
								"网络异常，获取数据失败", 0);
						// Closes the screen, because the pickers and lists cannot be filled
						// without this data.
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, "获取数据成功" + arg0.result);
						processData(arg0.result);
					}
				});
	}

	protected void processData(String result) {
		// The local variable hides the field; the field then keeps only the inner data object.
		SendGoosInfo info = gson.fromJson(result, SendGoosInfo.class);
		this.info = info.data;
		// 快递公司
		ArrayList<SendGoosInfo.ExpresscompanyInfo> expresscompanyList = this.info.expresscompanyList;
		// Rebuilt from scratch on each call, so a repeated load leaves no stale names behind.
		expresscompany = new ArrayList<String>();
		for (int i = 0; i < expresscompanyList.size(); i++) {
			SendGoosInfo.ExpresscompanyInfo info2 = expresscompanyList.get(i);
			expresscompany.add(info2.expressCompanyName);
		}
		// 地点
		ArrayList<SendGoosInfo.LocationInfo> locationList = this.info.locationList;
		location = new ArrayList<String>();
		for (int i = 0; i < locationList.size(); i++) {
			SendGoosInfo.LocationInfo info2 = locationList.get(i);
			location.add(info2.locationName);
		}
		// These are the same list objects that PicAdapter and GoodsAdapter read, so the
		// assignments must happen before the adapters are set below.
		picSet = info.data.refund.picSet;
		goodsDetailses = info.data.refund.mmgSaleorderdetailses;
		tv_orderNum.setText("订单编号：" + this.info.refund.orderSn);
		tv_applyTime.setText(this.info.refund.createPeifuTime);
		tv_refundReason.setText(this.info.refund.reason);
		tv_refundDesc.setText(this.info.refund.desc);
		tv_shop_name.setText(this.info.refund.shopName);
		gv_pictures.setAdapter(new PicAdapter());
		lv_goodsDetail.setAdapter(new GoodsAdapter());
	}

	/**
	 * 确认发货
	 * 
	 * @param v
	 */
	@OnClick(R.id.iv_sure)
	public void send(View v) {
		// 物流公司
		String expressCompanyName = (String) tv_wuliu.getText();
		// Stays empty when the shown text matches none of the names below, for example the
		// placeholder "请选择物流"; the placeholder case is rejected further down.
		String expressCompanyId="";
		// 快递单号
		String expressCode = et_expressCode.getText().toString().trim();
		// Fixed name-to-id table: for example a selection of "中通快递" sends "4", and "秒秒购物流" sends
		// "9".
		if("韵达快递".equals(expressCompanyName)){
			expressCompanyId="1";
		}else if("圆通快递".equals(expressCompanyName)){
			expressCompanyId="2";
		}else if("申通快递".equals(expressCompanyName)){
			expressCompanyId="3";
		}else if("中通快递".equals(expressCompanyName)){
			expressCompanyId="4";
		}else if("汇通快递".equals(expressCompanyName)){
			expressCompanyId="5";
		}else if("天天快递".equals(expressCompanyName)){
			expressCompanyId="6";
		}else if("其它快递".equals(expressCompanyName)){
			expressCompanyId="7";
		}else if("EMS邮政快递".equals(expressCompanyName)){
			expressCompanyId="8";
		}else if("秒秒购物流".equals(expressCompanyName)){
			expressCompanyId="9";
		}
		
		// 收货人
		String receiverName = et_shoujianren.getText().toString().trim();
		// 收货地址
		String receiverAddress = et_address.getText().toString().trim();
		// 手机号
		String receiverMobilephone = et_cellPhoneNum.getText().toString()
				.trim();
		// 电话号
		String receiverTelephone = et_telePhoneNum.getText().toString().trim();
		// 邮政编码
		String receiverPostCode = et_postNum.getText().toString().trim();
		// 快递单
		if ("".equals(expressCode)) {
			ToastUtils.showToast(getApplicationContext(), "请填写快递单号", 0);
			return;
			// 快递公司
		} else if (expressCompanyName.equals("请选择物流")) {
			ToastUtils.showToast(getApplicationContext(), "请选择物流公司", 0);
			return;
		} else if("".equals(receiverName)){
			ToastUtils.showToast(getApplicationContext(), "请填写收货人", 0);
			return;
		}else if("".equals(receiverAddress)){
			ToastUtils.showToast(getApplicationContext(), "请填写退货地址", 0);
			return;
		}else if(!(receiverAddress.length()>=5&&receiverAddress.length()<=120)){
			ToastUtils.showToast(getApplicationContext(), "退货地址必须大于5个字符，小于120个字符", 0);
			return;
		}
		  if("".equals(receiverMobilephone)) {
			  ToastUtils.showToast(getApplicationContext(), "请填写手机号", 0);
			  return;
			  //匹配手机号
		  }else if(!TelNumUtils.isMobileNO(receiverMobilephone)) {
			  ToastUtils.showToast(getApplicationContext(),
			  "手机号码格式不正确，请重新输入", 0);
			  // Clears the bad number so the user has to type it again.
			  et_cellPhoneNum.setText("");
			  return;
		  }
		  if(!TextUtils.isEmpty(receiverPostCode)){
			  // Exactly six digits: "430000" passes and "43000" fails. An empty post code skips
			  // this check and is sent as an empty string.
			  if(!receiverPostCode.matches("^[0-9][0-9]{5}$")) {
				  ToastUtils.showToast(getApplicationContext(),
				  "邮编输入不正确请重新输入", 0);
				  et_postNum.setText("");
				  return;
			  }
		  }
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		String url = "https://app.store.example/user/refund/logistics/add";
		RequestParams params = new RequestParams();
		// Uses the refund id from the loaded response, not the id taken from the Intent.
		params.addBodyParameter("refundId", info.refund.refundId + "");
		// The parameter is named expressCompanyName, but it carries the numeric id chosen above.
		params.addBodyParameter("expressCompanyName", expressCompanyId);
		params.addBodyParameter("expressCode", expressCode);
		params.addBodyParameter("receiverName", receiverName);
		// The address sent is a fixed province-and-city prefix, followed by the district text from
		// tv_qu and then the typed street address.
		params.addBodyParameter("receiverAddress","湖北省武汉市"+ tv_qu.getText() + receiverAddress);
		params.addBodyParameter("receiverPostcode", receiverPostCode);
		params.addBodyParameter("receiverMobilephone", receiverMobilephone);
		params.addBodyParameter("receiverTelephone", receiverTelephone);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.showToast(getApplicationContext(),
								"网络异常，确认失败", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ToastUtils.showToast(getApplicationContext(),
								"确认发货成功", 0);
						// Result code 102 tells the calling screen that the shipment was
						// confirmed.
						setResult(102);
						finish();
					}
				});
	}

	/**
	 * 选择快递公司
	 * 
	 * @param v
	 */
	@OnClick(R.id.rl_wuliu)
	public void selectExpresscompany(View v) {
		MyLog.i(TAG, "点你妹");
		contentView = new ListView(this);
		contentView.setBackgroundColor(getResources().getColor(
				R.color.littlegray));
		// Lists whatever names the last processData call collected.
		final MyAdapter adapter = new MyAdapter(expresscompany);
		contentView.setAdapter(adapter);
		contentView.setDividerHeight(0);
		// The popup takes the width of rl_wuliu and only as much height as its rows need.
		final PopupWindow pw = new PopupWindow(contentView,
				rl_wuliu.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable and focus set, the popup receives touches and closes when the
		// user touches outside it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.showAsDropDown(rl_wuliu);

		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes straight into the adapter's list, so the chosen
				// text is the exact name later compared in send.
				String str = (String) adapter.getItem(arg2);
				tv_wuliu.setText(str);
				pw.dismiss();
			}
		});

	}

	/**
	 * 选择退货地址
	 * 
	 * @param v
	 */
	@OnClick(R.id.rl_address)
	public void selectAddress(View v) {
		contentView = new ListView(this);
		contentView.setBackgroundColor(getResources().getColor(
				R.color.littlegray));
		final MyAdapter adapter = new MyAdapter(location);
		contentView.setAdapter(adapter);
		contentView.setDividerHeight(0);
		// Reuses the width of rl_wuliu but has a fixed 400-pixel height, so a long location list
		// scrolls inside the popup.
		final PopupWindow pw = new PopupWindow(contentView,
				rl_wuliu.getWidth(), 400);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.showAsDropDown(rl_qu);

		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String str = (String) adapter.getItem(arg2);
				tv_qu.setText(str);
				pw.dismiss();
			}
		});

	}

	// popupwindow适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Keeps the list reference it was given; the adapter does not copy it.
		 */
		private ArrayList<String> list;

		public MyAdapter(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a fresh row on every call and does not reuse convertView.
			View view = View.inflate(getApplicationContext(),
					R.layout.me_timeoraddr_picker_item, null);
			TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
			tv_item.setText(list.get(arg0));
			return view;
		}

	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picSet.size();
		}

		@Override
		public Object getItem(int arg0) {
			return picSet.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = View.inflate(getApplicationContext(),
					R.layout.pic_gridview_item, null);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			// Picture paths are joined onto a fixed host prefix before loading, so picSet entries
			// are expected to be relative paths.
			bitmapUtils.display(iv_pic, "http://app.shop.example" + picSet.get(arg0));
			return view;
		}

	}

	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsDetailses.size();
		}

		@Override
		public Object getItem(int arg0) {
			return goodsDetailses.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// once for each row view.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.me_orderdetails_goodslist_item, null);
				holder.iv_goodsimage = (ImageView) view
						.findViewById(R.id.iv_goodsimage);
				holder.tv_goodsname = (TextView) view
						.findViewById(R.id.tv_goodsname);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_acount = (TextView) view.findViewById(R.id.tv_acount);
				view.setTag(holder);
			}

			// Reads the same list that goodsDetailses points to, using the position as the index.
			bitmapUtils
					.display(holder.iv_goodsimage,
							info.refund.mmgSaleorderdetailses.get(position).afShopGoodsPicPath);
			holder.tv_goodsname
					.setText(info.refund.mmgSaleorderdetailses.get(position).productSaleName);
			holder.tv_price
					.setText(info.refund.mmgSaleorderdetailses.get(position).salePrice
							+ "元");
			holder.tv_acount
					.setText("x"
							+ info.refund.mmgSaleorderdetailses.get(position).saleNumber);
			// The total and freight views sit outside the row, so each row that is bound
			// overwrites them; they end up showing the values of the last row bound.
			tv_totalprice.setText("总计:"
					+ info.refund.mmgSaleorderdetailses.get(position).orderAmount);
			tv_expressprice.setText("(包含"
					+ info.refund.mmgSaleorderdetailses.get(position).expressRealFee
					+ "元运费)");
			return view;
		}

	}

	/**
	 * Caches the four child views of one goods row so a recycled row can be filled again without
	 * looking them up.
	 */
	class ViewHolder {
		ImageView iv_goodsimage;
		TextView tv_goodsname;
		TextView tv_price;
		TextView tv_acount;

	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.iv_back)
	public void back(View v) {
		// Closes the screen without setting a result, so the caller does not receive code 102.
		finish();
	}
}
