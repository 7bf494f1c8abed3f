// Stand-in for Baidu's location SDK, which no registry serves: the device's location is a setting,
// the system property "baidu.location" ("lat,lon", default "30.0,120.0"), reported as a network fix
// (locType 161) to the registered listeners on the main thread when started, and again every scan
// span (if at least 1000 ms) until stopped.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final double DEFAULT_LATITUDE = 30.0;
	private static final double DEFAULT_LONGITUDE = 120.0;
	private static final int TYPE_NETWORK_LOCATION = 161;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Runnable fixTask = this::reportFix;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(fixTask);
		handler.post(fixTask);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fixTask);
	}

	public boolean isStarted() {
		return started;
	}

	private void reportFix() {
		if (!started) {
			return;
		}
		if (option.getScanSpan() >= 1000) {
			handler.postDelayed(fixTask, option.getScanSpan());
		}
		BDLocation location = currentLocation();
		for (BDLocationListener listener : new ArrayList<>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation currentLocation() {
		String[] parts = System.getProperty("baidu.location", DEFAULT_LATITUDE + "," + DEFAULT_LONGITUDE).split(",");
		try {
			return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
					TYPE_NETWORK_LOCATION);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException malformed) {
			return new BDLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, TYPE_NETWORK_LOCATION);
		}
	}
}
