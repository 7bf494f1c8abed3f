/*
 * Shows the after-sale menu, whose back button closes the screen and whose two entries open the
 * insurance-claim screen or the user's own after-sale requests.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.utils.MyLog;

/*
 * 售后服务
 */
public class AfterSaleActivity extends Activity{
	/**
	 * Created once in onCreate and reused for both menu entries; each click only changes its
	 * target class with setClass.
	 */
	private Intent intent;
	@ViewInject(R.id.me_aftersale_back)
	private View me_aftersale_back;
	@ViewInject(R.id.layout_me_aftersale_1)
	private View layout_me_aftersale_1;
	@ViewInject(R.id.layout_me_aftersale_2)
	private View layout_me_aftersale_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_aftersale);
		ViewUtils.inject(this);
		
		intent = new Intent();
	}
	
	/**
	 * xUtils binds this handler during ViewUtils.inject in onCreate, and the id of v tells which
	 * of the three views was tapped.
	 */
	@OnClick({R.id.me_aftersale_back,R.id.layout_me_aftersale_1,R.id.layout_me_aftersale_2})
	public void meAfterSaleOnClick(View v){
		switch (v.getId()) {
		
		case R.id.me_aftersale_back:
			finish();
			break;
		//保险理赔
		case R.id.layout_me_aftersale_1:
			intent.setClass(this, PayDamageActivity.class);
			startActivity(intent);
			break;
		//我的申请
		case R.id.layout_me_aftersale_2:
			MyLog.i("test", "00000000000000000000");
			intent.setClass(this, MyAfterSaleActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
