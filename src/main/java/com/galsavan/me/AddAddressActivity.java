/*
 * Collects a delivery address, with province and city preset and the district picked from a fixed
 * list in a dropdown popup. The address is posted with the shared cookie store. The picker stores
 * the chosen index plus three in select_dist, which keeps its sentinel 100 until a pick is made.
 * The save branch validates the fields and sends the required fields plus any optional ones that
 * are filled in. On a zero status it finishes, first setting result code 400 when the screen was
 * opened with the from_chongzhi extra.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity {
	private String TAG = "addaddr";
	@ViewInject(R.id.et_address_add_name)
	private EditText et_address_add_name;
	@ViewInject(R.id.et_address_add_telnum)
	private EditText et_address_add_telnum;

	@ViewInject(R.id.et_number_province)
	private EditText et_number_province;
	@ViewInject(R.id.et_number_city)
	private EditText et_number_city;
	@ViewInject(R.id.et_address_add_xiangxidizhi)
	private EditText et_address_add_xiangxidizhi;
	@ViewInject(R.id.et_address_add_phonenum)
	private EditText et_address_add_phonenum;
	@ViewInject(R.id.et_address_add_youbian)
	private EditText et_address_add_youbian;
	@ViewInject(R.id.et_address_add_email)
	private EditText et_address_add_email;
	@ViewInject(R.id.et_number_qu)
	private TextView et_number_qu;
	private PopupWindow popupWindow;
	private Handler handler;
	private boolean isFrom_chongzhi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_add_address);
		ViewUtils.inject(this);
		handler = new Handler();
		// Defaults to false, so result 400 is set only when the caller passes the extra as true.
		isFrom_chongzhi = getIntent().getBooleanExtra("from_chongzhi", false);
		init();
		locationList = new ArrayList<String>();
		// The district list must be filled here, before the rl_qu popup can build its adapter over
		// it.
		initList(locationList);

	}

	public void init() {
		et_number_province.setText("\u6e56\u5317\u7701");
		et_number_city.setText("\u6b66\u6c49\u5e02");
	}

	// 100 means no district has been selected yet
	private int select_dist=100;
	@OnClick({R.id.rl_address_selecte_back, R.id.rl_qu, R.id.bt_address_selecte_save})
	public void addAddrOnClick(View view){
		switch(view.getId()){
		case R.id.rl_address_selecte_back:
			finish();
			break;
		case R.id.rl_qu:
			MyLog.i(TAG, ">>>>>>>>>");
			View popwindowView3 = getLayoutInflater().inflate(R.layout.me_select_location, null, false);
			ListView lv_location = (ListView) popwindowView3.findViewById(R.id.lv_location);
			// A new adapter is built over locationList each time the picker opens, so list index
			// and district order stay the same.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddAddressActivity.this, R.layout.me_timeoraddr_picker_item, locationList);
			lv_location.setAdapter(adapter);
			lv_location.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					view.setBackgroundResource(R.color.white);
					// Close the popup after 0.15 s and apply the chosen district
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The text and select_dist change only if the popup is still showing
							// when the delay ends.
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
								popupWindow=null;
								et_number_qu.setText(locationList.get(position));
								// Index 0 becomes 3 and the last of the 13 districts becomes 15,
								// so a real pick never equals the 100 sentinel.
								select_dist=position+3;
							}
						}
					}, 150);
					MyLog.i(TAG, "\u4f4d\u7f6e\u4e3a>>>>" + position);
				}
			});
			// The last argument makes the popup focusable; showAsDropDown anchors it below the
			// clicked row.
			popupWindow = new PopupWindow(popwindowView3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.showAsDropDown(view);
			popwindowView3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the popup closes it
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return false;
				}
			});
			break;
		case R.id.bt_address_selecte_save:
			String name=et_address_add_name.getText().toString().trim();
			String addr = et_address_add_xiangxidizhi.getText().toString().trim();
			String cellphone = et_address_add_telnum.getText().toString().trim();
			String gudingphone = et_address_add_phonenum.getText().toString().trim();
			String youbian = et_address_add_youbian.getText().toString().trim();
			String email = et_address_add_email.getText().toString().trim();
			
			// On invalid input show the first problem and do not submit
			if (TextUtils.isEmpty(name)||name.length()>20||TextUtils.isEmpty(addr)||addr.length()>50||!TelNumUtils.isMobileNO(cellphone)||select_dist==100) {
				if(TextUtils.isEmpty(name)){
					ToastUtils.showToast(getApplicationContext(), "\u6536\u8d27\u4eba\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT);
					break;
				}
				if(name.length()>20){
					ToastUtils.showToast(getApplicationContext(), "\u6536\u8d27\u4eba\u6700\u591a20\u4e2a\u5b57", Toast.LENGTH_SHORT);
					break;
				}
				if(select_dist==100){
					ToastUtils.showToast(getApplicationContext(), "\u8bf7\u9009\u62e9\u60a8\u6240\u5728\u7684\u533a\u57df", Toast.LENGTH_SHORT);
					break;
				}
				if(TextUtils.isEmpty(addr)){
					ToastUtils.showToast(getApplicationContext(), "\u6536\u8d27\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT);
					break;
				}
				if(addr.length()>50){
					ToastUtils.showToast(getApplicationContext(), "\u6536\u8d27\u5730\u5740\u6700\u591a50\u5b57", Toast.LENGTH_SHORT);
					break;
				}
				if(!TelNumUtils.isMobileNO(cellphone)){
					ToastUtils.showToast(getApplicationContext(), "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT);
					break;
				}
				break;	
			}
		
			
			HttpUtils httpUtils = new HttpUtils();
		      // A fresh HttpUtils is made for each save, but it uses the shared
		      // MyCookieStore.cookieStore, so the request carries the stored cookies.
		      httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", name);
			params.addBodyParameter("address", addr);
			params.addBodyParameter("cellphone",cellphone);
			// The district code is sent as a decimal string, e.g. "3" for the first district.
			params.addBodyParameter("select_dist", select_dist+"");
			
			MyLog.i(TAG, "username\uff1a"+name);
			MyLog.i(TAG, "address\uff1a"+addr);
			MyLog.i(TAG, "cellphone\uff1a"+cellphone);
			MyLog.i(TAG, "select_dist\uff1a"+select_dist);

			// Optional fields are sent only when filled in
			if(!TextUtils.isEmpty(gudingphone)){
				params.addBodyParameter("telephone", gudingphone);
			}
			
			if(!TextUtils.isEmpty(youbian)){
				params.addBodyParameter("postcode", youbian);
			}
			
			if(!TextUtils.isEmpty(email)){
				params.addBodyParameter("mailbox", email);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.shop.example/user/adduseraddr",params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure is only logged; the form stays open and can be saved
					// again.
					MyLog.i(TAG,"\u4fdd\u5b58\u5730\u5740\u8fd4\u56de\u5931\u8d25"+msg);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						MyLog.i(TAG,"\u4fdd\u5b58\u5730\u5740\u8fd4\u56de>>>>>"+responseInfo.result);
						JSONObject jsonObj=new JSONObject(responseInfo.result);
						// getInt throws JSONException when status is missing, and that lands in
						// the same failure toast as a nonzero status.
						int status = jsonObj.getInt("status");
						if(status==0){
							ToastUtils.showToast(getApplicationContext(), "\u6dfb\u52a0\u6210\u529f", 0);
							if(isFrom_chongzhi){
							// The result code is set before finish so the caller receives 400.
							setResult(400);
							}
							finish();
						}else{
							ToastUtils.showToast(getApplicationContext(), "\u6dfb\u52a0\u5931\u8d25", 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(getApplicationContext(), "\u6dfb\u52a0\u5931\u8d25", 0);
					}
				}
			});
			break;
		}
		
	}
	 
	private ArrayList<String> locationList;
	/**
	 * Appends the 13 district names in a fixed order; that order defines the select_dist codes, so
	 * reordering changes the values sent to the server.
	 */
	public void initList(ArrayList<String> arrayList) {
		arrayList.add("\u6c5f\u6c49\u533a");
		arrayList.add("\u6c5f\u5cb8\u533a");
		arrayList.add("\u785a\u53e3\u533a");
		arrayList.add("\u4e1c\u897f\u6e56\u533a");
		arrayList.add("\u6b66\u660c\u533a");
		arrayList.add("\u9752\u5c71\u533a");
		arrayList.add("\u6d2a\u5c71\u533a");
		arrayList.add("\u4e1c\u6e56\u5f00\u53d1\u533a");
		arrayList.add("\u6c49\u9633\u533a");
		arrayList.add("\u65b0\u6d32\u533a");
		arrayList.add("\u9ec4\u9642\u533a");
		arrayList.add("\u8521\u7538\u533a");
		arrayList.add("\u6c49\u5357\u533a");

	}
}
