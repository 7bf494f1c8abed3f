/*
 * Loads one saved delivery address into a form, lets the user edit it, and posts the changes back
 * to the server. onCreate reads the address id from the launching intent, fixes the province and
 * city text, builds the district list and then requests the stored address to prefill the fields.
 * The district list is shared by the prefill, the picker popup and the save: a list index plus 3
 * is the district id kept in select_dist. Saving validates the fields in order and sends them with
 * the same id and the shared session cookies. A status 0 reply closes the screen.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviseAddressActivity extends Activity {
	private String TAG="addaddr";
	
	@ViewInject(R.id.et_address_add_name)
	private EditText et_address_add_name;//收货人姓名
	
	@ViewInject(R.id.et_number_province)
	private EditText et_number_province;//地址 省
	
	@ViewInject(R.id.et_number_city)
	private EditText et_number_city;// 地址  市
	
	@ViewInject(R.id.et_number_qu)
	private TextView et_number_qu;//地址 区
	
	@ViewInject(R.id.et_address_add_xiangxidizhi)
	private EditText et_address_add_xiangxidizhi;//详细地址
	
	@ViewInject(R.id.et_address_add_telnum)
	private EditText et_address_add_telnum;//收货手机号
	
	@ViewInject(R.id.et_address_add_phonenum)
	private EditText et_address_add_phonenum;//收货固定电话
	
	@ViewInject(R.id.et_address_add_youbian)
	private EditText et_address_add_youbian;//收货邮编
	
	@ViewInject(R.id.et_address_add_email)
	private EditText et_address_add_email;//收货邮箱
	
	private Handler handler;
	
	private PopupWindow popupWindow;
	
	private ArrayList<String> locationList;
	/**
	 * Holds the district id that is sent on save, not the list index. A picked or prefilled
	 * district gives 3 to 15, since there are 13 names at indexes 0 to 12. Save refuses to proceed
	 * while this is still 100.
	 */
	private int select_dist=100;//地区    100 是默认无值的
	/**
	 * Falls back to 0 when the launching intent carries no "useraddressid" extra. The same value
	 * is used both to fetch and to update the record.
	 */
	private int useraddressid;//地址id   从intent获取
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_revise_address);
		ViewUtils.inject(this);
		
		handler = new Handler();
		useraddressid = getIntent().getIntExtra("useraddressid", 0);
		init();
		
		// The district names must exist before getAddr runs, because its success callback turns
		// the server's locationId into a name by indexing this list.
		locationList = new ArrayList<String>();
		initList(locationList);
		
		getAddr();
	}
	
	/**省 市赋值  默认湖北省 武汉市*/
	public void init(){
		et_number_province.setText("湖北省");
		et_number_city.setText("武汉市");
	}
	
	//获取用户的详细地址
	public void getAddr(){		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams rp = new RequestParams();		
		// The id travels as a query string parameter even though the request is a POST. Sending
		// the shared cookie store with it ties the request to the logged-in session.
		rp.addQueryStringParameter("useraddressid", useraddressid+"");
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/useraddrupdatelist",
				rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the user only sees a toast; the form keeps its defaults and
						// can still be saved.
						MyLog.i(TAG, "获取修改地址失败"+arg1);
						ToastUtils.showToast(ReviseAddressActivity.this, "获取详细地址失败，请重试",0);						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, arg0.result);
						try {
							JSONObject jsonObject=new JSONObject(arg0.result);
							int status=jsonObject.getInt("status");
							
							// Any status other than 0 leaves the form as it is, with no message to
							// the user.
							if(status==0){
								JSONObject data=jsonObject.getJSONObject("data");
								JSONObject afuserList=data.getJSONObject("afuserList");
								
								et_address_add_name.setText(afuserList.getString("addresseeName"));
								// Puts the cursor after the last character of the prefilled name.
								et_address_add_name.setSelection(afuserList.getString("addresseeName").length());
								et_address_add_xiangxidizhi.setText(afuserList.getString("address"));
								et_address_add_telnum.setText(afuserList.getString("cellphone"));	
								
								//locationId 比列表下标大3
								et_number_qu.setText(locationList.get(afuserList.getInt("locationId")-3));
								// Storing the id here means an address whose district is left
								// untouched still passes the save check for 100.
								select_dist=afuserList.getInt("locationId");

								if(afuserList.getString("telephone")!="null"
								   &&!TextUtils.isEmpty(afuserList.getString("telephone"))){
									et_address_add_phonenum.setText(afuserList.getString("telephone"));								    
								}
								
								if(afuserList.getString("postcode")!="null"
								   &&!TextUtils.isEmpty(afuserList.getString("postcode"))){
									et_address_add_youbian.setText(afuserList.getString("postcode"));								    
								}
								
								if(afuserList.getString("mailbox")!="null"
								   &&!TextUtils.isEmpty(afuserList.getString("mailbox"))){
									et_address_add_email.setText(afuserList.getString("mailbox"));								    
								}

							}
						} catch (JSONException e) {
							// A missing key or malformed body stops the prefill at that point;
							// fields set before it keep their values.
							e.printStackTrace();
						}							
						
					}
				});
	}
	
	/**
	 * One handler serves the save button, the back row and the district row, chosen by view id.
	 */
	@OnClick({R.id.bt_address_selecte_save,R.id.rl_address_selecte_back,R.id.rl_qu})
	public void addAddrOnClick(View v){
		switch (v.getId()) {
			case R.id.bt_address_selecte_save://修改----提交到服务器并返回
				String select_addressName=et_address_add_name.getText().toString().trim();
				String select_xiangxiAddress=et_address_add_xiangxidizhi.getText().toString().trim();
				String select_telnum=et_address_add_telnum.getText().toString().trim();
				String select_phonenum=et_address_add_phonenum.getText().toString().trim();
				String select_youbian=et_address_add_youbian.getText().toString().trim();
				String select_email=et_address_add_email.getText().toString().trim();

				// The checks run in a fixed order and return at the first failure, so only one
				// toast is shown.
				if(TextUtils.isEmpty(select_addressName)){
					ToastUtils.showToast(getApplicationContext(), "收货人不能为空", 0);
					return;
				}
				
				if(select_dist==100){
					ToastUtils.showToast(getApplicationContext(), "请选择您所在的区域", 0);
					return;
				}
				
				if(TextUtils.isEmpty(select_xiangxiAddress)){
					ToastUtils.showToast(getApplicationContext(), "收货地址不能为空", 0);
					return;
				}
				
				// Only the length is checked: any 11 characters pass, and anything else is
				// rejected.
				if(select_telnum.length()!=11){
					ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号", 0);
					return;
				}
				
				
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				RequestParams rp = new RequestParams();
				// Unlike the fetch, the fields go as form body parameters. The id selects which
				// stored record the server updates.
				rp.addBodyParameter("useraddressid", useraddressid+"");//地址id
				rp.addBodyParameter("username", select_addressName);
				rp.addBodyParameter("address", select_xiangxiAddress);
				rp.addBodyParameter("cellphone", select_telnum);
				// The numeric district id is sent, not the district name shown in the form.
				rp.addBodyParameter("select_dist", select_dist+"");//区
				// Empty optional fields are left out of the request entirely rather than sent as
				// empty strings.
				if(!TextUtils.isEmpty(select_phonenum)){
					rp.addBodyParameter("telephone", select_phonenum);
				}
				if(!TextUtils.isEmpty(select_youbian)){
					rp.addBodyParameter("postcode", select_youbian);
				}
				if(!TextUtils.isEmpty(select_email)){
					rp.addBodyParameter("mailbox", select_email);
				}

				MyLog.i(TAG, "username--"+select_addressName+"address--"+select_xiangxiAddress
							   +"cellphone--"+select_telnum+"select_dist--"+select_dist
							   +"telephone--"+select_phonenum+"postcode--"+select_youbian+"mailbox--"+select_email);
				
				httpUtils.send(
						HttpRequest.HttpMethod.POST,
						"https://app.shop.example/user/updateuseraddr",
						rp,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// A network failure is only logged; the screen stays open with no
								// message.
								MyLog.i(TAG, "修改地址返回失败"+arg1);							
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								MyLog.i(TAG, "修改地址返回>>>>>"+arg0.result);
								
								try {
									JSONObject jsonObject=new JSONObject(arg0.result);
									int status=jsonObject.getInt("status");
									
									// Only status 0 closes the screen. Any other status, or an
									// unparsable body, shows a failure toast and leaves the form
									// open for another try.
									if(status==0){
										ToastUtils.showToast(getApplicationContext(), "修改成功", 0);
										finish();
									}else{
										ToastUtils.showToast(getApplicationContext(), "修改失败", 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showToast(getApplicationContext(), "修改失败", 0);
								}							
								
							}
						});
				
				
				
				break;
			case R.id.rl_address_selecte_back://返回按钮
				finish();
				break;
			case R.id.rl_qu://显示地区弹出框
				MyLog.i(TAG, ">>>>>>>>>") ;
				// A new popup view and adapter are built on each tap, fed by the same
				// locationList.
				View popwindowView3 = getLayoutInflater().inflate(
						R.layout.me_select_location, null, false);
				ListView lv_location=(ListView) popwindowView3.findViewById(R.id.lv_location);
				
				lv_location.setAdapter(new ArrayAdapter<String>(this, R.layout.me_timeoraddr_picker_item, locationList));
				
				lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {
						// The tapped row is recoloured first, and closing is delayed 150 ms so the
						// change can be seen.
						view.setBackgroundResource(R.color.white);
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
									if (popupWindow != null) {
										popupWindow.dismiss();
										popupWindow = null;
									}
									et_number_qu.setText(locationList.get(position));
									// Turns the list index back into the server id; for example,
									// position 0 (江汉区) gives select_dist 3.
									select_dist=position+3;
							}
						}, 150);
						
						MyLog.i(TAG, "位置为>>>>"+position);
					}
				});

				// Created as focusable, and stored in the field so the delayed selection and the
				// touch listener can dismiss it.
				popupWindow = new PopupWindow(popwindowView3,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);

				//弹出框位置
				popupWindow.showAsDropDown(v);

				popwindowView3.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Touching the popup's root view closes it and clears the field. Returning
						// false does not consume the event.
						if (popupWindow != null && popupWindow.isShowing()) {

							popupWindow.dismiss();

							popupWindow = null;

						}
						return false;
					}
				});
				break;
			default:
				break;
		}

	}

	//初始化地区
	public void initList(ArrayList<String> list){
			list.add("江汉区");
			list.add("江岸区");
			list.add("硚口区");
			list.add("东西湖区");
			list.add("武昌区");
			list.add("青山区");
			list.add("洪山区");
			list.add("东湖开发区");
			list.add("汉阳区");
			list.add("新洲区");
			list.add("黄陂区");		
			list.add("蔡甸区");
			list.add("汉南区");
	
	}

	
}
