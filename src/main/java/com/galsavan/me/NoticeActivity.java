/*
 * Shows a static notice screen without a title bar. ViewUtils.inject binds the annotated back view
 * and routes its click to noticeOnClick, which finishes the activity; inject must follow
 * setContentView so the view already exists.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;

public class NoticeActivity extends Activity {
	@ViewInject(R.id.me_notice_back)
	private View me_notice_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_notice);
		ViewUtils.inject(this);
	}
	@OnClick({R.id.me_notice_back})
	public void noticeOnClick(View v){
		switch (v.getId()) {
		case R.id.me_notice_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
