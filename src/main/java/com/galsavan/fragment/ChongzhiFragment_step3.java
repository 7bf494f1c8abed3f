/*
 * Payment step that parses the JSON passed under the "result" argument as a confirmation, turns it
 * into body parameters, and POSTs them to the pay-way endpoint. It sends a custom or fixed type,
 * and for a fixed type either the goods id with the address id or the gift amount. The callback
 * stores the server status and, on success, the order id in public fields. All of this runs once,
 * at view creation, and only if the payment checkbox is already checked then.
 */
package com.galsavan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.UserCashConfirm;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 * 
 *
 */
public class ChongzhiFragment_step3 extends BaseFragment {

	@ViewInject(R.id.cb_zfb_pay) public CheckBox cb_zfb_pay;	// 支付宝支付方式
	
	/**
	 * These fields are filled asynchronously: czprice before sending, and status and ordersId only
	 * when the callback runs.
	 */
	public double czprice; //最终充值金额
	public int status; // 订单状态
	public int ordersId; //订单号
	
	private Gson gson;
	private HttpUtils httpUtils;
	
	/**
	 * JSON string passed in the arguments under the key "result".
	 */
	private String result_from_2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chongzhi3, null);
		ViewUtils.inject(this, v);
		gson = new Gson();
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		result_from_2 = getArguments().getString("result");
		initView();
		return v;
	}

	private void initView() {
		
		// The check happens only when the view is created, so the checkbox's state then comes from
		// the layout, not from the user.
		if (!cb_zfb_pay.isChecked()) {
			ToastUtils.showToast(ctx, "请选择支付方式", 0);
		}else{
			
			UserCashConfirm cashConfirm = gson.fromJson(result_from_2, UserCashConfirm.class);
			
			RequestParams params = new RequestParams();
			
			
			if (cashConfirm.status == 0) {
				
				czprice = cashConfirm.data.czprice;
				
				/**
				 * 充值价格
				 */
				params.addBodyParameter("rechargePrice", new StringBuilder().append(czprice).toString());//充值金额
				MyLog.i("ChongzhiActivity", new StringBuilder().append(cashConfirm.data.czprice).toString());
				
				// With neither a goods gift nor a gift amount the order counts as custom (type 1);
				// otherwise it is fixed (type 0).
				if (cashConfirm.data.afShopGoods == null
						&& cashConfirm.data.songprice == null) {

					// 自定义
					params.addBodyParameter("cztype", "1"); // 充值方式
					MyLog.i("ChongzhiActivity", "cztype:" + "1");

				} else {

					// 固定金额
					params.addBodyParameter("cztype", "0");
					MyLog.i("ChongzhiActivity", "cztype:" + "0");

					// A goods gift takes precedence: when both are present, only the goods id and
					// address id are sent and the gift amount is dropped.
					if (cashConfirm.data.afShopGoods != null) { // 选择赠品，金额不为空
						
						// Concatenating with "" turns the numbers into text, so a goods id of 12
						// is sent as "12".
						params.addBodyParameter("shopGoodId", ""+ cashConfirm.data.afShopGoods.shopGoodId);// 赠品id
						params.addBodyParameter("userAddressId", ""+ cashConfirm.data.addressid); // 收货地址id
						
						MyLog.i("ChongzhiActivity", "shopGoodId:"+ cashConfirm.data.afShopGoods.shopGoodId);
						MyLog.i("ChongzhiActivity", "userAddressId:"+ cashConfirm.data.addressid);
					
					} else if (cashConfirm.data.songprice != null) { // 不选择赠品，直接赠送金额
						
						params.addBodyParameter("giftsPrice",""+cashConfirm.data.songprice);
						MyLog.i("ChongzhiActivity", "giftsPrice:"+cashConfirm.data.songprice);
					}
				}

				/**
				 * 选择支付方式
				 */
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.rechargeshop.example/user/cash/payway", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A status of -1 marks a network failure, distinct from the server's own
						// codes, and unchecking the box reflects that payment did not proceed.
						status = -1;
						cb_zfb_pay.setChecked(false);
						ToastUtils.showToast(getActivity(), "您的充值金额出现问题,请重新确认", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i("ChongzhiActivity","进入支付宝：" + arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// A missing or non-integer field throws JSONException, which is only
							// printed, leaving status and ordersId at their earlier values.
							status = jsonObject.getInt("status");
							if (status == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								// The order id is read only when the status is 0.
								ordersId = data.getInt("ordersId");
							}else{
								ToastUtils.showToast(getActivity(), "您的充值金额出现问题,请重新确认", 0);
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
