/*
 * Shows one remote image in a zoomable WebView, with a title chosen by the caller and a back area
 * that closes the screen. The image address is the "img_adr" extra appended to a fixed host
 * prefix. If that extra is missing, string concatenation appends the text "null".
 */
package com.galsavan.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavan.cc.R;
import com.galsavan.utils.MyLog;

public class BigImageActivity extends Activity {

	private static final String TAG = "BigImageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);

		Intent i = getIntent();
		String urlString = "http://www.market.example" + i.getStringExtra("img_adr");
		MyLog.i(TAG, "urlString:" + urlString);
		String where_from = i.getStringExtra("where_from");
		// Only the exact value "goods_detail" picks the first title; any other value, and a
		// missing extra, shows the second title.
		if ("goods_detail".equals(where_from)) {
			tv.setText("宝贝详情");
		} else {
			tv.setText("营业执照");
		}

		WebView web_bigImg = (WebView) findViewById(R.id.wv_bigimage);

		WebSettings ws = web_bigImg.getSettings();
		ws.setDisplayZoomControls(false);// 设置显示webview控制器不一定有
		ws.setSupportZoom(true); // 设置可以支持缩放
		ws.setBuiltInZoomControls(true); // 设置出现缩放工具
		// Wide viewport together with overview mode loads the page zoomed out to the screen width,
		// and the user can then pinch in.
		ws.setUseWideViewPort(true);// 扩大比例的缩放
		ws.setLoadWithOverviewMode(true);// 自适应屏幕
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		web_bigImg.loadUrl(urlString);

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
