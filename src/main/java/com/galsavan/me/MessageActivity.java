/*
 * Message center with two panes, compose and inbox, that two segment buttons switch so that only
 * one shows at a time, plus six category buttons of which one is highlighted. onCreate injects the
 * views, fills the buttons array at indices 1 to 6 and highlights the first category. MsgOnClick
 * handles every tap. The pane buttons swap backgrounds, text colors and visibility, the more
 * button opens a dropdown menu, and each category button calls makePressed with its index.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.utils.ToastUtils;

public class MessageActivity extends Activity {
	@ViewInject(R.id.layout_writemsg)
	private View layout_writemsg;
	@ViewInject(R.id.layout_inbox)
	private View layout_inbox;
	@ViewInject(R.id.lv_inbox)
	private View lv_inbox;

	@ViewInject(R.id.et_receiver)
	private View et_receiver;
	@ViewInject(R.id.et_msg)
	private View et_msg;
	@ViewInject(R.id.iv_addreceiver)
	private View iv_addreceiver;
	@ViewInject(R.id.bt_send)
	private View bt_send;

	@ViewInject(R.id.bt_writemsg)
	private Button bt_writemsg;
	@ViewInject(R.id.bt_inbox)
	private Button bt_inbox;
	@ViewInject(R.id.bt_all)
	private Button bt_all;
	@ViewInject(R.id.bt_private)
	private Button bt_private;
	@ViewInject(R.id.bt_reviewalert)
	private Button bt_reviewalert;
	@ViewInject(R.id.bt_me)
	private Button bt_me;
	@ViewInject(R.id.bt_systemalert)
	private Button bt_systemalert;
	@ViewInject(R.id.bt_notice)
	private Button bt_notice;

	@ViewInject(R.id.me_msg_back)
	private View me_msg_back;
	@ViewInject(R.id.me_msg_more)
	private View me_msg_more;

	private PopupWindow popupWindow;
	/**
	 * Indexed from 1 to match makePressed; slots 0 and 7 to 9 stay null.
	 */
	private Button buttons[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_message);
		ViewUtils.inject(this);
		buttons = new Button[10];
		buttons[1] = bt_all;
		buttons[2] = bt_private;
		buttons[3] = bt_reviewalert;
		buttons[4] = bt_me;
		buttons[5] = bt_systemalert;
		buttons[6] = bt_notice;
		// The screen opens with the "all" category highlighted.
		makePressed(1);
	}

	@OnClick({ R.id.me_msg_back, R.id.bt_writemsg, R.id.bt_inbox,
			R.id.me_msg_more, R.id.bt_all, R.id.bt_private, R.id.bt_reviewalert,
			R.id.bt_me, R.id.bt_systemalert, R.id.bt_notice,
			R.id.iv_addreceiver, R.id.bt_send })
	public void MsgOnClick(View view) {
		switch (view.getId()) {
		case R.id.me_msg_back: {
			finish();
			break;
		}
		case R.id.bt_writemsg: {
			bt_writemsg.setBackgroundResource(R.drawable.me_select_left_pressed);
			// Colors are ARGB ints. The selected segment gets red text on the pressed background,
			// and the other segment gets white text.
			bt_writemsg.setTextColor(0xffbd2013);
			bt_inbox.setBackgroundResource(R.drawable.me_select_right_unpressed);
			bt_inbox.setTextColor(0xffffffff);
			layout_inbox.setVisibility(View.GONE);
			lv_inbox.setVisibility(View.GONE);
			layout_writemsg.setVisibility(View.VISIBLE);
			// The more menu belongs to the inbox pane, so it is hidden while composing.
			me_msg_more.setVisibility(View.GONE);
			break;
		}
		case R.id.bt_inbox: {
			bt_writemsg.setBackgroundResource(R.drawable.me_select_left_unpressed);
			bt_writemsg.setTextColor(0xffffffff);
			bt_inbox.setBackgroundResource(R.drawable.me_select_right_pressed);
			bt_inbox.setTextColor(0xffbd2013);
			layout_inbox.setVisibility(View.VISIBLE);
			lv_inbox.setVisibility(View.VISIBLE);
			layout_writemsg.setVisibility(View.GONE);
			me_msg_more.setVisibility(View.VISIBLE);

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			// Closes any keyboard left open by the compose fields, using the tapped button's
			// window token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		}
		case R.id.me_msg_more: {
			View popwindowView = this.getLayoutInflater().inflate(
					R.layout.me_message_menu, null, false);
			// Focusable is true so that the popup takes input, and the background drawable lets
			// touches outside it or the back key dismiss it.
			popupWindow = new PopupWindow(popwindowView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(view);
			break;
		}
		case R.id.bt_all: {
			makePressed(1);
			break;
		}
		case R.id.bt_private: {
			makePressed(2);
			break;
		}
		case R.id.bt_reviewalert: {
			makePressed(3);
			break;
		}
		case R.id.bt_me: {
			makePressed(4);
			break;
		}
		case R.id.bt_systemalert: {
			makePressed(5);
			break;
		}
		case R.id.bt_notice: {
			makePressed(6);
			break;
		}
		case R.id.bt_send: {
			ToastUtils.showToast(getApplicationContext(), "已发送",
					Toast.LENGTH_SHORT);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Resets all six category buttons to unpressed, then marks the one at index. index must be 1
	 * to 6, because other slots are null or past the end of the array.
	 */
	public void makePressed(int index) {
		for (int i = 1; i < 7; i++) {
			buttons[i].setBackgroundResource(R.drawable.me_order_button_unpressed);
			buttons[i].setTextColor(0xffbd2013);
		}
		buttons[index].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[index].setTextColor(0xffffffff);
	}

}
