/*
 * Reads the installed app's versionName from PackageManager.
 */
package com.galsavan.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 取当前应用的版本名 versionName
 */
public class GetAppInfo {
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// The empty string stands for "version unknown".
			return "";
		}
	}
}
