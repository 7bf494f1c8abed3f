/*
 * Builds a form for requesting compensation on an order and posts it to a server. On creation
 * getInfo loads the order, the selectable reasons and the maximum amount, then fills in the order
 * number, the limit and a list of the order's items. The user picks a reason from a drop-down
 * popup and may attach photos, from the camera or from storage. Each photo is saved as a JPEG
 * under /mmg/ on external storage and uploaded at once, and the URLs the server returns are
 * collected in picUrList. Submitting checks the reason and amount against peifuPrince, then posts
 * the form with those URLs. Fields that getInfo sets (reason_list, saleOrder, shopId, peifuPrince)
 * keep their defaults until its response arrives.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galsavan.home.MyGridView;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ReadBitMapUtils;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPayDamage extends Activity {
	@ViewInject(R.id.et_note)
	private TextView et_note;
	@ViewInject(R.id.tv_max_money)
	private TextView tv_max_money;
	@ViewInject(R.id.lv_apply_pay)
	private CartListView lv_apply_pay;
	@ViewInject(R.id.gv_apply_paydamage)
	private MyGridView gv_apply_paydamage;
	@ViewInject(R.id.tv_ordersn)
	private TextView tv_ordersn;
	@ViewInject(R.id.tv_reason)
	private TextView tv_reason;
	@ViewInject(R.id.et_money)
	private TextView et_money;
	
	/**
	 * Photo-source chooser layout with the camera and gallery buttons, shown full screen inside
	 * popupWindow2.
	 */
	View view_select;
	private HttpUtils httpUtils;
	/**
	 * Stays null until getInfo succeeds, and while null the reason picker ignores clicks.
	 */
	private JSONArray reason_list;
	/**
	 * Line items of saleOrder, read directly by myAdapter for its count and rows.
	 */
	private JSONArray mmgSaleorderdetailses;
	private JSONObject saleOrder;
	private Intent intent;
	private View popView;
	private ListView reason_lv;
	private MyReasonAdapter reason_Adapter;
	private PopupWindow popupWindow;
	private BitmapUtils bitmapUtils;
	/**
	 * Bitmaps shown in the photo grid; a photo is added before its upload finishes and removed
	 * again if the upload fails, and its size caps attachments at five.
	 */
	private List<Bitmap> picList;
	PopupWindow popupWindow2;
	private final String TAG="applypay";
	/**
	 * Starts at 5 and is replaced by the server's limit from getInfo; submission rejects any
	 * amount above it.
	 */
	private double peifuPrince=5;
	/**
	 * Counter used in photo file names paydam0.jpg, paydam1.jpg and so on, raised after each
	 * accepted photo from either source; after two photos the next is saved as paydam2.jpg.
	 */
	private int cameraPic1=0;
	/**
	 * Holds only URLs from successful uploads, each sent as its own picUrl parameter on submit.
	 */
	private List<String> picUrList;
	/**
	 * Set from saleOrder by getInfo and appended to the upload URL; it is 0 until that response
	 * arrives.
	 */
	private int shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_apply_pay_damage);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout.
		ViewUtils.inject(this);
		intent=getIntent();
		httpUtils=new HttpUtils();
		bitmapUtils = new BitmapUtils(ApplyPayDamage.this);
		popView=View.inflate(ApplyPayDamage.this, R.layout.me_apply_pay_pop, null);
		view_select =View.inflate(ApplyPayDamage.this, R.layout.selectdialog, null);
		// Focusable full-screen popup, so it takes touches until dismissed.
		popupWindow2 = new PopupWindow(view_select, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		picList=new ArrayList<Bitmap>();
		picUrList=new ArrayList<String>();
		// One ListView is created here and reused by every reason popup.
		reason_lv=new ListView(ApplyPayDamage.this);
		MyLog.i(TAG,"调用了oncreat");
		// Called last because it reads intent and httpUtils, which are set above.
		getInfo();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Handles clicks on the back button, the reason selector, the add-photo button and the submit
	 * button.
	 */
	@OnClick({R.id.rl_back,R.id.rl_select_reason,R.id.iv_add,R.id.bt_paydamage})
	public void applyPayDamageOnClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_select_reason:
			if(reason_list==null){
				break;
			}
			// The adapter is created once, on the first open, and reused after that.
			if(reason_Adapter==null){
				reason_Adapter = new MyReasonAdapter(reason_list);
				reason_lv.setAdapter(reason_Adapter);
			}
			show_Popwindow(reason_lv, reason_Adapter, v, tv_reason, reason_list);
			break;
		case R.id.iv_add:
			// A size above 4 means five photos are already attached, so the chooser is not shown.
			if(picList.size()>4){
				ToastUtils.showToast(getApplicationContext(), "最多5张照片", 0);
			}else{
				popupWindow2.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
				
				// The listeners are set again each time the chooser opens, replacing the earlier
				// ones.
				view_select.findViewById(R.id.bt_camera).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								popupWindow2.dismiss();
								ToastUtils.showToast(getApplicationContext(), "相机", 0);
								Intent intent2 = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Request code 0 selects the camera branch of onActivityResult,
								// which reads the image from the result's "data" extra.
								startActivityForResult(intent2, 0);
							}
						});
				view_select.findViewById(R.id.bt_phone_pic).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								popupWindow2.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								// These extras ask the picker for a square 200 by 200 crop
								// returned in the result; request code 1 selects the gallery
								// branch.
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", 200);
								intent.putExtra("outputY", 200);
								intent.putExtra("return-data", true);

								startActivityForResult(intent, 1);
							}
						});
				// Any touch on the chooser closes it; returning false leaves the event unconsumed.
				view_select.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow2 != null && popupWindow2.isShowing()) {
							popupWindow2.dismiss();
						}
						return false;
					}
				});
			}
			break;
		case R.id.bt_paydamage:
			// The reason label keeps its placeholder text containing "请选择" until a reason is
			// picked, which this check detects.
			if(tv_reason.getText().toString().contains("请选择")){
				ToastUtils.showToast(getApplicationContext(), "请选择赔付理由", 0);
			}else if(et_money.getText().toString().equals("")){
				ToastUtils.showToast(getApplicationContext(), "请输入赔付金额", 0);
			}else{
				// Parsing once here turns non-numeric input into a toast and a break out of the
				// switch, before the unguarded parses below.
				try {
					Double.parseDouble(et_money.getText().toString());
				} catch (NumberFormatException e) {
					ToastUtils.showToast(getApplicationContext(), "请输入赔付金额", 0);
					break;
				}
				// With peifuPrince 5, "5" passes, "5.01" is rejected here and "0" is rejected by
				// the next check.
				if(Double.parseDouble(et_money.getText().toString())>peifuPrince){
					ToastUtils.showToast(getApplicationContext(), "不能大于最大赔付金额", 0);
				}else{
					if(Double.parseDouble(et_money.getText().toString())==0.0){
						ToastUtils.showToast(getApplicationContext(), "请输入赔付金额", 0);
					}else{
						if(tv_reason.getText().toString().length()>255){
							ToastUtils.showToast(getApplicationContext(), "赔付理由最多255字", 0);
						}else{
							httpUtils.configCookieStore(MyCookieStore.cookieStore);
							RequestParams params=new RequestParams();
							// The oid extra, default 0, is sent plus the fixed offset 230889900,
							// the same as in getInfo; an oid of 12 is sent as 230889912.
							params.addBodyParameter("oid",230889900+intent.getIntExtra("oid", 0)+"");
							params.addBodyParameter("reason", tv_reason.getText().toString());
							params.addBodyParameter("desc", et_note.getText().toString().trim());
							params.addBodyParameter("fee", et_money.getText().toString()+"");
							// Each URL is added as a separate picUrl parameter, giving a repeated
							// field.
							if(picUrList.size()>0){
								for(int i=0;i<picUrList.size();i++){
									params.addBodyParameter("picUrl", picUrList.get(i));
								}
							}
							try {
								// Sends shopId*3+1888, so shopId 10 becomes 1918; on a
								// JSONException the request still goes out without shopId.
								params.addBodyParameter("shopId", (saleOrder.getInt("shopId")*3+1888)+"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/peifu/add", params, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0, String str1) {
									MyLog.i(TAG,"增加赔付失败"+str1);
								}
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									MyLog.i(TAG,"增加赔付返回"+responseInfo.result);
									try {
										JSONObject json=new JSONObject(responseInfo.result);
										int status=json.getInt("status");
										// Status 0 closes the form; any other status shows a toast
										// and keeps the input for another try.
										if(status==0){
											ToastUtils.showToast(getApplicationContext(), "申请赔付成功", 0);
											finish();
										}else{
											ToastUtils.showToast(getApplicationContext(), "申请赔付出错，重试", 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Caches the text view of a reason row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_number;
	}
	/**
	 * Lists the reason strings from the JSONArray it is given, one row each.
	 */
	private class MyReasonAdapter extends BaseAdapter {
		private JSONArray data;

		public MyReasonAdapter(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {

			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Falls back to returning the position itself when the array lookup throws.
			Object data = null;
			try {
				data = this.data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				data = position;
			}
			return data;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the reason popup's click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// Reuses a recycled row and its holder, and inflates a new row only when none is
			// given.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.address_add_ppw_item, null);
				holder = new ViewHolder();
				holder.tv_number = (TextView) view
						.findViewById(R.id.tv_number);
				view.setTag(holder);
			}
			try {
				String number=(String) this.data.get(position);
				holder.tv_number.setText(number);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				FileOutputStream fos = null;
				// If external storage is not mounted, the camera photo is dropped and the method
				// returns.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					MyLog.i("TestFile",
							"SD card is not avaiable/writeable right now.");
					return;
				}

				// The camera result carries the image as a Bitmap in the "data" extra.
				final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/mmg/");
				// Creates /mmg/ if it is missing, so the FileOutputStream below can open the file.
				file.mkdirs();
				// cameraPic1 is raised only at the end of this branch, so the save and the upload
				// both use this same name.
				String filename = Environment.getExternalStorageDirectory()
						+ "/mmg/paydam" +cameraPic1+ ".jpg";
				try {
					fos = new FileOutputStream(filename);
					// Bitmap (CompressFormat format, int quality, OutputStream
					// stream)方法 以一定格式，压缩比例，和输出流存储
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				httpUtils.configCookieStore(MyCookieStore.cookieStore);
				RequestParams params=new RequestParams();
				// Posts the file just written, under the form field dirName.
				params.addBodyParameter("dirName", new File(Environment.getExternalStorageDirectory()
						+ "/mmg/paydam"+cameraPic1+".jpg"));
				MyLog.i(TAG, "路径https://app.shop.example/user/dropzone/shop" +shopId);
				// The target URL ends with shopId, so shopId 7 gives .../dropzone/shop7.
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/dropzone/shop" +shopId,params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {

								super.onStart();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

								super.onLoading(total, current, isUploading);
								MyLog.i(TAG, current + "/" + total);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								MyLog.i(TAG, "上传返回" + responseInfo.result);
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									// A response without a "url" field throws here and is treated
									// as a failed upload.
									picUrList.add(jsonObject.getString("url"));
								} catch (JSONException e) {
									e.printStackTrace();
									removeFailedPic(bitmap);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								removeFailedPic(bitmap);
							}
						});
				// The bitmap joins the grid right away; a failed upload later removes this same
				// instance.
				picList.add(bitmap);
				if(picList.size()>0){
					// A new adapter is set each time, which redraws the grid from picList.
					gv_apply_paydamage.setAdapter(new gvAdapter());
				}
				cameraPic1++;
			}
		}
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The gallery branch does nothing at all when storage is not mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					final Bitmap bitmap = ReadBitMapUtils.readPicked(this, data);
					// A null bitmap from readPicked skips the whole save and upload.
					if (bitmap != null) {
						FileOutputStream fos = null;
						File file = new File(Environment
								.getExternalStorageDirectory() + "/mmg/");
						file.mkdirs();
						String filename = Environment
								.getExternalStorageDirectory()
								+ "/mmg/paydam" +cameraPic1+ ".jpg";
						try {
							fos = new FileOutputStream(filename);
							// Bitmap (CompressFormat format, int quality,
							// OutputStream stream)方法 以一定格式，压缩比例，和输出流存储
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (fos != null) {
									fos.flush();
									fos.close();
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						httpUtils.configCookieStore(MyCookieStore.cookieStore);
						RequestParams params=new RequestParams();
						params.addBodyParameter("dirName", new File(Environment.getExternalStorageDirectory()
								+ "/mmg/paydam"+cameraPic1+".jpg"));
						MyLog.i(TAG, "路径https://app.shop.example/user/dropzone/shop" +shopId);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/dropzone/shop" +shopId,params,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {

										super.onStart();
									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {

										super.onLoading(total, current, isUploading);
										MyLog.i(TAG, current + "/" + total);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {

										MyLog.i(TAG, "上传返回" + responseInfo.result);
										try {
											JSONObject jsonObject = new JSONObject(
													responseInfo.result);
											picUrList.add(jsonObject.getString("url"));
										} catch (JSONException e) {
											e.printStackTrace();
											removeFailedPic(bitmap);
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										removeFailedPic(bitmap);
									}
								});
						picList.add(bitmap);
						if(picList.size()>0){
							gv_apply_paydamage.setAdapter(new gvAdapter());
						}
						cameraPic1++;
					}

				}

			}
		}
	}

	/**
	 * Removes the bitmap by reference, redraws the grid and shows a retry toast; picUrList is left
	 * alone because failed uploads never add a URL.
	 */
	private void removeFailedPic(Bitmap bitmap) {
		picList.remove(bitmap);
		gv_apply_paydamage.setAdapter(new gvAdapter());
		ToastUtils.showToast(getApplicationContext(), "图片上传失败，请重试", 0);
	}

	/**
	 * 上传方法
	 */
	public void uploadMethod(HttpUtils http, RequestParams params,
			String uploadHost) {
		
		// 开始上传
		
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					// 开始上传
					@Override
					public void onStart() {

					}

					// 上传的过程
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// 上传成功执行
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						MyLog.i("MainActivity", "chengg：" + responseInfo.result);
						ToastUtils.showToast(getApplicationContext(), "头像上传成功",
								Toast.LENGTH_SHORT);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// 上传失败
					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i("MainActivity", "shibai");
						ToastUtils.showToast(getApplicationContext(), "头像上传失败",
								Toast.LENGTH_SHORT);
					}
				});
	}
	//赔付申请
	public void getInfo(){
		// Uses the shared cookie store, as every request in this class does.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params=new RequestParams();
		params.addBodyParameter("oid", (230889900+intent.getIntExtra("oid", 0))+"");
		MyLog.i(TAG, "oid>>>>"+(230889900+intent.getIntExtra("oid", 0)));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/user/peifuapply", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showToast(ApplyPayDamage.this, "申请失败", 0);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.i(TAG, "申请赔付返回"+responseInfo.result);
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int status=json.getInt("status");
					// On status 0 it fills the fields, and it reads shopId and the line items out
					// of saleOrder; any other status only shows a toast.
					if(status==0){
						JSONObject data=json.getJSONObject("data");
						reason_list = data.getJSONArray("reason");
						peifuPrince = data.getDouble("peifuPrince");
						saleOrder = data.getJSONObject("saleOrder");
						shopId=saleOrder.getInt("shopId");
						mmgSaleorderdetailses = saleOrder.getJSONArray("mmgSaleorderdetailses");
						tv_ordersn.setText("订单编号:" + saleOrder.getString("orderSn"));
						tv_max_money.setText("(最多" + peifuPrince + "元)");
						// The item adapter is set only after mmgSaleorderdetailses is assigned,
						// because myAdapter reads that array for its count.
						lv_apply_pay.setAdapter(new myAdapter());
					}else{
						ToastUtils.showToast(ApplyPayDamage.this, "申请失败", 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	/**
	 * One row per order line item, showing name, unit price, quantity and image; every row shows
	 * the same shop name, taken from the order.
	 */
	private class myAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mmgSaleorderdetailses.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject json=new JSONObject();
			try {
				json=mmgSaleorderdetailses.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call, without reusing convertView.
			View v=View.inflate(ApplyPayDamage.this, R.layout.me_apply_pay_item, null);
			try {
				TextView tv_goodsName=(TextView) v.findViewById(R.id.tv_goodsname);
				tv_goodsName.setText(mmgSaleorderdetailses.getJSONObject(position).getString("shopGoodsName"));
				TextView tv_shopName=(TextView) v.findViewById(R.id.tv_shopname);
				tv_shopName.setText(saleOrder.getString("shopName"));
				TextView tv_price=(TextView) v.findViewById(R.id.tv_price);
				tv_price.setText("单价:"+mmgSaleorderdetailses.getJSONObject(position).getDouble("salePrice")+"元");
				TextView tv_acount=(TextView) v.findViewById(R.id.tv_acount);
				tv_acount.setText("*"+mmgSaleorderdetailses.getJSONObject(position).getInt("saleNumber"));
				// The picture path from the response is appended to a fixed host to form the image
				// URL.
				bitmapUtils.display(v.findViewById(R.id.iv_goodsimage), "http://www.shop.example"+mmgSaleorderdetailses.getJSONObject(position).getString("afShopGoodsPicPath"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return v;
		}
		
	}
	/**
	 * Reads picList directly, so a newly set adapter shows the current photos.
	 */
	private class gvAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=View.inflate(getApplicationContext(), R.layout.pic_gridview_item, null);
			ImageView iv_pic=(ImageView) v.findViewById(R.id.iv_pic);
			iv_pic.setImageBitmap(picList.get(position));
			return v;
		}
		
	}
	/**
	 * 显示popwindowd
	 */
	private void show_Popwindow(ListView p_list,
			final MyReasonAdapter pro_adpter, View rl_province,
			final TextView et_pro, final JSONArray pro_data) {
		// Opens a drop-down under the anchor, as wide as the anchor and a third of the screen
		// high; tapping a row writes that reason string into the target text view and closes the
		// popup.
		p_list.setAdapter(pro_adpter);
		final PopupWindow pw = new PopupWindow(p_list,
				rl_province.getWidth(),
				getScreenHeight()/3, true);
		// A background drawable lets the focusable PopupWindow close on a touch outside it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(true);
		pw.showAsDropDown(rl_province);
		p_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					et_pro.setText(pro_data.getString(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pw.dismiss();
			}
		});
	}

	/**
	 * 获取屏幕的高度
	 */
	private int getScreenHeight() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Returns the default display's height in pixels, which sets the reason popup's height.
		return display.getHeight();
	}
}
