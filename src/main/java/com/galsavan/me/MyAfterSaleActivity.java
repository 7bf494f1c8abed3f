/*
 * Shows the after-sale list, filtered by order status through eight tab buttons, each of which
 * swaps a matching fragment into fl_returnframe. makePressed records the chosen tab in current and
 * restyles the buttons. onResume re-runs the click for the current tab, so the fragment is rebuilt
 * with the latest keyword, including one returned by SearchActivity through onActivityResult.
 * current and keyword survive activity recreation through the saved state.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.fragment.ReturnAllFragment;
import com.galsavan.fragment.ReturnDaifahuoFragment;
import com.galsavan.fragment.ReturnDaishouhuoFragment;
import com.galsavan.fragment.ReturnDealingFragment;
import com.galsavan.fragment.ReturnTuikuanzhongFragment;
import com.galsavan.fragment.ReturnYiTongYiFragment;
import com.galsavan.fragment.ReturnYibohuiFragment;
import com.galsavan.fragment.ReturnYiquxiaoFragment;

/**
 * 我的售后界面
 */
public class MyAfterSaleActivity extends FragmentActivity {
	/**
	 * Array positions are the tab indexes used by makePressed and current, so buttons[current]
	 * always finds the tab that was last chosen.
	 */
	private Button buttons[];
	@ViewInject(R.id.iv_back)
	private View iv_back;
	@ViewInject(R.id.iv_search)
	private View iv_search;

	@ViewInject(R.id.bt_clz)
	private Button bt_clz;
	@ViewInject(R.id.bt_yty)
	private Button bt_yty;
	@ViewInject(R.id.bt_yqx)
	private Button bt_yqx;
	@ViewInject(R.id.bt_ybh)
	private Button bt_ybh;
	@ViewInject(R.id.fl_returnframe)
	private FrameLayout fl_returnframe;
	private String keyword;//搜索的订单号
	/**
	 * Defaults to 0 and is changed only by makePressed or by restoring saved state.
	 */
	private int current;//当前标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_returngoods);
		ViewUtils.inject(this);
		initView();
		// Restoring runs after initView, so a saved tab overrides the tab 0 that initData just
		// selected.
		if (savedInstanceState != null) {
			keyword = savedInstanceState.getString("keyword");
			current = savedInstanceState.getInt("current");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("keyword", keyword);
		outState.putInt("current", current);
	}

	private void initView() {
		buttons = new Button[8];
		buttons[0] = bt_clz;
		buttons[1] = bt_yqx;
		buttons[2] = bt_yty;
		buttons[3] = bt_ybh;
		buttons[4] = (Button) findViewById(R.id.bt_qb);
		buttons[5] = (Button) findViewById(R.id.bt_tkz);
		buttons[6] = (Button) findViewById(R.id.bt_dfh);
		buttons[7] = (Button) findViewById(R.id.bt_dsh);

		initData();
	}

	private void initData() {
		makePressed(0, new ReturnDealingFragment());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the current tab's fragment with the latest keyword. After a search,
		// onActivityResult runs before onResume, so the reloaded tab is already filtered.
		returnMoneyOnClick(buttons[current]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 is the result code this screen treats as a search result; data is read only in that
		// case.
		if (resultCode == 99) {
			keyword = data.getStringExtra("orderNum");
		}
	}

	@OnClick({ R.id.iv_back, R.id.iv_search, R.id.bt_clz, R.id.bt_yqx,
			R.id.bt_yty, R.id.bt_ybh, R.id.bt_qb, R.id.bt_tkz, R.id.bt_dfh, R.id.bt_dsh })
	public void returnMoneyOnClick(View v) {
		// Any exception while switching tabs is printed and ignored, leaving the previous tab on
		// screen.
		try {
			
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			startActivityForResult(new Intent(this, SearchActivity.class), 99);
			break;
		case R.id.bt_clz:
			makePressed(0, new ReturnDealingFragment(keyword));
			break;
		case R.id.bt_yqx:
			makePressed(1, new ReturnYiquxiaoFragment(keyword));
			break;
		case R.id.bt_yty:
			makePressed(2, new ReturnYiTongYiFragment(keyword));
			break;
		case R.id.bt_ybh:
			makePressed(3, new ReturnYibohuiFragment(keyword));
			break;
		case R.id.bt_qb:
			makePressed(4, new ReturnAllFragment(keyword));
			break;
		case R.id.bt_tkz:
			makePressed(5, new ReturnTuikuanzhongFragment(keyword));
			break;
		case R.id.bt_dfh:
			makePressed(6, new ReturnDaifahuoFragment(keyword));
			break;
		case R.id.bt_dsh:
			makePressed(7, new ReturnDaishouhuoFragment(keyword));
			break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets all eight buttons to the unpressed style, highlights the one at index, then replaces
	 * the frame's fragment; index must be between 0 and 7.
	 */
	public void makePressed(int index, Fragment from) {
		current = index;
		for (int j = 0; j < buttons.length; j++) {
			buttons[j]
					.setBackgroundResource(R.drawable.me_order_button_unpressed);
			buttons[j].setTextColor(0xffbd2013);
		}
		buttons[index].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[index].setTextColor(0xffffffff);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_returnframe, from).commit();

	}
}
