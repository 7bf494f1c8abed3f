/*
 * Collects a new delivery address and posts it to a server. onCreate parses the JSON string passed
 * in the intent extra "result2" and turns its locationPubList names into district choices;
 * province and city each hold one fixed entry. initView binds the fields, preselects the first
 * district and puts its locationId in select_dist, then builds the adapters and lists. Only
 * tapping the district field opens a popup, which writes the chosen name and id back. The save
 * button runs loadData, which validates the form and sends a POST; on success it sets result code
 * 200 and finishes.
 */
package com.galsavan.cart;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.LJGMInfoMore;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressAddActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_province,rl_city,rl_qu;
	private EditText et_pro, et_city, et_qu;
	public ListView p_list, c_list, q_list;

	private List<String> pro_data;// 省元素集合
	private List<String> city_data;// 市元素集合
	private List<String> qu_data;// 区元素集合

	// 适配器
	public MyAdapter pro_adpter, city_adpter;
	private MyAdapter qu_adpter;
	private HttpUtils httpUtils;
	private Gson gson;
	private String result;
	private List<LJGMInfoMore.LocationPub> locationPubList;
	private EditText et_address_add_name;
	private EditText et_address_add_xiangxidizhi;
	private EditText et_address_add_telnum;
	private EditText et_address_add_youbian;
	private EditText et_address_add_phonenum;
	private EditText et_address_add_beizhu;
	/**
	 * Id of the chosen district that is sent to the server; the int default of 0 means none is
	 * chosen, and loadData refuses to save while it is 0.
	 */
	int select_dist;
	String addressee_name;
	String address;
	String cellphone;
	String telephone;
	String postcode;
	String mailbox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_add);
		httpUtils = new HttpUtils();
		gson = new Gson();
		pro_data = new ArrayList<String>();
		city_data = new ArrayList<String>();
		qu_data = new ArrayList<String>();
		
		result = getIntent().getStringExtra("result2");
		LJGMInfoMore ljgmInfo = gson.fromJson(result, LJGMInfoMore.class);
		// The district list is filled only when both data and its locationPubList are present;
		// otherwise qu_data stays empty and locationPubList stays null.
		if (ljgmInfo.data != null && ljgmInfo.data.locationPubList != null) {
			locationPubList = ljgmInfo.data.locationPubList;
			for (int i = 0; i < locationPubList.size(); i++) {
				// Index i in qu_data matches index i in locationPubList, so a clicked row position
				// can later be mapped back to its locationId.
				qu_data.add(i, locationPubList.get(i).locationName);
			}
		}
		pro_data.add("湖北省");
		city_data.add("武汉市");
		initView();
	}

	/**
	 * Full display height in pixels; show_Popwindow sizes its popup to a third of it.
	 */
	private int getScreenHeight()
	{
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();
		return screenHeight;
	}
	private void initView() {
		RelativeLayout rl_address_selecte_back = (RelativeLayout) findViewById(R.id.rl_address_selecte_back);

		Button bt_address_selecte_save = (Button) findViewById(R.id.bt_address_selecte_save);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_qu = (RelativeLayout) findViewById(R.id.rl_qu);

		et_pro = (EditText) findViewById(R.id.et_number_province);
		et_city = (EditText) findViewById(R.id.et_number_city);
		et_qu = (EditText) findViewById(R.id.et_number_qu);
		
		et_address_add_name = (EditText) findViewById(R.id.et_address_add_name);
		et_address_add_xiangxidizhi = (EditText) findViewById(R.id.et_address_add_xiangxidizhi);
		et_address_add_telnum = (EditText) findViewById(R.id.et_address_add_telnum);
		et_address_add_youbian = (EditText) findViewById(R.id.et_address_add_youbian);
		et_address_add_phonenum = (EditText) findViewById(R.id.et_address_add_phonenum);
		et_address_add_beizhu = (EditText) findViewById(R.id.et_address_add_beizhu);

		// onCreate always adds exactly one entry to pro_data and city_data, so get(0) cannot go
		// out of range here.
		et_pro.setText(pro_data.get(0));
		et_city.setText(city_data.get(0));
		// 没有区数据时不预选，保存时会提示选择行政区
		if (!qu_data.isEmpty()) {
			et_qu.setText(qu_data.get(0));
			// Index 0 is read from both lists together, so the preselected id matches the name
			// shown in et_qu.
			select_dist= locationPubList.get(0).locationId;
		}
		// 初始化适配器
		pro_adpter = new MyAdapter(pro_data);
		city_adpter = new MyAdapter(city_data);
		qu_adpter = new MyAdapter(qu_data);

		p_list = new ListView(this);
		c_list = new ListView(this);
		q_list = new ListView(this);

		rl_address_selecte_back.setOnClickListener(this);
		bt_address_selecte_save.setOnClickListener(this);
		
		et_pro.setOnClickListener(this);
		et_city.setOnClickListener(this);
		et_qu.setOnClickListener(this);
	}

	/**
	 * Reads every field into the member strings, then checks name, address, mobile number and
	 * district in that order. The first failure shows a toast and returns before any request is
	 * built. Postcode is sent only when it is filled in.
	 */
	private void loadData() {
		addressee_name = et_address_add_name.getText().toString();
		address = et_address_add_xiangxidizhi.getText().toString();	
		cellphone = et_address_add_telnum.getText().toString();	
		telephone = et_address_add_phonenum.getText().toString();
		postcode = et_address_add_youbian.getText().toString();	
		mailbox = et_address_add_beizhu.getText().toString();
		
		String url ="https://app.shop.example/adduseraddr";
		RequestParams params=new RequestParams();
		if (!TextUtils.isEmpty(addressee_name)) {
			params.addBodyParameter("addressee_name", addressee_name);
			MyLog.i("MainActivity", "addressee_name:"+addressee_name);
		}else{
			ToastUtils.showToast(getApplicationContext(), "收货人名称不能为空", 0);
			return;
		}
		
		if(!TextUtils.isEmpty(address)){
			params.addBodyParameter("address", address);
			MyLog.i("MainActivity", "address:"+address);
		}else{
			ToastUtils.showToast(getApplicationContext(), "收货地址不能为空",  0);
			return;
		}
		
		if(!TextUtils.isEmpty(cellphone)){
			// A badly formatted mobile number clears the field so the user retypes it, rather than
			// editing the bad value.
			if(!TelNumUtils.isMobileNO(cellphone)){
				ToastUtils.showToast(getApplicationContext(), "手机号码格式不正确", 0);
				et_address_add_telnum.setText("");
				return ;
			}else{
				params.addBodyParameter("cellphone", cellphone);
				MyLog.i("MainActivity", "cellphone:"+cellphone);
			}
		}else{
			ToastUtils.showToast(getApplicationContext(), "手机号码不能为空",  0);
			return;
		}
		
		// This stays 0 when no district list arrived in the intent and none was picked, which
		// blocks saving.
		if (select_dist != 0) {
			params.addBodyParameter("select_dist", select_dist+"");
			MyLog.i("MainActivity", "select_dist:"+select_dist);
		}else{
			ToastUtils.showToast(getApplicationContext(), "请选择行政区",  0);
			return;
		}
		
		if(!TextUtils.isEmpty(postcode)){
			params.addBodyParameter("postcode", postcode);
			MyLog.i("MainActivity", "postcode:"+postcode);
		}
		
		// The request carries the cookies held in the shared MyCookieStore.cookieStore.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the activity stays open with its input intact, so the user can press
				// save again.
				ToastUtils.showToast(getApplicationContext(), "保存失败，请检查网络连接",  0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ToastUtils.showToast(getApplicationContext(), "保存成功",0);
				// Only a successful save sets this code; the back button finishes without setting
				// a result, so the caller receives RESULT_CANCELED.
				setResult(200);
				finish();
			}
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address_selecte_back:
			finish();
			break;
		case R.id.bt_address_selecte_save:
			loadData();
			break;
		case R.id.et_number_qu:
			show_Popwindow(q_list, qu_adpter, rl_qu, et_qu, qu_data);
			break;
		}
	}

	/**
	 * The parameters shadow the fields of the same names. The popup is anchored below the given
	 * view, with the view's width and a third of the screen's height.
	 */
	private void show_Popwindow(ListView p_list, MyAdapter pro_adpter, View rl_province, final EditText et_pro, final List<String> pro_data) {
		p_list.setAdapter(pro_adpter);
		final PopupWindow pw = new PopupWindow(p_list, rl_province.getWidth(), getScreenHeight() / 3);
		// The focusable popup gets a background drawable so that a touch outside it or the back
		// key closes it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.showAsDropDown(rl_province);

		p_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				et_pro.setText(pro_data.get(position));
				// The position indexes locationPubList directly, which lines up only for the
				// district list, whose entries were built in the same order.
				select_dist = locationPubList.get(position).locationId;
				pw.dismiss();
			}
		});
	}

	/**
	 * Shows a list of strings, one row per entry, each row a TextView. It keeps the list it was
	 * given, so later changes to that list show up the next time rows are drawn.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<String> data;
		
		public MyAdapter(List<String> data){
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder = null;
			// Recycled rows carry their ViewHolder in the tag, which avoids calling findViewById
			// again for every row shown.
			if(convertView!=null){
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}else{
				view = View.inflate(getApplicationContext(), R.layout.address_add_ppw_item, null);
				holder = new ViewHolder();
				holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
				view.setTag(holder);
			}
			String number = data.get(position);
			holder.tv_number.setText(number);
			return view;
		}
	
	}
	/**
	 * Holds the row's TextView so getView can reach it through the view tag.
	 */
	static class ViewHolder{
		TextView tv_number;
	}
}
