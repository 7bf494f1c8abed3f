/*
 * Shows a claims list split into five tabs, each backed by its own fragment that is swapped into
 * one frame. onCreate injects the views and selects the first tab. Tab clicks go through
 * makePressed, which restyles every button and replaces the fragment. The search button opens
 * SearchActivity, and a returned order number reopens the fifth tab with that number.
 */
package com.galsavan.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.fragment.PeifuAllFragment;
import com.galsavan.fragment.PeifuCancelFragment;
import com.galsavan.fragment.PeifuDisagreeFragment;
import com.galsavan.fragment.PeifuDoneFragment;
import com.galsavan.fragment.PeifuHandlerFragment;
import com.galsavan.utils.ToastUtils;

/**
 * 赔付申请列表
 */
public class PayDamageActivity extends FragmentActivity {


	@ViewInject(R.id.me_paydamage_back)
	private View me_paydamage_back;

	@ViewInject(R.id.button_me_paydamage_1)
	private View button_me_paydamage_1;

	@ViewInject(R.id.button_me_paydamage_2)
	private View button_me_paydamage_2;
	@ViewInject(R.id.button_me_paydamage_3)
	private View button_me_paydamage_3;
	@ViewInject(R.id.button_me_paydamage_4)
	private View button_me_paydamage_4;
	
	@ViewInject(R.id.me_paydamage_search)
	private View me_paydamage_search;	
	
	@ViewInject(R.id.fl_peifuframe)
	private FrameLayout fl_peifuframe;
	
	/**
	 * Holds the five tab buttons in tab order; makePressed indexes it directly, so its index must
	 * stay within 0 to 4.
	 */
	private Button[] buttons;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_paydamage);
		ViewUtils.inject(this);
		initView();
	}
	private void initView() {
		buttons = new Button[5];
		buttons[0] = (Button) button_me_paydamage_1;
		buttons[1] = (Button) button_me_paydamage_2;
		buttons[2] = (Button) button_me_paydamage_3;
		buttons[3] = (Button) button_me_paydamage_4;
		// The fifth button has no injected field, so it is looked up here; the casts above assume
		// each injected view is a Button.
		buttons[4] = (Button) findViewById(R.id.button_me_paydamage_5);
		initData();
	}
	private void initData() {
		makePressed(0,new PeifuHandlerFragment());
	}
	
	
	/**
	 * Any exception thrown while switching tabs or starting the search is caught below and shown
	 * as a short toast instead of crashing the screen.
	 */
	@OnClick({R.id.me_paydamage_back,R.id.button_me_paydamage_1,R.id.button_me_paydamage_2,R.id.button_me_paydamage_3,R.id.button_me_paydamage_4,R.id.button_me_paydamage_5,R.id.me_paydamage_search})
	public void me_payDamageOnClick(View view){
		try {
			switch (view.getId()) {
			case R.id.me_paydamage_back:
				PayDamageActivity.this.finish();
				break;
			case R.id.button_me_paydamage_1:
				makePressed(0,new PeifuHandlerFragment());
				break;
			case R.id.button_me_paydamage_2:
				makePressed(1,new PeifuDisagreeFragment());
				break;
			case R.id.button_me_paydamage_3:
				makePressed(2,new PeifuDoneFragment());
				break;
			case R.id.button_me_paydamage_4:
				makePressed(3,new PeifuCancelFragment());
				break;
			case R.id.button_me_paydamage_5:
				makePressed(4,new PeifuAllFragment());
				break;
			case R.id.me_paydamage_search:
				startActivityForResult(new Intent(this, SearchActivity.class), 99);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ToastUtils.showToast(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//搜索订单号：在全部中显示
		if (resultCode == 99) {
			makePressed(4,new PeifuAllFragment(data.getStringExtra("orderNum")));
		}
	}
	/**
	 * Resets all buttons first so that exactly one looks selected, then commits a fresh fragment
	 * into fl_peifuframe, replacing whatever was there; makePressed(2, ...) leaves buttons 0, 1, 3
	 * and 4 unpressed and button 2 pressed with white text.
	 */
	public void makePressed(int i,Fragment fragment){
		//设置所有按钮都为没按下的样式
		for (int j = 0; j < buttons.length; j++) {
			buttons[j].setBackgroundResource(R.drawable.me_order_button_unpressed);
			buttons[j].setTextColor(0xffBD2013);
		}
		//设置当前按钮为按下的样式
		buttons[i].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[i].setTextColor(0xffffffff);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_peifuframe, fragment).commit();
	}
}
