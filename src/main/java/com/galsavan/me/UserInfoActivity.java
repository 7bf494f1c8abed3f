/*
 * Lets the signed-in user view and edit their profile: nickname, gender, birth month and year,
 * district, street address and avatar. onCreate posts to the profile endpoint, parses the JSON
 * with Gson into UserInfo and fills the form, downloading the avatar to external storage and
 * showing it rounded. Taps open pickers: the month, year and district lists share the single
 * popupWindow field, while a separate chooser starts the camera or gallery. onActivityResult
 * writes the chosen bitmap to a fixed JPEG, shows it and hands it to uploadMethod, which stores
 * the returned address in url. Save then posts the form plus url, and on status 0 returns result
 * 101 and closes.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.UserInfo;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ReadBitMapUtils;
import com.galsavan.utils.ToRoundBitmap;
import com.galsavan.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	/**
	 * Tag passed to every MyLog call in this screen.
	 */
	private final String TAG = "userinfo";
	private Gson gson;
	@ViewInject(R.id.userinfo_back)
	private View userinfo_back;
	@ViewInject(R.id.iv_userinfo_photo)
	private ImageView iv_userinfo_photo;
	@ViewInject(R.id.et_nickname)
	private TextView et_nickname;
	@ViewInject(R.id.rb_secret)
	private RadioButton rb_secret;
	@ViewInject(R.id.rb_man)
	private RadioButton rb_man;
	@ViewInject(R.id.rb_woman)
	private RadioButton rb_woman;
	@ViewInject(R.id.bt_month)
	private Button bt_month;
	@ViewInject(R.id.bt_year)
	private Button bt_year;
	@ViewInject(R.id.bt_location)
	private Button bt_location;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.tv_upload_state)
	private TextView tv_upload_state;//上传状态
	@ViewInject(R.id.pg_upload)
	private ProgressBar pg_upload;//上传进度条
	/**
	 * District id sent as select_dist on save; it comes from the server's saved location or from
	 * the district picker, and stays 0 if neither sets it.
	 */
	private int select_dist;
	@ViewInject(R.id.userinfo_save)
	private View userinfo_save;
	private HttpUtils httpUtils;
	/**
	 * Avatar address reported by the server; it only decides whether a download is attempted.
	 */
	private String userPhoto;
	/**
	 * Shared by the month, year and district pickers; it is nulled on dismissal so the delayed
	 * item runnables and the background touch listeners can tell the popup is already closed.
	 */
	private PopupWindow popupWindow;
	/**
	 * District names in server order; a picker position is turned into select_dist by the mapping
	 * in the district case.
	 */
	private ArrayList<String> locationList;
	private Handler handler;
	private UserInfo.UserData data;
	/**
	 * Avatar source chooser, built once in onCreate and reused for every tap on the avatar.
	 */
	private PopupWindow popupWindow2;
	private Bitmap updataBitmap;
	/**
	 * Avatar address from the last successful upload; null until one succeeds, and sent as
	 * userPhoto on save.
	 */
	private String url;
	/**
	 * Root of the chooser layout; its button listeners are reassigned each time the chooser opens.
	 */
	private View view_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.me_user_info);
		ViewUtils.inject(this);
		handler = new Handler();
		gson = new Gson();
		view_select = View.inflate(UserInfoActivity.this,R.layout.selectdialog, null);
		// Full-screen and focusable, so the chooser takes all touches while shown.
		popupWindow2 = new PopupWindow(view_select, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		locationList = new ArrayList<String>();
		httpUtils = new HttpUtils();
		
		// Requests from this HttpUtils carry the cookies held in the shared MyCookieStore store.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		//获取用户信息
		httpUtils.send(HttpMethod.POST, "https://app.example/user/useridlist", new RequestCallBack<String>() {
			// Held on the callback: the server's district name, or a placeholder prompt when none
			// is saved.
			private String userAddrLocation;
			
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.i(TAG, "返回为>>>>"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "返回为>>>>>>"+responseInfo.result);
				UserInfo json = gson.fromJson(responseInfo.result, UserInfo.class);
				MyLog.i(TAG, json.toString());
				// Only status 0 fills the form; any other status is just logged and the layout
				// defaults remain.
				if (json.status==0) {
					data = json.data;
					for (int i = 0; i < data.linkedList.size(); i++) {
						locationList.add(data.linkedList.get(i).locationName);
					}
					String userNickName = data.afuser.userNickName;
					int gender = data.afuser.gender;
					int birthmonth = data.afuser.birthmonth;
					int birthyear = data.afuser.birthyear;
					// With no saved location, select_dist keeps its current value, which is 0 on
					// first load.
					if (data.mmgPubUserLocation!=null) {
						userAddrLocation = data.mmgPubUserLocation.locationName;
						select_dist = data.mmgPubUserLocation.locationId;
					}else{
						userAddrLocation = "请选择";
					}
					String userAddr = data.afuser.userAddr;
					userPhoto = data.afuser.userPhoto;
					iv_userinfo_photo.setScaleType(ScaleType.CENTER_CROP);
					//下载用户头像
					MyLog.i(TAG, ">>>"+userPhoto);
					// Skips the download for an empty address and for the literal text "null".
					if (!TextUtils.isEmpty(userPhoto)&&!"null".equals(userPhoto)) {
						// The avatar is saved to a fixed path under the mmg folder of external
						// storage and decoded from that same path on success.
						httpUtils.download(userPhoto, Environment.getExternalStorageDirectory()+"/mmg/mmg_image.jpg", false, true,new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								MyLog.i(TAG, "下载失败"+msg);
								iv_userinfo_photo.setImageBitmap(null);
								iv_userinfo_photo.setBackgroundResource(R.drawable.icon_wl_04);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								MyLog.i(TAG, "下载成功");
								// Any exception from decoding or rounding is caught, leaving the
								// image view as it was.
								try {
									Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/mmg/mmg_image.jpg");
									Bitmap roundBitmap = ToRoundBitmap.toRoundBitmap(bitmap);
									iv_userinfo_photo.setImageBitmap(roundBitmap);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
					}else {
						iv_userinfo_photo.setBackgroundResource(R.drawable.icon_wl_04);
					}
					
					et_nickname.setText(userNickName);
					// Gender codes: 0 secret, 1 man, 2 woman; any other value leaves the radio
					// buttons as the layout set them.
					if (gender==0) {
						rb_secret.setChecked(true);
						rb_man.setChecked(false);
						rb_woman.setChecked(false);
					}
					if (gender==1) {
						rb_secret.setChecked(false);
						rb_man.setChecked(true);
						rb_woman.setChecked(false);
					}
					if (gender==2) {
						rb_secret.setChecked(false);
						rb_man.setChecked(false);
						rb_woman.setChecked(true);
					}
					
					// Zero means unset, so the button keeps its layout text; the month and year
					// pickers later parse this text as a number.
					if (birthmonth!=0) {
						bt_month.setText(""+birthmonth);
					}
					if (birthyear!=0) {
						bt_year.setText(""+birthyear);
					}
					
					if (!TextUtils.isEmpty(userAddrLocation)&&!"null".equals(userAddrLocation)) {
						bt_location.setText(userAddrLocation);
					}
					MyLog.i(TAG, "userAddr>>>>"+userAddr);
					// Address is copied into the editable field so it can be changed and sent back
					// on save.
					if (userAddr!=null&&userAddr!=""&&userAddr!=null) {
						et_address.setText(userAddr);
					}
					
				}
			}
		});
	}
	
	/**
	 * Only called for configuration changes the manifest declares as handled; it adds nothing to
	 * the default behaviour.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Bound by the xUtils OnClick annotation once ViewUtils.inject has run in onCreate.
	 */
	@OnClick({R.id.userinfo_back,R.id.bt_month,R.id.bt_year,R.id.bt_location,R.id.iv_userinfo_photo,R.id.userinfo_save})
	public void userInfoOnClick(final View view){
		switch (view.getId()) {
		case R.id.userinfo_back:
			finish();
			break;
		case R.id.iv_userinfo_photo:
			// Shown with no gravity at offset 0,0; being full-screen, it covers the whole window.
			popupWindow2.showAtLocation(view, 0, 0, 0);
			view_select.findViewById(R.id.bt_camera).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow2.dismiss();
					// Request code 0: the camera returns a small bitmap in the "data" extra, read
					// in onActivityResult.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 0);
				}
			});
			view_select.findViewById(R.id.bt_phone_pic).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow2.dismiss();
					// Request code 1: the extras ask the picking app for a square 200×200 crop
					// returned as data; whether that is honoured depends on the app that answers.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 200);
					intent.putExtra("outputY", 200);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 1);
				}
			});
			
			// Touches that the chooser's buttons do not consume reach the root and close the
			// chooser; returning false leaves the event unconsumed.
			view_select.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow2!=null&&popupWindow2.isShowing()) {
						popupWindow2.dismiss();
					}
					return false;
				}
			});
			break;
		case R.id.bt_month:
			final View popwindowView1 = this.getLayoutInflater().inflate(R.layout.me_timeoraddr_picker, null, false);
			ListView lv_month = (ListView) popwindowView1.findViewById(R.id.lv_month);
			final List<String> monthList = new ArrayList<String>();
			// Index i holds the month i+1, so positions run from 0 to 11 for months 1 to 12.
			for (int i = 0; i < 12; i++) {
				monthList.add(new StringBuilder().append(i+1).toString());
			}
			lv_month.setAdapter(new ArrayAdapter(this, R.layout.me_timeoraddr_picker_item, monthList));
			// Scrolls to the month shown on the button, e.g. text "7" selects index 6; this needs
			// the button text to be numeric.
			lv_month.setSelection(Integer.parseInt(bt_month.getText().toString())-1);
			
			lv_month.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The row is highlighted, then closing waits 150 ms so the highlight is
					// visible before the popup goes.
					view.setBackgroundResource(R.color.white);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The month is written only if the popup is still open; a background
							// tap during the 150 ms closes it and discards the choice.
							if(popupWindow!=null&&popupWindow.isShowing()){
								popupWindow.dismiss();
								popupWindow=null;
								bt_month.setText(new StringBuilder().append(position+1).toString());
							}
						}
					}, 150);
					MyLog.i(TAG, "位置为>>>>"+position);
				}
				
			});
			
			// Created after the list is wired up and stored in the shared field that the runnable
			// and touch listener check.
			popupWindow = new PopupWindow(popwindowView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			// A touch on the picker background closes it and clears the field so later checks see
			// it as gone.
			popwindowView1.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
				           popupWindow.dismiss();
				           popupWindow = null;
				   	   }
					return false;
				}
			});
			break;
		case R.id.bt_year:
			final View popwindowView2 = this.getLayoutInflater().inflate(R.layout.me_yearpicker, null, false);
			ListView lv_year = (ListView) popwindowView2.findViewById(R.id.lv_year);
			final List<String> yearList = new ArrayList<String>();
			// Years run from 1949 to the current year inclusive, so position p is year 1949+p,
			// e.g. 1990 sits at position 41.
			for (int i = 1949; i <= Calendar.getInstance().get(Calendar.YEAR); i++) {
				yearList.add(new StringBuilder().append(i).toString());
			}
			lv_year.setAdapter(new ArrayAdapter(this, R.layout.me_timeoraddr_picker_item, yearList));
			// Scrolls to the year shown on the button, e.g. 1990 gives position 41; the text must
			// be numeric.
			lv_year.setSelection(Integer.parseInt(bt_year.getText().toString())-1949);
			MyLog.i(TAG, ">>>>>>>>>>>"+Integer.parseInt(bt_year.getText().toString()));
			lv_year.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					view.setBackgroundResource(R.color.white);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(popupWindow!=null&&popupWindow.isShowing()){
								popupWindow.dismiss();
								popupWindow = null;
							}
							// Unlike the month picker, the year is written even if the popup was
							// already closed.
							bt_year.setText(new StringBuilder().append(position+1949).toString());
						}
					}, 150);
					
					MyLog.i(TAG, "位置为>>>>"+position);
				}
				
			});
			popupWindow = new PopupWindow(popwindowView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popwindowView2.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
				           popupWindow.dismiss();
				           popupWindow = null;
				   	   }
					return false;
				}
			});
			break;
		case R.id.bt_location://位置选择器
			final View popwindowView3 = this.getLayoutInflater().inflate(R.layout.me_locationpicker, null, false);
			ListView lv_location = (ListView) popwindowView3.findViewById(R.id.lv_location);
			// The adapter reads locationList directly, so positions match its order from the
			// server.
			lv_location.setAdapter(new ArrayAdapter(this, R.layout.me_timeoraddr_picker_item, locationList));
			lv_location.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					view.setBackgroundResource(R.color.white);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (popupWindow != null && popupWindow.isShowing()) {
						           popupWindow.dismiss();
						           popupWindow = null;
						   	   }
							bt_location.setText(locationList.get(position));
							// Two names get fixed ids, 11 and 10; any other name gets 3 plus its
							// position, e.g. position 2 gives id 5.
							if ("汉阳区".equals(bt_location.getText())) {
								select_dist = 11;
							}else if ("东湖开发区".equals(bt_location.getText())) {
								select_dist = 10;
							}else {
								select_dist = 3+position;
							}
							
						}
					}, 150);
					
					MyLog.i(TAG, "位置为>>>>"+position);
				}
				
			});
			popupWindow = new PopupWindow(popwindowView3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popwindowView3.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
				           popupWindow.dismiss();
				           popupWindow = null;
				   	   }
					return false;
				}
			});
			break;
		case R.id.userinfo_save://保存信息
			//更新用户信息
			int sexname = 0;
			if (rb_secret.isChecked()) {
				sexname = 0;
			}
			if (rb_man.isChecked()) {
				sexname = 1;
			}
			if (rb_woman.isChecked()) {
				sexname = 2;
			}
			
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			params.addBodyParameter("sexname", ""+sexname);
			// Birth year and month are sent as the button text, whatever it currently shows.
			params.addBodyParameter("birthyear", bt_year.getText().toString());
			params.addBodyParameter("birthmonth", ""+bt_month.getText().toString());
			params.addBodyParameter("select_dist", ""+select_dist);
			params.addBodyParameter("userAddr", et_address.getText().toString().trim());
			// Null here when no avatar upload has succeeded since the screen opened.
			params.addBodyParameter("userPhoto", url);
			httpUtils.send(HttpMethod.POST, "https://app.example/user/updateuserprofile", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.i(TAG, "失败");
					ToastUtils.showToast(getApplicationContext(), "数据获取失败，请重试", 0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.i(TAG, "返回为>>>>>" + responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// Statuses 0, 1 and -1 each show a toast; any other status shows nothing
						// and keeps the screen open.
						if (json.getInt("status") == 0) {
							ToastUtils.showToast(getApplicationContext(), "保存成功", 0);
						}
						if (json.getInt("status") == 1) {
							ToastUtils.showToast(getApplicationContext(), "保存失败", 0);
						}
						if (json.getInt("status") == -1) {
							ToastUtils.showToast(getApplicationContext(), "数据获取失败，请重试", 0);
						}
						
						if (json.getInt("status") == 0) {
							// Result code 101 tells the caller the profile was saved; it is set
							// only on status 0, just before finishing.
							setResult(101);
							finish();
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上传头像，成功后保存服务器返回的头像地址
	 *
	 * @param http 工具类对象的引用
	 * @param params  请求参数的对象的引用
	 * @param uploadHost  上传服务器的地址
	 */
	public void uploadMethod(HttpUtils http, RequestParams params, String uploadHost) {
		// Drives the progress bar and status label through the request's life and, on success,
		// stores the returned path as the full avatar address in url for the next save.
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new  RequestCallBack<String>() {

				@Override
	    		public void onStart() {
	    			  MyLog.i(TAG, "onStart");
	    			  pg_upload.setVisibility(View.VISIBLE);
	    		}
	    		
	    		@Override
	    		public void onLoading(long total, long current, boolean isUploading) {
	    			  if(isUploading){
	    				  pg_upload.setVisibility(View.VISIBLE);
	      			      // Byte counts are cast to int for the progress bar's range.
	      			      pg_upload.setMax((int) total);
	    				  pg_upload.setProgress((int) current);
	    				  tv_upload_state.setText("头像正在上传中");
	    			  }
	    			 
	    		}
	    		@Override
	    		public void onSuccess(ResponseInfo<String> responseInfo) {
	    			  MyLog.i(TAG, "chengg："+responseInfo.result);
	    			  ToastUtils.showToast(getApplicationContext(), "头像上传成功", 0);
	    			  pg_upload.setVisibility(View.INVISIBLE);
	    			  tv_upload_state.setText("点击头像进行修改");
	    			  try {
	    				  JSONObject json = new JSONObject(responseInfo.result);
	      				  url = "http://app.example"+json.getString("url");
	      				  MyLog.i(TAG, url);
	      			  } catch (JSONException e) {
	      				  e.printStackTrace();
	      			 }
	    		}

	    		@Override
	    		public void onFailure(HttpException error, String msg) {
	    			  MyLog.i(TAG, "shibai");
	    			  pg_upload.setVisibility(View.INVISIBLE);
	    			  tv_upload_state.setText("点击头像进行修改");
	    			  ToastUtils.showToast(getApplicationContext(), "头像上传失败", 0);
	    		}
	  			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//拍照
		if(requestCode==0&&resultCode==RESULT_OK){
			Bundle bundle = data.getExtras();
			Bitmap bitmap = (Bitmap) bundle.get("data");
			updataBitmap = bitmap;
			Bitmap roundBitmap = ToRoundBitmap.toRoundBitmap(updataBitmap);
			iv_userinfo_photo.setImageBitmap(roundBitmap);
			FileOutputStream fos = null;
			
			// Creates the mmg folder so the JPEG can be written; each new avatar overwrites
			// 111.jpg.
			File file = new File(Environment.getExternalStorageDirectory()+"/mmg");
			file.mkdirs();
			
			String filename = Environment.getExternalStorageDirectory()+"/mmg/111.jpg";
			try {
				fos = new FileOutputStream(filename);
				// Quality 100; if compressing or writing fails, a toast appears and the upload is
				// skipped, though the new image is already shown.
				if (!bitmap.compress(CompressFormat.JPEG, 100, fos)) {
					throw new IOException("compress failed");
				}
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast(getApplicationContext(), "头像上传失败", 0);
				return;
			}finally{
				try{
					if (fos != null) {
						fos.close();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				
			}
			//将bitmap设置为圆形
			Drawable drawable = new BitmapDrawable(ToRoundBitmap.toRoundBitmap(updataBitmap));
			// The rounded bitmap is also set as the view's background, beside the image set above.
			iv_userinfo_photo.setBackgroundDrawable(drawable);
			
			//上传文件
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams updateImageParams = new RequestParams();
			// The saved JPEG goes as the multipart body field "dirName".
			updateImageParams.addBodyParameter("dirName", new File(Environment.getExternalStorageDirectory()+"/mmg/111.jpg"));
			uploadMethod(httpUtils, updateImageParams, "https://app.example/user/dropzone/userid");
			
		}
		//照片选择
		if(requestCode==1&&resultCode==RESULT_OK){
			//判断sdcard是否存在
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					// A null bitmap ends handling silently, with no toast and no upload.
					Bitmap bitmap = ReadBitMapUtils.readPicked(this, data);
					if (bitmap == null) {
						return;
					}
					
					updataBitmap = bitmap;
					Bitmap roundBitmap = ToRoundBitmap.toRoundBitmap(updataBitmap);
					iv_userinfo_photo.setImageBitmap(roundBitmap);
					FileOutputStream fos=null;
					File file = new File(Environment.getExternalStorageDirectory()+"/mmg");
					file.mkdirs();
					
					String filename = Environment.getExternalStorageDirectory()+"/mmg/111.jpg";
					try {
					fos = new FileOutputStream(filename);
					if (!bitmap.compress(CompressFormat.JPEG, 100, fos)) {
						throw new IOException("compress failed");
					}
					} catch (IOException e) {
						e.printStackTrace();
						ToastUtils.showToast(getApplicationContext(), "头像上传失败", 0);
						return;
					}finally{
						try {
							if (fos != null) {
								// Here the stream is flushed in finally, just before closing, on
								// both the success and failure paths.
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					Drawable drawable = new BitmapDrawable(ToRoundBitmap.toRoundBitmap(bitmap));
					iv_userinfo_photo.setBackgroundDrawable(drawable);
					
					//上传头像
					httpUtils.configCookieStore(MyCookieStore.cookieStore);
					// Same upload as the camera branch: the same file, field name and endpoint.
					RequestParams updateImageParams = new RequestParams();
					updateImageParams.addBodyParameter("dirName", new File(Environment.getExternalStorageDirectory()+"/mmg/111.jpg"));
					uploadMethod(httpUtils, updateImageParams, "https://app.example/user/dropzone/userid");
					
				}
			}
		}
	}
}
