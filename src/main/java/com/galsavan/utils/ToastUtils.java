/*
 * Shows toasts through one shared Toast, reusing it for later calls so each new message replaces
 * the one on screen at once.
 */
package com.galsavan.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast mToast;

	/**
	 * ToastUtil是一个加强版的Toast。他就是为了方便我们频繁弹出Toast的时候不用等上一个Toast显示完了才能显示下一个。
	 * 优势就是不需要等待，立刻显示 核心代码就是：mToast.setText(text);
	 * mToast.setDuration(duration);
	 * 
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context context, String text, int duration) {
		// Only 0 maps to LENGTH_SHORT; any other value, including LENGTH_LONG's own value 1, gives
		// LENGTH_LONG.
		duration = duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
