// Stand-in for Baidu's location SDK, which no registry serves: the listener LocationClient reports
// each location fix to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
