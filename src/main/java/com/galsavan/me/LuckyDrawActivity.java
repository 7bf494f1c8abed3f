/*
 * Shows a lucky-draw screen with three tab buttons over a list of ten fixed placeholder rows. Tab
 * clicks only change which button looks pressed; the list content stays the same.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LuckyDrawActivity extends Activity {
	@ViewInject(R.id.me_lucky_back)
	private Button me_lucky_back;
	@ViewInject(R.id.button_me_lucky_1)
	private Button button_me_lucky_1;
	@ViewInject(R.id.button_me_lucky_2)
	private Button button_me_lucky_2;
	@ViewInject(R.id.button_me_lucky_3)
	private Button button_me_lucky_3;
	@ViewInject(R.id.listview_me_lucky)
	private ListView listview_me_lucky;

	/**
	 * Has length 10, but only slots 1 to 3 are filled, so the tab numbers map straight to indices.
	 * Slot 0 and slots 4 to 9 stay null.
	 */
	private Button[] buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_lucky_draw);
		ViewUtils.inject(this);

		buttons = new Button[10];
		buttons[1] = button_me_lucky_1;
		buttons[2] = button_me_lucky_2;
		buttons[3] = button_me_lucky_3;

		// The first tab starts out highlighted.
		makePressed(1);

		// 加载列表
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Counts down, so the first row shows "时间10" and the last shows "时间1".
		for (int i = 10; i > 0; i--) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("item1", "我的抽奖");
			hm.put("item2", "时间" + i);
			hm.put("item3", "状态" + i);
			list.add(hm);
		}
		// The keys and view IDs pair up by position: item1 goes to me_lucky_item_1, and so on.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.me_lucky_item, new String[]{"item1", "item2",
						"item3"}, new int[]{R.id.me_lucky_item_1,
						R.id.me_lucky_item_2, R.id.me_lucky_item_3});
		listview_me_lucky.setAdapter(adapter);
	}

	@OnClick({
			R.id.me_lucky_back,
			R.id.button_me_lucky_1,
			R.id.button_me_lucky_2,
			R.id.button_me_lucky_3
	})
	public void meCashAccountOnClick(View v) {
		switch (v.getId()) {
			case R.id.me_lucky_back :
				this.finish();
				break;
			case R.id.button_me_lucky_1 :
				makePressed(1);
				break;
			case R.id.button_me_lucky_2 :
				makePressed(2);
				break;
			case R.id.button_me_lucky_3 :
				makePressed(3);
				break;
			default :
				break;
		}
	}

	/**
	 * Resets buttons 1 to 3 to the unpressed look, then highlights button i. i must be 1 to 3; 0
	 * or 4 to 9 hit a null slot, and 10 or more is out of bounds.
	 */
	public void makePressed(int i) {
		for (int j = 1; j < 4; j++) {
			buttons[j]
					.setBackgroundResource(R.drawable.me_order_button_unpressed);
			// The colours are ARGB ints. Unpressed tabs get opaque red text and the pressed tab
			// gets opaque white.
			buttons[j].setTextColor(0xffbd2013);
		}
		buttons[i].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[i].setTextColor(0xffffffff);
	}
}
