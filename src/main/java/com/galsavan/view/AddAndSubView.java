/*
 * Quantity stepper laid out in code as three children in this order: minus button, number field,
 * plus button. Clicks and typed digits both update num and call the listener. Values written by
 * setNum stay silent because the settingNum flag masks the TextWatcher during its own setText.
 */
package com.galsavan.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数量加减器：[-] [数量] [+]，数量变化（点击加减或输入）时回调 OnNumChangeListener
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener, TextWatcher {

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	private int num;
	private Button bt_sub;
	private Button bt_add;
	private EditText et_num;
	private OnNumChangeListener onNumChangeListener;
	/**
	 * True only while setNum writes the field, so afterTextChanged can tell code-made text from
	 * user input.
	 */
	private boolean settingNum;

	public AddAndSubView(Context context) {
		this(context, 0);
	}

	public AddAndSubView(Context context, int num) {
		super(context);
		setOrientation(HORIZONTAL);
		bt_sub = new Button(context);
		bt_sub.setText("-");
		bt_add = new Button(context);
		bt_add.setText("+");
		et_num = new EditText(context);
		et_num.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_num.setGravity(Gravity.CENTER);
		et_num.setMinEms(2);
		addView(bt_sub);
		addView(et_num);
		addView(bt_add);
		bt_sub.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		et_num.addTextChangedListener(this);
		// Runs after the watcher is attached; settingNum keeps this first value from reaching a
		// listener.
		setNum(num);
	}

	/**
	 * Updates the count and the field without notifying the listener; changeNum is the path that
	 * notifies.
	 */
	public void setNum(int num) {
		this.num = num;
		settingNum = true;
		et_num.setText(String.valueOf(num));
		settingNum = false;
	}

	public void setEditTextHeight(int height) {
		// A non-positive height is ignored.
		if (height > 0) {
			et_num.setHeight(height);
		}
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	/**
	 * One callback per click: setNum's own text change is masked, so the listener is not called a
	 * second time.
	 */
	private void changeNum(int newNum) {
		setNum(newNum);
		if (onNumChangeListener != null) {
			onNumChangeListener.onNumChange(this, newNum);
		}
	}

	@Override
	public void onClick(View v) {
		// Minus at 0 or below does nothing, so clicks never take the count below 0.
		if (v == bt_sub && num <= 0) return;
		// For example, num 2 becomes 3 on plus and 1 on minus.
		changeNum(v == bt_add ? num + 1 : num - 1);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (settingNum) {
			return;
		}
		try {
			// Empty text and digit strings too large for an int both throw here, and num keeps its
			// last value.
			int typed = Integer.parseInt(s.toString());
			// num is set directly rather than through setNum, so the user's text is not rewritten
			// while they type.
			num = typed;
			if (onNumChangeListener != null) {
				onNumChangeListener.onNumChange(this, typed);
			}
		} catch (NumberFormatException e) {
			// 输入为空时不回调
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int before, int start, int count) {
	}
}
