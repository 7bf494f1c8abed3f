/*
 * Runs a four-step recharge wizard, where each step is a fragment placed in one container and
 * current_fragement (0 to 3) records which step is showing. The next button reads the choices made
 * in the step-1 fragment and passes them as arguments to step 2. It then posts the confirmation to
 * the server, gives the response to step 3 and starts payment from there. A local broadcast for
 * successful payment moves to step 4. Leaving from step 4 sets result 500, which the cash account
 * screen uses to reload. The back button, the back key, the next button and the receiver all read
 * and change current_fragement.
 */
package com.galsavan.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;
import com.galsavan.cc.pay.ZFBpayUtils;
import com.galsavan.fragment.ChongzhiFragment_step1;
import com.galsavan.fragment.ChongzhiFragment_step2;
import com.galsavan.fragment.ChongzhiFragment_step3;
import com.galsavan.fragment.ChongzhiFragment_step4;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;

public class ChongzhiActivity extends FragmentActivity implements View.OnClickListener	{

	private final String TAG = "ChongzhiActivity";
	@ViewInject(R.id.me_cash_account_back)public RelativeLayout rl_cash_account_back;
	@ViewInject(R.id.ll_frame)public LinearLayout ll_frame;
	@ViewInject(R.id.ll_status)public LinearLayout ll_status;
	@ViewInject(R.id.bt_to_next)public Button bt_to_next;
	
	@ViewInject(R.id.fl_container)public FrameLayout fl_container;
	
	/**
	 * The list order matches the step index, so fragments.get(n) is step n.
	 */
	public ArrayList<Fragment> fragments;

	public ChongzhiFragment_step1 chongzhiFragment_step1;
	public ChongzhiFragment_step2 chongzhiFragment_step2;
	public ChongzhiFragment_step3 chongzhiFragment_step3;
	public ChongzhiFragment_step4 chongzhiFragment_step4;
	
	public int current_fragement;
	private HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		setContentView(R.layout.me_cash_chongzhi);
		
		ViewUtils.inject(this);
		
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		
		initFragments();
		
		bt_to_next.setOnClickListener(this);
		rl_cash_account_back.setOnClickListener(this);
		
		registBroadCast();
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		chongzhiFragment_step1 = new ChongzhiFragment_step1();
		chongzhiFragment_step2 = new ChongzhiFragment_step2();
		chongzhiFragment_step3 = new ChongzhiFragment_step3();
		chongzhiFragment_step4 = new ChongzhiFragment_step4();
		
		fragments.add(chongzhiFragment_step1);
		fragments.add(chongzhiFragment_step2);
		fragments.add(chongzhiFragment_step3);
		fragments.add(chongzhiFragment_step4);
		// The first step is put in without a back stack entry, so popping never removes it.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragments.get(0)).commit();
		
		current_fragement = 0;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_cash_account_back:
			
			// Steps 1 and 2 pop one fragment and restore the previous header image. Step 3
			// finishes the wizard with result 500.
			if(current_fragement == 0){//返回上个页面
				this.finish();
			}else if(current_fragement == 1){
				ll_status.setBackgroundResource(R.drawable.rechargetop01);
				getSupportFragmentManager().popBackStack();
				current_fragement = 0;
			}else if(current_fragement == 2){
				ll_status.setBackgroundResource(R.drawable.rechargetop02);
				getSupportFragmentManager().popBackStack();
				current_fragement = 1;
			}else if(current_fragement == 3){
				ChongzhiActivity.this.setResult(500);
				this.finish();
			}
			
			break;
		case R.id.bt_to_next:
			// Any exception while reading fragment fields or building the request is shown to the
			// user as a failed recharge.
			try {
				changeFragments();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast(this,"对不起，充值失败", 0);
			}
			break;

