/*
 * Starts Baidu location tracking once for the whole app and shares each fix two ways: as a static
 * "latitude,longitude" string on MainActivity and as a GET_LOCATION_SUCCESS broadcast. init must
 * be called before any fix arrives. Activities handed to addActivity are kept in a list that lives
 * as long as the Application.
 */
package com.galsavan.cc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存打开的 Activity，持有定位客户端（启动时即开始定位），每次定位成功后记下
 * MainActivity.my_position = "纬度,经度"，并广播 GET_LOCATION_SUCCESS，附带 location = "纬度,经度-定位类型"
 */
public class MyApplication extends Application {
	public LocationClient mLocationClient;
	private List<Activity> activityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void init() {
		// Repeated init calls return here, so the client is built, given a listener and started
		// only once.
		if (mLocationClient != null) {
			return;
		}
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// RoutePlanActivity reads this static string as the user's own position.
				MainActivity.my_position = location.getLatitude() + "," + location.getLongitude();
				Intent intent = new Intent("GET_LOCATION_SUCCESS");
				// The extra adds the location type after a dash, e.g. "30.5,114.3-" followed by
				// getLocType().
				intent.putExtra("location", location.getLatitude() + "," + location.getLongitude() + "-" + location.getLocType());
				sendBroadcast(intent);
			}
		});
		mLocationClient.start();
	}
}
