/*
 * Returns the great-circle distance in metres between two "latitude,longitude" strings using the
 * haversine formula on a sphere of radius 6378137 m, rounded to four decimals.
 */
package com.galsavan.utils;

public class DistanceUtil {
	public static double getDistance(String mylocation,String destlocation){
		double myLatitude;
		double myLongitude;
		// Fallback used only when the first argument is null; the destination string has no such
		// fallback.
		String Mylocation="30.5980480000,114.2784760000";
		if(mylocation!=null){
			Mylocation = mylocation;
		}
		String[] latlons = Mylocation.split(",");
		myLatitude = Double.parseDouble(latlons[0]);
		myLongitude = Double.parseDouble(latlons[1]);
		double destLatitude;
		double destLongitude;
		latlons = destlocation.split(",");
		destLatitude = Double.parseDouble(latlons[0]);
		destLongitude = Double.parseDouble(latlons[1]);
		
		
		
		double radLat1 = rad(myLatitude);
	    double radLat2 = rad(destLatitude);
	    double a = radLat1 - radLat2;
	    double b = rad(myLongitude) - rad(destLongitude);
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	     Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	    s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
	    // Rounds to four decimals, e.g. 1234.567891 becomes 12345678.91, Math.round gives
	    // 12345679, then dividing yields 1234.5679.
	    s = Math.round(s * 10000) / 10000.0;
	    return s;
	}
	  private  static double rad(double d)
	  {
	    return d * Math.PI / 180.0D;
	  }
}
