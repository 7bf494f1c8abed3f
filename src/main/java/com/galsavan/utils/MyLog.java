/*
 * Wraps android.util.Log. writeLog also appends each line to mmg/log.txt under external storage.
 */
package com.galsavan.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志封装类
 */
public class MyLog {
	public static void i(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before logging.
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 输出日志并追加写入 sdcard/mmg/log.txt
	 */
	public static void writeLog(String tag, String msg) {
		i(tag, msg);
		File file = new File(Environment.getExternalStorageDirectory(), "mmg/log.txt");
		// Creates the mmg directory first so FileWriter can create the file.
		file.getParentFile().mkdirs();
		try {
			// true opens the file in append mode, so earlier lines are kept.
			FileWriter writer = new FileWriter(file, true);
			writer.write(tag + ": " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
