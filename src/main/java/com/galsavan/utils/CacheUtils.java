/*
 * Writes and reads whole text files in the app's private files directory, encoded as UTF-8, keyed
 * by file name.
 */
package com.galsavan.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把网络数据缓存到 getFilesDir() 下的文件（SystemUtils.isFileExist 在那里查找）
 */
public class CacheUtils {
	public static void saveCache(Context context, String name, String content) {
		try {
			// MODE_PRIVATE replaces any existing file of the same name.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readCache(Context context, String name) throws IOException {
		// A missing file throws here, and the IOException goes to the caller.
		FileInputStream in = context.openFileInput(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// All bytes are decoded at once at the end, so a multi-byte character split across two
		// 1024-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
