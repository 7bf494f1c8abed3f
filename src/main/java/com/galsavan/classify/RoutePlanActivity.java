/*
 * Route screen built from intent extras: it shows the destination's name, address and coordinates.
 * It also shows the straight distance from MainActivity.my_position, as computed by DistanceUtil,
 * and loads an optional icon.
 */
package com.galsavan.classify;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.utils.DistanceUtil;
import com.lidroid.xutils.BitmapUtils;

/**
 * 路线页：显示目的地（店铺或自提点）的名称、地址、坐标和与我的距离
 */
public class RoutePlanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan);
		// Missing extras default to 0, so the coordinates shown become "0.0,0.0".
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		String shopIcon = getIntent().getStringExtra("shopIcon");
		// An empty stored position is turned into null before it is handed to DistanceUtil.
		String myPosition = TextUtils.isEmpty(MainActivity.my_position) ? null : MainActivity.my_position;
		// The destination is passed in the same "lat,lng" string form that MyApplication stores
		// for my_position.
		double distance = DistanceUtil.getDistance(myPosition, latitude + "," + longitude);

		((TextView) findViewById(R.id.tv_route_name)).setText(getIntent().getStringExtra("adress"));
		((TextView) findViewById(R.id.tv_route_addr)).setText(getIntent().getStringExtra("shopAddr"));
		((TextView) findViewById(R.id.tv_route_latlon)).setText(latitude + "," + longitude);
		((TextView) findViewById(R.id.tv_route_distance)).setText("距离您约 " + (long) distance + " 米");
		// The icon loads only when a path is given. The path is appended to a fixed host prefix.
		if (!TextUtils.isEmpty(shopIcon)) {
			new BitmapUtils(this).display((ImageView) findViewById(R.id.iv_route_icon), "http://www.market.example" + shopIcon);
		}
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
