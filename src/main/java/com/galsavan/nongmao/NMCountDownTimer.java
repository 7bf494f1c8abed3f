/*
 * Relays CountDownTimer callbacks to a Handler as messages, so the owner handles ticks and the
 * finish in handleMessage. The handler must be non-null.
 */
package com.galsavan.nongmao;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 倒计时：每个间隔向 handler 发送 what=1、obj=剩余毫秒数，结束时发送 what=2
 */
public class NMCountDownTimer extends CountDownTimer {
	private Handler handler;

	public NMCountDownTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The remaining milliseconds travel boxed as a Long in msg.obj.
		handler.obtainMessage(1, millisUntilFinished).sendToTarget();
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(2);
	}
}