		default:
			break;
		}
		
	}

	private void changeFragments() throws Exception {
		if(current_fragement == 0){
			Bundle bundle = new Bundle();
			// A chongzhi_way of 0 means a preset amount was picked. Any other value means the user
			// typed an amount.
			int cztype = chongzhiFragment_step1.chongzhi_way;
			bundle.putInt("cztype", cztype );
			if(cztype == 0){
				// A gift item (select_gift above 0) needs an address, and select_addr of -1 means
				// none was chosen.
				if(chongzhiFragment_step1.select_gift > 0 && chongzhiFragment_step1.select_addr == -1){
					ToastUtils.showToast(this,"请选择赠品的收货地址",0);
					return;
				}
				bundle.putString("picPath", chongzhiFragment_step1.picPath);
				bundle.putString("shopGoodsName", chongzhiFragment_step1.shopGoodsName);
				bundle.putDouble("rechargePrice", chongzhiFragment_step1.rechargePrice);
			}else{
				// The typed amount must match this pattern. If it does not, the field is cleared
				// so the user types it again.
				String telRegex = "^[+]?(([1-9]\\d*[.]?)|(0.))(\\d{0,2})?$"; 
				String czprice = chongzhiFragment_step1.et_chongzhi_money.getText().toString().trim();
				
				if(TextUtils.isEmpty(czprice)){
					ToastUtils.showToast(this,"请输入充值金额", 0);
					return;
				}else if (!czprice.matches(telRegex)) {
					ToastUtils.showToast(this,"请输入正确的充值金额格式", 0);
					chongzhiFragment_step1.et_chongzhi_money.setText("");
					return;
				}else{
					bundle.putString("czprice", czprice);
				}
				
			}
			
			// Arguments are set before the transaction, so step 2 has them when it is created.
			fragments.get(1).setArguments(bundle);
			ll_status.setBackgroundResource(R.drawable.rechargetop02);
			getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_container, fragments.get(1)).commit();
			current_fragement = 1;
		}else if(current_fragement == 1){
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("czprice", chongzhiFragment_step2.czprice);
			params.addBodyParameter("cztype", chongzhiFragment_step2.cztype+"");
			
			// If select_gift is 0, only the gift price of the chosen amount tier is sent.
			// Otherwise the gift goods id is taken at select_gift minus 1, so select_gift 2 reads
			// afShopGoodSet.get(1), and the address id is sent with it.
			if(chongzhiFragment_step2.cztype == 0 && chongzhiFragment_step1.select_gift == 0){
				params.addBodyParameter("songprice", chongzhiFragment_step1.giftList.get(chongzhiFragment_step1.select_money).giftsPrice+"");	
				
			}else if(chongzhiFragment_step2.cztype == 0 && chongzhiFragment_step1.select_gift>0){
				
				params.addBodyParameter("songgoodsid", chongzhiFragment_step1.giftList.get(chongzhiFragment_step1.select_money).afShopGoodSet.get(chongzhiFragment_step1.select_gift-1).shopGoodId+"");
				params.addBodyParameter("addressid", chongzhiFragment_step1.addressList.get(chongzhiFragment_step1.select_addr).userAddressId+"");	
			}
			
			// The step changes only in onSuccess, so current_fragement stays 1 until the server
			// replies, and tapping again sends the request again.
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/user/cash/confirm", params,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtils.showToast(ChongzhiActivity.this,"您的充值金额出现问题,请重新确认", 0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.i(TAG, "确认充值："+responseInfo.result);
					try {
						Bundle bundle = new Bundle();
						// Step 3 gets the raw response text and reads the order details from it.
						bundle.putString("result", responseInfo.result);
						fragments.get(2).setArguments(bundle);
						ll_status.setBackgroundResource(R.drawable.rechargetop03);
						getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_container, fragments.get(2)).commit();
						current_fragement = 2;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else if(current_fragement == 2){
			// Payment needs the payment checkbox to be ticked. A step-3 status of 0 starts payment
			// with the order id and the "chongZhi" tag. Any other status disables the next button.
			if(!chongzhiFragment_step3.cb_zfb_pay.isChecked()){
				ToastUtils.showToast(this,"请选择支付方式", 0);
			}else{
				//确认支付
				if(chongzhiFragment_step3.status == 0){
					bt_to_next.setEnabled(true);
					//调起支付宝支付方法，传入订单号,chongZhi
					ZFBpayUtils zfBpayUtils = new ZFBpayUtils(this, chongzhiFragment_step3.ordersId+"","chongZhi");
					zfBpayUtils.poressZfbPay(chongzhiFragment_step3.czprice);
				}else{
					bt_to_next.setEnabled(false);
				}
			}
		}else if(current_fragement == 3){
			// After a successful payment, the next button ends the wizard with result 500, the
			// same as the back button.
			ChongzhiActivity.this.setResult(500);
			this.finish();
		}
	}
	
	/**
	 * 注册广播
	 */
	private BroadcastReceiver success;
	private void registBroadCast() {
		// Fires when the payment code sends the success broadcast. It switches to the final step
		// and passes that step the order id.
		success = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				ll_frame.setBackgroundColor(0xffffffff);
				ll_status.setBackgroundResource(R.drawable.rechargetop04);
				bt_to_next.setText("返回");
				Bundle bundle = new Bundle();
				bundle.putInt("ordersId", chongzhiFragment_step3.ordersId);
				fragments.get(3).setArguments(bundle);
				// The broadcast can arrive after the activity's state has been saved, and
				// commitAllowingStateLoss avoids the exception a plain commit would throw then.
				getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_container, fragments.get(3)).commitAllowingStateLoss();
				current_fragement = 3;
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("zfb_pay_success_chongzhi");
		// Registered with the local manager, so only broadcasts from inside this app reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(success, filter);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver so it cannot touch this activity's views after it is destroyed.
		if(success!=null)
		LocalBroadcastManager.getInstance(this).unregisterReceiver(success);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For steps 1 and 2 this only updates the header and the index. The call to
		// super.onKeyDown lets the default back handling run, and it pops the fragment back stack.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(current_fragement == 0){//返回上个页面
				this.finish();
			}else if(current_fragement == 1){
				ll_status.setBackgroundResource(R.drawable.rechargetop01);
				current_fragement = 0;
			}else if(current_fragement == 2){
				ll_status.setBackgroundResource(R.drawable.rechargetop02);
				current_fragement = 1;
			}else if(current_fragement == 3){
				ChongzhiActivity.this.setResult(500);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
