/*
 * Lets the user ask for a refund, or a return with refund, on one order. On creation, getInfo
 * posts the order id to the refund-apply endpoint. On success it fills the header texts, replaces
 * the refund ceiling peifuPrince and stores shopId and the order lines for the goods list. The
 * user picks a reason from a dropdown popup and may attach up to five photos from the camera or
 * the gallery. Each photo is written to external storage as a numbered JPEG, shown in the grid at
 * once, uploaded to the shop's endpoint, and its returned URL kept for submission. The refund and
 * return buttons share processRefund, which checks the reason and amount and then posts everything
 * with the collected URLs.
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.galsavan.cc.domain.OrderSubmit;
import com.galsavan.cc.domain.OrderSubmit.MmgSaleorderdetailses;
import com.galsavan.cc.domain.OrderSubmit.Userorder;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款/退货
 */
public class ApplyReturn extends Activity{
	/**
	 * Launching intent, kept so that getInfo and processRefund can read the same "oid" extra.
	 */
	private Intent intent;
	@ViewInject(R.id.et_note)
	private TextView et_note;
	@ViewInject(R.id.lv_apply_pay)
	private CartListView lv_apply_pay;
	@ViewInject(R.id.tv_ordersn)
	private TextView tv_ordersn;
	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_max_money)
	private TextView tv_max_money;
	@ViewInject(R.id.rl_select_reason)
	private LinearLayout rl_select_reason;
	@ViewInject(R.id.tv_reason)
	private TextView tv_reason;
	@ViewInject(R.id.et_money)
	private TextView et_money;
	@ViewInject(R.id.gv_apply_paydamage)
	private MyGridView gv_apply_paydamage;//图片展示gridview
	private MyReasonAdapter reason_Adapter;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private View popView;
	private List<String> reason_list;
	private ListView reason_lv;
	private Gson gson;
	private final String TAG = "applypay";
	/**
	 * Refund ceiling that processRefund checks against. It starts at 5 and becomes the order
	 * amount only when getInfo succeeds, so a submit before that response is checked against 5.
	 */
	private double peifuPrince = 5;
	private String saleOrder;
	/**
	 * Stays null until getInfo succeeds, and is appended to the upload endpoint path in
	 * onActivityResult.
	 */
	private String shopId;
	private List<MmgSaleorderdetailses> mmgSaleorderdetailses;
	private PopupWindow popupWindow;
	/**
	 * Bitmaps shown in the photo grid. Its size drives the five-photo limit in the add-photo
	 * click.
	 */
	private List<Bitmap> picList;
	/**
	 * URLs returned by finished uploads, sent as picUrl values on submit. They are added
	 * asynchronously and only on success, so this list can be shorter than picList while uploads
	 * are still running.
	 */
	private List<String> picUrList; 
	/**
	 * Full-screen chooser between camera and gallery, built once in onCreate and shown again on
	 * each add-photo tap.
	 */
	PopupWindow popupWindow2;
	/**
	 * Number used in the saved file name. It goes up after each accepted image and never goes
	 * down, so the first image writes paydam0.jpg, the next paydam1.jpg, and so on, even after
	 * failed uploads.
	 */
	private int cameraPic1 = 0; //标示1号  0 表示上传1 号图片  1 为2号图片.....
	View view_select;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_apply_return);
		// Must follow setContentView so that the @ViewInject ids and @OnClick targets can be found
		// in the inflated layout.
		ViewUtils.inject(this);
		intent=getIntent();
		bitmapUtils = new BitmapUtils(this);
		popView = View.inflate(this, R.layout.me_apply_pay_pop, null);//弹出popwindow
		view_select = View.inflate(ApplyReturn.this, R.layout.selectdialog, null);
		popupWindow2 = new PopupWindow(view_select,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		picList = new ArrayList<Bitmap>();
		picUrList = new ArrayList<String>();
		httpUtils = new HttpUtils();
		gson = new Gson();
		// Reasons in dropdown order. The chosen string itself, not its index, is sent as the
		// reason parameter.
		reason_list = new ArrayList<String>();
		reason_list.add(0, "商品质量");
		reason_list.add(1, "与商户协商好");
		reason_list.add(2, "订单信息填写错误");
		reason_list.add(3, "个人原因");
		reason_list.add(4, "商品与描述不符");
		reason_list.add(5, "未收到货");
		
		// A single ListView is reused for every showing of the reason popup.
		reason_lv = new ListView(this);
		// Runs last because getInfo needs intent, httpUtils and gson to be set already.
		getInfo();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@OnClick({R.id.rl_back,R.id.rl_select_reason,R.id.iv_add,R.id.bt_tuikuan,R.id.bt_tuihuo})
	public void applyPayDamageOnClick(View view){
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_select_reason:
			// The adapter is created only on the first tap; later taps reuse it.
			if (reason_Adapter == null) {
				reason_Adapter = new MyReasonAdapter(reason_list);
				reason_lv.setAdapter(reason_Adapter);
			}
			show_Popwindow(reason_lv, reason_Adapter, view, tv_reason, reason_list);
			break;
		case R.id.iv_add:
			// More than four means five are already attached, so a sixth is refused.
			if (picList.size()>4) {
				ToastUtils.showToast(getApplicationContext(), "最多5张照片", 0);
			}else {
				popupWindow2.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
				// The listeners are set again on every showing and replace the earlier ones on the
				// same buttons.
				view_select.findViewById(R.id.bt_camera).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						popupWindow2.dismiss();
						ToastUtils.showToast(getApplicationContext(), "相机", 0);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Request code 0 sends the result to the camera branch of
						// onActivityResult, which reads the thumbnail from the "data" extra.
						startActivityForResult(intent, 0);
					}
				});
				view_select.findViewById(R.id.bt_phone_pic).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						popupWindow2.dismiss();;
						//调用图库选择图片
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						intent.putExtra("crop", "true");// 设置在开启的Intent中设置显示的view可裁剪
						intent.putExtra("aspectX", 1);// 裁剪框比例
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 200);// 输出图片大小
						intent.putExtra("outputY", 200);
						intent.putExtra("return-data", true);// 设置是否返回数据
						// Request code 1 sends the result to the gallery branch, which decodes the
						// image through ReadBitMapUtils.readPicked.
						startActivityForResult(intent, 1);
					}
				});
				// A touch on the chooser's content dismisses it. Returning false leaves the event
				// unconsumed.
				view_select.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow2 != null && popupWindow2.isShowing()) {
							popupWindow2.dismiss();
						}
						return false;
					}
				});
				}
			break;
		case R.id.bt_tuikuan:
			// The argument becomes refundType: 1 means refund only and 2 means return and refund.
			processRefund(1);
			break;
		case R.id.bt_tuihuo:
			processRefund(2);
			break;
		}
	}
	/**
	 * 显示popwindow
	 * 
	 * @param p_list
	 * @param pro_adpter
	 * @param rl_province
	 * @param et_pro
	 * @param pro_data
	 */
	private void show_Popwindow(ListView p_list, MyReasonAdapter pro_adpter,View rl_province, TextView et_pro,
			final List<String> pro_data) {
		p_list.setAdapter(pro_adpter);
		// Sizes the popup to the anchor's width and a third of the screen height; for example, a
		// 1920 px tall screen gives a 640 px tall list.
		PopupWindow pw = new PopupWindow(p_list, rl_province.getWidth(), getScreenHeight() / 3, true);// 宽与条目相同、高为屏幕三分之一的弹出窗口
		pw.setBackgroundDrawable(new BitmapDrawable()); // 设置背景，使点击外部可关闭
		pw.setFocusable(true);
		pw.showAsDropDown(rl_province);// 显示在 指定条目的下方
		// The listener is set after showing and captures this call's pw and pro_data, so a tap
		// writes the picked text into et_pro and closes this popup.
		p_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				et_pro.setText(pro_data.get(position));// 让选中的哪一项的文本显示到 textview中
				pw.dismiss();
			}
		});
	}
	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	private int getScreenHeight() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Height in pixels of the default display, used only to size the reason popup.
		int height = display.getHeight();
		return height;
	}
	private void processRefund(int toHuo){
		try {
			// A reason text that still contains the prompt phrase is taken to mean no reason was
			// picked.
			if (tv_reason.getText().toString().contains("请选择")) {
				ToastUtils.showToast(getApplicationContext(), "请选择退货退款理由",0);
				return;
			}
			if (TextUtils.isEmpty(et_money.getText().toString())) {
				ToastUtils.showToast(getApplicationContext(), "请输入退款金额",0);
				return;
			}
			// Non-numeric input makes parseDouble throw, which the outer catch turns into a retry
			// toast. With a ceiling of 58.5, an input of "60" stops here, while "0" or "0.00"
			// passes and stops at the zero check below.
			if (Double.parseDouble(et_money.getText().toString()) > peifuPrince) {
				ToastUtils.showToast(getApplicationContext(), "不能大于最大退款金额",0);
				return;
			}
			if (Double.parseDouble(et_money.getText().toString())==0) {
				ToastUtils.showToast(getApplicationContext(), "请输入退款金额",0);
				return;
			}
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			// The "oid" extra (0 if absent) plus a fixed offset, the same value getInfo sends.
			params.addBodyParameter("oid", (intent.getIntExtra("oid", 0)+230889900)+"");
			params.addBodyParameter("reason", tv_reason.getText().toString());
			params.addBodyParameter("refundType", toHuo+"");//退款类型 1：只退款 2：退货退款
			// The fee is sent as the typed text, not the parsed number.
			params.addBodyParameter("fee", et_money.getText().toString()+"");//退款金额
			if (!TextUtils.isEmpty(et_note.getText().toString().trim())) {
				params.addBodyParameter("desc", et_note.getText().toString().trim());
			}
			// Each URL is added under the same name "picUrl", so the request carries one field per
			// uploaded photo.
			if (picUrList.size()>0) {
				for (int i = 0; i < picUrList.size(); i++) {
					params.addBodyParameter("picUrl", picUrList.get(i));
				}
			}
			httpUtils.send(HttpMethod.POST, "https://app.shop.example/user/refund/add", params,
					new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG, "申请退款/退货:"+responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// Only status 0 counts as success; the toast then depends on toHuo
								// and the screen closes. Any other status, or a body that fails to
								// parse, keeps the screen open for another try.
								if (jsonObject.getInt("status")==0) {
									if (toHuo==1) {
										ToastUtils.showToast(getApplicationContext(), "申请退款成功", 0);
									}else {
										ToastUtils.showToast(getApplicationContext(), "申请退货成功", 0);
									}
									finish();
								}else {
									ToastUtils.showToast(getApplicationContext(), "申请退款/退货失败", 0);
								}
							} catch (Exception e) {
								ToastUtils.showToast(getApplicationContext(), "申请退款/退货失败", 0);
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showToast(getApplicationContext(), "申请退款/退货失败", 0);
						}
					});
		} catch (Exception e) {
			ToastUtils.showToast(getApplicationContext(), "申请退款/退货失败，请重试", 0);
			e.printStackTrace();
		}
	}
	/**
	 * 选择理由Adapter
	 */
	private class MyReasonAdapter extends BaseAdapter{

		/**
		 * Holds the given list itself, so it shows the same entries as reason_list.
		 */
		private List<String> data;
		
		public MyReasonAdapter(List<String> data) {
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
			ViewHolder holder;
			// Reuses a recycled row and its cached holder, and inflates plus tags a new row only
			// when none is offered.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.address_add_ppw_item, null);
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
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_number;
	}
	
	/**
	 * 选择图片之后上传图片到服务器并且显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera branch. It expects data to carry a Bitmap under the "data" extra.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			// When external storage is not mounted, the image is dropped: nothing is saved,
			// uploaded or shown.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				MyLog.i("TestFile", "SD card is not avaiable/writeable right now.");
				return;		
			}
			Bitmap bm = (Bitmap) data.getExtras().get("data");

			FileOutputStream b = null;
			File file = new File(Environment.getExternalStorageDirectory() + "/mmg/");
			file.mkdirs();// 创建文件夹，名称为mmg
			// 照片的命名，以序号cameraPic1区分每张照片
			b = null;
			// For example, with cameraPic1 at 2 this gives <external storage>/mmg/paydam2.jpg.
			String str = Environment.getExternalStorageDirectory() + "/mmg/"
					+ "paydam"+cameraPic1 + ".jpg";
			try {
				// 打开文件输出流
				b = new FileOutputStream(str);
				// 将位图压缩到指定输出流中
				bm.compress(Bitmap.CompressFormat.JPEG, 100, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Flushes and closes the stream only when it was opened, so a failed open leaves
				// nothing to close.
				try {
					if (b != null) {
						b.flush();
						b.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpUtils.configCookieStore(MyCookieStore.cookieStore);
			//上传图片
			RequestParams params = new RequestParams();
			// Rebuilds the same path from the same cameraPic1 value, so the counter must not
			// change between writing and this step.
			params.addBodyParameter("dirName", new File(Environment.getExternalStorageDirectory() + "/mmg/"
							+ "paydam"+cameraPic1 + ".jpg"));
			MyLog.i(TAG, "路径https://app.shop.example/user/dropzone/shop"+shopId);
			// The shop id from getInfo ends the upload path.
			httpUtils.send(HttpMethod.POST, "https://app.shop.example/user/dropzone/shop"+shopId, params, 
					new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG, "上传返回"+responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// A response without "url" throws JSONException and is handled as
								// a failed upload, so the bitmap is taken off the grid.
								picUrList.add(jsonObject.getString("url"));
								MyLog.i(TAG, jsonObject.getString("url"));
							} catch (JSONException e) {
								e.printStackTrace();
								onPicUploadFailed(bm);
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							onPicUploadFailed(bm);
						}
						
						public void onStart() {
							super.onStart();
						};
						
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							MyLog.i(TAG, current+"/"+total+"");
						};
					});
			// Added before the upload finishes so the grid shows it at once; a failure callback
			// later removes it through onPicUploadFailed.
			picList.add(bm);
			if (picList.size()>0) {
				// A new adapter is bound each time so the grid rebuilds from picList.
				gv_apply_paydamage.setAdapter(new gvAdapter());
			}
			// Raised after the request is built, so the next image gets a new file name.
			cameraPic1++;
		}

		if (requestCode == 1 && resultCode == RESULT_OK) {
			String sdStatus3 = Environment.getExternalStorageState();
			if (sdStatus3.equals(Environment.MEDIA_MOUNTED)) {
				// Gallery branch. A null bitmap from readPicked is ignored, and the counter and
				// lists stay unchanged.
				final Bitmap bm = ReadBitMapUtils.readPicked(this, data);

				if (bm != null) {

					FileOutputStream b = null;
					File file = new File(Environment.getExternalStorageDirectory() + "/mmg/");
					file.mkdirs();// 创建文件夹，名称为mmg
					b = null;
					String str = Environment.getExternalStorageDirectory() + "/mmg/"
							+ "paydam"+cameraPic1 + ".jpg";
					// 照片的命名，以序号cameraPic1区分每张照片
					try {
						// 打开文件输出流
						b = new FileOutputStream(str);
						// 将位图压缩到指定输出流中
						bm.compress(Bitmap.CompressFormat.JPEG, 100, b);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (b != null) {
								b.flush();
								b.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					httpUtils.configCookieStore(MyCookieStore.cookieStore);
					//上传图片
					RequestParams params = new RequestParams();
					params.addBodyParameter("dirName",new File(Environment.getExternalStorageDirectory() + "/mmg/"
									+ "paydam"+cameraPic1 + ".jpg"));
					MyLog.i(TAG, "路径https://app.shop.example/user/dropzone/shop"+shopId);
					httpUtils.send(HttpMethod.POST, "https://app.shop.example/user/dropzone/shop"+shopId, params, 
							new RequestCallBack<String>() {
								
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									MyLog.i(TAG, "上传返回"+responseInfo.result);
									try {
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										picUrList.add(jsonObject.getString("url"));
									} catch (JSONException e) {
										e.printStackTrace();
										onPicUploadFailed(bm);
									}
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									onPicUploadFailed(bm);
								}
								
								public void onStart() {
									super.onStart();
								};
								public void onLoading(long total, long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
									MyLog.i(TAG, current+"/"+total+"");
								};
							});
					picList.add(bm);
					if (picList.size()>0) {
						gv_apply_paydamage.setAdapter(new gvAdapter());
					}
					// Same step as in the camera branch: the next image gets a fresh file number.
					cameraPic1++;
				}
			}
		}
	}
	private void onPicUploadFailed(Bitmap bm) {
		// Takes the failed bitmap out of the grid and rebinds it. The lower count lets the user
		// add another photo, but cameraPic1 is not reset.
		picList.remove(bm);
		gv_apply_paydamage.setAdapter(new gvAdapter());
		ToastUtils.showToast(getApplicationContext(), "图片上传失败，请重新添加", 0);
	}
	/**
	 * 图片适配器
	 *
	 */
	private class gvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads picList on every call, so a newly bound adapter always shows the current
			// photos.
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
			// Inflates a fresh row on every call instead of reusing convertView.
			View view = View.inflate(getApplicationContext(), R.layout.pic_gridview_item, null);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			iv_pic.setImageBitmap(picList.get(position));
			return view;
		}
		
	}
	
	public void getInfo(){
		// Sets the shared cookie store before the request so session cookies go with it.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("oid", (intent.getIntExtra("oid", 0)+230889900)+"");
		MyLog.i(TAG, "oid>>>>"+(intent.getIntExtra("oid", 0)+230889900));
		httpUtils.send(HttpMethod.POST, "https://app.shop.example/user/refund/apply", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "申请赔付返回"+responseInfo.result);
						OrderSubmit orderRefund = null;
						try {
							// A body that does not parse leaves orderRefund null, which leads to
							// the error toast below.
							orderRefund = gson.fromJson(responseInfo.result, OrderSubmit.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Needs status 0 plus non-null data and order before any field is read.
						if (orderRefund != null && orderRefund.status==0 && orderRefund.data != null && orderRefund.data.order != null) {
							Userorder data = orderRefund.data.order;
							// Raises the refund ceiling from its default to the order amount, so
							// later submits are checked against it.
							peifuPrince = data.orderAmount;
							saleOrder = data.orderSn;
							shopId = data.shopId;
							mmgSaleorderdetailses = data.mmgSaleorderdetailses;
							tv_ordersn.setText("订单编号:"+saleOrder);
							tv_max_money.setText("(最多"+peifuPrince+"元，含发货邮费"+data.expressRealFee+"元)");//最大退款金额
							tv_shop_name.setText(data.shopName);//店铺名字
							tv_totalprice.setText("总计："+data.orderAmount+"元(包括"+data.expressRealFee+"元运费)");
							// Bound only here, after mmgSaleorderdetailses is set, because
							// myAdapter's getCount reads that list's size.
							lv_apply_pay.setAdapter(new myAdapter());
						}else {
							ToastUtils.showToast(ApplyReturn.this, "对不起，获取退款/退货列表失败，请重试", 0);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, "申请赔付返回"+error);
						ToastUtils.showToast(ApplyReturn.this, "对不起，获取退款/退货列表失败，请重试", 0);
						// A network failure closes the screen, while a bad response only shows a
						// toast and leaves it open.
						finish();
						
					}
				});
	}
	/**
	 * Shows one row per order line from mmgSaleorderdetailses, with name, price, quantity and
	 * image.
	 */
	private class myAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mmgSaleorderdetailses.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(ApplyReturn.this, R.layout.me_orderdetails_goodslist_item, null);
			TextView goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
			goodsname.setText(mmgSaleorderdetailses.get(position).shopGoodsName);//商品名字
			TextView price = (TextView) convertView.findViewById(R.id.tv_price);
			price.setText(mmgSaleorderdetailses.get(position).salePrice+"元");//商品价格
			TextView acount = (TextView) convertView.findViewById(R.id.tv_acount);
			acount.setText("* "+mmgSaleorderdetailses.get(position).saleNumber);//购物数量
			// Loads the goods image through BitmapUtils, using a fixed host prefix followed by the
			// line's relative picture path.
			bitmapUtils.display(convertView.findViewById(R.id.iv_goodsimage), "http://www.shop.example"+mmgSaleorderdetailses.get(position).afShopGoodsPicPath);
			return convertView;
		}
		
	}
	
}
