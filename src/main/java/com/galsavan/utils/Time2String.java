/*
 * Formats epoch milliseconds in the device's default time zone.
 */
package com.galsavan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 毫秒时间转为与服务器 endTime 相同格式的字符串 yyyy-MM-dd HH:mm:ss
 */
public class Time2String {
	public static String t2s(long millis) {
		// A new formatter is made on each call; SimpleDateFormat holds state while formatting.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
