/*
 * Groups stateless Android helpers: a connectivity check, a file test in the app's internal files
 * directory, screen-size queries and width scaling by screen width over 720, restarting an
 * activity, and checking whether this package owns the top running task. Each method queries the
 * system or the given Activity on every call and caches nothing.
 */
package com.galsavan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class SystemUtils {

	/**
	 * 获得当前网络状态 
	 * @param context上下文对象
	 * @return 当前网络是否有网
	 */
	public static boolean hasNetwork(Context context) {
		boolean hasnetwork = false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo dataInfo = conn.getActiveNetworkInfo();
		// Null means no active network; only mobile and Wi-Fi types count, so any other active
		// type returns false.
		if (dataInfo != null) {
			int dataNetInfo = dataInfo.getType();
			if (dataNetInfo == ConnectivityManager.TYPE_MOBILE) {//手机网络
				hasnetwork = true;
			} else if (dataNetInfo == ConnectivityManager.TYPE_WIFI) {//wifi网络
				hasnetwork = true;
			}
		}
		return hasnetwork;
	}
	/*
	 * 
	 * 判断文件是否存在
	 */
	
	public static boolean isFileExist(Context context, String name) throws Exception {
		File file = new File(context.getFilesDir().getAbsolutePath(), name);
		return file.exists();
	}
	

	/**
	 * 根据手机设备尺寸匹配宽度数据
	 * 
	 * @param size即要变化的尺寸
	 * @return 返回变化后的size
	 */
	public static int setPointWidth(Activity context, int size) {
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		int width_w = context.getWindowManager().getDefaultDisplay().getWidth();
		// The ratio is formatted to two decimals with US symbols so the parse never meets a comma
		// separator; e.g. width 1080 gives "1.50", so size 100 becomes 150, while width 1000 gives
		// 1.3888… formatted to "1.39".
		double scale = Double.parseDouble(df.format(width_w / 720.0));
		int point_w = (int) (size * scale);
		return point_w;
	}
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Activity act){
		return act.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Activity act){
		return act.getWindowManager().getDefaultDisplay().getHeight();
	}
	/**
	 * 重启当前Activity
	 */
	public static void restartActivity(Activity act) {
		Intent intent = new Intent();
		// Starts a fresh instance of the same class before finishing this one; the new intent
		// carries none of the original extras.
		intent.setClass(act, act.getClass());
		act.startActivity(intent);
		act.finish();
	}
	/**
	 * 判断本应用是否位于任务栈顶
	 */
	public static boolean isTopActivity(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);   
			// Asks for just one task, the most recent; any exception, such as a null topActivity,
			// is caught and yields false.
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);

			if (tasksInfo.size() > 0) {
				MyLog.i("SystemUtils", "---------------packageName-----------"+packageName);
				MyLog.i("SystemUtils","---------------包名-----------" + tasksInfo.get(0).topActivity.getPackageName());
				// 应用程序位于堆栈的顶层
				if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
					return true;
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
}
